/*
 * Forwards a chosen file to the map block editor, together with a flag fixed when the listener is
 * built. Finishing uses the interface default.
 */
package app.activity.callbacks;

import com.bralerex.tools.activity.MapBlockEditorActivity;

import app.editor.callback.FileEntry;
import app.editor.callback.ActivityDelegate;

public final class MapBlockEditorTaskListener implements ActivityDelegate {
    public final MapBlockEditorActivity activity;
    /**
     * Set by the creator and passed unchanged as the first argument of selectMapBlock, so separate
     * instances can route picks differently.
     */
    public final boolean flag;

    public MapBlockEditorTaskListener(MapBlockEditorActivity activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }

    @Override // app.editor.callback.ActivityDelegate
    public void onFinished() {
        ActivityDelegate.super.onFinished();
    }

    @Override // app.editor.callback.ActivityDelegate
    public final void onFileSelected(FileEntry entry) {
        this.activity.selectMapBlock(this.flag, entry);
    }
}
