package com.bralerex.tools.sys.interfaces;

import android.text.TextWatcher;

/**
 * Both callbacks stay abstract, so implementers still provide all three TextWatcher methods.
 */
public interface SimpleOnTextChangedListener extends TextWatcher {
    @Override
    void beforeTextChanged(CharSequence s, int start, int count, int after);

    @Override
    void onTextChanged(CharSequence s, int start, int before, int count);
}
