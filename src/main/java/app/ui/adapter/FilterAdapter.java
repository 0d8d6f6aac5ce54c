/*
 * Shows a list of IntPoint pairs and lets each row edit them in place: X through a spinner whose
 * chosen index refers into the shared items list, Y through a number field, with each change
 * written straight back into the IntPoint. In selection mode each row shows a checkbox, checked
 * rows are tracked by index in checkedPositions, and removeSelected rebuilds the list without
 * them. setSelectionMode, reset and removeSelected all clear the checked set, since its indices
 * only match the list as it stood.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.appcompat.R;

import com.bralerex.tools.widget.NumberEditText;
import com.bralerex.tools.widget.PokeTextSpinner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.app.core.core.core.activity.DensityUtils;
import app.tree.adapter.BaseListAdapter;
import app.tree.adapter.SparseViewHolder;
import app.input.codec.RichTextItem;
import app.cache.IntPoint;

public class FilterAdapter extends BaseListAdapter<IntPoint> {
    public boolean selectionMode = false;
    /**
     * Holds row indices, not items, so entries stop matching once the list changes.
     */
    public Set<Integer> checkedPositions = new HashSet<>();
    /**
     * One option list shared by every row's spinner.
     */
    public List<RichTextItem> items = new ArrayList<>();

    public FilterAdapter(@NonNull Context context) {
        super(context, 2131427618);
    }

    public void addPoint(IntPoint ev) {
        super.addItem(ev);
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Does not notify, so rows already bound keep the old list until they are bound again.
     */
    public void setItems2(List<RichTextItem> items) {
        this.items = items;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void removeSelected() {
        // Keeps every item whose index is unchecked; for example, items [a, b, c, d] with checked
        // {1, 3} become [a, c].
        List<IntPoint> originalItems = getItems();
        List<IntPoint> newItems = new ArrayList<>();

        for (int i = 0; i < originalItems.size(); i++) {
            if (!checkedPositions.contains(i)) {
                newItems.add(originalItems.get(i));
            }
        }

        // Cleared before the new list is set, since the old indices would point at different items
        // afterwards.
        checkedPositions.clear();
        setItems(newItems);
        notifyDataSetChanged();
    }

    /**
     * Unlike setSelectionMode, this does not notify, so rows on screen keep their checkboxes until
     * rebound.
     */
    public void reset() {
        this.selectionMode = false;
        checkedPositions.clear();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectionMode(boolean isLongClicked) {
        this.selectionMode = isLongClicked;
        checkedPositions.clear();
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(SparseViewHolder holder, IntPoint item, final int position) {
        PokeTextSpinner orderSpinner = (PokeTextSpinner) holder.findView(2131232193);
        // Detaching the listener left from the previous item keeps the setDataList and
        // setSelection calls below from reaching it.
        orderSpinner.setOnItemSelectedListener(null);
        orderSpinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.getAppDimenPixelSize(2131099773));
        orderSpinner.setDataList(items);
        // X is used as the index into items.
        orderSpinner.setSelection(item.getX());
        orderSpinner.setOnItemSelectedListener((selectedPosition, userSelect) -> {
            // Only user selections write back, so the programmatic setSelection never changes X.
            if(!userSelect) return;
            item.setX(selectedPosition);
        });

        NumberEditText valueEdittext = (NumberEditText) holder.findView(2131231346);
        // Same detach step as the spinner; the new listener writes Y whatever the change source.
        valueEdittext.setOnIntValueChangedListener(null);
        valueEdittext.resetRange();
        valueEdittext.setValue(item.getY());
        valueEdittext.setOnIntValueChangedListener((newValue, fromUser) -> {
            item.setY(newValue);
        });

        // 处理选择框
        View checkBoxContainer = holder.findView(2131232672);
        CheckBox checkBox = (CheckBox) holder.findView(R.id.checkbox);

        if (selectionMode) {
            checkBoxContainer.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.VISIBLE);
            // Checked state is taken from the set, not from the view, so a reused view shows the
            // right state.
            checkBox.setChecked(checkedPositions.contains(position));

            // Only set in selection mode; otherwise the container is GONE and cannot be tapped.
            checkBoxContainer.setOnClickListener(v -> {
                toggleSelection(position, checkBox, v);
            });
        } else {
            checkBoxContainer.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
            checkBox.setChecked(false);
        }
    }

    private void toggleSelection(int position, CheckBox checkBox, View clickedView) {
        boolean isSelected = checkedPositions.contains(position);
        if (isSelected) {
            // Set.remove takes an Object, so the autoboxed position is removed as a value.
            checkedPositions.remove(position);
        } else {
            checkedPositions.add(position);
        }
        checkBox.setChecked(!isSelected);
    }

}
