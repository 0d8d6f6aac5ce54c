/*
 * Binds a dialog's edit rows to a MapEvent chosen from the current map's event journal. When an
 * event is selected, onItemSelected loads x, y and elevation, and applyKind shows only the rows
 * that event's kind needs and fills them. Kinds 0–4 use a script offset, 5–7 a hidden item and 8 a
 * secret base id. showItem reads the inputs back into the event's ParamBundle under string keys.
 * The kind switch in showKindRows, showItem and applyKind must group kinds the same way, or rows
 * and saved keys drift apart.
 */
package app.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import com.bralerex.tools.widget.NumberEditText;
import com.bralerex.tools.widget.PokeTextSpinner;

import java.util.ArrayList;
import java.util.List;

import app.cache.IntRange2;
import app.input.codec.RichTextItem;
import app.cache.entries.types.EmptyStub.ParamBundle;
import app.cache.entries.types.MapEvent;
import app.settings.Constants;
import app.ui.core.dialog.BaseParamHolder;
import com.bralerex.tools.R;

public class MapEventViewHolder extends BaseParamHolder<MapEvent> {

    public NumberEditText scriptOffsetInput;
    public NumberEditText elevationInput;
    public NumberEditText hiddenItemInput;
    public NumberEditText itemQuantityInput;
    public NumberEditText secretBaseInput;
    public PokeTextSpinner kindSpinner;
    public PokeTextSpinner itemSpinner;
    public CheckBox underfootCheck;
    public View itemNumRow;
    public View hiddenItemRow;
    public View equationEditor;
    public View underfootRow;
    public View scriptRow;
    public View secretBaseRow;
    public View hiddenRow;

    /** 事件种类标签 */
    public List<String> kindLabels = null;

    /** 道具下拉列表数据 */
    public List<RichTextItem> groupMap = new ArrayList<>();

    public MapEventViewHolder(@NonNull ViewGroup recyclerView) {
        super(recyclerView, R.layout.item_dialog_map_event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        scriptOffsetInput = findNumberEditText(R.id.script_offset);
        elevationInput = findNumberEditText(R.id.elevation);
        hiddenItemInput = findNumberEditText(R.id.hidden_item);
        itemQuantityInput = findNumberEditText(R.id.item_quantity);
        secretBaseInput = findNumberEditText(R.id.secret_base_id);

        kindSpinner = (PokeTextSpinner) findViewById(R.id.kind);
        itemSpinner = (PokeTextSpinner) findViewById(R.id.item_id);
        // groupMap may already hold a list passed to setItems before onCreate, so it is pushed to
        // the spinner here as well.
        itemSpinner.setDataList(groupMap);
        underfootCheck = (CheckBox) findViewById(R.id.item_is_underfoot);

        itemNumRow = findViewById(R.id.item_num_row);
        hiddenItemRow = findViewById(R.id.hidden_item_row);
        equationEditor = findViewById(R.id.equation_editor);
        underfootRow = findViewById(R.id.underfoot_row);
        scriptRow = findViewById(R.id.script_row);
        secretBaseRow = findViewById(R.id.secret_base_row);
        hiddenRow = findViewById(R.id.hidden_row);

        // Only selections made by the user change the rows; programmatic setSelection calls from
        // applyKind pass through without resetting anything.
        kindSpinner.setOnItemSelectedListener((position, fromUser) ->
                                                      onKindItemSelected(position, fromUser));

        findViewById(R.id.scan_offset)
                .setOnClickListener(v -> onApplyOffsetClick(v));


    }

    private void onApplyOffsetClick(View v) {
        applyScriptOffset(scriptOffsetInput.getIntValue());
    }

    /**
     * Switching kind by hand clears every kind-specific input to zero through showKindRows, then
     * records the new kind number in the event's ParamBundle when an event is selected.
     */
    private void onKindItemSelected(int position, boolean fromUser) {
        if (fromUser) {
            showKindRows(position);
            MapEvent event = getSelectedItem();
            if (event != null) {
                ParamBundle params = event.createParams();
                params.put("kind", position);
            }
        }
    }

    @Override
    public void onItemSelected(@NonNull MapEvent event) {
        // The labels are built on the first selection only, because initKindLabels returns early
        // once kindLabels is set.
        initKindLabels(activity.getDataSource().getProject());
        // x and y go through the inherited offsetEdit and statusLabel inputs, read in whatever
        // number type each input reports.
        offsetEdit.setValue(event.getX(offsetEdit.getNumberType()));
        statusLabel.setValue(event.getY(statusLabel.getNumberType()));
        elevationInput.setValue(event.getElevation());
        applyKind(event);
    }

    @NonNull
    @Override
    public List<MapEvent> getItems() {
        return activity.getMapInfo().getJournal().getMapEvents();
    }

    /**
     * Safe to call before onCreate: the list is kept in groupMap and applied to the spinner once
     * it exists.
     */
    public void setItems(List<RichTextItem> groupMap) {
        this.groupMap = groupMap;
        if (itemSpinner == null) {
            return;
        }
        itemSpinner.setDataList(groupMap);
    }

    /**
     * Any kind outside 0–8 leaves every row hidden. For kinds 5–7, FireRed projects also show the
     * equation editor and underfoot rows beside the item rows.
     */
    public final void showKindRows(int kind) {
        hideAllRows();
        switch (kind) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4: {
                scriptRow.setVisibility(View.VISIBLE);
            }
            break;

            case 5:
            case 6:
            case 7: {
                if (activity.getDataSource().getProject().isFireRedProject()) {
                    itemNumRow.setVisibility(View.VISIBLE);
                    hiddenItemRow.setVisibility(View.VISIBLE);
                    equationEditor.setVisibility(View.VISIBLE);
                    underfootRow.setVisibility(View.VISIBLE);
                } else {
                    itemNumRow.setVisibility(View.VISIBLE);
                    hiddenItemRow.setVisibility(View.VISIBLE);
                }
            }
            break;

            case 8: {
                secretBaseRow.setVisibility(View.VISIBLE);
            }
            break;

        }
    }

