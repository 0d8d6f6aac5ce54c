package app.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

import app.app.core.core.core.common.DensityUtils;
import app.ui.base.BaseDialog;
import app.util.ToastUtils;

import app.css.util.CssUtil;
import com.bralerex.tools.R;

/**
 * Full-screen loading dialog. The indicator is built in code and inserted at index 0 of the
 * container. It is removed on dismiss and rebuilt on show2, so each showing gets a fresh view.
 */
public class GameLoader extends BaseDialog {
    public final Context context;
    public String message;
    public LinearLayout contentLayout;
    public TextView messageView;
    public TextView titleView;
    public AVLoadingIndicatorView indicatorView;
    public View.OnClickListener clickListener;
    public boolean doubleBackExit = false;
    public long lastBackPressTime = 0;
    public int indicatorSize = 50;
    public int indicatorColor = Color.WHITE;
    public int messageTextSize = 16;

    /**
     * Read only when the indicator view is created. Changing it while an indicator exists has no
     * effect until after a dismiss and show2.
     */
    public GameLoader.IndicatorType indicatorType = GameLoader.IndicatorType.LOAD_DATA;
    public boolean showTitle = false;

    public enum IndicatorType {
        /**
         * Each constant holds the indicator name passed to setIndicator.
         */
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_project_loading);

        Window window = getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // The height leaves out the status bar. For example, 2340 px screen minus 80 px status
            // bar gives 2260 px.
            int screenHeight = DensityUtils.getScreenHeight(context);
            int statusBarHeight = DensityUtils.getStatusBarHeight();
            params.height = screenHeight - statusBarHeight;
            window.setAttributes(params);
        }
        initViews();
        // Back never cancels the dialog; onBackPressed decides what happens instead.
        setCancelable(false);
    }

    @SuppressLint("SetTextI18n")
    public final void initViews() {
        messageView = (TextView) findViewById(R.id.tv_loading_message);
        titleView = (TextView) findViewById(R.id.tv_loading_title);
        // Applies message, showTitle and text size set before onCreate, so setters called before
        // showing still take effect.
        setTextOrHide(messageView, message);
        setTextSizeSafely(messageView, messageTextSize);

        setVisible(titleView, showTitle);
        contentLayout = (LinearLayout) findViewById(R.id.ll_loading_container);
        // Tapping the title runs the optional listener and then always dismisses.
        titleView.setOnClickListener(this::onClick);
        // Posted so it runs after layout. Before layout the measured width is 0.
        contentLayout.post(this::matchTitleWidth);

        refreshIndicator();
    }

    private void applyMessageSize() {
        setTextSizeSafely(messageView, messageTextSize);
    }

    @SuppressLint("SetTextI18n")
    public static void setTextOrHide(TextView view, String text) {
        if (view == null) {
            return;
        }
        // A null or empty message hides the view. Otherwise "..." is appended, so "Loading" shows
        // as "Loading...".
        if (CssUtil.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(text + "...");
        }
    }

    private void createIndicatorView() {
        // Keeps at most one indicator. Repeated refreshes do not add more views.
        if (indicatorView != null) return;
        indicatorView = new AVLoadingIndicatorView(context);
        indicatorView.setIndicator(indicatorType.getIndicatorName());
        indicatorView.setIndicatorColor(indicatorColor);
        // indicatorSize is in dp and is used as both width and height.
        int sizeInPixels = DensityUtils.dpToPx(indicatorSize);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sizeInPixels, sizeInPixels);
        contentLayout.addView(indicatorView, 0, params);
    }

    public final void refreshIndicator() {
        // contentLayout is null before onCreate, so early calls do nothing; initViews calls this
        // again.
        if (contentLayout == null) return;
        action(this::createIndicatorView);
    }

    public final void hideIndicator() {
        if (indicatorView == null) return;
        action(this::removeIndicatorView);
    }

    private void removeIndicatorView() {
        contentLayout.removeView(indicatorView);
        // Cleared so the next refresh builds a new view with the current type, colour and size.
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
        // No work when the value is unchanged.
        if (this.showTitle == showTitle) {
            return this;
        }

        this.showTitle = showTitle;
        this.action(this::applyShowTitle);
        return this;
    }

    public GameLoader setMessage(String message) {
        this.message = message;
        this.action(this::applyMessage);
        return this;
    }

    /**
     * Applies only to an indicator created after this call.
     */
    public GameLoader setIndicatorSize(int sizeInDp) {
        this.indicatorSize = sizeInDp;
        return this;
    }

    public GameLoader setMessageTextSize(int sizeInSp) {
        this.messageTextSize = sizeInSp;
        this.action(this::applyMessageSize);
        return this;
    }

    public GameLoader setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public GameLoader.IndicatorType getIndicatorType() {
        return indicatorType;
    }

    // Behavior
    @Override
    public void onBackPressed() {
        if (doubleBackExit) {
            // A second press within two seconds closes the dialog and finishes the activity
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                ToastUtils.showToast(context.getApplicationContext(), "再按一次取消操作");
                lastBackPressTime = System.currentTimeMillis();
            } else {
                dismiss();
                ((Activity) context).finish();
            }
        } else {
            // Without doubleBackExit, back only repeats the message as a toast, and does nothing
            // when the message is empty.
            if (!CssUtil.isEmpty(message)) {
                ToastUtils.showToast(context, message + "，请稍后");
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
        // Unlike show2, this does not call refreshIndicator. The message is applied after showing,
        // replacing whatever initViews set.
        super.show2();
        setMessage(message);
    }

}
