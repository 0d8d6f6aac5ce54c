/*
 * Renders GbaColor items as cards that show a color swatch and the item's position. setColor
 * replaces the color at getChangedIndex() with one built from an Android color int. A full bind
 * fills both views, while bindWithPayloads repaints only the swatch.
 */
package app.ui.color.selector.cards;

import android.view.View;
import android.widget.TextView;

import java.util.List;

import com.bralerex.tools.R;

import app.cache.codec.gba.color.GbaColor;
import app.drag.sort.LayoutAdapter;
import app.drag.sort.ViewHolder;

public class EmptyHolder extends LayoutAdapter<GbaColor> {
    public EmptyHolder() {
        super(R.layout.app_layout_color_card_empty);
    }

    @Override public void bindWithPayloads(ViewHolder<GbaColor> h, GbaColor tag, int p, int t, List<Object> payloads) {
        // The payload contents are ignored, and the position label keeps whatever onBind last set.
        h.findView(R.id.app_color_tag).setBackgroundColor(tag.toAndroidARGB());
    }

    @Override public void onBind(ViewHolder<GbaColor> h, GbaColor tag, int p, int t) {
        View appColorTag = h.findView(R.id.app_color_tag);
        TextView appColorHex = (TextView) h.findView(R.id.app_color_hex);
        appColorTag.setBackgroundColor(tag.toAndroidARGB());
        appColorHex.setText(String.valueOf(p));
    }

    public void setColor(int color) {
        setItemWithPayload(getChangedIndex(), GbaColor.valueOfAndroid(color), "update");
    }
}
