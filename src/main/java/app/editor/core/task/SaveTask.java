package app.editor.core.task;

import app.db.callback.BeginFinishAction;

/**
 * A save under the names its callers use: doInBackground writes (the action's begin step),
 * onPostExecute reports once the write is done (its finish step).
 */
public abstract class SaveTask implements BeginFinishAction {

    public abstract void doInBackground();

    public abstract void onPostExecute();

    @Override
    public void begin() {
        doInBackground();
    }

    @Override
    public void finish() {
        onPostExecute();
    }
}
