package app.about.ui.tasks;

import app.about.ui.util.io.CoverSection;
import app.about.ui.util.SizeComparator;
import app.about.ui.util.StringUtils;

/**
 * Deferred action: register() queues it through StringUtils.enqueue, and onClick() later shows the
 * section captured at construction.
 */
public final class BackgroundTask implements SizeComparator.ClickAction {
    public final ExtensionFragment fragment;
    public final CoverSection section;

    public BackgroundTask(ExtensionFragment fragment, CoverSection section) {
        this.fragment = fragment;
        this.section = section;
    }

    @Override
    public void register() {
        StringUtils.enqueue(this);
    }

    @Override
    public final void onClick() {
        fragment.showSection(section);
    }
}
