package hexeditor.activityextension;

import com.bralerex.tools.activity.extension.ActivityExtensionRun;

import app.hex.view.callback.AppPaths;
import app.editor.callback.FileEntry;
import app.hex.view.callback.RomAccessor;

/**
 * Forwards each chosen file unchanged to the wrapped run; register hands this instance to
 * AppPaths.
 */
public final class ActivityExtensionBridge implements RomAccessor
{
    public final ActivityExtensionRun run;

    public ActivityExtensionBridge(ActivityExtensionRun run)
    {
        this.run = run;
    }

    @Override
    public void register()
    {
        AppPaths.attach(this);
    }

    @Override
    public final void onFileChosen(FileEntry file)
    {
        run.onFileChosen(file);
    }
}
