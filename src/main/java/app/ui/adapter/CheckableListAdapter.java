/*
 * Shows a list of strings, each row with a checkbox. Tapping anywhere on a row flips its checkbox,
 * records the choice in `selections` by position, and passes the new state to the optional
 * `callback`. When a row is bound, its checkbox is restored from `selections`, because row views
 * can be reused for other positions. `getCheckedStates` turns the map back into one boolean per
 * item.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.bralerex.tools.R;
import app.tree.adapter.BaseListAdapter;
import app.tree.adapter.SparseViewHolder;
import app.db.callback.ViewCallback;

public class CheckableListAdapter extends BaseListAdapter<String> {
    /**
     * Holds only checked positions, each mapped to true; unchecking removes the key, so
     * `containsKey` alone decides the checked state.
     */
    public Map<Integer, Boolean> selections = new HashMap<>();
    public ViewCallback callback;

    public CheckableListAdapter(Context context, List<String> items) {
        super(context, items, R.layout.item_checkable_text);
    }

    @Override
    public void setItems(List<String> items) {
        // The map is cleared before the new items are set, so checks from the old list are not
        // kept at the same positions in the new one.
        selections = new HashMap<>();
        super.setItems(items);
    }

    @Override
    public void bindItem(SparseViewHolder holder, String s, final int position) {
        TextView textView = (TextView) holder.findView(R.id.item_checkable_text_title);
        textView.setText(s);
        final CheckBox checkBox = (CheckBox) holder.findView(R.id.item_checkable_text_checkbox);
        // The listener keeps the `position` it was bound with and reads the checkbox's current
        // state to decide the flip.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                boolean newCheckedState = !checkBox.isChecked();
                checkBox.setChecked(newCheckedState);
                if (newCheckedState) {
                    selections.put(position, true);
                } else {
                    selections.remove(position);
                }
                if (callback != null) {
                    callback.onItem(view, position, newCheckedState);
                }
            }
        });
        // This runs on every bind, so a reused row shows this position's state and not the state
        // of the item it showed before.
        checkBox.setChecked(selections != null && selections.containsKey(position));
    }

    public List<Boolean> getCheckedStates() {
        List<Boolean> result = new ArrayList<>();
        // The result always has one entry per item, for example `[false, true, false]` for three
        // items with only position 1 checked.
        for (int i = 0; i < getItemCount(); ++i) {
            result.add(selections.containsKey(i));
        }
        return result;
    }

    @Override
    public boolean isClickEnabled() {
        return false;
    }

    @Override
    public boolean isLongClickEnabled() {
        return false;
    }
}
