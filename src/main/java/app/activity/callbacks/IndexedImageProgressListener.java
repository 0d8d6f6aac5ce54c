/*
 * Relays SeekBar progress changes to the image activity's saturation handler, with the bar, value
 * and user flag passed through unchanged. Touch start and stop go to SeekListenerDefaults with
 * this listener and never reach the activity.
 */
package app.activity.callbacks;

import android.widget.SeekBar;

import com.bralerex.tools.activity.IndexedImageProcessActivity;
import com.bralerex.tools.sys.interfaces.SimpleOnSeekProgressChangeListener;

import app.sys.interfaces.SeekListenerDefaults;

/**
 * Unlike IndexedImageSeekListener, this calls onSaturationSeekBarChanged, so attaching the wrong
 * listener sends a bar's changes to the other handler.
 */
public final class IndexedImageProgressListener implements SimpleOnSeekProgressChangeListener {
    /**
     * Fixed at construction, so every progress change from the attached bar goes to this one
     * activity instance.
     */
    public final IndexedImageProcessActivity activity;

    public IndexedImageProgressListener(IndexedImageProcessActivity activity) {
        this.activity = activity;
    }

    @Override // com.bralerex.tools.sys.interfaces.SimpleOnSeekProgressChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is passed on as received, so changes set from code reach the handler too, and
        // the handler must tell them apart itself if it needs to.
        this.activity.onSaturationSeekBarChanged(seekBar, progress, fromUser);
    }

    @Override // com.bralerex.tools.sys.interfaces.SimpleOnSeekProgressChangeListener
    public void onStartTrackingTouch(SeekBar seekBar) {
        SeekListenerDefaults.$default$onStartTrackingTouch(this, seekBar);
    }

    @Override // com.bralerex.tools.sys.interfaces.SimpleOnSeekProgressChangeListener
    public void onStopTrackingTouch(SeekBar seekBar) {
        SeekListenerDefaults.$default$onStopTrackingTouch(this, seekBar);
    }
}
