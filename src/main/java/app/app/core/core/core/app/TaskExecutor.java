package app.app.core.core.core.app;

import app.ui.base.MainThread;

/**
 * Runs work off the main thread on the app's shared worker pool (MainThread.BACKGROUND), under
 * the name the translation dictionary screen uses.
 */
public class TaskExecutor {

    public static void execute(Runnable action) {
        MainThread.runInBackground(action);
    }
}
