/*
 * Keeps a checkbox in step with the patcher checksum flag held by the AppContext singleton.
 * onCreate loads the stored flag into the box, and tapping the toggle row flips the box and writes
 * the new value back at once. Save calls the optional listener and then dismisses, while cancel
 * and close only dismiss, so a flag change made by toggling stays stored whichever button ends the
 * dialog.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.bralerex.tools.R;

import app.ui.base.BaseDialog2;
import app.tools.core.settings.AppContext;

public class CheckToggleDialog extends BaseDialog2 {
    public CheckBox checkBox;
    public ConfirmListener listener;

    public CheckToggleDialog(Context context) {
        super(context);
    }

    /**
     * Reads the box's current state instead of keeping a separate field, so repeated taps
     * alternate; the value is written to AppContext on every tap, not on save.
     */
    private void onToggleClick(View view) {
        boolean newValue = !checkBox.isChecked();
        checkBox.setChecked(newValue);
        AppContext.getInstance().setPatcherChecksumEnable(newValue);
    }

    private void onSaveClick(View view) {
        if (listener != null)
            listener.onConfirm(view);
        dismiss();
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_check_toggle);

        findViewById(R.id.btn_dialog_close).setOnClickListener(this::onCloseClick);
        findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClick);
        findViewById(R.id.btn_save).setOnClickListener(this::onSaveClick);
        findViewById(R.id.btn_text_filter).setOnClickListener(this::onToggleClick);

        // checkBox is only assigned here, so the toggle handler relies on onCreate having run
        // before any click.
        checkBox = findViewById(R.id.check_filter);
        checkBox.setChecked(AppContext.getInstance().isPatcherChecksumEnable());
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }
}
