package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import com.bralerex.tools.R;
import com.bralerex.tools.widget.NumberEditText;
import com.bralerex.tools.widget.PokeTextSpinner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.cache.io.PackedCoordinate;
import app.input.codec.RichTextItem;
import app.tree.adapter.BaseListAdapter;
import app.tree.adapter.SparseViewHolder;

/**
 * 升级技能列表：每行一个等级和一个招式，选择模式下可勾选要删除的行
 */
public class SelectionDialog extends BaseListAdapter<PackedCoordinate> {

    public boolean selectMode = false;

    /**
     * Keys are row positions, not items, so the set is cleared whenever the mode changes or rows
     * are removed.
     */
    public Set<Integer> checkedPositions = new HashSet<>();

    public boolean modified = false;

    /**
     * One list feeds every row's move spinner, and setMoveTable keeps the given reference.
     */
    public List<RichTextItem> moveTable = new ArrayList<>();

    public SelectionDialog(@NonNull Context context) {
        super(context, R.layout.item_level_up_move);
    }

    public void setMoveTable(List<RichTextItem> moveTable) {
        this.moveTable = moveTable;
    }

    @Override
    public void bindItem(SparseViewHolder holder, PackedCoordinate data, int position) {
        // group is the level and index the move of the packed entry.
        NumberEditText levelInput = holder.findView(R.id.level_up_move_level);
        levelInput.setOnIntValueChangedListener(null);
        levelInput.setValue(data.getGroup());
        levelInput.setOnIntValueChangedListener((value, isRange) -> data.setGroup(value));

        PokeTextSpinner spinner = holder.findView(R.id.option);
        // Detach the old listener first. On a reused row it still points at the previous item, and
        // setSelection below would overwrite that item.
        spinner.setOnItemSelectedListener(null);
        spinner.setDataList(moveTable);
        spinner.setSelection(data.getIndex());
        spinner.setOnItemSelectedListener((itemPos, selected) -> data.setIndex(itemPos));

        View checkModeWrap = holder.findView(R.id.checkModeWrap);
        CheckBox checkBox = holder.findView(R.id.checkbox);

        if (selectMode) {
            checkModeWrap.setVisibility(View.VISIBLE);
            checkBox.setChecked(checkedPositions.contains(position));
            checkModeWrap.setOnClickListener(v -> toggleChecked(position, checkBox, v));
        } else {
            checkModeWrap.setVisibility(View.GONE);
            // Reset so a reused view does not carry a stale check into normal mode.
            checkBox.setChecked(false);
        }
    }

    private void toggleChecked(int position, CheckBox checkBox, View view) {
        boolean checked = checkedPositions.contains(position);
        if (checked) checkedPositions.remove(position);
        else checkedPositions.add(position);
        checkBox.setChecked(!checked);
    }

    @Override
    public void addItem(PackedCoordinate item) {
        modified = true;
        super.addItem(item);
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        checkedPositions.clear();
        notifyDataSetChanged();
    }

    public int getDataSize() {
        return size();
    }

    /**
     * Rows that were checked are dropped; the others keep their order.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void finishSelection() {
        List<PackedCoordinate> dataList = getItems();
        List<PackedCoordinate> uncheckedList = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            if (checkedPositions.contains(i)) continue;
            uncheckedList.add(dataList.get(i));
        }
        checkedPositions.clear();
        setItems(uncheckedList);
        notifyDataSetChanged();
        modified = true;
    }

    /**
     * Forgets the checked rows and the modified state, as after a save or a new species.
     */
    public void clearSelection() {
        checkedPositions.clear();
        modified = false;
    }

    public boolean hasSelection() {
        return modified;
    }

    public List<PackedCoordinate> getCheckedItems() {
        return getItems();
    }
}
