/*
 * Holds IntPair2 rows that pair a key (first) with an Android color int (second), and draws the
 * one selected row with a highlight background. Color lists and GbaColor arrays become rows keyed
 * by their position, addValue appends a row with a fresh key, and the selection is kept as the
 * pair object itself.
 */
package app.ui.color.selector.cards;

import java.util.ArrayList;
import java.util.List;

import com.bralerex.tools.R;

import app.cache.codec.gba.color.GbaColor;
import app.cache.IntPair2;
import app.drag.sort.LayoutAdapter;
import app.drag.sort.ViewHolder;

public class TextChangedDefaults extends LayoutAdapter<IntPair2> {

    public IntPair2 selected = null;

    public TextChangedDefaults() {
        super(R.layout.app_layout_color_card_recyclerview);
    }

    /**
     * Matches on second, the color value, not on first, and returns the first matching position or
     * -1.
     */
    public int indexOfKey(int keyValue) {
        List<IntPair2> items = getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).second == keyValue) {
                return i;
            }
        }
        return -1;
    }

    public void setSelectedIndex(int index) {
        // The old position must be found before selected is overwritten, so that both the old and
        // the new row get the "update" payload and redraw; selecting the same index again notifies
        // that row twice.
        int lastSelected = selected == null ? -1 : getItems().indexOf(selected);
        selected = getItem(index);
        notifyItemChangedAt(lastSelected, "update");
        notifyItemChangedAt(index, "update");
    }

    @Override public void onBind(ViewHolder<IntPair2> h, IntPair2 item, int p, int t) {
        h.findView(R.id.app_color_selector).setBackgroundResource(item.equals(selected) ? R.drawable.sh_select_1 : R.drawable.sh_select_0);
        h.findView(R.id.app_color_tag).setBackgroundColor(item.second);
    }

    public void setIds(List<Integer> ids) {
        if (ids == null || ids.isEmpty()) {
            clear();
        } else {
            List<IntPair2> items = new ArrayList<>();
            for (int i = 0; i < ids.size(); i++) {
                // Keys equal list positions, so ids [a, b] become (0, a) and (1, b).
                items.add(new IntPair2(i, ids.get(i)));
            }
            setItems(items);
        }
    }

    public int selectById(int id) {
        int index = indexOfKey(id);
        if (index == -1) {
            return -1;
        } else {
            setSelectedIndex(index);
            return index;
        }
    }

    // One past the largest key in use, or 0 for an empty adapter.
    private int nextKey() {
        // For example, keys 0 and 3 give 4, so gaps below the largest key are never reused.
        int next = 0;
        for (IntPair2 item : getItems()) {
            if (item.first >= next) {
                next = item.first + 1;
            }
        }
        return next;
    }

    public void addValue(int value) {
        add(new IntPair2(nextKey(), value));
    }

    public void replaceIds(List<Integer> ids) {
        if (ids == null || ids.isEmpty()) {
            clear();
        } else {
            List<IntPair2> items = new ArrayList<>();
            for (int i = 0; i < ids.size(); i++) {
                items.add(new IntPair2(i, ids.get(i)));
            }
            updateItems(items);
        }
    }

    public List<Integer> getIds() {
        List<Integer> ids = new ArrayList<>();
        for (IntPair2 item : getItems()) {
            ids.add(item.second);
        }
        return ids;
    }

    public IntPair2 getSelectedOrEmpty() {
        // Returns a new (-1, -1) pair rather than null, and that pair is not stored as the
        // selection.
        return selected == null ? new IntPair2(-1, -1) : selected;
    }

    public void setColors(GbaColor[] colors) {
        if (colors != null && colors.length != 0) {
            List<IntPair2> pairs = new ArrayList<>();
            for (int i = 0; i < colors.length; i++) {
                // Each GbaColor is converted to an Android ARGB int, so these rows hold the same
                // kind of value that indexOfKey, getIds and onBind work with.
                pairs.add(new IntPair2(i, colors[i].toAndroidARGB()));
            }
            updateItems(pairs);
        } else {
            clear();
        }
    }
}
