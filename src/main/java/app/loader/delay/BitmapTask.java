package app.loader.delay;

import android.os.AsyncTask;

import java.util.concurrent.CountDownLatch;

import app.ui.base.MainThread;
import app.db.callback.LifecycleCallbacks;

/**
 * Runs the callback's onStart on the worker thread; onCreate, onResume and onStop are posted
 * through runOnMain.
 */
public class BitmapTask extends AsyncTask<String, Integer, String>{
    public CountDownLatch latch;
    public LifecycleCallbacks callback = null;
    public boolean running = false;
    @Override
    public String doInBackground(String... strings) {
        running = true;
        // Read the field once so a setCallback between the null check and the call cannot cause a
        // null dereference.
        LifecycleCallbacks callback = this.callback;
        if (callback != null) {
            callback.onStart();
        }
        return null;
    }

    private void notifyCancel() {
        callback.onStop();
    }

    private void notifyFinish() {
        callback.onResume();
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        running = false;
        // Releases a thread blocked in cancelAndWait; this happens before onStop is posted.
        if (latch != null) {
            latch.countDown();
        }
        if (callback != null) {
            MainThread.runOnMain(this::notifyCancel);
        }
    }

    @Override
    public void onPreExecute() {
        // The latch cancelAndWait waits on; the task's end counts it down, cancelled or not.
        latch = new CountDownLatch(1);
        running = true;
        if (callback != null) {
            // Blocks until onCreate has run, so onStart never starts before preparation completes.
            // If interrupted, the wait ends early.
            final CountDownLatch latch = new CountDownLatch(1);
            MainThread.runOnMain(() -> {
                prepareAndCountDown(latch);
            });
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void prepareAndCountDown(CountDownLatch latch) {
        callback.onCreate();
        latch.countDown();
    }

    @Override
    public void onPostExecute(String collection) {
        running = false;
        latch.countDown();
        if (callback != null) {
            MainThread.runOnMain(this::notifyFinish);
        }
    }

    public void cancelTask() {
        running = false;
        // true asks the pool to interrupt the worker thread if it is already running.
        cancel(true);
    }

    /**
     * Blocks the caller until onCancelled counts down this latch.
     * A task that has already finished had it counted down by onPostExecute, so the wait ends at once.
     */
    public void cancelAndWait() {
        cancelTask();
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void setCallback(LifecycleCallbacks callback) {
        this.callback = callback;
    }

    public boolean isRunning() {
        return running;
    }
}
