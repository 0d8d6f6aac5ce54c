/*
 * Implements only afterTextChanged, passing the edited text to the VerticalNumberControlView given
 * at construction.
 */
package app.editor.shape.tool;

import android.text.Editable;

import com.bralerex.tools.sys.interfaces.SimpleOnTextChangedListener;
import com.bralerex.tools.widget.VerticalNumberControlView;

public final class NumberTextWatcher implements SimpleOnTextChangedListener {

    public final VerticalNumberControlView view;

    public NumberTextWatcher(VerticalNumberControlView view) {
        this.view = view;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        view.onTextChanged(s);
    }

}
