package com.bralerex.tools.sys.interfaces;

import android.text.TextWatcher;

/**
 * A TextWatcher for code that only needs afterTextChanged: the two other callbacks do nothing
 * unless an implementer overrides them.
 */
public interface SimpleOnTextChangedListener extends TextWatcher {
    @Override
    default void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    default void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
