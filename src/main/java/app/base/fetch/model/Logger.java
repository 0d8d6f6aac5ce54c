package app.base.fetch.model;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Times a named step: start notes when it began, stop logs how long it took.
 */
public final class Logger {

    public static final String TAG = "Logger";

    /**
     * Start time in milliseconds per step name.
     */
    public static final Map<String, Long> starts = new HashMap<>();

    public static void start(String name) {
        synchronized (starts) {
            starts.put(name, System.currentTimeMillis());
        }
    }

    /**
     * Logs the time since start for that name; a name never started logs nothing.
     */
    public static void stop(String name) {
        Long begin;
        synchronized (starts) {
            begin = starts.remove(name);
        }
        if (begin == null) return;
        Log.d(TAG, name + ": " + (System.currentTimeMillis() - begin) + "ms");
    }
}
