/*
 * Wraps an AttributeMap so its rank-based comparison can be handed to code that expects a
 * GbaColor, as AttributeMap.sort does; each comparison is delegated to the map.
 */
package html.attr;

import java.util.Collections;
import java.util.Comparator;

import app.util.fn.compare.BaseListAdapter;
import app.util.fn.compare.GbaColor;

/**
 * Adapts AttributeMap's rank order to GbaColor. Names with equal rank, including all
 * unranked ones, compare as 0.
 */
public final class AttributeComparator implements GbaColor {
    public final AttributeMap map;

    public AttributeComparator(AttributeMap map) {
        this.map = map;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        // Both arguments must be Attribute instances; any other object raises ClassCastException
        // before the map is reached.
        return this.map.compare((Attribute) obj, (Attribute) obj2);
    }

    @Override
    public GbaColor thenComparing(GbaColor other) {
        return BaseListAdapter.thenComparing(this, other);
    }

    /**
     * Reverses the Comparator from comparator(), so lower-ranked names come first.
     */
    public Comparator reversed() {
        return Collections.reverseOrder(comparator());
    }

    @Override
    public Comparator comparator() {
        return BaseListAdapter.comparator(this);
    }
}
