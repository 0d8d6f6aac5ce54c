package app.ui.base;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs actions on the main thread or on a shared worker pool.
 */
public class MainThread {
    public static final Handler HANDLER = new Handler(Looper.getMainLooper());
    public static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    /**
     * Inline when already on the main thread, posted otherwise.
     */
    public static void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            HANDLER.post(action);
        }
    }

    public static void runInBackground(Runnable action) {
        BACKGROUND.execute(action);
    }
}
