/*
 * Static helpers that take a LifecycleCallbacks; each body is empty, so calls change no state.
 */
package app.db.callback;

public final class CallbackUtils {

    public static void register(LifecycleCallbacks callback) { }

    public static void unregister(LifecycleCallbacks callback) { }

    public static void clear(LifecycleCallbacks callback) { }
}
