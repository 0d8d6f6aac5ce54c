/*
 * Singleton comparator that casts both arguments to PageCache and delegates ordering to
 * RomLogStore.compareEntries, so any other argument type throws ClassCastException; chaining and
 * Comparator adaptation go through BaseListAdapter.
 */
package app.util;

import java.util.Comparator;

import app.cache.PageCache;
import app.util.fn.compare.BaseListAdapter;
import app.util.fn.compare.GbaColor;

public final class ItemComparator implements GbaColor {

    public static final ItemComparator INSTANCE = new ItemComparator();

    @Override
    public final int compare(Object a, Object b) {
        return RomLogStore.compareEntries((PageCache)a, (PageCache)b);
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
