package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

/**
 * 文本编辑对话框
 * InputDialog 加上单行输入、确认回调和是否弹出输入法的设置
 */
public class EditTextDialog extends InputDialog {

    public boolean singleLine = false;
    public boolean showSoftKeyboard = true;

    public EditTextDialog(Context context) {
        super(context);
    }

    public EditTextDialog(Context context, String title) {
        super(context, title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Values set before onCreate are applied once the edit text exists.
        editText.setSingleLine(singleLine);
    }

    @Override
    public void show() {
        super.show();
        if (!showSoftKeyboard) {
            // InputDialog opens the keyboard 200 ms after show; it is closed again right after.
            editText.postDelayed(this::hideSoftKeyboard, 250);
        }
    }

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * 设置是否单行输入
     */
    public EditTextDialog setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
        if (editText != null) {
            editText.setSingleLine(singleLine);
        }
        return this;
    }

    /**
     * 设置显示时是否弹出输入法
     */
    public EditTextDialog setShowSoftKeyboard(boolean show) {
        this.showSoftKeyboard = show;
        return this;
    }

    /**
     * 设置确认回调：返回 true 时关闭对话框，false 时保留输入
     */
    public EditTextDialog setOnConfirmListener(InputValidator listener) {
        setValidator(listener);
        return this;
    }
}
