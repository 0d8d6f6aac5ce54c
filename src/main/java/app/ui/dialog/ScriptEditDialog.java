/*
 * Edits one script entry in a dialog: an offset, a variable id, a flag, and a type chosen in a
 * spinner. Callers set a range and a confirm listener, then call showWith, which shows the dialog,
 * loads the params into the inputs and applies the mode. Both the spinner selection and refresh go
 * through setMode, which keeps the offset label and the two extra rows in step with the mode.
 * Confirming validates the inputs, copies them into a fresh result, dismisses the dialog and only
 * then notifies the listener.
 */
package app.ui.dialog;

import com.bralerex.tools.R;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bralerex.tools.activity.Activity_XSE;
import com.bralerex.tools.activity.AdvanceMapActivity;
import com.bralerex.tools.widget.NumberEditText;

import app.cache.IntRange2;
import app.util.HexFormat;
import app.util.ToastUtil;
import game.map.event.EmptyHolder;
import app.ui.dialog.ScriptParams;

public class ScriptEditDialog extends KeyboardAwareDialog {

    public AdvanceMapActivity activity;
    public ScriptParams params;
    public ConfirmListener confirmListener;

    //dynamic
    public View hiddenPanel;
    public Spinner typeSpinner;
    public TextView offsetText;
    public NumberEditText offsetInput;
    public NumberEditText idInput;
    public NumberEditText flagInput;
    public LinearLayout rowA;
    public LinearLayout rowB;

    /**
     * Mode is 1-based, so it equals the spinner position plus one. It stays -1 until showWith sets
     * it.
     */
    public int mode = -1;

    /**
     * Null until the first successful confirm; each confirm replaces it with a new object.
     */
    public ScriptParams result;
    public IntRange2 range;

    /**
     * The context must be an AdvanceMapActivity or this cast throws. The activity is needed later
     * to start the script view and to supply its data source.
     */
    public ScriptEditDialog(Context context) {
        super(context);
        this.activity = (AdvanceMapActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_script_edit);

        hiddenPanel = findViewById(R.id.ll_hidden_panel);
        typeSpinner = findViewById(R.id.sp_script_type);
        offsetText = findViewById(R.id.tv_script_offset);
        offsetInput = findNumberEditText(R.id.nput_script_offset);
        idInput = findNumberEditText(R.id.input_script_id);
        flagInput = findNumberEditText(R.id.input_script_flag);
        rowA = findViewById(R.id.ll_row_a);
        rowB = findViewById(R.id.ll_row_b);
        // Reapplies a range stored by setRange before the views existed, since setRange skips the
        // input while offsetInput is still null.
        setRange(range);

        // spinner部分
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.item_spinner_2_selected, EmptyHolder.items);
        typeSpinner.setAdapter(adapter);
        typeSpinner.setOnItemSelectedListener(new ScriptTypeSelectedListener(this));

        findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClicked);
        findViewById(R.id.btn_confirm).setOnClickListener(this::onConfirmClicked);
        findViewById(R.id.btn_script_start_by).setOnClickListener(this::onStartClicked);
    }

    // called by the spinner's item selected listener
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        onTypeSelected(adapterView, view, i, l);
    }

    private void onTypeSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Spinner positions are 0-based and modes are 1-based, so position 1 gives mode 2, which
        // shows both extra rows.
        setMode(i + 1);
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    private void onConfirmClicked(View view) {
        // On failed validation the dialog stays open. The result is collected before dismissing
        // and notifying, so a listener calling getResult() sees the values just entered.
        if (!validate()) return;
        collectResult();
        dismiss();

        if (confirmListener != null) {
            confirmListener.onConfirm(view);
        }
    }

    private void onStartClicked(View view) {
        int offset = offsetInput.getIntValue();
        String title = "offset:" + HexFormat.toHexPrefixed(offset);
        // Opens the script activity at the offset currently typed, without validating it.
        Activity_XSE.start(activity, activity.getDataSource(), offset);
    }

    public void setExtraVisible(boolean visible) {
        if(visible){
            hiddenPanel.setVisibility(View.VISIBLE);
            offsetText.setVisibility(View.VISIBLE);
        }else{
            hiddenPanel.setVisibility(View.GONE);
            offsetText.setVisibility(View.GONE);
        }
    }

    public void showWith(int mode, @Nullable ScriptParams scriptParams, boolean visible) {
        // Showing first makes sure onCreate has run, so the views used by setExtraVisible and
        // refresh exist. A null params becomes an empty ScriptParams so that refresh can read its
        // fields.
        super.show();
        this.params = scriptParams != null ? scriptParams : new ScriptParams();
        this.mode = mode;
        setExtraVisible(visible);
        refresh();
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setRange(IntRange2 range) {
        this.range = range;
        // Before onCreate only the range is stored; onCreate applies it later.
        if(offsetInput == null) return;
        offsetInput.setValueRange(range);
    }

    public final void collectResult() {
        result = new ScriptParams();
        result.varId = idInput.getIntValue();
        result.flag = flagInput.getIntValue();
        result.offset = offsetInput.getIntValue();
        if (params != null) {
            // The path has no input in this dialog, so it is carried over from the params passed
            // to showWith.
            result.path = params.path;
        }
    }

    public int getMode() {
        return mode;
    }

    public final void refresh() {
        // A mode of 0 or less forces the extra panel hidden, so the branch below applies it
        // through setMode instead of through the spinner.
        if (mode <= 0) setExtraVisible(false);

        if(hiddenPanel.getVisibility() == View.VISIBLE){
            // With the panel shown, selecting position mode-1 lets the selection listener call
            // setMode; e.g. mode 3 selects position 2.
            typeSpinner.setSelection(mode-1);
        }else{
            setMode(mode);
        }
        offsetInput.setValue(params.offset);
        idInput.setValue(params.varId);
        flagInput.setValue(params.flag);
    }

    public ScriptParams getResult() {
        return result;
    }

    public final boolean validate() {
        if (params == null) return false;

        int offset = offsetInput.getIntValue();
        // Accepts offsets from 1 to 2^25-1 (33554431). Zero, negatives and larger values show an
        // error toast.
        if(offset <= 0 || offset >= (1<<25)) {
            ToastUtil.showToast("脚本地址有误");
            return false;
        }

        // The mode is read from the spinner position, not from the mode field, so the id check
        // follows the spinner's current selection.
        int mode = typeSpinner.getSelectedItemPosition()+1;
        // Modes 2 and 4 use the variable id, which must then be positive; other modes skip this
        // check.
        if(mode == 2 || mode == 4){
            if(idInput.getIntValue() <= 0){
                ToastUtil.showToast("变量id有误");
                return false;
            }
        }

        return true;
    }

    public final void setMode(int mode) {
        this.mode = mode;
        offsetText.setText(EmptyHolder.describe(mode));
        // Only modes 2 and 4 show the two extra rows, matching the id check in validate.
        if(mode == 2 || mode == 4){
            rowA.setVisibility(View.VISIBLE);
            rowB.setVisibility(View.VISIBLE);
        }else{
            rowA.setVisibility(View.GONE);
            rowB.setVisibility(View.GONE);
        }
    }
}
