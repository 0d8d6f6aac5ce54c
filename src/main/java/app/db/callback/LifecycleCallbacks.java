/*
 * Declares four no-argument void hooks: create, start, resume and stop.
 */
package app.db.callback;

public interface LifecycleCallbacks {
    void onCreate();
    void onStart();
    void onResume();
    void onStop();
}
