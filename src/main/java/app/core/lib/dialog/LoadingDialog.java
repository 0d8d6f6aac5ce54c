package app.core.lib.dialog;

import android.content.Context;

import app.ui.dialog.TaskLogDialog;

/**
 * Progress log of a long import: reset() for a new run, setMessage(line) per step,
 * setDone(success) when the run is over.
 */
public class LoadingDialog extends TaskLogDialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    /** The run is over (the last message says whether it worked); the dialog can be closed. */
    public void setDone(boolean success) {
        onComplete();
    }
}
