/*
 * Relays SeekBar progress changes to the image activity's hue handler, with the bar, value and
 * user flag unchanged. Touch start and stop go to SeekListenerDefaults with this listener, not to
 * the activity.
 */
package app.activity.callbacks;

import android.widget.SeekBar;

import app.sys.interfaces.SeekListenerDefaults;
import com.bralerex.tools.activity.IndexedImageProcessActivity;
import com.bralerex.tools.sys.interfaces.SimpleOnSeekProgressChangeListener;

/**
 * Forwards SeekBar progress changes to IndexedImageProcessActivity.onHueSeekChanged. Touch start and
 * stop never reach the activity; they go to EmptyHolder.
 */
public final class IndexedImageSeekListener implements SimpleOnSeekProgressChangeListener {
    /**
     * Fixed at construction, so one listener serves exactly one activity.
     */
    public final IndexedImageProcessActivity activity;

    public IndexedImageSeekListener(IndexedImageProcessActivity target) {
        this.activity = target;
    }

    @Override // com.bralerex.tools.sys.interfaces.SimpleOnSeekProgressChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Nothing is filtered here: changes with fromUser false are forwarded like drags, so the
        // handler must ignore them if it moves the bar itself.
        this.activity.onHueSeekChanged(seekBar, progress, fromUser);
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
