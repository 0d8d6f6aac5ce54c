/*
 * Wraps PopupWindow so a subclass builds its content in onCreate and has that step rerun lazily
 * when the popup is shown. The constructor configures the window through initPopup, calls onCreate
 * with the saved Bundle, may observe the host activity's lifecycle to clear the handler on
 * destroy, and posts ensureShown. The shown flag links ensureShown and setContentView: new content
 * clears it, so the next show or posted check runs show again, which reaches onCreate through
 * initState. The show and dismiss overrides notify the optional DialogInterface listeners, passing
 * null as the dialog.
 */
package app.ui.base;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.CallSuper;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import LordaLia.LordaLia.util.util.util.LordaLia.TileFormat;
import app.app.core.core.core.util.AppActivityManager;

/**
 * Base implementation of a PopupWindow that requires a lifecycle.
 */
public abstract class BackgroundTask extends PopupWindow {

    /**
     * Handler built on the constructing thread's Looper; it carries the initial ensureShown post
     * and dismissDelayed, and is emptied on ON_DESTROY.
     */
    public final Handler handler;
    public final Bundle savedState;
    /**
     * True once ensureShown has run show since the content view was last set; setContentView
     * resets it to false.
     */
    public boolean shown;
    public Context context;
    public boolean focusable;
    public DialogInterface.OnDismissListener onDismissListener;
    public DialogInterface.OnShowListener onShowListener;
    /**
     * Written only by setMode; nothing in this class reads it.
     */
    public int mode = 0;

    public BackgroundTask(Context context) {
        this(context, true, null);
    }

    public BackgroundTask(Context context, boolean focusable) {
        this(context, focusable, null);
    }

    /**
     * Creates the task. Receives a context, a touchable state, and an optional instance state.
     *
     * @param context Context.
     */
    public BackgroundTask(Context context, boolean focusable, @Nullable Bundle savedInstanceState) {
        super(context);
        shown = false;
        handler = new Handler();

        this.context = context;
        this.focusable = focusable;
        savedState = savedInstanceState;
        // initPopup reads this.focusable, so the field must be assigned before this call, and the
        // window settings are in place before the subclass sets content in onCreate.
        initPopup();
        // onCreate runs here and again when the posted ensureShown reaches show, then initState,
        // so a subclass's onCreate can run twice with the same Bundle.
        onCreate(savedState);

        if (context instanceof AppCompatActivity) {

            // Lifecycle observers must be added on the main thread, so registration happens only
            // when this check passes; otherwise nothing clears the handler on destroy.
            if (TileFormat.isMainThread()) {
                AppCompatActivity activity = (AppCompatActivity) context;
                activity.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> BackgroundTask.this.onLifecycleEvent(source, event));
            }

        }
        // Posting defers ensureShown until the subclass constructors have finished.
        handler.post(this::ensureShown);
    }

    private void onLifecycleEvent(@NonNull LifecycleOwner source,
                                  @NonNull Lifecycle.Event event) {
        // Only ON_DESTROY is handled; removing every callback drops a pending ensureShown or
        // dismissDelayed. The observer itself stays registered.
        if (event == Lifecycle.Event.ON_DESTROY) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();

        if (onDismissListener != null) {
            // There is no DialogInterface here, so listeners always receive null.
            onDismissListener.onDismiss(null);
        }

    }


    /**
     * Creates the popup content from the saved state.
     */
    public void onCreate(@Nullable Bundle savedInstanceState) {
    }

    /**
     * Gets the root view from the activity manager.
     *
     * @return view.
     */
    public View createContentView() {
        return AppActivityManager.getInstance().getRootView();
    }

    @Override
    public void setContentView(View contentView) {
        super.setContentView(contentView);
        // Resetting the flag makes the next showAtLocation or showAsDropDown run show again for
        // the new view.
        shown = false;
    }

    @CallSuper
    public void show(Bundle bundle) {
        initState(bundle);

    }

    /**
     * Update the height of a popup window.
     */
    public void updateHeight(int height) {
        update(getWidth(), height);
    }

    /**
     * Gets current context.
     */
    public Context getContext() {
        return context;
    }


    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // The creation step runs before the listener, so the listener sees the content already
        // built.
        ensureShown();
        if (onShowListener != null) {
            onShowListener.onShow(null);
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        ensureShown();
        if (onShowListener != null) {
            onShowListener.onShow(null);
        }
    }

    /**
     * Runs the creation step once, if it has not run since the content was set.
     */
    public void ensureShown() {

        if (!shown) {
            show(null);
            shown = true;
        }

    }

    public void setOnShowListener(@Nullable DialogInterface.OnShowListener onShowListener) {
        this.onShowListener = onShowListener;
    }

    /**
     * Measures the content view height.
     */
    public int measureContentHeight() {
        // Returns 0 when no content view is set.
        View contentView = getContentView();
        int measuredHeight = 0;
        if (contentView != null) {
            measuredHeight = contentView.getMeasuredHeight();
            if (measuredHeight == 0) {
                // A MeasureSpec of 0 is UNSPECIFIED, so an unmeasured view reports its natural
                // height instead of 0.
                contentView.measure(0, 0);
                measuredHeight = contentView.getMeasuredHeight();
            }
        }
        return measuredHeight;
    }

    public void dismissDelayed() {
        // Goes through the handler, so an ON_DESTROY before the 150 ms delay ends cancels the
        // dismiss.
        handler.postDelayed(this::dismiss, 150);
    }


    /**
     * Sets the content layout for the view.
     */
    public void setContentLayout(@LayoutRes int layoutId) {
        // Inflating with a null parent drops the layout root's own layout params; going through
        // setContentView also resets shown.
        setContentView(LayoutInflater.from(context).inflate(layoutId, null));
    }

    /**
     * Inits the popup.
     */
    public final void initPopup() {
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // One flag drives both outside touch and focus.
        setOutsideTouchable(focusable);
        setFocusable(focusable);
    }


    /**
     * Finds a view and casts the result.
     *
     * @param id  id.
     */
    @NonNull
    public final <T extends View> T findView(@IdRes int id) {
        // A content view must be set first; the cast to T is unchecked.
        return getContentView().findViewById(id);
    }

    /**
     * Inits the state. The state stored at construction is used, not the argument.
     */
    public final void initState(Bundle savedInstanceState) {
        onCreate(savedState);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
