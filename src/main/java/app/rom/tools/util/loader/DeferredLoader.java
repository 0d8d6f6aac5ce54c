package app.rom.tools.util.loader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs one loading job at a time off the UI thread. A new job cancels the one still running.
 */
public class DeferredLoader {
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public Future<?> current;

    public synchronized void load(Runnable job) {
        if (current != null && !current.isDone()) {
            current.cancel(true);
        }
        current = executor.submit(job);
    }

    public synchronized boolean isLoading() {
        return current != null && !current.isDone();
    }
}
