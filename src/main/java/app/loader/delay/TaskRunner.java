package app.loader.delay;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import app.db.callback.LifecycleCallbacks;

/**
 * Runs one LifecycleCallbacks task: onCreate on the main thread to prepare, onStart on a worker
 * thread for the work itself, then onResume on the main thread when the work is done, or onStop
 * on the main thread when the task was cancelled first. A runner runs one task at a time; run
 * again after the task ended to start another.
 */
public class TaskRunner {

    /**
     * Shared by every runner, so tasks of several screens run side by side.
     */
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public final Handler handler = new Handler(Looper.getMainLooper());
    public LifecycleCallbacks callbacks = null;
    public Future<?> future = null;
    public volatile boolean running = false;
    public volatile boolean cancelled = false;

    public void run(LifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
        this.cancelled = false;
        this.running = true;
        // The work starts only after the preparation has run on the main thread, as the work may
        // read what onCreate set up.
        final CountDownLatch prepared = new CountDownLatch(1);
        runOnMain(() -> prepare(callbacks, prepared));
        future = EXECUTOR.submit(() -> work(callbacks, prepared));
    }

    private void prepare(LifecycleCallbacks callbacks, CountDownLatch prepared) {
        try {
            if (!cancelled) {
                callbacks.onCreate();
            }
        } finally {
            prepared.countDown();
        }
    }

    private void work(LifecycleCallbacks callbacks, CountDownLatch prepared) {
        try {
            prepared.await();
        } catch (InterruptedException e) {
            // Interrupted by cancel while waiting; onStop has been posted by cancel.
            return;
        }
        if (cancelled) {
            return;
        }
        try {
            callbacks.onStart();
        } finally {
            // A task cancelled while its work ran gets onStop (posted by cancel), not onResume.
            runOnMain(() -> finish(callbacks));
        }
    }

    private void finish(LifecycleCallbacks callbacks) {
        if (cancelled) {
            return;
        }
        running = false;
        callbacks.onResume();
    }

    /**
     * Stops a task that has not finished: the worker is interrupted and onStop runs on the main
     * thread instead of onResume. Calling it again, or after the task ended, does nothing.
     */
    public void cancel() {
        if (!running || cancelled) {
            return;
        }
        cancelled = true;
        running = false;
        if (future != null) {
            future.cancel(true);
        }
        final LifecycleCallbacks callbacks = this.callbacks;
        if (callbacks != null) {
            runOnMain(callbacks::onStop);
        }
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Inline when already on the main thread, so a run started there prepares at once.
     */
    public final void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            handler.post(action);
        }
    }
}
