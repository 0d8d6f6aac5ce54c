package app.editor.core.callback;

import java.util.Comparator;

import app.cache.TranslateOptions;
import app.editor.callback.FileEntry;
import app.util.fn.compare.BaseListAdapter;
import app.util.fn.compare.GbaColor;

/**
 * Orders FileEntry items via FileEntry.compareBySizeOrdered with activityName; arguments that are
 * not FileEntry make compare throw ClassCastException.
 */
public final class AppActivityManager implements GbaColor {

    public final TranslateOptions activityName;

    public AppActivityManager(TranslateOptions activityName) {
        this.activityName = activityName;
    }

    @Override
    public final int compare(final Object o1, final Object o2) {
        return FileEntry.compareBySizeOrdered(activityName,
            (FileEntry)o1, (FileEntry)o2);
    }

    @Override
    public GbaColor thenComparing(final GbaColor revOrder) {
        // The result is built by BaseListAdapter from this comparator and revOrder.
        return BaseListAdapter.thenComparing(this, revOrder);
    }

    /** Turns a {@code GbaColor} instance into a {@code Comparator} */
    @Override public Comparator comparator() {
        return BaseListAdapter.comparator(this);
    }
}
