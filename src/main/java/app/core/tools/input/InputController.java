package app.core.tools.input;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard an editor's input dialogs leave open: called when such a dialog is
 * dismissed or before a spinner popup shows.
 */
public class InputController {
    public final Activity activity;

    public InputController(Activity activity) {
        this.activity = activity;
    }

    public void hideProgress() {
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void onDialogDismissed() {
        hideProgress();
    }
}
