package LordaLia.LordaLia.util.util.util.LordaLia;

import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs tasks on a HandlerThread that starts on first post and quits when the running count drops
 * to zero.
 * A task still waiting in the queue keeps it running. mCallbacks is only touched under the lock.
 */
public class TextChangedDefaults {

    public AtomicInteger mPendingCount = new AtomicInteger(0);

    public Map<Runnable, Runnable> mCallbacks = new HashMap<>();

    public HandlerThread mThread;

    public Handler mHandler;

    private void runAndTrack(Runnable task) {
        // Counted only once the task starts, so queued tasks are not included.
        mPendingCount.addAndGet(1);

        Exception error = null;
        try {
            task.run();
        } catch (Exception ex) {//先完成清理，再抛出异常
            error = ex;
        }

        // Cleanup runs even if the task threw. The error is rethrown, wrapped, only afterwards.
        synchronized (this) {
            mCallbacks.remove(task);

            int nextPending = mPendingCount.addAndGet(-1);

            if (nextPending == 0) {
                // A later post builds a new thread and handler through getHandler.
                // A task still waiting in the queue keeps the thread: quitSafely would drop it.
                if (mCallbacks.isEmpty()) {
                    quitThread();
                }
            }
        }

        if (error != null) {
            throw new RuntimeException(error);
        }
    }

    public final Handler getHandler() {
        if (mHandler == null) {
            // The UUID suffix, with dashes removed, gives each new thread a distinct name.
            String tag = "custom-io-handler-" + UUID.randomUUID().toString().replace("-", "");
            mThread = new HandlerThread(tag);
            mThread.start();
            mHandler = new Handler(mThread.getLooper());
        }

        return mHandler;
    }


    public void quitThread() {
        if (mThread != null) {
            mThread.quitSafely();
            mThread = null;
        }

        mHandler = null;
    }

    /**
     * A null token clears every queued callback and message.
     */
    public void removeAll(Object token) {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(token);
        }

        synchronized (this) {
            mCallbacks.clear();
        }
    }

    public void postDelayed(@Nullable Runnable task, long delayTime) {
        if (task == null) {
            return;
        }

        Runnable exec = () -> runAndTrack(task);

        // Keyed by the caller's task so remove can find the wrapper. Posting the same task again
        // replaces the entry.
        synchronized (this) {
            mCallbacks.put(task, exec);

            getHandler().postDelayed(exec, delayTime);
        }
    }

    public void remove(@Nullable Runnable task) {
        if (task == null) {
            return;
        }

        synchronized (this) {
            Runnable exec = mCallbacks.get(task);
            if (exec != null) {
                getHandler().removeCallbacks(exec);
                mCallbacks.remove(task);
            }
        }
    }
}
