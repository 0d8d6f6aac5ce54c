/*
 * Shows a confirm/cancel dialog that is 80% of the real screen width. Its two confirm views share
 * one handler, which runs the optional caller-supplied listener and then dismisses, while the
 * cancel view only dismisses. The listener is read at click time, so it can be set before or after
 * the dialog is shown.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import LordaLia.LordaLia.EmptyStub.EmptyStub.EmptyStub.ui.EmptyHolder;
import app.app.core.core.core.activity.DensityUtils;
import app.ui.base.BaseDialog2;

/**
 * 通用确认/取消对话框。
 * 支持设置确认按钮点击回调，取消按钮直接关闭对话框。
 */
public class ActionDialog extends BaseDialog2 {

    /**
     * This is read on each confirm click, and null is allowed; it only skips the callback.
     */
    public View.OnClickListener confirmListener;

    public ActionDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427489);

        // 设置对话框宽度为屏幕宽度的 80%
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // For example, a real width of 1000 px gives 800 px, and the int cast drops any fractional
        // pixel.
        lp.width = (int) (DensityUtils.getRealScreenWidth(context) * 0.8f);
        this.getWindow().setAttributes(lp);

        // 绑定事件
        View.OnClickListener confirmClickListener = view -> onConfirm(view);
        EmptyHolder.setOnDebouncedClickListener(findViewById(2131230993), confirmClickListener);
        // Both views are bound to the same handler, so either one confirms.
        EmptyHolder.setOnDebouncedClickListener(findViewById(2131230994), confirmClickListener);
        EmptyHolder.setOnDebouncedClickListener(findViewById(2131230878), view -> onCancel(view));
    }

    /** 设置确认按钮的回调 */
    public void setConfirmListener(View.OnClickListener listener) {
        confirmListener = listener;
    }

    /** 点击确认按钮：执行回调并关闭对话框 */
    private void onConfirm(View view) {
        if (confirmListener != null) {
            confirmListener.onClick(view);
        }
        // Dismissal runs after the callback, so the callback still sees the dialog showing, and if
        // the callback throws, dismiss is never reached.
        dismiss();
    }

    /** 点击取消按钮：仅关闭对话框 */
    private void onCancel(View view) {
        dismiss();
    }
}
