package app.about.ui.tasks;

import app.about.ui.ExtensionFragment;
import app.cache.io.CoverSection;
import app.util.PermissionUtils;

/**
 * Deferred action: PermissionUtils runs it once storage access is held, and it then opens the
 * tool captured at construction.
 */
public final class BackgroundTask implements PermissionUtils.ClickAction {
    public final ExtensionFragment fragment;
    public final CoverSection section;

    public BackgroundTask(ExtensionFragment fragment, CoverSection section) {
        this.fragment = fragment;
        this.section = section;
    }

    @Override
    public final void onGranted() {
        fragment.selectTool(section);
    }
}
