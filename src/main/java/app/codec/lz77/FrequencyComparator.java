/*
 * Sorts color keys most frequent first by passing each pair with the shared count map to
 * PaletteQuantizer.compareFrequency; chaining and Comparator conversion go to BaseListAdapter.
 */
package app.codec.lz77;

import java.util.Comparator;
import java.util.LinkedHashMap;

import app.util.fn.compare.BaseListAdapter;
import app.util.fn.compare.GbaColor;

public final class FrequencyComparator implements GbaColor {
    public final LinkedHashMap counts;

    public FrequencyComparator(LinkedHashMap counts) {
        this.counts = counts;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        // Both arguments are cast to Integer; other types throw ClassCastException.
        return PaletteQuantizer.compareFrequency(counts, (Integer) o1, (Integer) o2);
    }

    @Override
    public GbaColor thenComparing(GbaColor other) {
        return BaseListAdapter.thenComparing(this, other);
    }

    @Override
    public Comparator comparator() {
        return BaseListAdapter.comparator(this);
    }
}
