/*
 * Compares two objects as Map.Entry values through a string utility helper, handing chaining and
 * Comparator conversion to shared adapter code.
 */
package app.activity;

import java.util.Comparator;
import java.util.Map;

import app.app.core.core.core.util.StringUtils;
import app.util.fn.compare.BaseListAdapter;
import app.util.fn.compare.GbaColor;

public final class ElementConsumer implements GbaColor {

    @Override
    public final int compare(Object first, Object second) {
        // Either argument that is not a Map.Entry throws ClassCastException here.
        return StringUtils.compareByLowerDesc((Map.Entry)first, (Map.Entry)second);
    }

    @Override
    public GbaColor thenComparing(GbaColor color) {
        return BaseListAdapter.thenComparing(this, color);
    }

    @Override
    public Comparator comparator() {
        return BaseListAdapter.comparator(this);
    }

    /**
     * One shared instance suffices because the class holds no state.
     */
    public static final ElementConsumer INSTANCE = new ElementConsumer();
}
