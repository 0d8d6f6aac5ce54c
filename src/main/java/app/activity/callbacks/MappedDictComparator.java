package app.activity.callbacks;

import com.bralerex.tools.activity.ActivityHH$8;
import com.bralerex.tools.bean.DictBean;

import java.util.Map;

import app.util.fn.compare.ChainableComparator;

public final class MappedDictComparator implements ChainableComparator {

    public final Map mapping;

    /**
     * The map is stored as given, not copied, and is handed to every comparison.
     */
    public MappedDictComparator(Map map) {
        this.mapping = map;
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        return ActivityHH$8.compareByValue(mapping, (DictBean) lhs, (DictBean) rhs);
    }
}
