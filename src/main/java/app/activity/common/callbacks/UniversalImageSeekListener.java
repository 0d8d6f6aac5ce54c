/*
 * Seek-bar listener for the universal image activity. Every progress change goes to onSeekChanged
 * with the fromUser flag intact, whether the user dragged the bar or code set it.
 */
package app.activity.common.callbacks;

import android.widget.SeekBar;

import com.bralerex.tools.activity.UniversalImageProcessActivity;
import com.bralerex.tools.sys.interfaces.SimpleOnSeekProgressChangeListener;

import app.sys.interfaces.SeekListenerDefaults;

public final class UniversalImageSeekListener implements SimpleOnSeekProgressChangeListener {
    public final UniversalImageProcessActivity activity;

    public UniversalImageSeekListener(UniversalImageProcessActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        activity.onSeekChanged(seekBar, progress, fromUser);
    }

    /**
     * Touch start and stop are not forwarded to the activity. Both pass this listener and the seek
     * bar to the shared handlers in SeekListenerDefaults, so only progress changes reach the
     * activity.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        SeekListenerDefaults.$default$onStartTrackingTouch(this, seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        SeekListenerDefaults.$default$onStopTrackingTouch(this, seekBar);
    }
}
