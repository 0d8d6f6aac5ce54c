/*
 * Shows one icon and one name per row. Each `IconItem` wraps a `CoverSection`, and `bindItem`
 * reads that section's `icon` and `name` through the item's getters.
 */
package app.ui.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import com.bralerex.tools.R;
import app.tree.adapter.BaseListAdapter;
import app.tree.adapter.SparseViewHolder;
import app.cache.io.CoverSection;

public class IconListAdapter extends BaseListAdapter<IconListAdapter.IconItem> {
    public IconListAdapter(Context context, List<IconItem> items) {
        super(context, items, R.layout.item_icon_text);
    }

    @Override
    public void bindItem(SparseViewHolder holder, IconItem item, int position) {
        ImageView iconView = (ImageView) holder.findView(R.id.item_icon_text_icon);
        // `getIcon` returns an int used here as an image resource id.
        iconView.setImageResource(item.getIcon());

        TextView nameView = (TextView) holder.findView(R.id.item_icon_text_name);
        nameView.setText(item.getName());
    }

    /**
     * The wrapped section is kept as it is, so callers can get it back through `getTool` after a
     * row is chosen.
     */
    public static class IconItem {
        public CoverSection tool;

        public IconItem(CoverSection tool) {
            this.tool = tool;
        }

        public String getName() {
            return tool.name;
        }

        public int getIcon() {
            return tool.icon;
        }

        public CoverSection getTool() {
            return tool;
        }
    }
}
