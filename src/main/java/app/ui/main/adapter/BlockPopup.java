/*
 * Edits a list of IntPoint pairs in place: x holds the index picked in a spinner filled from
 * items, and y holds the number field's value. Binding writes user edits straight into the bound
 * IntPoint. In select mode, checked row positions go into selectedPositions so that removeSelected
 * can drop them. The changed flag is set by add and removeSelected and cleared by reset; edits
 * made through the spinner or number field do not set it.
 */
package app.ui.main.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.appcompat.R;

import app.app.core.core.core.activity.DensityUtils;
import app.tree.adapter.BaseListAdapter;
import app.tree.adapter.SparseViewHolder;
import app.input.codec.RichTextItem;
import app.cache.IntPoint;

import com.bralerex.tools.widget.NumberEditText;
import com.bralerex.tools.widget.PokeTextSpinner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of IntPoint, each with a spinner and a number field. In select mode a checkbox marks rows
 * by position for removeSelected.
 */
public class BlockPopup extends BaseListAdapter<IntPoint> {

    public boolean selectMode = false;
    /**
     * Holds adapter positions, not items, so it only matches the current list order; setSelectMode
     * and removeSelected clear it.
     */
    public Set<Integer> selectedPositions = new HashSet<>();
    public boolean changed = false;

    /**
     * Shared by every row's spinner; setSpinnerItems only swaps the reference and does not rebind
     * rows already shown.
     */
    public List<RichTextItem> items = new ArrayList<>();

    public BlockPopup(@NonNull Context context) {
        super(context, 2131427618);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        // Clearing here means switching the mode either way starts with nothing selected.
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setSpinnerItems(List<RichTextItem> items) {
        this.items = items;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void removeSelected() {
        List<IntPoint> copy = getItems();
        // Filtering by index into a new list checks every position against the original order:
        // with positions {1,3} selected, [a,b,c,d,e] becomes [a,c,e].
        List<IntPoint> newList = new ArrayList<>();
        for (int i = 0; i < copy.size(); i++) {
            if (!selectedPositions.contains(i)) {
                newList.add(copy.get(i));
            }
        }
        // The positions refer to the old list, so they are dropped before the shorter list
        // replaces it.
        selectedPositions.clear();
        setItems(newList);
        notifyDataSetChanged();
        this.changed = true;
    }

    @Override
    public void bindItem(SparseViewHolder holder, IntPoint pair, int index) {

        PokeTextSpinner spinner = holder.findView(com.bralerex.tools.R.id.sp_filter_order);
        // Rows are recycled, so the listener tied to the pair bound earlier is removed before data
        // and selection are set for this pair.
        spinner.setOnItemSelectedListener(null);
        spinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.getAppDimenPixelSize(com.bralerex.tools.R.dimen.text_size_list_spinner));
        spinner.setDataList(items);
        spinner.setSelection(pair.getX());

        spinner.setOnItemSelectedListener((position, onUser) -> {
            // Only user picks are written back, so selections made during binding leave x
            // untouched.
            if (!onUser) {
                return;
            }
            pair.setX(position);
        });

        NumberEditText numberEditText = holder.findView(com.bralerex.tools.R.id.et_filter_value);
        // Unlike the spinner listener, this one ignores onUser, so the value is set while no
        // listener is attached.
        numberEditText.setOnIntValueChangedListener(null);
        numberEditText.resetRange();
        numberEditText.setValue(pair.getY());
        numberEditText.setOnIntValueChangedListener((value, onUser) -> pair.setY(value));

        // Checkbox handling
        View container = holder.findView(com.bralerex.tools.R.id.fl_filter_check);
        CheckBox checkBox = holder.findView(R.id.checkbox);

        if (selectMode) {
            container.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.VISIBLE);
            boolean checked = selectedPositions.contains(index);
            checkBox.setChecked(checked);
            // The index captured here is the position at bind time, and clicks are taken on the
            // container rather than the checkbox.
            container.setOnClickListener(v -> toggleSelection(index, checkBox, v));
        } else {
            container.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
            checkBox.setChecked(false);
        }

    }

    private void toggleSelection(int index, CheckBox checkBox, View v) {
        if (selectedPositions.contains(index)) {
            // Set.remove takes an Object, so the int is boxed and removed as a value, not as a
            // position.
            selectedPositions.remove(index);
            checkBox.setChecked(false);
        } else {
            selectedPositions.add(index);
            checkBox.setChecked(true);
        }
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * Leaves selectedPositions and the shown rows as they are; only setSelectMode clears the
     * selection and notifies.
     */
    public void reset() {
        changed = false;
        selectMode = false;
    }

    public void add(IntPoint item) {
        // Marks the list changed before delegating to the base adapter's addItem.
        changed = true;
        super.addItem(item);
    }

}
