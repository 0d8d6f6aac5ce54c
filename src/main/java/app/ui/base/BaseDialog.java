/*
 * Lazily creates an Android Dialog with the given theme and drives its show and dismiss through
 * actions posted via TileFormat. The inner DialogImpl routes onCreate and back presses to the
 * outer object, whose onDialogCreate reaches the real Dialog.onCreate through callSuperOnCreate,
 * so subclasses can override onDialogCreate around that call. Each show or dismiss request first
 * cancels any queued show and dismiss, so only the latest request runs.
 */
package app.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import LordaLia.LordaLia.util.util.util.LordaLia.TileFormat;

public class BaseDialog {

    public final int themeResId;
    public final Context context;

    /**
     * Null until getDialog runs; setContentView, findView and onDialogCreate use it directly, so a
     * dialog must be created first.
     */
    public DialogImpl dialogImpl = null;
    /**
     * Each method reference creates a new Runnable, so keeping it here is what lets clearPending
     * remove exactly that posted action.
     */
    public Runnable pendingShow = null;
    public Runnable pendingDismiss = null;

    public BaseDialog(Context context, @StyleRes int themeResId) {
        this.context = context;
        this.themeResId = themeResId;
    }

    public void onBack() {
        throw null;
    }


    public void setContentView(@LayoutRes int layoutId) {
        dialogImpl.setContentView(layoutId);

    }

    /**
     * Class that will be showed as the {@link BaseDialog}.
     */
    public class DialogImpl extends Dialog {

        public DialogImpl(@NonNull Context context, int themeResId) {
            super(context, themeResId);
        }

        @Override
        public void onBackPressed() {
            onBack();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Dialog calls onCreate when it is first shown, so subclass setup in onDialogCreate
            // happens then rather than at construction.
            BaseDialog.this.onDialogCreate(savedInstanceState);
        }

        public void callSuperOnCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

    }

    public void onDialogCreate(Bundle savedInstanceState) {
        dialogImpl.callSuperOnCreate(savedInstanceState);

    }

    public boolean isShowing() {
        return dialogImpl != null && dialogImpl.isShowing();
    }

    /**
     * Posts the showing of the dialog.
     */
    public void show2() {
        // Cancelling first means, for example, that dismiss followed quickly by show2 ends with
        // the dialog showing.
        clearPending();
        pendingShow = this::showNow;
        post(pendingShow);
    }

    private void showNow() {
        getDialog().show();
    }

    private void dismissDialog() {
        getDialog().dismiss();
    }


    /**
     * Dissmiss the dialog.
     */
    public void dismiss() {
        clearPending();
        pendingDismiss = this::dismissDialog;
        post(pendingDismiss);
    }


    /**
     * Finds a view with the specified id.
     *
     * @param id view id.
     */
    public <T extends View> T findView(@IdRes int id) {
        return dialogImpl.findViewById(id);
    }

    /**
     * Gets the current dialog, creating it when needed.
     */
    public Dialog getDialog() {
        if (dialogImpl == null) {
            // Created on first use; later calls reuse the same instance.
            dialogImpl = new DialogImpl(this.context, themeResId);
        }
        return dialogImpl;
    }

    public void setCancelable(boolean cancelable) {
        // This post is not tracked in a pending field, so clearPending does not cancel it.
        post(() -> getDialog().setCancelable(cancelable));
    }

    /**
     * Gets the current window, or null if there is no dialog.
     */
    public Window getWindow() {
        return dialogImpl == null ? null : dialogImpl.getWindow();
    }

    /**
     * Clears all pending actions from queue.
     */
    public final void clearPending() {
        // Removal goes through TileFormat's mMainHandler field, while posting goes through
        // TileFormat's post methods.
        removeCallback(pendingShow);
        removeCallback(pendingDismiss);
        pendingShow = null;
        pendingDismiss = null;
    }

    public void post(Runnable action) {
        TileFormat.getInstance().post(action);
    }

    public void postDelayed(Runnable action, long time) {
        TileFormat.getInstance().postDelayed(action, time);
    }

    public void removeCallback(Runnable cb) {
        TileFormat.getInstance().mMainHandler.removeCallbacks(cb);
    }

    public void showDelayed(long delay) {
        // Shares the pending slot with show2, so a later dismiss cancels this delayed show.
        clearPending();
        pendingShow = this::showDialog;
        postDelayed(pendingShow, delay);
    }

    private void showDialog() {
        getDialog().show();
    }
}
