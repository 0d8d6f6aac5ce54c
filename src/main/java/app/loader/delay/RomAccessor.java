/*
 * AsyncTask form of the same loader. onPreExecute records the start time, shows the GameLoader at
 * once or after delayMillis, and calls the optional EmptyStub.onStart. doInBackground only runs
 * onBackground on the worker thread and always returns null. onPostExecute dismisses the dialog
 * once minDisplayMillis has passed since the start.
 */
package app.loader.delay;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import app.ui.dialog.GameLoader;

@Deprecated
public class RomAccessor extends AsyncTask<String, Integer, String> {

    public interface EmptyStub {
        void onStart();

        void onFinish();

        void onBackground();
    }

    public final GameLoader dialog;

    /**
     * Each call through callback is null-checked, so without one the task only shows and hides the
     * dialog.
     */
    public EmptyStub callback = null;  // not obligatory

    public final Handler handler = new Handler(Looper.getMainLooper());

    public long startTime = 0;

    public long delayMillis = 400;
    public long minDisplayMillis = 0;

    public RomAccessor(Context context, String message) {
        this(context, message, null);
    }

    public RomAccessor(Context context, String message, GameLoader.IndicatorType type) {
        this.dialog = new GameLoader(context);
        dialog.setMessage(message);

        if (type != null) {
            dialog.setIndicatorType(type);
            if (type == GameLoader.IndicatorType.SAVE) {
                dialog.setWidth(180);  // small size
                dialog.setHeight(20);
                delayMillis = 0;
                // 2.0e3 is 2000 ms: the SAVE dialog appears without delay and stays at least that
                // long.
                minDisplayMillis = (long) 2.0e3;
            }
        }
    }

    @Override
    public void onPreExecute() {
        startTime = System.currentTimeMillis();
        if (delayMillis > 0) {
            handler.postDelayed(dialog::show2, delayMillis);
        } else {
            dialog.show2();
        }
        if (callback != null) {
            callback.onStart();
        }
        super.onPreExecute();
    }

    @Override
    public String doInBackground(String... strings) {
        if (callback != null) {
            callback.onBackground();
        }
        return null;
    }

    public void setCallback(EmptyStub callback) {
        this.callback = callback;
    }

    private void dismissLoader() {
        handler.removeCallbacksAndMessages(null);
        dialog.dismiss();
    }

    @Override
    public void onPostExecute(String dummy) {
        long elapsedTime = System.currentTimeMillis() - startTime;
        long remainingTime = minDisplayMillis - elapsedTime;

        // Example: minDisplayMillis 2000 reached after 300 ms postpones dismissal by 1700 ms.
        // onFinish below still runs right away, while the dialog is visible.
        if (remainingTime > 0) {
            handler.postDelayed(this::dismissLoader, remainingTime);
        } else {
            // Removing pending messages first cancels a delayed show2, so a task quicker than
            // delayMillis never displays the dialog.
            handler.removeCallbacksAndMessages(null);
            dialog.dismiss();
        }

        if (callback != null) {
            callback.onFinish();
        }
        super.onPostExecute(dummy);
    }
}
