/*
 * Holds a SizeComparator and a boolean for a MapBlockEditorActivity, both fixed at construction.
 * open() hands this action to TapCallbacks.register, and close() applies the stored pair through
 * applySizeComparator.
 */
package app.editor.ui.callbacks;

import com.bralerex.tools.activity.MapBlockEditorActivity;

import app.db.callback.OpenCloseAction;
import app.db.callback.TapCallbacks;
import app.palette.core.support.color.SizeComparator;

public final class MapBlockEditorFlagAction implements OpenCloseAction {
    public final MapBlockEditorActivity activity;
    public final SizeComparator palette;
    public final boolean flag;

    public MapBlockEditorFlagAction(MapBlockEditorActivity activity, SizeComparator palette, boolean flag) {
        this.activity = activity;
        this.palette = palette;
        this.flag = flag;
    }

    @Override
    public void open() {
        TapCallbacks.register(this);
    }

    @Override
    public void close() {
        // Neither field can change, so calling close() more than once reapplies the same pair.
        activity.applySizeComparator(palette, flag);
    }
}
