/*
 * Relays every after-text-changed callback to the NumberEditText given at construction by calling
 * its onEditableChanged with the same Editable.
 */
package app.editor.shape.tool;

import android.text.Editable;

import com.bralerex.tools.sys.interfaces.SimpleOnTextChangedListener;
import com.bralerex.tools.widget.NumberEditText;

public final class NumberEditTextListener implements SimpleOnTextChangedListener {

    public final NumberEditText editText;

    public NumberEditTextListener(NumberEditText editText) {
        this.editText = editText;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        editText.onEditableChanged(editable);
    }
}
