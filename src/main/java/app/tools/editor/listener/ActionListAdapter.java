package app.tools.editor.listener;

import app.db.callback.BeginFinishAction;

/**
 * A save under the names the fly-point save uses: apply writes (the action's begin step),
 * onReset puts the screen back once the write is done (its finish step).
 */
public abstract class ActionListAdapter implements BeginFinishAction {

    public abstract void apply();

    public abstract void onReset();

    @Override
    public void begin() {
        apply();
    }

    @Override
    public void finish() {
        onReset();
    }
}
