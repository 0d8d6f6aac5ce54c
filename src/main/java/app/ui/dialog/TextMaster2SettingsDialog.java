package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bralerex.tools.activity.ActivityTextMaster2;

import app.util.PrefsHelper;

/**
 * 文本大师设置对话框。
 * 提供文本大师的配置选项，包括：
 * - 忽略开关（TextMaster2Ignore）
 * - 忽略异常字符开关（TextMaster2IgnoreAbnormalChar）
 * - 写入模式选择（TextMaster2Write）
 * - ActivityTextMaster2.enabled 开关
 */
public class TextMaster2SettingsDialog extends Dialog {

    public ConfirmListener confirmListener;

    public boolean ignoreEnabled;
    public boolean ignoreAbnormalChar;
    public int writeMode;
    public boolean enabled;

    public TextMaster2SettingsDialog(Context context) {
        super(context, 2131886323);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427525);
        // Settings are read only here, so the controls reflect the stored values at creation time.
        loadSettings();
    }

    // ==================== 初始化 ====================

    /** 从 PrefsHelper 读取当前设置并初始化 UI 控件 */
    public final void loadSettings() {
        setCanceledOnTouchOutside(false);

        // 读取偏好值
        ignoreEnabled = PrefsHelper.getInstance().getBoolean("TextMaster2Ignore", true);
        ignoreAbnormalChar = PrefsHelper.getInstance().getBoolean("TextMaster2IgnoreAbnormalChar", true);
        writeMode = PrefsHelper.getInstance().getInt("TextMaster2Write", 0);
        // This flag comes from a static field, not from the preference store, and is never
        // persisted.
        enabled = ActivityTextMaster2.enabled;

        // 初始化忽略开关复选框
        CheckBox ignoreCheckBox = findViewById(2131231092);
        ignoreCheckBox.setChecked(ignoreEnabled);
        ignoreCheckBox.setOnCheckedChangeListener((button, checked) -> onIgnoreChanged(button, checked));

        // 初始化忽略异常字符复选框
        CheckBox abnormalCheckBox = findViewById(2131231093);
        abnormalCheckBox.setChecked(ignoreAbnormalChar);
        abnormalCheckBox.setOnCheckedChangeListener((button, checked) -> onAbnormalChanged(button, checked));

        // 初始化 ActivityTextMaster2.enabled 复选框
        CheckBox enabledCheckBox = findViewById(2131231073);
        enabledCheckBox.setChecked(enabled);
        enabledCheckBox.setOnCheckedChangeListener((button, checked) -> onEnabledChanged(button, checked));

        // 初始化写入模式单选按钮，选中当前模式
        RadioGroup radioGroup = findViewById(2131231862);
        // The write mode is a child position in the group, and every child must be a RadioButton.
        // A stored mode past the last child leaves none checked.
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
            if (writeMode == i) {
                radioButton.setChecked(true);
            }
            // Copy of the loop index so the lambda captures a fixed value per button.
            int mode = i;
            // writeMode changes only through these click listeners, not through a group listener.
            radioButton.setOnClickListener(view -> onWriteModeSelected(mode, view));
        }

        // 确定和取消按钮
        TextView cancelButton = findViewById(2131231677);
        TextView confirmButton = findViewById(2131232008);
        cancelButton.setOnClickListener(view -> onCancelClick(view));
        confirmButton.setOnClickListener(view -> onSaveClick(view));
    }

    // ==================== 事件处理 ====================

    /** 忽略开关变化 */
    private void onIgnoreChanged(CompoundButton button, boolean checked) {
        // Changes stay in the fields until save; cancel drops them without writing.
        ignoreEnabled = checked;
    }

    /** 忽略异常字符开关变化 */
    private void onAbnormalChanged(CompoundButton button, boolean checked) {
        ignoreAbnormalChar = checked;
    }

    /** ActivityTextMaster2.enabled 开关变化 */
    private void onEnabledChanged(CompoundButton button, boolean checked) {
        enabled = checked;
    }

    /** 写入模式选择变化 */
    private void onWriteModeSelected(int mode, View view) {
        writeMode = mode;
    }

    /** 点击取消按钮：直接关闭对话框 */
    private void onCancelClick(View view) {
        dismiss();
    }

    /**
     * 点击保存按钮：
     * 1. 回调 confirmListener 通知调用方
     * 2. 将所有设置持久化到 PrefsHelper
     * 3. 同步 ActivityTextMaster2.enabled
     * 4. 关闭对话框
     */
    private void onSaveClick(View view) {
        // The listener runs before the preferences are written, so it still sees the old stored
        // values; the new ones are only in this dialog's fields.
        if (confirmListener != null) {
            confirmListener.onConfirm(view);
        }

        // 将设置写入偏好存储
        PrefsHelper prefs = PrefsHelper.getInstance();
        prefs.putBoolean("TextMaster2Ignore", ignoreEnabled);
        prefs.putBoolean("TextMaster2IgnoreAbnormalChar", ignoreAbnormalChar);
        prefs.putInt("TextMaster2Write", writeMode);
        prefs.apply();

        // 同步 ActivityTextMaster2.enabled
        ActivityTextMaster2.enabled = enabled;

        dismiss();
    }
}
