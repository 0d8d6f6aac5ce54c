/*
 * Lets the user toggle three search options stored in preferences. Each show loads the stored
 * options into searchOptions and sets the three check boxes from them. The box listeners write
 * every change straight into that object. Only the OK button saves it back before dismissing;
 * cancel dismisses without calling saveSettings.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bralerex.tools.R;
import app.ui.base.BaseDialog2;
import app.cache.SearchOptions;
import app.settings.AppPreferences;

public class SettingsDialog extends BaseDialog2 {
    /**
     * Null until the first show; the check box listeners rely on show having loaded it.
     */
    public SearchOptions searchOptions;
    public CheckBox firstCheckBox;
    public CheckBox secondCheckBox;
    public CheckBox thirdCheckBox;

    public SettingsDialog(Context context) {
        super(context);
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onFirstChecked(CompoundButton button, boolean isChecked) {
        searchOptions.advanced = isChecked;
    }

    private void onOkClick(View view) {
        saveSettings();
        dismiss();
    }

    private void onThirdChecked(CompoundButton button, boolean isChecked) {
        searchOptions.wrap = isChecked;
    }

    private void onSecondChecked(CompoundButton button, boolean isChecked) {
        searchOptions.endWithFF = isChecked;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_dialog_reporting);
        // A touch outside the dialog does not dismiss it.
        setCanceledOnTouchOutside(false);

        firstCheckBox = findViewById(R.id.firstCheckbox);
        firstCheckBox.setOnCheckedChangeListener((button, isChecked) -> onFirstChecked(button, isChecked));

        secondCheckBox = findViewById(R.id.secondCheckbox);
        secondCheckBox.setOnCheckedChangeListener((button, isChecked) -> onSecondChecked(button, isChecked));

        thirdCheckBox = findViewById(R.id.thirdCheckbox);
        thirdCheckBox.setOnCheckedChangeListener((button, isChecked) -> onThirdChecked(button, isChecked));

        findViewById(R.id.cancelButton).setOnClickListener(this::onCancelClick);
        findViewById(R.id.okButton).setOnClickListener(this::onOkClick);
    }

    @Override
    public void show() {
        super.show();
        // Loading must come after super.show, which runs onCreate the first time, so that the
        // check boxes exist. Setting them fires the listeners, which only copy the same values
        // back.
        loadSettings();
    }

    public final void saveSettings() {
        AppPreferences.setPokeTextSearchSettings(searchOptions);
    }

    public final void loadSettings() {
        searchOptions = AppPreferences.getPokeTextSearchSettings();

        firstCheckBox.setChecked(searchOptions.advanced);
        secondCheckBox.setChecked(searchOptions.endWithFF);
        thirdCheckBox.setChecked(searchOptions.wrap);
    }
}
