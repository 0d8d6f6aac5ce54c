/*
 * Binds each row to a spinner over one shared list of RichTextItem choices, where the row's
 * AtomicInteger holds the chosen entry as a one-based index. Picks the user makes are written back
 * into that same AtomicInteger, so the row object itself carries the current choice.
 */
package app.ui.color.selector.cards;

import com.bralerex.tools.R;
import com.bralerex.tools.widget.PokeTextSpinner;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.input.codec.RichTextItem;
import app.drag.sort.LayoutAdapter;
import app.drag.sort.ViewHolder;

public class TileFormat extends LayoutAdapter<AtomicInteger> {

    public List<RichTextItem> items;

    public TileFormat() {
        super(R.layout.app_layout_color_card_format);
    }

    @Override public void onBind(ViewHolder<AtomicInteger> h, AtomicInteger tag, int p, int t) {
        // When no choices are set, rows stay unbound until setSpinnerItems supplies a list and
        // calls notifyAllChanged.
        if (items != null && !items.isEmpty()) {
            PokeTextSpinner spinner = (PokeTextSpinner) h.findView(R.id.app_color_card_format);
            spinner.setDataList(items);
            // the stored value is one-based, spinner positions are zero-based
            spinner.setSelection(tag.get() - 1);
            spinner.setOnItemSelectedListener((pos, fromUser) -> {
                if (fromUser) {
                    // For example, picking position 2 stores 3.
                    tag.set(pos + 1);
                }
            });
        }
    }

    public void setSpinnerItems(List<RichTextItem> data) {
        items = data;
        notifyAllChanged();
    }
}
