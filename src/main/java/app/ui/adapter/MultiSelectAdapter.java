package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import com.bralerex.tools.R;
import com.bralerex.tools.widget.PokeTextSpinner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.tree.adapter.BaseListAdapter;
import app.tree.adapter.SparseViewHolder;
import app.geometry.OptionItem;
import app.input.codec.RichTextItem;

public class MultiSelectAdapter extends BaseListAdapter<OptionItem> {

    public boolean checkMode = false;

    /**
     * Keys are row positions, not items, so the set is cleared whenever the mode changes or rows
     * are removed.
     */
    public Set<Integer> checkedPositions = new HashSet<>();

    public boolean modified = false;

    /**
     * One list feeds every row's spinner, and setRichItems keeps the given reference.
     */
    public List<RichTextItem> items = new ArrayList<>();

    public MultiSelectAdapter(@NonNull Context context) {
        super(context, R.layout.item_multi_select);
    }

    public void setRichItems(List<RichTextItem> items) {
        this.items = items;
    }

    @Override
    public void bindItem(SparseViewHolder holder, OptionItem data, int position) {
        PokeTextSpinner spinner = holder.findView(R.id.option);
        // Detach the old listener first. On a reused row it still points at the previous item, and
        // setSelection below would overwrite that item.
        spinner.setOnItemSelectedListener(null);
        spinner.setDataList(items);
        spinner.setSelection(data.getSelectedIndex());
        spinner.setOnItemSelectedListener((itemPos, selected) -> data.setSelectedIndex(itemPos));

        View checkModeWrap = holder.findView(R.id.checkModeWrap);
        CheckBox checkBox = holder.findView(androidx.appcompat.R.id.checkbox);

        if (checkMode) {
            checkModeWrap.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(checkedPositions.contains(position));
            checkModeWrap.setOnClickListener(i -> toggleChecked(position, checkBox, i));
        } else {
            checkModeWrap.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
            // Reset so a reused view does not carry a stale check into normal mode.
            checkBox.setChecked(false);
        }
    }

    private void toggleChecked(int position, CheckBox checkBox, View view) {
        boolean checked = checkedPositions.contains(position);
        if (checked) checkedPositions.remove(position);
        else checkedPositions.add(position);
        // The box is updated directly instead of rebinding the whole list.
        checkBox.setChecked(!checked);
    }

    public void addNewItem(OptionItem it) {
        modified = true;
        super.addItem(it);
    }

    public boolean isModified() {
        return modified;
    }

    public boolean isCheckMode() {
        return checkMode;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setCheckMode(boolean checkMode) {
        this.checkMode = checkMode;
        checkedPositions.clear();
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void removeChecked() {
        List<OptionItem> dataList = getItems();
        List<OptionItem> uncheckedList = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            if (checkedPositions.contains(i)) continue;
            uncheckedList.add(dataList.get(i));
        }
        // Surviving items keep their order but get new positions, so old checked positions no
        // longer apply.
        checkedPositions.clear();
        setItems(uncheckedList);
        notifyDataSetChanged();
        modified = true;
    }

    public void resetState() {
        modified = false;
        // This does not clear checkedPositions or notify, so rows change only on their next bind.
        checkMode = false;
    }
}
