/*
 * Comparison object that stores an IntKeyFunction and hands comparing, chaining with another
 * GbaColor and conversion to a java.util.Comparator to static BaseListAdapter helpers, passing its
 * key function or itself.
 */
package app.util.fn.compare;

import java.io.Serializable;
import java.util.Comparator;

import app.util.fn.compare.function.IntKeyFunction;

@SuppressWarnings("all")
public final class EmptyHolder implements GbaColor, Serializable {
    public final IntKeyFunction c;

    public EmptyHolder(IntKeyFunction t) {
        c = t;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        return BaseListAdapter.compareByKey(c, o1, o2);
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
