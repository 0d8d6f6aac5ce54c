package com.bralerex.tools.sys.interfaces;

import android.widget.AdapterView;

/**
 * Redeclares onNothingSelected without a body, so implementers still provide both callbacks.
 */
public interface SimpleOnItemSelectedListener extends AdapterView.OnItemSelectedListener {
    @Override
    void onNothingSelected(AdapterView<?> parent);
}
