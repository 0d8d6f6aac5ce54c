/*
 * Re-declares the tracking callbacks abstract, so implementers must still write all three seek bar
 * callbacks.
 */
package com.bralerex.tools.sys.interfaces;

import android.widget.SeekBar;

public interface SimpleOnSeekProgressChangeListener extends SeekBar.OnSeekBarChangeListener {
    @Override
    void onStartTrackingTouch(SeekBar seekBar);

    @Override
    void onStopTrackingTouch(SeekBar seekBar);
}
