package app.core.rom.editor.delay;

import java.util.Comparator;

import app.compat.internal.util.function.compare.ChainComparator;
import app.compat.internal.util.function.compare.ComparatorSupport;
import app.editor.callback.FileEntry;

/**
 * Orders FileEntry objects through densityUtils; combine and asComparator defer to
 * ComparatorSupport.
 */
public final class TileFormat implements ChainComparator {
    public final DensityUtils densityUtils;

    public TileFormat(DensityUtils densityUtils) {
        this.densityUtils = densityUtils;
    }

    @Override
    public final int compare(Object object1, Object object2) {
        // Any argument that is not a FileEntry throws ClassCastException.
        return densityUtils.compareEntries((FileEntry) object1, (FileEntry) object2);
    }

    @Override
    public ChainComparator combine(ChainComparator other) {
        return ComparatorSupport.combine(this, other);
    }

    @Override
    public Comparator asComparator() {
        return ComparatorSupport.asComparator(this);
    }
}
