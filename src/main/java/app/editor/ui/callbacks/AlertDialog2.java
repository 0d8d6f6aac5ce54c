package app.editor.ui.callbacks;

import com.bralerex.tools.activity.MapBlockEditorActivity;

import app.db.callback.OpenCloseAction;
import app.codec.lz77.BackgroundResult;

/**
 * The result and flag are fixed at construction, so run() applies exactly those values whenever it
 * is called.
 */
public final class AlertDialog2 implements OpenCloseAction {

    public final MapBlockEditorActivity activity;
    public final BackgroundResult result;
    public final boolean flag;

    public AlertDialog2(MapBlockEditorActivity activity, BackgroundResult result, boolean flag) {
        this.activity = activity;
        this.result = result;
        this.flag = flag;
    }

    @Override
    public void run() {
        activity.applyBlock(result, flag);
    }
}
