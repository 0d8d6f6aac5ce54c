package app.main.core.adapter.core;

import com.bralerex.tools.sys.interfaces.SimpleOnTextChangedListener;

/**
 * Shared bodies of the two SimpleOnTextChangedListener callbacks a listener does not use. A
 * listener that only reacts once the text has changed hands these two calls here, and they
 * deliberately leave the text and the listener untouched.
 */
public final class TextChangeDefaults {

    public static void $default$beforeTextChanged(SimpleOnTextChangedListener listener,
                                                  CharSequence s, int start, int count, int after) {
        // Nothing to do before the change; afterTextChanged sees the result.
    }

    public static void $default$onTextChanged(SimpleOnTextChangedListener listener,
                                              CharSequence s, int start, int before, int count) {
        // Nothing to do during the change; afterTextChanged sees the result.
    }
}
