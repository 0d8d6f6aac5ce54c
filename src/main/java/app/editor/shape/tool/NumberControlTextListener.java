/*
 * Forwards every after-text-changed callback to the NumberControlView given at construction,
 * passing the same Editable so the control can react to typed input.
 */
package app.editor.shape.tool;

import android.text.Editable;

import com.bralerex.tools.sys.interfaces.SimpleOnTextChangedListener;
import com.bralerex.tools.widget.NumberControlView;

public final class NumberControlTextListener implements SimpleOnTextChangedListener {

    public final NumberControlView view;

    public NumberControlTextListener(NumberControlView view) {
        this.view = view;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        view.afterTextChanged(editable);
    }
}
