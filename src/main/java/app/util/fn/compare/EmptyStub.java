/*
 * Comparison object that pairs two GbaColor instances: compare hands both, with the two objects,
 * to BaseListAdapter.compareThen, while chaining and Comparator conversion go through the same
 * BaseListAdapter helpers with this pair.
 */
package app.util.fn.compare;

import java.io.Serializable;
import java.util.Comparator;

@SuppressWarnings("all")
public final class EmptyStub implements GbaColor, Serializable {
    public final GbaColor first, second;

    public EmptyStub(GbaColor a, GbaColor b) {
        first = a;
        second = b;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        return BaseListAdapter.compareThen(first, second, o1, o2);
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
