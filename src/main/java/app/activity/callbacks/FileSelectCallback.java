package app.activity.callbacks;

import com.bralerex.tools.activity.FileBrowserActivity;

import app.util.PermissionUtils;

/**
 * Fixes the path and flag at construction, so a later grant opens exactly that folder through
 * FileBrowserActivity.
 */
public final class FileSelectCallback implements PermissionUtils.ClickAction {
    public final FileBrowserActivity activity;
    public final String path;
    public final boolean flag;

    public FileSelectCallback(FileBrowserActivity activity, String str, boolean z) {
        this.activity = activity;
        this.path = str;
        this.flag = z;
    }

    @Override
    public final void onGranted() {
        this.activity.runLoad(this.path, this.flag);
    }
}
