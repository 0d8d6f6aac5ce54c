package app.tools.core.task;

import app.db.callback.OpenCloseAction;

/**
 * A screen task under the names the translation dictionary screen uses: onRun does the work off
 * the main thread (the action's open step), onFinish reports on the main thread once it is done
 * (its close step).
 */
public abstract class BackgroundTask implements OpenCloseAction {

    public abstract void onRun();

    public abstract void onFinish();

    @Override
    public void open() {
        onRun();
    }

    @Override
    public void close() {
        onFinish();
    }
}
