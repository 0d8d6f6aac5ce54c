/*
 * Shows two checkboxes for text master options and saves them on confirm. One mirrors the static
 * ActivityTextMaster.exportDialog flag; the other mirrors a stored preference that defaults to
 * true.
 */
package app.ui.dialog;

import com.bralerex.tools.R;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.bralerex.tools.activity.ActivityTextMaster;

import app.ui.base.BaseDialog2;
import app.util.PrefsHelper;

public class TextMasterDialog extends BaseDialog2 {

    public CheckBox filterCheck;
    public CheckBox abnormalCheck;

    public TextMasterDialog(Context context) {
        super(context);
    }

    @Override
    public void onAfterShow()
    {
        super.onAfterShow();
        // Loaded on every show, so the boxes show the saved values and changes from a cancelled
        // session are discarded.
        filterCheck.setChecked(ActivityTextMaster.exportDialog);
        abnormalCheck.setChecked(PrefsHelper.getInstance().getBoolean("TextMasterFilterAbnormalChar", true));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_text_master);
        filterCheck = findViewById(R.id.cb_name_usefilter);
        abnormalCheck = findViewById(R.id.cb_filter_char);

        findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClicked);
        findViewById(R.id.btn_tm_save).setOnClickListener(this::onSaveClicked);
    }

    private void onSaveClicked(View view) {
        ActivityTextMaster.exportDialog = filterCheck.isChecked();
        PrefsHelper prefs = PrefsHelper.getInstance();
        prefs.putBoolean("TextMasterFilterAbnormalChar", abnormalCheck.isChecked());
        // apply() commits the preference change. The static flag was set directly above and is not
        // part of the preferences.
        prefs.apply();
        dismiss();
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

}
