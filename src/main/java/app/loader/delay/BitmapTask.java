package app.loader.delay;

import android.os.AsyncTask;

import java.util.concurrent.CountDownLatch;

import app.common.lib.core.util.XmlCompletionRegistry;
import app.db.callback.LifecycleCallbacks;

/**
 * Runs the callback's onRun on the worker thread; onPrepare, onFinish and onCancel are posted
 * through runOnUi.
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
            callback.onRun();
        }
        return null;
    }

    private void notifyCancel() {
        callback.onCancel();
    }

    private void notifyFinish() {
        callback.onFinish();
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        running = false;
        // Releases a thread blocked in cancelAndWait; this happens before onCancel is posted.
        if (latch != null) {
            latch.countDown();
        }
        if (callback != null) {
            XmlCompletionRegistry.TileFormat.runOnUi(this::notifyCancel);
        }
    }

    @Override
    public void onPreExecute() {
        running = true;
        if (callback != null) {
            // Blocks until onPrepare has run, so onRun never starts before preparation completes.
            // If interrupted, the wait ends early.
            final CountDownLatch latch = new CountDownLatch(1);
            XmlCompletionRegistry.TileFormat.runOnUi(() -> {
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
        callback.onPrepare();
        latch.countDown();
    }

    @Override
    public void onPostExecute(String collection) {
        running = false;
        if (callback != null) {
            XmlCompletionRegistry.TileFormat.runOnUi(this::notifyFinish);
        }
    }

    public void cancelTask() {
        running = false;
        // true asks the pool to interrupt the worker thread if it is already running.
        cancel(true);
    }

    /**
     * Blocks the caller until onCancelled counts down this latch.
     */
    public void cancelAndWait() {
        cancelTask();
        latch = new CountDownLatch(1);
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
