/*
 * Routes SeekBar progress changes to UniversalImageProcessActivity's hue handler, while touch
 * start and stop go to the shared default implementations in SeekListenerDefaults.
 */
package app.activity.callbacks;

import android.widget.SeekBar;

import com.bralerex.tools.activity.UniversalImageProcessActivity;
import com.bralerex.tools.sys.interfaces.SimpleOnSeekProgressChangeListener;

import app.sys.interfaces.SeekListenerDefaults;

public final class ImageSeekListener implements SimpleOnSeekProgressChangeListener {
    public final UniversalImageProcessActivity activity;

    public ImageSeekListener(UniversalImageProcessActivity universalImageProcessActivity) {
        this.activity = universalImageProcessActivity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        // Progress and the from-user flag are passed on unchanged, so any scaling of the raw
        // progress happens inside onHueSeek.
        this.activity.onHueSeek(seekBar, i, z);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        SeekListenerDefaults.$default$onStartTrackingTouch(this, seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        SeekListenerDefaults.$default$onStopTrackingTouch(this, seekBar);
    }
}
