/*
 * Shows a popup with two option checkboxes that are kept in sync with AppPreferences. Any
 * registered click closes the popup 200 ms later and then notifies an optional listener. onCreate
 * sets the layout and then calls initViews. initViews must run before showPanel, because showPanel
 * depends on panelView.
 */
package app.mapeditor.tileselect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.bralerex.tools.R;

import app.ui.base.BasePopupWindow;
import app.settings.AppPreferences;

/**
 * 设置悬浮窗：包含两个选项开关，点击后延时关闭。
 */
public class SettingsPopup extends BasePopupWindow implements View.OnClickListener {

    public CheckBox firstCheckBox;
    public CheckBox secondCheckBox;
    /**
     * An optional listener that receives the clicked view after the popup is dismissed.
     */
    public View.OnClickListener dismissListener = null;
    public View panelView;

    public SettingsPopup(Context context) {
        super(context);
        performCreate();
    }

    private void dismissAndNotify(View v) {
        dismiss();
        if (dismissListener != null) {
            dismissListener.onClick(v);
        }
    }

    private void setPanelVisible(boolean visible) {
        panelView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFirstOption:
                // Flips the checkbox and stores the new state directly.
                boolean enabled1 = !firstCheckBox.isChecked();
                firstCheckBox.setChecked(enabled1);
                AppPreferences.setFirstOption(enabled1);
                break;

            case R.id.btnSecondOption:
                boolean enabled2 = !secondCheckBox.isChecked();
                secondCheckBox.setChecked(enabled2);
                // The second option is stored inverted: a checked box means the preference is
                // false, which matches how initViews loads it.
                AppPreferences.setSecondOption(!enabled2);
                break;
        }
        // The panel and the close button match no case, so they only trigger dismissal. The delay
        // lets a toggled checkbox show its new state before the popup closes.
        v.postDelayed(() -> {
            dismissAndNotify(v);
        }, 200);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tile_pop_window);
        initViews();
    }

    public void showPanel(boolean visible) {
        // Posted to the panel's message queue rather than applied immediately; panelView must
        // already be set by initViews.
        panelView.post(() -> setPanelVisible(visible));
    }

    public void setDismissListener(View.OnClickListener listener) {
        this.dismissListener = listener;
    }

    /**
     * 初始化所有 View 和监听器
     */
    public void initViews() {
        setOutsideTouchable(true);

        boolean firstEnabled = AppPreferences.getFirstOption();
        boolean secondEnabled = AppPreferences.getSecondOption();

        firstCheckBox = (CheckBox) findViewById(R.id.cbFirst);
        secondCheckBox = (CheckBox) findViewById(R.id.cbSecond);

        firstCheckBox.setChecked(firstEnabled);
        // Shown inverted, mirroring how onClick saves this option.
        secondCheckBox.setChecked(!secondEnabled);

        // Panel area
        panelView = findViewById(R.id.settings_pop);
        // Registering the panel means a tap on its empty area also dismisses the popup.
        panelView.setOnClickListener(this);

        // Option buttons
        findViewById(R.id.btnFirstOption).setOnClickListener(this);
        findViewById(R.id.btnSecondOption).setOnClickListener(this);

        // Close button
        findViewById(R.id.settings_ClosePopWindown).setOnClickListener(this);
    }
}
