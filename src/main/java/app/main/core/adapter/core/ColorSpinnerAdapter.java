package app.main.core.adapter.core;

import android.widget.AdapterView;

import com.bralerex.tools.sys.interfaces.SimpleOnItemSelectedListener;

/**
 * Shared body of SimpleOnItemSelectedListener.onNothingSelected for listeners that only react to
 * a selection. A spinner loses its selection only when its adapter empties, and the spinners these
 * listeners watch keep their last value then.
 */
public final class ColorSpinnerAdapter {

    public static void $default$onNothingSelected(SimpleOnItemSelectedListener listener,
                                                  AdapterView<?> parent) {
        // The last selection stays in force; nothing is reset.
    }
}
