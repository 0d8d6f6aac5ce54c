/*
 * Binds each AttributeName row: getKind gives the icon resource, lookupDescription the title, and
 * the extra value is shown after " = " with newlines escaped, or left blank when empty.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerex.tools.R;

import app.tree.adapter.BaseListAdapter;
import app.tree.adapter.SparseViewHolder;
import app.cache.AttributeName;
import app.app.core.core.core.util.StringUtils;

public class PaletteAdapter extends BaseListAdapter<AttributeName> {
    public PaletteAdapter(Context context) {
        super(context, R.layout.varible_layout);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void bindItem(SparseViewHolder holder, AttributeName item, int position) {
        ImageView image = holder.findView(R.id.attr_status_img);
        TextView title_attr = holder.findView(R.id.title_attr);
        TextView value_check = holder.findView(R.id.value_checked);
        image.setImageResource(item.getKind());
        title_attr.setText(item.lookupDescription());
        String value = item.getExtra();
        boolean isEmpty = StringUtils.isEmpty(value);
        if (!isEmpty) {
            // Each newline becomes a literal backslash and n, so "a", newline, "b" shows as " =
            // a\nb" on one line.
            value_check.setText(" = " + value.replace("\n", "\\n"));
        } else {
            // Cleared explicitly because recycled rows would otherwise keep the previous item's
            // value.
            value_check.setText("");
        }
    }
}
