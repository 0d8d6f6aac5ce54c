/*
 * Orders DictBean objects by whatever DictLoader.compareByLastModified returns, through one shared
 * instance. Chaining and conversion to a standard Comparator are handed to BaseListAdapter's
 * static helpers.
 */
package app.activity.callbacks;

import com.bralerex.tools.activity.DictLoader;
import com.bralerex.tools.bean.DictBean;

import java.util.Comparator;

import app.util.fn.compare.BaseListAdapter;
import app.util.fn.compare.GbaColor;

public final class DictBeanComparator implements GbaColor {

    public static final DictBeanComparator owner = new DictBeanComparator();

    @Override
    public final int compare(Object lhs, Object rhs) {
        // Both arguments must be DictBean instances, or the casts throw ClassCastException before
        // any comparison runs.
        return DictLoader.compareByLastModified((DictBean) lhs, (DictBean) rhs);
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
