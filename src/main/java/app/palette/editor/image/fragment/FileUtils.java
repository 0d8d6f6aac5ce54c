/*
 * Stateless comparator over SegmentSet values, shared through INSTANCE, that leaves ordering to
 * AdvanceCallback.compareMaps and chaining and Comparator conversion to GbaColorDefaults.
 */
package app.palette.editor.image.fragment;

import java.util.Comparator;

import app.common.support.util.function.compare.GbaColor;
import app.common.support.util.function.compare.GbaColorDefaults;
import app.codec.lz77.SegmentSet;

public final class FileUtils implements GbaColor {

    public static final FileUtils INSTANCE = new FileUtils();

    @Override
    public final int compare(Object a, Object b) {
        // Both arguments must be SegmentSet instances; anything else fails with a
        // ClassCastException.
        return AdvanceCallback.compareMaps((SegmentSet) a, (SegmentSet) b);
    }

    @Override
    public GbaColor thenComparing(GbaColor other) {
        return GbaColorDefaults.thenComparing(this, other);
    }

    @Override
    public Comparator toComparator() {
        return GbaColorDefaults.toComparator(this);
    }
}
