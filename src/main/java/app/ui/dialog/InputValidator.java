/*
 * Callback that checks a view's text and answers with a boolean.
 */
package app.ui.dialog;

import android.text.Editable;
import android.view.View;

public interface InputValidator {

    boolean validate(View view, Editable text);
}
