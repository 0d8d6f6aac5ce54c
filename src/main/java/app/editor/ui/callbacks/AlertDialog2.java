package app.editor.ui.callbacks;

import com.bralerex.tools.activity.MapBlockEditorActivity;

import app.db.callback.OpenCloseAction;
import app.db.callback.TapCallbacks;
import app.core.util.codec.lz77.TileSet;

/**
 * The result and flag are fixed at construction, so close() applies exactly those values whenever it
 * is called.
 */
public final class AlertDialog2 implements OpenCloseAction {

    public final MapBlockEditorActivity activity;
    public final TileSet result;
    public final boolean flag;

    public AlertDialog2(MapBlockEditorActivity activity, TileSet result, boolean flag) {
        this.activity = activity;
        this.result = result;
        this.flag = flag;
    }

    @Override
    public void open() {
        TapCallbacks.register(this);
    }

    @Override
    public void close() {
        activity.applyTileSet(result, flag);
    }
}
