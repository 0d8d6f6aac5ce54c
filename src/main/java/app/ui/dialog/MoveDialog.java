/*
 * A dialog that edits a MoveConfig. show(option) stores the config and copies its direction,
 * width, height and offset into one spinner and three number fields. Confirm reads the fields back
 * through saveConfig, which replaces option with the result of MoveConfig.update. It then
 * dismisses and notifies the listener, which can fetch the new value through getConfig. Cancel
 * only dismisses and leaves option as it was.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.bralerex.tools.widget.NumberEditText;

import app.main.ui.model.action.move.MoveConfig;
import com.bralerex.tools.R;

/**
 * 移动对话框
 */

public class MoveDialog extends KeyboardAwareDialog {

    public Spinner directionSpinner;

    public NumberEditText widthEdit, heightEdit, offsetEdit;

    /**
     * Set by show and replaced by saveConfig on each confirm, so getConfig returns the edited
     * config only after confirm.
     */
    public MoveConfig option;

    public ConfirmListener listener;

    public MoveDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_move);

        directionSpinner = findViewById(R.id.dialog_move_spinner_direction);
        widthEdit = findNumberEditText(R.id.dialog_move_edit_width);
        heightEdit = findNumberEditText(R.id.dialog_move_edit_height);
        offsetEdit = findNumberEditText(R.id.dialog_move_edit_offset);

        // Spinner entries come from DIRECTIONS, so entry order fixes the index that maps to each
        // stored direction.
        directionSpinner.setAdapter(new ArrayAdapter<>(context, R.layout.support_simple_spinner_dropdown_item, DIRECTIONS));
        directionSpinner.setOnItemSelectedListener(ItemSelectedHandler.INSTANCE);

        findViewById(R.id.button_cancel).setOnClickListener(v -> onCancelClick(v));
        findViewById(R.id.button_confirm).setOnClickListener(v -> onConfirmClick(v));
    }

    /**
     * The direction is read from the spinner when confirm saves, so a selection needs no work of
     * its own.
     */
    public static void handleItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public final boolean isValid() {
        return true;
    }

    public final void populateFields() {
        int direction = option.getPosition();
        // The stored direction is one-based and spinner positions are zero-based. For example,
        // direction 1 selects index 0, the first entry, and direction 6 selects index 5, the last.
        directionSpinner.setSelection(direction - 1);
        widthEdit.setValue(option.getWidth());
        heightEdit.setValue(option.getHeight());
        offsetEdit.setValue(option.getOffset());
    }

    public MoveConfig getConfig() {
        return option;
    }

    public final void saveConfig() {
        // This is the inverse of populateFields, so selected index 2 is saved as direction 3.
        int direction = directionSpinner.getSelectedItemPosition() + 1;
        int width = widthEdit.getIntValue();
        int height = heightEdit.getIntValue();
        int offset = offsetEdit.getIntValue();
        // The previous option is passed along with the new values, so update can build on it.
        option = MoveConfig.update(option, direction, width, height, offset);
    }

    public void show(MoveConfig option) {
        // super.show() runs first because Dialog.show() triggers onCreate on the first show, and
        // populateFields needs the views that onCreate looks up.
        super.show();
        this.option = option;
        populateFields();
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onConfirmClick(View view) {
        if (!isValid()) return;
        // Saving happens before the listener runs, so a listener calling getConfig sees the
        // updated values.
        saveConfig();
        dismiss();

        if (listener != null) {
            listener.onConfirm(view);
        }
    }

    /**
     * Six entries, indexed 0 to 5, which is direction 1 to 6 after the offset of one.
     */
    public static final String[] DIRECTIONS = {"下", "上", "左", "右", "潜水", "浮出"};
}
