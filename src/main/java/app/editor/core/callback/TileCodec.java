/*
 * Compares FileEntry objects through FileEntry.compareByNameFolded. Chaining and wrapping as a
 * java.util.Comparator are delegated to BaseListAdapter.
 */
package app.editor.core.callback;

import java.util.Comparator;

import app.editor.callback.FileEntry;
import app.util.fn.compare.BaseListAdapter;
import app.util.fn.compare.GbaColor;

public final class TileCodec implements GbaColor {
    
    /**
     * The class has no fields, so this one shared instance can serve every caller.
     */
    public static final TileCodec INSTANCE = new TileCodec();

    @Override
    public final int compare(final Object o1, final Object o2) {
        return FileEntry.compareByNameFolded((FileEntry)o1, (FileEntry)o2);
    }

    @Override
    public GbaColor thenComparing(final GbaColor revOrder) {
        return BaseListAdapter.thenComparing(this, revOrder);
    }

    /** Turns a {@code GbaColor} instance into a {@code Comparator} */
    @Override
    public Comparator comparator() {
        return BaseListAdapter.comparator(this);
    }
}
