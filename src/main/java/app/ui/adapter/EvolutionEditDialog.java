package app.ui.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bralerex.tools.R;
import com.bralerex.tools.activity.ActivitySpeciesData;
import com.bralerex.tools.bean.EvolutionType;
import com.bralerex.tools.widget.PokeTextSpinner;

import java.util.ArrayList;
import java.util.List;

import app.app.core.core.core.activity.DensityUtils;
import app.tree.adapter.BaseListAdapter;
import app.tree.adapter.SparseViewHolder;
import app.cache.InputPattern;
import app.cache.IntRange2;
import app.ui.dialog.NumberInputDialog;
import app.geometry.EvolutionBranch;

/**
 * 进化分支列表的编辑适配器
 */
public class EvolutionEditDialog extends BaseListAdapter<EvolutionBranch> {
    public final ActivitySpeciesData speciesData;
    public List<EvolutionType> evolutionTypes;
    /**
     * -1 means no row has opened the number dialog, and onValueChanged drops values while it is
     * -1.
     */
    public int selectedIndex = -1; // 当前界面选中的元素
    /**
     * One dialog serves every row, and selectedIndex records which row it writes back to.
     */
    public NumberInputDialog numberDialog;

    public EvolutionEditDialog(ActivitySpeciesData speciesData) {
        super(speciesData, new ArrayList<>(), R.layout.item_evolution);
        this.speciesData = speciesData;
        // Types are loaded before any bind because bindView and findTypeFor iterate
        // evolutionTypes.
        loadTypes();
        initNumberDialog();
    }

    public final void initNumberDialog() {
        numberDialog = new NumberInputDialog(speciesData);
        numberDialog.setValueRange(IntRange2.DEFAULT);
        numberDialog.setHexFlag(false);
        numberDialog.setNumberType(InputPattern.FLOAT);
        numberDialog.setConfirmListener(this::onValueChanged);
        numberDialog.create();
    }

    public final void loadTypes() {
        evolutionTypes = speciesData.getEvolutionTypes();
    }

