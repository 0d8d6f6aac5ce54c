/*
 * Base dialog that takes over its own show and dismiss listeners, so subclasses get onAfterShow
 * and onBeforeDismiss hooks and optional view tracking. Listeners set by callers are kept in
 * fields and run after those hooks. It also provides helpers that size and place the dialog window
 * relative to the display, show toasts, and post delayed work on the window's decor view.
 */
package app.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;

import LordaLia.LordaLia.app.app.app.activity.CoverSection;
import app.app.core.core.core.activity.DensityUtils;
import app.mapeditor.tileselect.NumberKeyBoardPopup;
import app.util.TitleUtil;
import app.util.ToastUtil;

public class BaseDialog2 extends Dialog {
    public final String tag = getClass().getSimpleName();
    public final Context context;
    //跟踪用户操作事件
    @Nullable
    public String trackingId = null;
    @Nullable
    public DialogInterface.OnDismissListener dismissListener;
    @Nullable
    public DialogInterface.OnShowListener showListener;

    public BaseDialog2(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
        // The super setters are required here because this class's overrides only store the
        // caller's listener; these internal handlers are the ones the framework actually calls.
        super.setOnDismissListener(this::handleDismiss);
        super.setOnShowListener(this::handleShow);
    }

    public BaseDialog2(Context context) {
        // Falls back to a fixed style resource as the default theme.
        this(context, 2131886323);
    }

    private void handleShow(DialogInterface dialog) {
        //先开始用户事件跟踪
        trackingId = TitleUtil.trackView(getTitle());
        // Any open number keyboard popup is released before the subclass hook and the caller's
        // listener run.
        NumberKeyBoardPopup.release();
        //发出显示
        onAfterShow();
        if (showListener != null) {
            showListener.onShow(dialog);
        }
    }

    private void handleDismiss(DialogInterface dialog) {
        // Dismiss tracking runs only when an id was recorded on show and the title is still
        // non-null.
        if (trackingId != null && getTitle() != null) {
            TitleUtil.trackView(trackingId);
        }
        //发出消失
        onBeforeDismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    /**
     * Dialog显示的事件中来
     */
    public void onAfterShow() {

    }

    /**
     * Dialog在消失前来
     */
    public void onBeforeDismiss() {

    }

    /**
     * 返回用于用户事件跟踪的标识，默认为null不跟踪
     */
    public String getTitle() {
        return null;
    }

    /**
     * 传递
     */
    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        this.showListener = listener;
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        View view = getCurrentFocus();
        // Only an EditText holding focus is handled, and its focus is cleared after the soft input
        // is hidden.
        if (view != null && view instanceof EditText) {
            CoverSection.hideSoftInput(view);
            view.clearFocus();
        }
    }

    public final String getString(@StringRes int stringId) {
        return context.getString(stringId);
    }

    public final void setFullWidth() {
        setWidth(DensityUtils.getDisplayWidth(context));
    }

    public final void setWidthRatio(double ratio) {
        // The product is truncated toward zero; for example, a 1080 px display with ratio 0.8
        // gives 864 px.
        setWidth((int) (DensityUtils.getDisplayWidth(context) * ratio));
    }

    public final void setWidth(int px) {
        Window window = getWindow();
        // Negative sizes are ignored, so the negative LayoutParams constants MATCH_PARENT and
        // WRAP_CONTENT cannot be set through this method. Nothing happens when the dialog has no
        // window.
        if (px >= 0 && window != null) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.width = px;
            window.setAttributes(attrs);
        }
    }

    public final void setHeight(int px) {
        Window window = getWindow();
        if (px >= 0 && window != null) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.height = px;
            window.setAttributes(attrs);
        }
    }

    public final void setGravity(int gravity) {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(gravity);
        }
    }

    public final void setBottomFull() {
        setFullWidth();
        setBottomHeight();
    }

    public final void setBottomHeight() {
        // Height is the display height minus the status bar height, for example 2340 - 80 = 2260
        // px, and the window is then anchored to the bottom edge.
        setHeight(DensityUtils.getDisplayHeight(context) - DensityUtils.getStatusBarHeight());
        setGravity(Gravity.BOTTOM);
    }

    public final void setHeightRatio(double ratio) {
        setHeight((int) (DensityUtils.getDisplayHeight(context) * ratio));
    }

    @Deprecated
    public void toast(String msg) {
        toast(msg, Toast.LENGTH_SHORT);
    }

    @Deprecated
    public void toast(String msg, int length) {
        showToast(msg, length);
    }

    public void showToast(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public void showToast(String msg, int length) {
        ToastUtil.makeToast(this.context, msg, length);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        Window window = getWindow();
        if (window != null) {
            // Without a window the runnable is silently not scheduled; otherwise it runs on the
            // decor view's thread after the delay.
            window.getDecorView().postDelayed(runnable, delayMillis);
        }
    }
}
