/*
 * Shows RichTextItem rows, each with a checkbox, and records checked rows in a map keyed by
 * position, reporting every toggle to an optional callback. isClickEnabled and isLongClickEnabled
 * return false, and each row's own click listener flips its checkbox. Both full and payload binds
 * set the text through the item's notifyPositionChanged, while only full binds redraw the checkbox
 * from the map, which getSelectedCount and getSelectionStates also read.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.tree.adapter.BaseListAdapter;
import app.tree.adapter.SparseViewHolder;
import app.db.callback.ViewCallback;
import app.input.codec.RichTextItem;

public class SelectionAdapter extends BaseListAdapter<RichTextItem> {
    /**
     * Selection is judged by key presence, not by the Boolean value; unchecking removes the key,
     * so size equals the checked count.
     */
    public Map<Integer, Boolean> selectedPositions = new HashMap<>(); // store the selected positions
    public ViewCallback callback;

    @Override
    public boolean isClickEnabled() {
        return false;
    }

    public SelectionAdapter(Context context, List<RichTextItem> items) {
        super(context, items, 2131427419);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedPositions(Map<Integer, Boolean> selectedPositions) {
        // The given map is used as is, so later toggles write into the caller's map.
        this.selectedPositions = selectedPositions;
        notifyDataSetChanged();
    }

    @Override
    public boolean isLongClickEnabled() {
        return false;
    }

    @Override
    public void bindPayloads(SparseViewHolder holder, RichTextItem item, int position, List<Object> payloads) {
        // Payload binds refresh only the text; the checkbox is left as it was.
        item.notifyPositionChanged((TextView) holder.findView(2131232424), this, position, "updateText");
    }

    @Override
    public void bindItem(SparseViewHolder holder, RichTextItem item, int position) {
        item.notifyPositionChanged((TextView) holder.findView(2131232424), this, position, "updateText");

        CheckBox checkBox = (CheckBox) holder.findView(2131231988);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle checkbox
                boolean isChecked = !checkBox.isChecked();
                checkBox.setChecked(isChecked);

                // update selected position
                if (isChecked) {
                    selectedPositions.put(position, true);
                } else {
                    selectedPositions.remove(position);
                }

                // notify the callback
                if (callback != null) {
                    // The callback receives the new state after the map has been updated.
                    callback.onItem(v, position, isChecked);
                }
            }
        });

        // update the checkbox state
        checkBox.setChecked(selectedPositions != null && selectedPositions.containsKey(position));
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    public void setCallback(ViewCallback callback) {
        this.callback = callback;
    }

    /**
     * Builds one entry per row; for example, 4 rows with keys {0, 2} give [true, false, true,
     * false].
     */
    public List<Boolean> getSelectionStates() {
        List<Boolean> states = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            states.add(selectedPositions.containsKey(i)); // true if selected
        }
        return states;
    }
}
