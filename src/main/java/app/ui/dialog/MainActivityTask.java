/*
 * A dialog that lists SaveDataType options as checkable rows, showing only the types passed to
 * setData and starting each of them checked. Tapping a row flips that type in the adapter's
 * checked map and its checkbox, and getSelected reads that map back. setData may run before or
 * after onCreate: items is stored either way, and onCreate replays it once the adapter exists. The
 * positive and negative buttons call their optional listener before dismissing, while cancel only
 * dismisses.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ui.base.BaseDialog2;
import app.tree.adapter.BaseListAdapter;
import app.tree.adapter.SparseViewHolder;
import app.cache.SaveDataType;
import com.bralerex.tools.R;

public class MainActivityTask extends BaseDialog2 {
    public List<SaveDataType> items = null;
    public OptionAdapter adapter;
    public ConfirmListener positiveListener;
    public ConfirmListener negativeListener;

    public MainActivityTask(Context context) {
        super(context);
    }

    public static class OptionAdapter extends BaseListAdapter<SaveDataType> {
        public final Map<SaveDataType, Boolean> checked = new HashMap<>();
        // Only types present here are shown; all others collapse to zero height.
        public final Map<SaveDataType, Boolean> visible = new HashMap<>();

        public OptionAdapter(Context context) {
            // Every enum constant is handed to the base adapter, so each type has a row whether or
            // not it was passed in.
            super(context, SaveDataType.values(), R.layout.dlg_main_task_item);
        }

        private void onItemClick(SaveDataType item, CheckBox checkBox, View view) {
            // A type with no entry counts as unchecked, so the first tap on it checks it.
            boolean checked = !isChecked(item);

            checkBox.setChecked(checked);
            this.checked.put(item, checked);
        }

        @Override
        public void bindItem(SparseViewHolder holder, SaveDataType item, int position) {
            boolean checked = isChecked(item);
            TextView name = (TextView) holder.findView(R.id.name);
            CheckBox checkBox = (CheckBox) holder.findView(R.id.check);

            name.setText(item.getName());
            checkBox.setChecked(checked);
            // The listener is set again on each bind so a recycled holder acts on its current item
            // and checkbox.
            holder.itemView.setOnClickListener((v) -> onItemClick(item, checkBox, v));

            // Height is set in both branches because a recycled view keeps its old params; a
            // holder reused from a hidden row would otherwise stay at zero height.
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            if (visible.containsKey(item)) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                params.height = 0;
            }
            holder.itemView.setLayoutParams(params);
        }

        public final boolean isChecked(SaveDataType item) {
            Boolean enabled = checked.get(item);
            return enabled != null ? enabled : false;
        }

        public static Map<SaveDataType, Boolean> checkedMap(OptionAdapter adapter) {
            return adapter.checked;
        }

        public static Map<SaveDataType, Boolean> visibleMap(OptionAdapter adapter) {
            return adapter.visible;
        }

        @Override
        public boolean isLongClickEnabled() {
            return false;
        }

        @Override
        public boolean isClickEnabled() {
            return false;
        }
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onNegativeClick(View view) {
        // The listener runs before dismiss, so it can still call getSelected while the dialog's
        // state is intact.
        if (negativeListener != null) negativeListener.onConfirm(view);
        dismiss();
    }

    private void onPositiveClick(View view) {
        if (positiveListener != null) positiveListener.onConfirm(view);
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_main_task);

        RecyclerView recyclerView = findViewById(R.id.list);

        adapter = new OptionAdapter(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        // Replays any list given before onCreate, when there was no adapter yet; a null list is
        // ignored.
        setData(items);

        findViewById(R.id.cancel).setOnClickListener(this::onCancelClick);
        findViewById(R.id.positive).setOnClickListener(this::onPositiveClick);
        findViewById(R.id.negative).setOnClickListener(this::onNegativeClick);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(List<SaveDataType> data) {
        // A null list keeps the earlier data and selections unchanged.
        if (data == null) return;

        this.items = data;
        OptionAdapter ref = adapter;

        if (ref != null) {
            // Earlier toggles are discarded, and each passed type becomes checked and visible;
            // duplicates in the list collapse to one key.
            OptionAdapter.checkedMap(ref).clear();
            OptionAdapter.visibleMap(adapter).clear();

            for (SaveDataType type : data) {
                OptionAdapter.checkedMap(adapter).put(type, Boolean.TRUE);
                OptionAdapter.visibleMap(adapter).put(type, Boolean.TRUE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void setNegativeListener(ConfirmListener listener) {
        negativeListener = listener;
    }

    public void setPositiveListener(ConfirmListener listener) {
        positiveListener = listener;
    }

    /**
     * Needs onCreate to have run, since the adapter is created there.
     */
    public List<SaveDataType> getSelected() {
        List<SaveDataType> selected = new ArrayList<>();

        for (Map.Entry<SaveDataType, Boolean> entry : OptionAdapter.checkedMap(adapter).entrySet()) {
            // Rows toggled off keep a false entry and are skipped; the result follows HashMap
            // iteration order, not the order given to setData.
            if (entry.getValue()) selected.add(entry.getKey());
        }
        return selected;
    }
}
