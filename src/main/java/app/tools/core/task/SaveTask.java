package app.tools.core.task;

import app.db.callback.BeginFinishAction;

/**
 * A save under the names the translation dictionary screen uses: onRun writes (the action's
 * begin step), onFinish reports once the write is done (its finish step).
 */
public abstract class SaveTask implements BeginFinishAction {

    public abstract void onRun();

    public abstract void onFinish();

    @Override
    public void begin() {
        onRun();
    }

    @Override
    public void finish() {
        onFinish();
    }
}
