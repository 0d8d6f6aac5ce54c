/*
 * Lets the user choose one of three filter modes (all, normal or shiny) with radio buttons. The
 * chosen mode is kept in filter, which callers read through getFilter. On confirm, the listener is
 * called with the clicked view and then the dialog is dismissed.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.bralerex.tools.R;

import app.ui.base.BaseDialog2;
import app.cache.FilterMode;

public class ShinyFilterDialog extends BaseDialog2 {

    /**
     * Defaults to ALL until a radio button reports being checked.
     */
    public FilterMode filter = FilterMode.ALL;

    public ConfirmListener listener;

    public ShinyFilterDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_shiny);
        findViewById(R.id.apply_button).setOnClickListener(v -> onConfirmClick(v));
        RadioButton all = findViewById(R.id.radio_all);
        RadioButton normal = findViewById(R.id.radio_normal);
        RadioButton shiny = findViewById(R.id.radio_shiny);
        all.setOnCheckedChangeListener((btn, check) -> onAllChecked(btn, check));
        normal.setOnCheckedChangeListener((btn, check) -> onNormalChecked(btn, check));
        shiny.setOnCheckedChangeListener((btn, check) -> onShinyChecked(btn, check));
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public FilterMode getFilter() {
        return filter;
    }

    private void onAllChecked(CompoundButton button, boolean checked) {
        // Only the checked event changes the mode; an unchecked event is ignored, so filter keeps
        // the last checked choice.
        if (checked) {
            filter = FilterMode.ALL;
        }
    }

    private void onNormalChecked(CompoundButton button, boolean checked) {
        if (checked) {
            filter = FilterMode.NORMAL;
        }
    }

    private void onShinyChecked(CompoundButton button, boolean checked) {
        if (checked) {
            filter = FilterMode.SHINY;
        }
    }

    private void onConfirmClick(View view) {
        // The listener runs before dismiss, so it can still read getFilter while the dialog is
        // showing.
        if (listener != null) {
            listener.onConfirm(view);
        }
        dismiss();
    }
}
