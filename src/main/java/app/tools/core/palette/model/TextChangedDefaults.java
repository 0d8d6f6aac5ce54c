package app.tools.core.palette.model;

import android.view.View;

import com.bralerex.tools.R;

import java.util.ArrayList;
import java.util.List;

import app.cache.codec.gba.color.GbaColor;
import app.drag.sort.LayoutAdapter;
import app.drag.sort.ViewHolder;
import app.tools.core.context.AppContext;

/**
 * Palette strip of the image editor: one swatch per palette entry, one of them marked as the
 * selected entry. A click reports the entry, its index and its colour; the listener tells a click
 * on the selected entry (getOwner) from a click on another one.
 */
public class TextChangedDefaults extends LayoutAdapter<AppContext> {
    /**
     * -1 while no entry is selected.
     */
    public int colorIndex = -1;
    public OnColorChangedListener colorChangedListener;

    public TextChangedDefaults() {
        super(R.layout.item_palette_color);
    }

    public void setColors(GbaColor[] colors) {
        List<AppContext> entries = new ArrayList<>();
        for (GbaColor color : colors) {
            entries.add(new AppContext(color.toAndroidARGB()));
        }
        setItems(entries);
    }

    public void setPalette(List<Integer> colors) {
        List<AppContext> entries = new ArrayList<>();
        for (Integer color : colors) {
            entries.add(new AppContext(color == null ? 0 : color));
        }
        setItems(entries);
    }

    /**
     * Only the old and the new swatch are redrawn.
     */
    public void setColorIndex(int index) {
        int old = colorIndex;
        colorIndex = index;
        notifyItemChangedAtIndex(old);
        notifyItemChangedAtIndex(index);
    }

    /**
     * The selected entry, or null when the index lies outside the strip.
     */
    public AppContext getOwner() {
        if (colorIndex < 0 || colorIndex >= size()) {
            return null;
        }
        return getItem(colorIndex);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.colorChangedListener = listener;
    }

    @Override
    public void onBind(ViewHolder<AppContext> holder, AppContext item, int index, int position) {
        View swatch = holder.findViewById(R.id.view_palette_color);
        swatch.setBackgroundColor(item.color | 0xFF000000);
        holder.itemView.setSelected(index == colorIndex);
        holder.itemView.setOnClickListener(v -> onSwatchClick(item, index));
    }

    private void onSwatchClick(AppContext item, int index) {
        if (colorChangedListener != null) {
            colorChangedListener.onColorChanged(item, index, item.color);
        }
    }

    public interface OnColorChangedListener {
        void onColorChanged(AppContext entry, int index, int color);
    }
}
