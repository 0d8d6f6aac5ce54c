package app.editor.core.callback;

import java.util.Comparator;

import app.util.core.common.fn.compare.ComparatorHelper;
import app.util.core.common.fn.compare.OrderedComparator;

/**
 * Stateless comparator over FileEntry names via FileEntry.compareByNameFolded; use the shared
 * INSTANCE. Arguments that are not FileEntry throw ClassCastException.
 */
public final class TileCodec implements OrderedComparator {
    
    public static final TileCodec INSTANCE = new TileCodec();

    @Override
    public final int compare(final Object o1, final Object o2) {
        return FileEntry.compareByNameFolded((FileEntry)o1, (FileEntry)o2);
    }

    @Override
    public OrderedComparator reorder(final OrderedComparator revOrder) {
        return ComparatorHelper.reorder(this, revOrder);
    }

    /** Turns a {@code OrderedComparator} instance into a {@code Comparator} */
    @Override
    public Comparator toComparator() {
        return ComparatorHelper.toComparator(this);
    }
}
