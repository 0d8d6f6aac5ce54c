package app.editor.core.task;

import app.db.callback.OpenCloseAction;

/**
 * A screen task under the names its callers use: doInBackground runs as the action's open step
 * (off the main thread), onPostExecute as its close step once that is done.
 */
public abstract class BackgroundTask implements OpenCloseAction {

    public abstract void doInBackground();

    public abstract void onPostExecute();

    @Override
    public void open() {
        doInBackground();
    }

    @Override
    public void close() {
        onPostExecute();
    }
}
