package app.editor.core.callback;

import java.util.Comparator;

import app.editor.core.cache.DownloadTask;
import app.util.core.common.fn.compare.ComparatorHelper;
import app.util.core.common.fn.compare.OrderedComparator;

/**
 * Orders FileEntry items via FileEntry.compareBySizeOrdered with activityName; arguments that are
 * not FileEntry make compare throw ClassCastException.
 */
public final class AppActivityManager implements OrderedComparator {

    public final DownloadTask activityName;

    public AppActivityManager(DownloadTask activityName) {
        this.activityName = activityName;
    }

    @Override
    public final int compare(final Object o1, final Object o2) {
        return FileEntry.compareBySizeOrdered(activityName,
            (FileEntry)o1, (FileEntry)o2);
    }

    @Override
    public OrderedComparator reorder(final OrderedComparator revOrder) {
        // The result is built by ComparatorHelper from this comparator and revOrder.
        return ComparatorHelper.reorder(this, revOrder);
    }

    /** Turns a {@code OrderedComparator} instance into a {@code Comparator} */
    @Override public Comparator toComparator() {
        return ComparatorHelper.toComparator(this);
    }
}
