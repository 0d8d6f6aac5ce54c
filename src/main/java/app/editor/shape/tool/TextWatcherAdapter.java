/*
 * Forwards each finished text edit to the wrapped spinner popup's handleTextChange, adapting it to
 * the listener interface that only needs afterTextChanged.
 */
package app.editor.shape.tool;

import android.text.Editable;

import com.bralerex.tools.sys.interfaces.SimpleOnTextChangedListener;
import com.bralerex.tools.widget.CustomSpinner;

public final class TextWatcherAdapter implements SimpleOnTextChangedListener {
    public final CustomSpinner.SpinnerPopup spinnerPopup;

    public TextWatcherAdapter(CustomSpinner.SpinnerPopup spinnerPopup) {
        this.spinnerPopup = spinnerPopup;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Called once per edit after the text has changed, with the full current content.
        this.spinnerPopup.handleTextChange(editable);
    }
}
