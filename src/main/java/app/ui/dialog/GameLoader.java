/*
 * A full-screen loading dialog that shows an animated indicator above an optional message, plus an
 * optional title that dismisses the dialog when tapped. Settings live in public fields; the fluent
 * setters store a value and most also hand an apply step to post, so values set before the views
 * exist are picked up by initViews during onDialogCreate. The indicator view is built lazily at
 * index 0 of the content layout, removed on dismiss and built again by show2. A back press either
 * needs a second press within two seconds to finish the host activity, or repeats the message as a
 * toast.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

import app.app.core.core.core.activity.DensityUtils;
import app.ui.base.BaseDialog;
import app.util.ToastUtil;

import com.bralerex.tools.R;

public class GameLoader extends BaseDialog {
    public final Context context;
    public String message;
    public LinearLayout contentLayout;
    public TextView messageView;
    public TextView titleView;
    public AVLoadingIndicatorView indicatorView;
    public View.OnClickListener clickListener;
    /**
     * When true, onBack needs two presses within 2000 ms; lastBackPressTime holds the first press
     * in epoch milliseconds, and its start value 0 makes the first press always count as a first
     * press.
     */
    public boolean doubleBackExit = false;
    public long lastBackPressTime = 0;
    public int indicatorSize = 50;
    public int indicatorColor = Color.WHITE;
    public int messageTextSize = 16;

    /**
     * The type, colour and size are read only when createIndicatorView builds the view, so later
     * changes show only after the indicator is removed and rebuilt.
     */
    public GameLoader.IndicatorType indicatorType = GameLoader.IndicatorType.LOAD_DATA;
    public boolean showTitle = false;
    public int backgroundAlpha = -1;
    // Size in dp of the box around indicator and message; -1 keeps the layout's wrap_content.
    public int boxWidth = -1;
    public int boxHeight = -1;

    /**
     * Each constant carries the indicator name that createIndicatorView passes as a string to
     * AVLoadingIndicatorView.setIndicator.
     */
    public enum IndicatorType {
        SAVE("BallClipRotateMultipleIndicator"),
        LOAD_DATA("LineSpinFadeLoaderIndicator"),
        WEB_OPERATION("LineScalePartyIndicator"),
        WEB_LOAD("BallSpinFadeLoaderIndicator");

        private final String indicatorName;

        IndicatorType(String indicatorName) {
            this.indicatorName = indicatorName;
        }

        public String getIndicatorName() {
            return indicatorName;
        }
    }

    /**
     * The context is used for the indicator view and screen metrics, and onBack casts it to
     * Activity, so a double-back exit needs an Activity here.
     */
    public GameLoader(Context context) {
        super(context, R.style.FullScreenDialog);
        this.context = context;
    }

    public static void setTextSizeSafely(TextView view, int size) {
        if (view == null) {
            return;
        }
        view.setTextSize(size);
    }

    @Override
    public void onDialogCreate(Bundle savedInstanceState) {
        super.onDialogCreate(savedInstanceState);
        setContentView(R.layout.app_project_loading);

        Window window = getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            int screenHeight = DensityUtils.getRealScreenHeight(context);
            int statusBarHeight = DensityUtils.getStatusBarHeight();
            // The window fills the width and the real screen height minus the status bar, e.g.
            // 2400 - 80 = 2320 px, and the decor padding is cleared so the layout reaches the
            // edges.
            params.height = screenHeight - statusBarHeight;
            window.setAttributes(params);
        }
        initViews();
        // Not cancelable, so a back press or an outside touch does not cancel the dialog through
        // the default Dialog handling.
        setCancelable(false);
    }

    @SuppressLint("SetTextI18n")
    public final void initViews() {
        messageView = findView(R.id.tv_loading_message);
        titleView = findView(R.id.tv_loading_title);
        // The title and message take the state of fields that may have been set before creation;
        // contentLayout must be found before refreshIndicator and the apply steps, which all
        // return early while it is null.
        setTextOrHide(messageView, message);
        setTextSizeSafely(messageView, messageTextSize);

        setVisible(titleView, showTitle);
        contentLayout = findView(R.id.ll_loading_container);
        titleView.setOnClickListener(this::onClick);
        // Posted to the layout so its measured width is known when it is copied to the title.
        contentLayout.post(this::matchTitleWidth);

        refreshIndicator();
        applyBackgroundAlpha();
        applyBoxSize();
    }

    private void applyMessageSize() {
        setTextSizeSafely(messageView, messageTextSize);
    }

    @SuppressLint("SetTextI18n")
    public static void setTextOrHide(TextView view, String text) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            // The text gets a trailing ellipsis, so "Loading" shows as "Loading..."; null or empty
            // text hides the view instead.
            view.setText(text + "...");
        }
    }

    private void createIndicatorView() {
        // The guard keeps repeated refreshIndicator calls from adding a second indicator; index 0
        // places it above the message, as a square of indicatorSize dp, e.g. 50 dp.
        if (indicatorView != null) return;
        indicatorView = new AVLoadingIndicatorView(context);
        indicatorView.setIndicator(indicatorType.getIndicatorName());
        indicatorView.setIndicatorColor(indicatorColor);
        int sizeInPixels = DensityUtils.dp2px(indicatorSize);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sizeInPixels, sizeInPixels);
        contentLayout.addView(indicatorView, 0, params);
    }

    public final void refreshIndicator() {
        // Before initViews there is no layout, so nothing is built here; initViews builds the
        // indicator later.
        if (contentLayout == null) return;
        post(this::createIndicatorView);
    }

    public final void hideIndicator() {
        if (indicatorView == null) return;
        post(this::removeIndicatorView);
    }

    private void removeIndicatorView() {
        contentLayout.removeView(indicatorView);
        // Clearing the field lets the next createIndicatorView build a fresh indicator with the
        // current type, colour and size.
        indicatorView = null;
    }

    private void applyShowTitle() {
        setVisible(titleView, showTitle);
    }

    private void applyMessage() {
        setTextOrHide(messageView, message);
    }

    private void matchTitleWidth() {
        titleView.getLayoutParams().width = contentLayout.getMeasuredWidth();
        titleView.requestLayout();
    }

    public static void setVisible(View view, boolean visible) {
        if (view == null) {
            return;
        }
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
        dismiss();
    }

    // Setters
    public GameLoader setIndicatorType(GameLoader.IndicatorType type) {
        this.indicatorType = type;
        return this;
    }

    public GameLoader setShowTitle(boolean showTitle) {
        // An unchanged value returns at once, so no apply step is posted.
        if (this.showTitle == showTitle) {
            return this;
        }

        this.showTitle = showTitle;
        this.post(this::applyShowTitle);
        return this;
    }

    public GameLoader setMessage(String message) {
        this.message = message;
        this.post(this::applyMessage);
        return this;
    }

    public GameLoader setIndicatorSize(int sizeInDp) {
        // No apply step: the new size only affects the next indicator that is built.
        this.indicatorSize = sizeInDp;
        return this;
    }

    public GameLoader setMessageTextSize(int sizeInSp) {
        this.messageTextSize = sizeInSp;
        this.post(this::applyMessageSize);
        return this;
    }

    public GameLoader setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    /**
     * Alpha from 0 to 255 of the full-screen backdrop behind the indicator. It is applied when
     * the views exist, so it may be set before the dialog is first shown.
     */
    public GameLoader setBackgroundAlpha(int alpha) {
        this.backgroundAlpha = alpha;
        this.post(this::applyBackgroundAlpha);
        return this;
    }

    private void applyBackgroundAlpha() {
        // -1 keeps the backdrop of the layout.
        if (contentLayout == null || backgroundAlpha < 0) return;
        // The backdrop is the layout's parent; mutate makes the alpha change apply to this
        // drawable alone, not to other users of the same drawable state.
        View root = (View) contentLayout.getParent();
        if (root.getBackground() != null) {
            root.getBackground().mutate().setAlpha(backgroundAlpha);
        }
    }

    /**
     * Fixed width in dp of the box; applied when the views exist, like the backdrop alpha.
     */
    public GameLoader setWidth(int widthDp) {
        this.boxWidth = widthDp;
        this.post(this::applyBoxSize);
        return this;
    }

    /**
     * Least height in dp of the box; a taller message or indicator still shows whole.
     */
    public GameLoader setHeight(int heightDp) {
        this.boxHeight = heightDp;
        this.post(this::applyBoxSize);
        return this;
    }

    private void applyBoxSize() {
        if (contentLayout == null) return;
        // A negative width or height keeps the layout's own size; the width is fixed, while the
        // height is only a minimum.
        if (boxWidth >= 0) {
            contentLayout.getLayoutParams().width = DensityUtils.dp2px(boxWidth);
        }
        if (boxHeight >= 0) {
            contentLayout.setMinimumHeight(DensityUtils.dp2px(boxHeight));
        }
        contentLayout.requestLayout();
    }

    public GameLoader.IndicatorType getIndicatorType() {
        return indicatorType;
    }

    // Behavior
    @Override
    public void onBack() {
        if (doubleBackExit) {
            // A second press within two seconds closes the dialog and finishes the activity
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                ToastUtil.makeToast(context.getApplicationContext(), "再按一次取消操作");
                lastBackPressTime = System.currentTimeMillis();
            } else {
                dismiss();
                ((Activity) context).finish();
            }
        } else {
            // Without double-back exit, the press only repeats a non-empty message as a toast.
            if (!TextUtils.isEmpty(message)) {
                ToastUtil.makeToast(context, message + "，请稍后");
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        hideIndicator();  // Remove the indicator after dismiss
    }

    @Override
    public void show2() {
        super.show2();
        refreshIndicator();  // Recreate the indicator after show
    }

    public void showWithMessage(String message) {
        // Calls the parent show2 directly, then sets the message, which shows or hides the message
        // view through the posted apply step.
        super.show2();
        setMessage(message);
    }

}
