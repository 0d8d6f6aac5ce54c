/*
 * Shows one spinner dialog in two modes for moving entries. In species mode the spinner picks a
 * target position from allSpecies; in the other mode it picks an item from otherSpecies, minus an
 * exclude list, to move into the current position. Callers set the lists and the callback, then
 * open the dialog with showSpeciesMove or showOtherDex, which record the mode and indices that the
 * confirm handler later reads. Confirm always dismisses first, then calls MoveCallback with the
 * target raised by one.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bralerex.tools.widget.PokeTextSpinner;

import java.util.ArrayList;
import java.util.List;

import app.ui.base.BaseDialog2;
import app.input.codec.RichTextItem;

/**
 * 种族/图鉴移动对话框。
 * 支持两种模式：
 *   - 种族移动（speciesMode = true）：将当前种族移动到其他图鉴
 *   - 图鉴移动（speciesMode = false）：将其他图鉴中的种族移动到当前图鉴
 */
public class SpeciesMoveDialog extends BaseDialog2 {

    /** 种族/图鉴移动回调接口 */
    public interface MoveCallback {
        /**
         * targetIndex arrives one above the spinner or current position, while sourceIndex is
         * either the stored value or the selected item's getIndex.
         */
        void onMove(int sourceIndex, int targetIndex, boolean isSpeciesMove);
    }

    public MoveCallback callback;
    public PokeTextSpinner spinner;
    public TextView nameText;
    public TextView headerText;
    public TextView firstLabel;
    public TextView secondLabel;

    /** 所有种族列表 */
    public List<RichTextItem> allSpecies;
    /** 其他图鉴中的种族列表 */
    public List<RichTextItem> otherSpecies;
    /** true=种族移动模式，false=图鉴移动模式 */
    public boolean speciesMode;
    /** 源索引 */
    public int sourceIndex;
    /** 当前索引 */
    public int currentIndex;

    public SpeciesMoveDialog(Context context) {
        super(context);
        // Both lists start empty rather than null, so excludeSpecies and the spinner get a list
        // even if no setter was called.
        allSpecies = new ArrayList<>();
        otherSpecies = new ArrayList<>();
        // Species mode stays the default until showOtherDex switches it off.
        speciesMode = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427461);
        setCanceledOnTouchOutside(false);

        spinner = findViewById(2131232163);
        nameText = findViewById(2131232517);
        firstLabel = findViewById(2131232614);
        secondLabel = findViewById(2131232623);
        headerText = findViewById(2131232588);

        findViewById(2131232423).setOnClickListener(view -> onCancelClick(view));
        findViewById(2131232591).setOnClickListener(view -> onConfirmClick(view));
    }

    // ==================== 事件处理 ====================

    /** 取消按钮点击 */
    private void onCancelClick(View view) {
        dismiss();
    }

    /** 确认按钮点击 */
    private void onConfirmClick(View view) {
        // Dismissal comes first, so the dialog closes whether or not the callback runs.
        dismiss();

        if (speciesMode) {
            // 种族移动模式：将当前种族移到 spinner 选中的目标图鉴
            int targetIndex = spinner.getSelectedItemPosition();
            // Reselecting the current entry sends nothing; for example, with currentIndex 3,
            // selection 3 is ignored and selection 5 sends target 6.
            if (currentIndex != targetIndex && callback != null) {
                callback.onMove(sourceIndex, targetIndex + 1, speciesMode);
            }
        } else {
            // 图鉴移动模式：将 spinner 选中的种族移到当前图鉴
            RichTextItem selected = (RichTextItem) spinner.getSelectedItem();
            if (callback != null && selected != null) {
                // Here the source is the item's own getIndex, not its spinner position, because
                // filtering shifts positions; for example, after an exclusion, position 0 may hold
                // an item whose index is 3.
                callback.onMove(selected.getIndex(), currentIndex + 1, speciesMode);
            }
        }
    }

    // ==================== 公开方法 ====================

    /** 显示种族移动对话框 */
    public void showSpeciesMove(String name, int sourceIdx, int currentIdx) {
        super.show();
        // Mode and indices are set after show; they are read only on confirm, while the views used
        // below must already exist.
        speciesMode = true;
        sourceIndex = sourceIdx;
        currentIndex = currentIdx;
        headerText.setText("\u5c06\u6b64\u79cd\u65cf\u79fb\u5230\u5176\u5b83\u56fe\u9274");
        firstLabel.setText("\u79cd\u65cf\u7f16\u53f7\uff1a");
        secondLabel.setText("\u56fe\u9274\u7f16\u53f7\uff1a");
        spinner.setCyclingDataList(allSpecies, false);
        // Preselects the current entry, so confirming without a change sends no move.
        spinner.setSelection(currentIdx);
        nameText.setText(name);
    }

    /** 显示图鉴移动对话框 */
    public void showOtherDex(String name, List<RichTextItem> excludeList, int currentIdx) {
        super.show();
        speciesMode = false;
        currentIndex = currentIdx;
        headerText.setText("\u5c06\u5176\u5b83\u56fe\u9274\u7684\u79cd\u65cf\u79fb\u5230\u5f53\u524d\u56fe\u9274");
        firstLabel.setText("\u56fe\u9274\u7f16\u53f7\uff1a");
        secondLabel.setText("\u79cd\u65cf\u7f16\u53f7\uff1a");
        // The spinner lists otherSpecies minus excludeList and starts at its first item.
        spinner.setCyclingDataList(excludeSpecies(excludeList), false);
        spinner.setSelection(0);
        nameText.setText(name);
    }

    /** 设置移动回调 */
    public void setCallback(MoveCallback callback) {
        this.callback = callback;
    }

    /** 设置所有种族列表 */
    public void setAllSpecies(List<RichTextItem> species) {
        // Keeps the caller's list itself, not a copy, so later changes to it appear on the next
        // showSpeciesMove.
        allSpecies = species;
    }

    /** 设置其他图鉴种族列表（去掉首元素） */
    public void setOtherSpecies(List<RichTextItem> species) {
        // Copies before removing, so the caller's list is untouched; an empty input makes
        // remove(0) throw IndexOutOfBoundsException.
        otherSpecies = new ArrayList<>(species);
        otherSpecies.remove(0);
    }

    /** 从其他图鉴种族列表中排除给定列表中的种族 */
    public final List<RichTextItem> excludeSpecies(List<RichTextItem> exclude) {
        // For example, otherSpecies [A, B, C] with exclude [B] yields [A, C]; every equal
        // occurrence is removed, and a null exclude list throws.
        List<RichTextItem> result = new ArrayList<>(otherSpecies);
        // Matching relies on RichTextItem's equals; otherSpecies itself is left unchanged.
        result.removeAll(exclude);
        return result;
    }
}
