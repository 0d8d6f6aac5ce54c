package html.attr;

import java.util.Comparator;

import compat.util.SortComparator;
import compat.util.SortComparators;

/**
 * Adapts AttributeMap's rank order to SortComparator. Names with equal rank, including all
 * unranked ones, compare as 0.
 */
public final class AttributeComparator implements SortComparator {
    public final AttributeMap map;

    public AttributeComparator(AttributeMap map) {
        this.map = map;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        return this.map.compare((Attribute) obj, (Attribute) obj2);
    }

    @Override
    public SortComparator thenComparing(SortComparator other) {
        return SortComparators.thenComparing(this, other);
    }

    @Override
    public Comparator reversed() {
        return SortComparators.reversed(this);
    }
}
