/*
 * Shows a GameLoader dialog around work run by a TaskRunner and keeps it up for set minimum times.
 * load wraps the caller's LifecycleCallbacks. In that wrapper, onCreate shows the dialog, at once
 * or after loadDelay ms. onStart records startTime before the work, and onResume and onStop
 * dismiss the dialog and forward to the caller once the waits have passed. Those waits are
 * endTime, counted from startTime, and minDelay, counted from loadStartedAt. endTime is read only
 * when onResume fires, so setEndTime must come before that.
 */
package app.loader.delay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.db.callback.LifecycleCallbacks;
import app.ui.base.MainThread;
import app.ui.dialog.GameLoader;

public class FileScanTask {

    public final GameLoader dialog;
    public final TaskRunner taskRunner;

    /**
     * endTime is a minimum duration in ms counted from startTime, not a clock time.
     */
    public long endTime = 0;
    public long startTime = 0;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public long loadStartedAt = 0;

    public long loadDelay = 400;   // loader delay becomes 0 in case of small loader size
    public long minDelay = 0;

    public FileScanTask(Context context, String message) {
        this(context, message, GameLoader.IndicatorType.LOAD_DATA);
    }

    public FileScanTask(Context context, String message, GameLoader.IndicatorType type) {
        this(createDialog(context, message, type));
    }

    private static GameLoader createDialog(Context context, String message,
                                              GameLoader.IndicatorType type) {
        GameLoader dialog = new GameLoader(context);
        dialog.setMessage(message);
        dialog.setIndicatorType(type);
        return dialog;
    }

    /**
     * The SAVE indicator gets a 180x20 dialog shown at once and held at least 2000 ms, while other
     * types keep the 400 ms show delay and no minimum.
     */
    public FileScanTask(GameLoader externalDialog) {
        this.dialog = externalDialog;
        this.taskRunner = new TaskRunner();

        GameLoader.IndicatorType type = externalDialog.getIndicatorType();
        if (type != null) {
            externalDialog.setIndicatorType(type);
            if (type == GameLoader.IndicatorType.SAVE) {
                externalDialog.setWidth(180);
                externalDialog.setHeight(20);
                loadDelay = 0;
                minDelay = 2000;
            }
        }
    }

    public final void showWithDelay() {
        if (loadDelay > 0) {
            handler.postDelayed(this.dialog::show2, loadDelay);
        } else {
            this.dialog.show2();
        }
    }

    public final void runWithMinDelay(Runnable callback) {
        long elapsed = System.currentTimeMillis() - loadStartedAt;
        // Example: minDelay 2000 with 500 ms since load gives 1500, so the finish is posted that
        // late; with minDelay 0 the value is negative and it runs at once.
        long remainingDelay = minDelay - elapsed;

        if (remainingDelay > 0) {
            handler.postDelayed(() -> finishAndRun(callback), remainingDelay);
        } else {
            finishAndRun(callback);
        }
    }

    private void finishAndRun(Runnable callback) {
        // Clearing every handler message also drops a show2 still pending from showWithDelay, so a
        // load that ends within loadDelay never shows the dialog.
        handler.removeCallbacksAndMessages(null);
        dialog.dismiss();

        if (callback != null) {
            callback.run();
        }
    }

    public void load(LifecycleCallbacks callback) {
        loadStartedAt = System.currentTimeMillis();

        taskRunner.run(new LifecycleCallbacks() {

            // Sleeps only the unspent part of endTime off the main thread, e.g. endTime 3000 with
            // 1000 elapsed sleeps 2000. An interrupt is logged and the finish comes early.
            private void sleepThenFinish(LifecycleCallbacks target) {
                long elapsed = System.currentTimeMillis() - startTime;
                long remaining = endTime - elapsed;
                if (remaining > 0) {
                    try {
                        Thread.sleep(remaining);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                MainThread.runOnMain(() -> postFinish(target));
            }

            private void postFinish(LifecycleCallbacks target) {
                runWithMinDelay(target::onResume);
            }

            @Override
            public void onCreate() {
                showWithDelay();
                // With a show delay, the caller's onCreate runs before the dialog is visible.
                callback.onCreate();
            }

            @Override
            public void onResume() {
                long elapsed = System.currentTimeMillis() - startTime;
                // If onStart never ran, startTime is 0, so elapsed is far past endTime and no
                // wait happens. The default endTime of 0 never waits either.
                if (elapsed < endTime) {
                    // wait out the rest of the minimum duration off the main thread
                    MainThread.runInBackground(() -> sleepThenFinish(callback));
                } else {
                    runWithMinDelay(callback::onResume);
                }
            }

            @Override
            public void onStop() {
                // Stopping skips the endTime wait but still honours minDelay.
                runWithMinDelay(callback::onStop);
            }

            @Override
            public void onStart() {
                // The work itself; starts the endTime countdown.
                startTime = System.currentTimeMillis();
                callback.onStart();
            }
        });
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public FileScanTask withHeight(int value) {
        dialog.setHeight(value);
        return this;
    }

    public FileScanTask withWidth(int value) {
        dialog.setWidth(value);
        return this;
    }

    public boolean isCancelled() {
        return taskRunner.isRunning();
    }

    public void cancel() {
        taskRunner.cancel();
    }
}
