package app.ui.dialog;

import android.view.View;

/**
 * InputDialog calls this only after validation passes and it has dismissed.
 */
public interface ConfirmListener {
    /**
     * 确认按钮点击后的回调
     * @param view 被点击的按钮视图
     */
    void onConfirm(View view);
}
