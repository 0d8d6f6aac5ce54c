package app.sys.interfaces;

import android.widget.SeekBar;

import com.bralerex.tools.sys.interfaces.SimpleOnSeekProgressChangeListener;

/**
 * Shared bodies of the two SimpleOnSeekProgressChangeListener tracking callbacks a listener does
 * not use. A listener that only reacts to progress changes hands these two calls here, and they
 * deliberately leave the bar and the listener untouched.
 */
public final class SeekListenerDefaults {

    public static void $default$onStartTrackingTouch(SimpleOnSeekProgressChangeListener listener,
                                                     SeekBar seekBar) {
        // Nothing to do when a drag starts; onProgressChanged sees every step.
    }

    public static void $default$onStopTrackingTouch(SimpleOnSeekProgressChangeListener listener,
                                                    SeekBar seekBar) {
        // Nothing to do when a drag ends; the last onProgressChanged already carried the value.
    }
}
