/*
 * Text watcher that sends the full Editable of an input field to the universal image activity's
 * onTextEdited after every change, doing no parsing itself. The other watcher callbacks come from
 * the interface.
 */
package app.activity.common.callbacks;

import android.text.Editable;

import com.bralerex.tools.activity.UniversalImageProcessActivity;
import com.bralerex.tools.sys.interfaces.SimpleOnTextChangedListener;

public final class UniversalImageTextWatcher2 implements SimpleOnTextChangedListener {

    public final UniversalImageProcessActivity activity;

    public UniversalImageTextWatcher2(UniversalImageProcessActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        activity.onTextEdited(s);
    }
}
