package app.ui.adapter;

import android.content.Context;
import android.widget.TextView;

import com.bralerex.tools.R;

import java.util.ArrayList;

import app.tree.adapter.BaseListAdapter;
import app.tree.adapter.SparseViewHolder;
import app.cache.OptionBuilder;

public class NameListAdapter extends BaseListAdapter<OptionBuilder> {

    public NameListAdapter(Context context) {
        super(context, new ArrayList<>(), R.layout.item_help);
    }

    @Override
    public void bindItem(SparseViewHolder holder, OptionBuilder item, int position) {
        // Each row only shows the item's label in the built-in text1 view.
        TextView textView = holder.findView(android.R.id.text1);
        textView.setText(item.getLabel());
    }

    /**
     * Rows are display only and cannot be selected.
     */
    @Override
    public boolean isClickEnabled() {
        return false;
    }
}
