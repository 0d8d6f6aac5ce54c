package app.editor.core.callback;

import java.util.Comparator;

import app.editor.core.cache.DownloadTask;
import app.util.core.common.fn.compare.ComparatorHelper;
import app.util.core.common.fn.compare.OrderedComparator;

/**
 * Orders FileEntry items by name via FileEntry.compareByNameOrdered with consumer; the consumer is
 * fixed at construction. Arguments that are not FileEntry throw ClassCastException.
 */
public final class ElementConsumer implements OrderedComparator {

    public final DownloadTask consumer;

    /** Constructs and initializes a {@code ElementConsumer} */
    public ElementConsumer(final DownloadTask consumer) {
        this.consumer = consumer;
    }

    @Override
    public final int compare(final Object o1, final Object o2) {
        return FileEntry.compareByNameOrdered(consumer,
            (FileEntry)o1, (FileEntry)o2);
    }
    
    @Override
    public OrderedComparator reorder(final OrderedComparator revOrder) {
        return ComparatorHelper.reorder(this, revOrder);
    }

    /** Turns a {@code OrderedComparator} instance into a {@code Comparator} */
    @Override public Comparator toComparator() {
        return ComparatorHelper.toComparator(this);
    }
}
