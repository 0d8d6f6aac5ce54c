package app.ui.dialog;

import java.util.Comparator;
import java.util.Map;

import app.app.base.base.base.function.CompatComparators;
import app.app.base.base.base.function.CompatComparator;
import app.ui.base.model.entry.SortEntry;

/**
 * Raw comparator over SortEntry items. Passing any other type throws ClassCastException.
 */
public final class MapValueComparator implements CompatComparator {
    public final Map map;

    public MapValueComparator(Map map) {
        // The map is kept by reference, not copied.
        this.map = map;
    }

    // Orders two entries using the values held in the map
    @Override
    public final int compare(Object first, Object second) {
        return ItemOrdering.compareValues(this.map, (SortEntry) first, (SortEntry) second);
    }

    @Override
    public CompatComparator thenComparing(CompatComparator other) {
        return CompatComparators.thenComparing(this, other);
    }

    @Override
    public Comparator reversed() {
        return CompatComparators.reversed(this);
    }
}
