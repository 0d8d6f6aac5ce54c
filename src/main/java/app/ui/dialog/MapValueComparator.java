package app.ui.dialog;

import java.util.Comparator;
import java.util.Map;

/**
 * Raw comparator over the search dialog's items, ordered by the match score each one holds in the
 * map. Both items must have a score in the map.
 */
public final class MapValueComparator implements Comparator {
    public final Map map;

    public MapValueComparator(Map map) {
        // The map is kept by reference, not copied.
        this.map = map;
    }

    // Orders two entries using the values held in the map: the higher score comes first
    @Override
    public final int compare(Object first, Object second) {
        Float firstScore = (Float) this.map.get(first);
        Float secondScore = (Float) this.map.get(second);
        return Float.compare(secondScore, firstScore);
    }
}
