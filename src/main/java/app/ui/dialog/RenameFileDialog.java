/*
 * Lets the user edit a file name and a path in two inputs and hands both to a RenameListener on
 * confirm. Open it through showFile or showNameAndPath, which call show before touching the inputs
 * so that onCreate has already bound them. Confirm does not dismiss the dialog, so only cancel or
 * code in the listener closes it.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import java.io.File;

import LordaLia.LordaLia.app.app.app.activity.CoverSection;
import app.app.core.core.core.activity.DensityUtils;
import app.ui.base.BaseDialog2;
import app.settings.AppConfig;

/**
 * 文件重命名对话框。
 * 用于修改文件名称或路径，提交后通过 RenameListener 通知调用方。
 */
public class RenameFileDialog extends BaseDialog2 {

    public EditText nameInput;
    public EditText pathInput;
    public RenameListener renameListener;

    public RenameFileDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427460);
        setWidth((int) (DensityUtils.getDisplayWidth(context) * 0.9f));
        // Touches outside the dialog do not cancel it, so a stray tap does not discard the edits.
        setCanceledOnTouchOutside(false);

        // 获取输入框引用
        nameInput = findViewById(2131231362);
        pathInput = findViewById(2131231376);

        // 设置输入过滤
        nameInput.setFilters(new InputFilter[]{AppConfig.NEWLINE_FILTER});
        pathInput.setFilters(new InputFilter[]{AppConfig.NEWLINE_FILTER});

        // 绑定按钮事件
        findViewById(2131232423).setOnClickListener(view -> onCancelClick(view));
        findViewById(2131232591).setOnClickListener(view -> onConfirmClick(view));
    }

    // ==================== 事件处理 ====================

    /** 确认按钮点击 */
    private void onConfirmClick(View view) {
        // With no listener set, confirm does nothing at all, not even dismiss.
        if (renameListener != null) {
            String name = nameInput.getText().toString();
            String path = pathInput.getText().toString();
            // The array holds the name at index 0 and the path at index 1, exactly as typed, with
            // no check here.
            renameListener.onRename(new String[]{name, path});
        }
    }

    /** 取消按钮点击 */
    private void onCancelClick(View view) {
        dismiss();
    }

    private void showKeyboard() {
        CoverSection.showSoftInput(nameInput);
    }

    // ==================== 公开方法 ====================

    /** 从文件路径提取名称和路径，显示对话框 */
    public void showFile(String filePath) {
        File file = new File(filePath);
        // For example, "/sdcard/a/b.txt" gives the name "b.txt" and, for the path, the full
        // pathname rather than the parent folder.
        showNameAndPath(file.getName(), file.getPath());
    }

    /** 设置初始名称和路径并显示对话框 */
    public void showNameAndPath(String name, String path) {
        // show comes first because it triggers onCreate, which finds the inputs; setting text
        // before the first show would hit null fields.
        super.show();
        nameInput.setText(name);
        pathInput.setText(path);
        nameInput.requestFocus();
        // Puts the cursor after the name's last character; a null name throws here.
        nameInput.setSelection(name.length());
        // The keyboard request is posted to run 200 ms later, after focus has been requested.
        nameInput.postDelayed(() -> showKeyboard(), 200);
    }

    /** 设置重命名回调 */
    public void setRenameListener(RenameListener listener) {
        renameListener = listener;
    }
}