    // 从Evolution映射到evolutionType选项
    @NonNull
    public final EvolutionType findTypeFor(EvolutionBranch branch) {
        for (EvolutionType type : evolutionTypes) {
            if (type.code == branch.getId()) return type;
        }
        // Never returns null. An id missing from the list yields a placeholder type, so bindView
        // can still read its priority and name.
        return EvolutionType.ofUnknown(branch.getId());
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void bindItem(SparseViewHolder holder, EvolutionBranch branch, int position) {
        EvolutionType type = findTypeFor(branch);
        int splitCount = branch.getSplitCount();
        // The split spinner position is the count minus one. A count of 3 selects entry 2, and the
        // listener below stores pos + 1 back.
        int splitIndex = splitCount - 1;
        TextView evolutionIndex = holder.findView(R.id.evolutionIndex);
        TextView valueLabel = holder.findView(R.id.evolutionValueLabel);
        evolutionIndex.setText("分支" + (position + 1));
        PokeTextSpinner methodSpinner = holder.findView(R.id.methodSpinner);
        PokeTextSpinner splitSpinner = holder.findView(R.id.splitSpinner);
        PokeTextSpinner itemSpinner = holder.findView(R.id.itemSpinner);
        PokeTextSpinner moveSpinner = holder.findView(R.id.moveSpinner);
        TextView textValue = holder.findView(R.id.textValue);
        TextView textEmptyServer = holder.findView(R.id.textEmptyServer);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the dimension is applied as raw pixels.
        splitSpinner.setTextSize(0, DensityUtils.getAppDimenPixelSize(R.dimen.spinnerTextSize));
        splitSpinner.setDataList(speciesData.getSpeciesNames());
        methodSpinner.setTextSize(0, DensityUtils.getAppDimenPixelSize(R.dimen.spinnerTextSize));
        methodSpinner.setDataList(evolutionTypes);
        methodSpinner.setFillWidthPopup(true);
        itemSpinner.setTextSize(0, DensityUtils.getAppDimenPixelSize(R.dimen.spinnerTextSize));
        itemSpinner.setDataList(speciesData.getItemList());
        moveSpinner.setTextSize(0, DensityUtils.getAppDimenPixelSize(R.dimen.spinnerTextSize));
        moveSpinner.setDataList(speciesData.getMoveListInternal());
        // The spinner is positioned by priority, but onTypeSelected reads evolutionTypes by
        // position. A type's priority must therefore equal its index in that list.
        methodSpinner.setSelection(type.priority);
        valueLabel.setText(type.param);
        // id 为 0 的类型没有可编辑的值，也不显示分支数
        if (type.code == 0) {
            textValue.setEnabled(false);
            textValue.setText("无");
            textValue.setVisibility(View.VISIBLE);
            itemSpinner.setVisibility(View.GONE);
            moveSpinner.setVisibility(View.GONE);
            textEmptyServer.setVisibility(View.VISIBLE);
            splitSpinner.setVisibility(View.GONE);
        } else {
            // Each case sets the visibility of every control, since reused row views keep whatever
            // the previous binding left.
            switch (type.conditionType) {
                case NONE:
                    textValue.setEnabled(false);
                    textValue.setText("无");
                    textValue.setVisibility(View.VISIBLE);
                    itemSpinner.setVisibility(View.GONE);
                    moveSpinner.setVisibility(View.GONE);
                    textEmptyServer.setVisibility(View.GONE);
                    break;
                case VALUE:
                    // The shared dialog takes the title of the VALUE type being bound.
                    numberDialog.setTitle(type.param);
                    textValue.setEnabled(true);
                    textValue.setText(String.valueOf(branch.getValue()));
                    textValue.setVisibility(View.VISIBLE);
                    itemSpinner.setVisibility(View.GONE);
                    moveSpinner.setVisibility(View.GONE);
                    textEmptyServer.setVisibility(View.GONE);
                    break;
                case ITEM:
                    itemSpinner.setSelection(branch.getValue());
                    textValue.setVisibility(View.GONE);
                    itemSpinner.setVisibility(View.VISIBLE);
                    moveSpinner.setVisibility(View.GONE);
                    textEmptyServer.setVisibility(View.GONE);
                    break;
                case ATTACK:
                    moveSpinner.setSelection(branch.getValue());
                    textValue.setVisibility(View.GONE);
                    itemSpinner.setVisibility(View.GONE);
                    moveSpinner.setVisibility(View.VISIBLE);
                    textEmptyServer.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            splitSpinner.setVisibility(View.VISIBLE);
            splitSpinner.setSelection(splitIndex);
        }
        // Listeners are replaced on every bind so they capture this row's branch. Callbacks with
        // selected false write nothing.
        methodSpinner.setOnItemSelectedListener((pos, selected) -> onTypeSelected(branch, pos, selected));
        itemSpinner.setOnItemSelectedListener((pos, selected) -> {
            if (!selected) return;
            // The spinner position itself is stored as the branch value, for both items and moves.
            branch.setValue(pos);
        });
        moveSpinner.setOnItemSelectedListener((pos, selected) -> {
            if (!selected) return;
            branch.setValue(pos);
        });
        textValue.setOnClickListener(i -> showEditDialog(position, branch, i));
        splitSpinner.setOnItemSelectedListener((pos, selected) -> {
            if (!selected) return;
            branch.setSplitCount(pos + 1);
        });
    }

    private void showEditDialog(int index, EvolutionBranch branch, View view) {
        selectedIndex = index;
        numberDialog.setTitle(findTypeFor(branch).param);
        numberDialog.setValue(branch.getValue());
        numberDialog.show();
    }

    private void onValueChanged(Number number) {
        if (selectedIndex == -1) return;
        EvolutionBranch branch = getItem(selectedIndex);

        // intValue truncates. The dialog accepts decimals, so 2.7 is stored as 2.
        branch.setValue(number.intValue());

        refresh();
    }


    private void onTypeSelected(EvolutionBranch branch, int pos, boolean selected) {
        if (!selected) return;

        EvolutionType type = evolutionTypes.get(pos);

        // Picking the type already stored skips setId and the full refresh.
        if (type.code == branch.getId()) return;

        int newSourceId = type.code;

        // Only the id changes, so the old value is kept and read by the new type's method.
        branch.setId(newSourceId);

        // A full rebind lets the row switch to the editor for its new type.
        refresh();
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void refresh() {
        notifyDataSetChanged();
    }
}
