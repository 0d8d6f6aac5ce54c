/*
 * A modal dialog that edits three stored settings: an alpha mode picked from a three-entry spinner
 * and two on/off options. Each show() reloads the controls from AppPreferences, so they always
 * start from the stored values. Confirm saves them back, dismisses, then runs the optional
 * callback. Cancel only dismisses, so unsaved edits are dropped and overwritten on the next
 * show(). The views are bound in onCreate, so loadSettings and saveSettings rely on it having run
 * first.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import app.ui.base.BaseDialog2;
import app.settings.AppPreferences;
import com.bralerex.tools.R;

public class OptionsDialog extends BaseDialog2 {

	// 控件
	public Spinner modeSpinner;
	public CheckBox firstCheckBox;
	public CheckBox secondCheckBox;

	/**
	 * Optional hook run after a confirmed save; when null, confirming only saves and closes.
	 */
	public Runnable confirmCallback;

	public OptionsDialog(Context context) {
		super(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_options);
		// Taps outside the dialog do not close it.
		setCanceledOnTouchOutside(false);

		// 获取控件
		View firstOptionContainer = findViewById(R.id.first_option);
		// The row containers are clickable too, so tapping anywhere on a row flips its checkbox.
		View secondOptionContainer = findViewById(R.id.second_option);
		firstCheckBox = findViewById(R.id.check_box_first);
		secondCheckBox = findViewById(R.id.check_box_second);
		modeSpinner = findViewById(R.id.spinner);
		modeSpinner.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_base_layout, new String[]{"自动", "00", "FF"}));

		// 设置监听器
		firstOptionContainer.setOnClickListener(v -> onFirstRowClick(v));
		secondOptionContainer.setOnClickListener(v -> onSecondRowClick(v));
		findViewById(R.id.cancel).setOnClickListener(v -> onCancelClick(v));
		findViewById(R.id.confirm).setOnClickListener(v -> onConfirmClick(v));
	}

	@Override
	public void show() {
		super.show();
		// Runs after super.show(), which creates the dialog on first display, so the spinner and
		// checkboxes exist before they are filled.
		loadSettings();
	}

	private void onConfirmClick(View v) {
		saveSettings();
		dismiss();

		// Runs after saving, so the callback reads the values just stored.
		if (confirmCallback != null) {
			confirmCallback.run();
		}
	}

	private void onCancelClick(View v) {
		dismiss();
	}

	private void onFirstRowClick(View v) {
		firstCheckBox.setChecked(!firstCheckBox.isChecked());
	}

	private void onSecondRowClick(View v) {
		secondCheckBox.setChecked(!secondCheckBox.isChecked());
	}

	// 监听确认按钮点击
	public void setOnConfirm(Runnable runnable) {
		confirmCallback = runnable;
	}

	// 保存配置

	public final void saveSettings() {
		final int position = modeSpinner.getSelectedItemPosition();
		// Maps spinner index to stored value: 0 gives -1, 1 gives 0, 2 gives 255, and any other
		// index falls back to -1.
		int alphaMode = switch (position) {
			case 0 -> -1;
			case 1 -> 0;
			case 2 -> 255;
			default -> -1;
		};
		AppPreferences.setAlphaMode(alphaMode);

		AppPreferences.setFirstOption(firstCheckBox.isChecked());
		AppPreferences.setSecondOption(secondCheckBox.isChecked());
	}

	// 加载配置

	public final void loadSettings() {
		int alphaMode = AppPreferences.getAlphaMode();
		// Inverse of the save mapping: 0 selects index 1 and 255 selects index 2. Any other stored
		// value, such as -1 or 128, selects index 0.
		int position = switch (alphaMode) {
			case 0 -> 1;
			case 255 -> 2;
			default -> 0;
		};
		modeSpinner.setSelection(position);

		boolean firstOption = AppPreferences.getFirstOption();
		firstCheckBox.setChecked(firstOption);

		boolean secondOption = AppPreferences.getSecondOption();
		secondCheckBox.setChecked(secondOption);
	}

}
