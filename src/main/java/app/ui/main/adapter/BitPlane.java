/*
 * Fills a list with the templates from WidgetTemplate.getAll(), binding each row's image to the
 * template's icon id and its text to its display name.
 */
package app.ui.main.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import app.tree.adapter.BaseListAdapter;
import app.tree.adapter.SparseViewHolder;
import app.cache.WidgetTemplate;

public class BitPlane extends BaseListAdapter<WidgetTemplate> {


    public BitPlane(Context context) {
        super(context, WidgetTemplate.getAll(), 2131427612);
    }

    @Override
    public void bindItem(SparseViewHolder holder, WidgetTemplate widgetTemplate, int index) {
        // Both views are looked up by numeric id inside the row layout given to the constructor.
        ImageView preview = holder.findView(2131231559);
        preview.setImageResource(widgetTemplate.getIconId());
        TextView title = holder.findView(2131232517);
        title.setText(widgetTemplate.getDisplayName());
    }
}
