/*
 * Passes a file-selection callback to the hex editor activity, together with two flags fixed when
 * the delegate is built.
 */
package app.hex.view.grid;

import com.bralerex.tools.activity.hex.HexEditorActivity;

import app.editor.callback.FileEntry;
import app.editor.callback.ActivityDelegate;

public final  class HexEditorAction implements ActivityDelegate {
    public final HexEditorActivity activity;
    public  final boolean flagOne,flagTwo;

    public HexEditorAction(HexEditorActivity activity, boolean flagOne, boolean flagTwo) {
        this.activity = activity;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
    }

    @Override
    public final void onFileSelected(FileEntry entry) {
        // The selected entry reaches the activity along with the captured flags.
        activity.onFileSelected(flagOne,flagTwo,entry);
    }
}
