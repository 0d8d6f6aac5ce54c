/*
 * Keeps one lazily created background thread named custom-ui-thread, and a Handler on its looper,
 * to run tasks on. Both post methods ignore a null action. post runs an action at once when it is
 * called on that thread, and otherwise queues it. postDelayed sends a negative delay through post
 * and queues every other delay.
 */
package LordaLia.LordaLia.util.util.util.LordaLia;

import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class EmptyHolder {
    public static EmptyHolder sInstance;//单例

    public final Handler mHandler;

    public EmptyHolder() {
        // create a new message looper on a new thread
        final HandlerThread uiThread = new HandlerThread("custom-ui-thread");
        uiThread.start();
        // The Handler is bound to the started thread's looper, so every action posted through
        // mHandler runs on custom-ui-thread.
        mHandler = new Handler(uiThread.getLooper());
    }


    @NonNull
    public static EmptyHolder getInstance() {
        if (sInstance != null) {
            return sInstance;
        }

        synchronized (EmptyHolder.class) {
            if (sInstance == null) {
                sInstance = new EmptyHolder();
            }
        }

        return sInstance;
    }

    public boolean isCurrentThread() {
        return mHandler.getLooper().getThread() == Thread.currentThread();
    }


    public void removeCallbacks(@Nullable Runnable action) {
        if (action != null) {
            mHandler.removeCallbacks(action);
        }
    }

    public void postDelayed(@Nullable Runnable action, long delayMs) {
        if (action == null) {
            return;
        }
        // Only a negative delay counts as now and may run inline; a delay of 0 still goes to the
        // queue behind earlier messages.
        if (delayMs < 0) {
            post(action);
        } else {
            mHandler.postDelayed(action, delayMs);
        }
    }

    public void post(@Nullable Runnable action) {//执行在custom-ui-thread线程上
        if (action == null) {
            return;
        }
        // On its own thread the action finishes before post returns, instead of waiting behind the
        // messages already queued.
        if (isCurrentThread()) {
            action.run();
        } else {
            mHandler.post(action);
        }
    }
}
