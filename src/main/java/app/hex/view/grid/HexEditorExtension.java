package app.hex.view.grid;

import com.bralerex.tools.activity.hex.HexEditorActivity;

import app.editor.callback.FileEntry;
import app.editor.callback.ActivityDelegate;

/**
 * Passes each chosen file straight to the activity's onSaveAsSelected; FileBrowserActivity calls it
 * with the save target.
 */
public final class HexEditorExtension implements ActivityDelegate
{
    public final HexEditorActivity activity;

    public HexEditorExtension(HexEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFileSelected(FileEntry file)
    {
        activity.onSaveAsSelected(file);
    }
}
