/*
 * Edits one evolution condition in a modal dialog: show() binds an EvolutionType, or a fresh one
 * when given null, into a number field, two text fields and two spinners. Confirm runs
 * validateInput, which checks the inputs and writes them back into that same object before the
 * confirm callback receives it. The delete button dismisses and passes the current object to the
 * cancel callback, while the cancel button only dismisses. Spinner rows map to enum ordinals and
 * to fixed map keys.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.Nullable;

import com.bralerex.tools.R;
import com.bralerex.tools.bean.EvolutionType;
import com.bralerex.tools.widget.NumberEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.editor.rom.evolution.custom.MapInfo;

/**
 * 进化条件编辑弹窗
 **/
public class EvolutionEditDialog extends KeyboardAwareDialog {

    /**
     * Called after a successful confirm with the edited object; when null, confirm only closes the
     * dialog.
     */
    @Nullable
    public ValueCallback<EvolutionType> confirmCallback;
    /**
     * Called by the delete button, not by the cancel button, with the current object.
     */
    @Nullable
    public ValueCallback<EvolutionType> cancelCallback;
    public NumberEditText numberEdit;
    public EditText imagePtrCheck;
    public Spinner gameVersionSpinner;
    public EditText paramNameEdit;
    public Spinner mapSpinner;

    /**
     * Spinner row i shows gameVersions[i].des, so a row position and an enum ordinal are
     * interchangeable in both directions.
     */
    public final EvolutionType.ConditionType[] gameVersions = EvolutionType.ConditionType.values();
    /**
     * Order matters: index 0 matches no switch case in validateInput and so stores
     * currentFileName, and the other strings must match its cases exactly.
     */
    public final List<String> mapNames = Arrays.asList("当前文件", "绿宝石", "火红叶绿", "红蓝宝石", "全部");

    /**
     * The object under edit; show sets it and fillFields replaces null with ofUnknown(0), so
     * validateInput always has an object to write into.
     */
    @Nullable
    public EvolutionType current;
    public View deleteButton;
    public String currentFileName;

    public void setConfirmCallback(@Nullable ValueCallback<EvolutionType> confirmCallback) {
        this.confirmCallback = confirmCallback;
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onConfirmClick(View v) {
        // Fields are written into current only when every check passes, so rejected input leaves
        // the object unchanged and the dialog open.
        if (validateInput()) {
            dismiss();
            if (confirmCallback != null) {
                confirmCallback.onReceiveValue(current);
            }
        }
    }

    public final void fillFields(@Nullable EvolutionType evolutionType) {
        hideKeyboard();
        if (null == evolutionType) {
            numberEdit.setText("");
            imagePtrCheck.setText("");
            paramNameEdit.setText("");
            gameVersionSpinner.setSelection(0);
            mapSpinner.setSelection(0);
            // A new entry starts from a blank object, and with nothing to delete the delete button
            // is hidden.
            current = EvolutionType.ofUnknown(0);
            deleteButton.setVisibility(View.GONE);
        } else {
            numberEdit.setValue(evolutionType.code);
            imagePtrCheck.setText(evolutionType.label);
            paramNameEdit.setText(evolutionType.param);
            gameVersionSpinner.setSelection(evolutionType.conditionType.ordinal());
            // The stored comment is turned back into a display name and looked up in mapNames to
            // pick the spinner row.
            mapSpinner.setSelection(mapNames.indexOf(MapInfo.displayName(currentFileName, evolutionType.comment)));
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    public final boolean validateInput() {
        int editNumber = numberEdit.getIntValue();
        // Values below 0x10 (16) are rejected, so 16 and above pass.
        if (editNumber < 0x10) {
            showToast("编号必须大于0x10");
            return false;
        }

        String imgNameText = imagePtrCheck.getText().toString().trim();
        if (imgNameText.isEmpty()) {
            showToast("名称不能为空");
            return false;
        }

        String paramNameText = paramNameEdit.getText().toString().trim();
        if (paramNameText.isEmpty()) {
            showToast("参数名称不能为空");
            return false;
        }

        // 地图绑定
        String mapName=mapNames.get(mapSpinner.getSelectedItemPosition());
        String mapKey;
        // Turns the selected row into the stored key, for example row 2 gives "FIRE_RED", while
        // row 0 falls to default and stores currentFileName.
        switch (mapName) {
            case "绿宝石":
                mapKey = "EMERALD";
                break;
            case "火红叶绿":
                mapKey = "FIRE_RED";
                break;
            case "红蓝宝石":
                mapKey = "RUBY";
                break;
            case "全部":
                mapKey = "ALL";
                break;
            default:
                mapKey = this.currentFileName;
                break;
        }
        // Writes mutate current in place, so a caller that passed an object to show sees the
        // changes through its own reference.
        current.comment = mapKey;
        current.conditionType = gameVersions[gameVersionSpinner.getSelectedItemPosition()];
        current.code = editNumber;
        current.label = imgNameText;
        current.param = paramNameText;
        return true;
    }

    private void onCancelClick(View v) {
        dismiss();
        if (cancelCallback != null) {
            cancelCallback.onReceiveValue(current);
        }
    }

    public void setCancelCallback(@Nullable ValueCallback<EvolutionType> cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    public void show(@Nullable EvolutionType option) {
        // Runs before fillFields, which needs the views bound in onCreate.
        super.show();
        this.current = option;
        fillFields(option);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_popup_evolution_edit);

        numberEdit = findViewById(R.id.et_pokemon_number);
        imagePtrCheck = findViewById(R.id.et_evo_name);
        gameVersionSpinner = findViewById(R.id.sp_game_version);
        paramNameEdit = findViewById(R.id.et_param_name);
        mapSpinner = findViewById(R.id.sp_map);
        deleteButton = findViewById(R.id.bt_delete);
        List<String> gvs = new ArrayList<>();
        for (EvolutionType.ConditionType value : this.gameVersions) {
            gvs.add(value.des);
        }

        ArrayAdapter<String> gvA = new ArrayAdapter<>(context, R.layout.spinner_item_text, gvs);
        gameVersionSpinner.setAdapter(gvA);

        // 地图：当前文件、绿宝石、火红叶绿、红蓝宝石、全部
        ArrayAdapter<String> mapAdapter = new ArrayAdapter<>(context, R.layout.spinner_item_text, mapNames);
        mapSpinner.setAdapter(mapAdapter);

        // Delete goes to onCancelClick and cancel to onCloseClick, so only delete notifies
        // cancelCallback.
        deleteButton.setOnClickListener(this::onCancelClick);
        findViewById(R.id.bt_cancel).setOnClickListener(this::onCloseClick);
        findViewById(R.id.bt_confirm).setOnClickListener(this::onConfirmClick);
    }

    /**
     * currentFileName is stored for the first map row and is used to map a stored comment back to
     * a row.
     */
    public EvolutionEditDialog(Context context, String currentFileName) {
        super(context);
        this.currentFileName = currentFileName;
    }
}
