package app.activity.callbacks;

import com.bralerex.tools.activity.ActivityHH$8;
import com.bralerex.tools.bean.DictBean;

import app.util.fn.compare.ChainableComparator;

public final class DictBeanComparator implements ChainableComparator {

    /**
     * Holds no state, so this one shared instance can be reused by every sort.
     */
    public static final DictBeanComparator owner = new DictBeanComparator();

    @Override
    public final int compare(Object lhs, Object rhs) {
        // Both arguments must be DictBean; anything else throws ClassCastException.
        return ActivityHH$8.compareByLastModified((DictBean) lhs, (DictBean) rhs);
    }
}