    /**
     * Besides hiding, this zeroes the script offset, item, hidden item, quantity and secret base
     * inputs and unchecks underfoot, so values from a previous kind never leak into the next.
     */
    public final void hideAllRows() {
        itemNumRow.setVisibility(View.GONE);
        hiddenItemRow.setVisibility(View.GONE);
        equationEditor.setVisibility(View.GONE);
        underfootRow.setVisibility(View.GONE);
        scriptRow.setVisibility(View.GONE);
        secretBaseRow.setVisibility(View.GONE);
        hiddenRow.setVisibility(View.GONE);

        scriptOffsetInput.setValue(0);
        itemSpinner.setSelection(0);
        hiddenItemInput.setValue(0);
        itemQuantityInput.setValue(0);
        underfootCheck.setChecked(false);
        secretBaseInput.setValue(0);
    }

    @Override
    public void showItem(@NonNull MapEvent event) {
        ParamBundle params = event.createParams();
        params.put("x", offsetEdit.getIntValue());
        params.put("y", statusLabel.getIntValue());
        params.put("elevation", elevationInput.getIntValue());

        // The spinner position doubles as the kind number, because the labels are listed in kind
        // order starting at 0.
        int position = kindSpinner.getSelectedItemPosition();
        params.put("kind", position);
        switch (position) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4: {
                params.put("scriptOffset", scriptOffsetInput.getIntValue());
            }
            break;

            case 5:
            case 6:
            case 7: {
                // FireRed events store four item fields, with underfoot saved as 1 or 0. Other
                // projects store only itemNum and hiddenItemId.
                if (activity.getDataSource().getProject().isFireRedProject()) {
                    params.put("itemNum", itemSpinner.getSelectedItemPosition());
                    params.put("hiddenItemId", hiddenItemInput.getIntValue());
                    params.put("itemQuantity", itemQuantityInput.getIntValue());
                    params.put("itemIsUnderfoot", underfootCheck.isChecked() ? 1 : 0);
                } else {
                    params.put("itemNum", itemSpinner.getSelectedItemPosition());
                    params.put("hiddenItemId", hiddenItemInput.getIntValue());
                }
            }
            break;

            case 8: {
                params.put("secretBaseId", secretBaseInput.getIntValue());
            }
            break;
        }
    }

    /**
     * showKindRows must run before the values are written, because its hideAllRows call resets the
     * inputs to zero and would erase them.
     */
    public final void applyKind(MapEvent event) {
        int position = event.getKind();
        showKindRows(position);
        kindSpinner.setSelection(position);
        switch (position) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4: {
                // The range is set before the value so the script offset is bounded by the data
                // source's script offset range.
                scriptOffsetInput.setValueRange(activity.getDataSource().getScriptOffsetRange());
                scriptOffsetInput.setValue(event.getScriptOffset());
            }
            break;

            case 5:
            case 6:
            case 7: {
                if (activity.getDataSource().getProject().isFireRedProject()) {
                    itemSpinner.setSelection(event.getItemNum());
                    // FireRed limits the hidden item id to UINT8 and the quantity to 0–127. Other
                    // projects use ITEM_RANGE and have no quantity input.
                    hiddenItemInput.setValueRange(IntRange2.UINT8);
                    hiddenItemInput.setValue(event.getHiddenItemId());
                    itemQuantityInput.setValueBounds(0, 127);
                    itemQuantityInput.setValue(event.getItemQuantity());
                    underfootCheck.setChecked(event.isItemUnderfoot());
                } else {
                    itemSpinner.setSelection(event.getItemNum());
                    hiddenItemInput.setValueRange(IntRange2.ITEM_RANGE);
                    hiddenItemInput.setValue(event.getHiddenItemId());
                }
            }
            break;

            case 8: {
                secretBaseInput.setValue(event.getSecretBaseId());
            }
            break;
        }
    }

    /**
     * Each label's position equals its kind number, for example index 8 is kind 8. The last entry
     * must stay the secret base, because initKindLabels removes it by position.
     */
    public static final List<String> KIND_LABELS = new ArrayList<String>() {{
        add("[0]普通脚本");
        add("[1]脚本，如果主角面向上");
        add("[2]脚本，如果主角面向下");
        add("[3]脚本，如果主角面向右");
        add("[4]脚本，如果主角面向左");
        add("[5]隐藏道具");
        add("[6]隐藏道具");
        add("[7]隐藏道具");
        add("[8]秘密基地");
    }};

    /**
     * The static list is copied so that removing an entry does not alter KIND_LABELS. Only the
     * version passed on the first call counts, because later calls return early.
     */
    public final void initKindLabels(Constants version) {
        if (kindLabels != null) {
            return;
        }
        kindLabels = new ArrayList<>(KIND_LABELS);
        // 非宝石版本去掉最后一项（秘密基地）
        if (!version.isGemstone()) {
            // Non-gemstone projects get 8 labels, kinds 0–7, so kind 8 cannot be picked from the
            // spinner.
            kindLabels.remove(kindLabels.size() - 1);
        }
        kindSpinner.setDataList(kindLabels);
    }

}
