/*
 * Adapter showing one CharSequence per row, taken from the varargs constructor, in a layout whose
 * root view must itself be a TextView.
 */
package app.ui.list.simple;

import android.view.View;
import android.widget.TextView;

import app.drag.sort.LayoutAdapter;
import app.drag.sort.ViewHolder;

public class SimpleLineTextVm extends LayoutAdapter<CharSequence> {

    public SimpleLineTextVm(int layout, CharSequence... items) {
        super(layout);
        setItemArray(items);
    }

    @Override
    public void onBind(ViewHolder<CharSequence> holder, CharSequence item, int position, int totalItem) {
        final View v = holder.itemView;
        // Any other root fails at bind time with IllegalStateException instead of being skipped.
        if (v instanceof TextView tv) {
            tv.setText(item);
        } else {
            throw new IllegalStateException("SimpleLineTextVm must bind to TextView");
        }
    }
}
