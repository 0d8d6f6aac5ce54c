package com.bralerex.tools.sys.interfaces;

import android.widget.AdapterView;

/**
 * Item-selected listener whose onNothingSelected does nothing by default, so implementers need
 * only onItemSelected.
 */
public interface SimpleOnItemSelectedListener extends AdapterView.OnItemSelectedListener {
    @Override
    default void onNothingSelected(AdapterView<?> parent) {
    }
}
