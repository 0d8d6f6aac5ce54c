package app.hex.view.grid;

import com.bralerex.tools.activity.hex.HexEditorActivity;

import app.hex.view.callback.AppPaths;
import app.editor.callback.FileEntry;
import app.hex.view.callback.RomAccessor;

/**
 * Passes each chosen file straight to the activity's openFile; register hands this instance to
 * AppPaths.
 */
public final class HexEditorExtension implements RomAccessor
{
    public final HexEditorActivity activity;

    public HexEditorExtension(HexEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void register()
    {
        AppPaths.attach(this);
    }

    @Override
    public final void onFileChosen(FileEntry file)
    {
        activity.openFile(file);
    }
}
