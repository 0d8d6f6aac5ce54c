/*
 * Orders DictBean objects by the result of DictLoader.compareByMappedIndex, using a Map given at
 * construction. Chaining and conversion to a standard Comparator are delegated to BaseListAdapter.
 */
package app.activity.callbacks;

import com.bralerex.tools.activity.DictLoader;
import com.bralerex.tools.bean.DictBean;

import java.util.Comparator;
import java.util.Map;

import app.util.fn.compare.BaseListAdapter;
import app.util.fn.compare.GbaColor;

public final class MappedDictComparator implements GbaColor {

    /**
     * Stored by reference, not copied, so later changes to the caller's map change the ordering.
     */
    public final Map mapping;

    public MappedDictComparator(Map map) {
        this.mapping = map;
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        // Non-DictBean arguments fail the casts with ClassCastException.
        return DictLoader.compareByMappedIndex(mapping, (DictBean) lhs, (DictBean) rhs);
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
