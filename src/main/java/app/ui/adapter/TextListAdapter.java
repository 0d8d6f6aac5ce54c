/*
 * Binds each string into its row's TextView, which is either the row view itself or the first
 * TextView among the row's direct children, and applies the text size when one was given.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import app.tree.adapter.BaseListAdapter;
import app.tree.adapter.SparseViewHolder;

public class TextListAdapter extends BaseListAdapter<String> {
    public final int textSize;

    public TextListAdapter(Context context, int layoutId, List<String> data) {
        // -1 means no size is applied and the layout's own text size stays.
        this(context, layoutId, data, -1);
    }

    public TextListAdapter(Context context, int layoutId, List<String> data, int textSize) {
        super(context, data, layoutId);
        this.textSize = textSize;
    }

    @Override
    public void bindItem(SparseViewHolder holder, String item, int position) {
        TextView real = null;
        View itemView = holder.itemView;
        // A row that is not a TextView is cast to ViewGroup, and only its direct children are
        // searched, so a TextView nested deeper is not found.
        if (!(itemView instanceof TextView)) {
            ViewGroup group = ((ViewGroup) itemView);
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof TextView) {
                    real = (TextView) child;
                    break;
                }
            }
        } else {
            real = (TextView) itemView;
        }
        // If no TextView was found the row is left unchanged.
        if (real != null) {
            real.setText(item);
            if (textSize > 0) {
                // setTextSize with a plain number uses scaled pixel units.
                real.setTextSize(textSize);
            }
        }
    }
}
