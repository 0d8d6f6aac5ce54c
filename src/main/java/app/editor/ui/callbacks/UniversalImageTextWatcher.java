/*
 * Sends each finished text edit to the onTextEdited method of a UniversalImageProcessActivity. The
 * before and during text-change callbacks, which are not overridden here, come from
 * SimpleOnTextChangedListener.
 */
package app.editor.ui.callbacks;

import android.text.Editable;

import com.bralerex.tools.activity.UniversalImageProcessActivity;
import com.bralerex.tools.sys.interfaces.SimpleOnTextChangedListener;

public final class UniversalImageTextWatcher implements SimpleOnTextChangedListener {

    public final UniversalImageProcessActivity activity;

    public UniversalImageTextWatcher(UniversalImageProcessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        activity.onTextEdited(editable);
    }
}
