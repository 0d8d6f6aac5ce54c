/*
 * Adapts a spinner popup and a map into a GbaColor comparison object: compare passes the map and
 * both items to the popup's compareByScore, while chaining and conversion to a standard Comparator
 * are handed to BaseListAdapter helpers.
 */
package app.editor.shape.tool;

import com.bralerex.tools.widget.CustomSpinner;

import java.util.Comparator;
import java.util.Map;

import app.util.fn.compare.BaseListAdapter;
import app.util.fn.compare.GbaColor;

/** 맵을 기준으로 두 항목을 비교하는 {@link ComparatorSource} 구현 — {@code SpinnerPopup.compareByMap} 에 위임합니다. */
public final class ElementConsumer implements GbaColor {
    public final CustomSpinner.SpinnerPopup popup;
    public final Map map;

    public ElementConsumer(CustomSpinner.SpinnerPopup popup, Map map) {
        this.popup = popup;
        this.map = map;
    }

    @Override
    public final int compare(Object a, Object b) {
        // The result's sign is exactly what compareByScore returns.
        return popup.compareByScore(map, a, b);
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
