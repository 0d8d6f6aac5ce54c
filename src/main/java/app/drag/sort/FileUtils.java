/*
 * A single-item layout adapter that inflates adapter_drag_sort_top and lets the bound view be
 * resized or recolored. Fields left null keep the inflated layout values. withHeight is a shortcut
 * that sets only the height.
 */
package app.drag.sort;

import android.view.ViewGroup;

import com.bralerex.tools.R;

public class FileUtils extends LayoutAdapter<String> {

    public Integer width = null;
    public Integer height = null;
    public Integer backgroundColor = null;


    public FileUtils() {
        super(R.layout.adapter_drag_sort_top);
        setSingleItem("");
    }

    public static FileUtils withHeight(int height) {
        FileUtils item = new FileUtils();
        item.height = height;
        return item;
    }

    @Override
    public void onBind(ViewHolder<String> holder, String item, int position, int itemPosition) {
        // Each size field that is set overrides the matching inflated layout value.
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        if (width != null) {
            layoutParams.width = width;
        }
        if (height != null) {
            layoutParams.height = height;
        }
        // The params are set back on the view so that the changed size takes effect.
        holder.itemView.setLayoutParams(layoutParams);

        if (backgroundColor != null) {
            holder.itemView.setBackgroundColor(backgroundColor);
        }
    }
}
