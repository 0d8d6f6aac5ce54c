package app.codec.lz77;

import java.util.Comparator;
import java.util.LinkedHashMap;

import app.common.lib.core.util.collection.ComparatorCompat;
import app.common.lib.core.util.collection.ComparatorHelper;

/**
 * A raw-typed comparator that expects Integer keys and orders them by descending count. The shared
 * map must not change while a sort is in progress.
 */
public final class FrequencyComparator implements ComparatorCompat {
    public final LinkedHashMap counts;

    public FrequencyComparator(LinkedHashMap counts) {
        this.counts = counts;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        return PaletteQuantizer.compareFrequency(counts, (Integer) o1, (Integer) o2);
    }

    @Override
    public ComparatorCompat thenComparing(ComparatorCompat other) {
        return ComparatorHelper.thenComparing(this, other);
    }

    @Override
    public Comparator reversed() {
        return ComparatorHelper.reversed(this);
    }
}
