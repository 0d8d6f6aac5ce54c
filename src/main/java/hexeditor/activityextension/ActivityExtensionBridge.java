/*
 * Forwards each file chosen through ActivityDelegate to the wrapped ActivityExtensionRun via
 * onFileChosen, while onFinished keeps the interface's default behaviour.
 */
package hexeditor.activityextension;

import com.bralerex.tools.activity.extension.ActivityExtensionRun;

import app.editor.callback.FileEntry;
import app.editor.callback.ActivityDelegate;

public final class ActivityExtensionBridge implements ActivityDelegate
{
    public final ActivityExtensionRun run;

    public ActivityExtensionBridge(ActivityExtensionRun run)
    {
        this.run = run;
    }

    @Override
    public void onFinished()
    {
        ActivityDelegate.super.onFinished();
    }

    @Override
    public final void onFileSelected(FileEntry file)
    {
        run.onFileChosen(file);
    }
}
