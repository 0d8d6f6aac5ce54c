/*
 * Shows short messages in a custom toast layout on the main thread. show runs the display at once
 * when already there, or posts it through the main-looper handler. showToast replaces any toast
 * already up with a new Toast built on the one shared view.
 */
package app.toast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bralerex.tools.R;

import LordaLia.LordaLia.util.util.util.LordaLia.TileFormat;

public class ToastHelper {
    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Inflated once in the constructor; every Toast reuses this view and messageView, so only the
     * text changes between calls.
     */
    public final View view;
    public final android.widget.TextView messageView;
    public Toast toast;

    @SuppressLint("InflateParams")
    public ToastHelper(Context context) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.layout_toast, null);
        messageView = (TextView) view.findViewById(R.id.message);
    }

    private void showToastOnMain(String message, int duration, boolean centered) {
        showToast(message, duration, centered);
    }

    public final void showToast(String message, int duration, boolean centered) {
        // Null or empty messages show nothing and leave the current toast up.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // Only one toast is visible at a time; the previous one is dismissed.
        if (toast != null) {
            toast.cancel();
        }
        // Clears every callback still queued on the handler, including show requests posted from
        // other threads that have not yet run.
        handler.removeCallbacksAndMessages(null);
        toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
        if (centered) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        messageView.setText(message);
        toast.show();
    }
    
    // Shows the toast right away on the main thread, otherwise posts it there.
    public void show(String message, int duration, boolean centered) {
        Runnable runnable = () -> showToastOnMain(message, duration, centered);
        if (TileFormat.isMainThread()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
