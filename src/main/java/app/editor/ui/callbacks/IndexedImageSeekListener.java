/*
 * Routes seek bar events to an IndexedImageProcessActivity. Progress changes go to its brightness
 * handler, while touch start and stop are handed to SeekListenerDefaults instead.
 */
package app.editor.ui.callbacks;

import android.widget.SeekBar;

import com.bralerex.tools.activity.IndexedImageProcessActivity;
import com.bralerex.tools.sys.interfaces.SimpleOnSeekProgressChangeListener;

import app.sys.interfaces.SeekListenerDefaults;

public final class IndexedImageSeekListener implements SimpleOnSeekProgressChangeListener {

    public final IndexedImageProcessActivity activity;

    public IndexedImageSeekListener(IndexedImageProcessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // All three arguments pass through unchanged, so the activity still receives fromUser and
        // can tell user drags apart from progress set in code.
        activity.onBrightnessSeekChanged(seekBar, progress, fromUser);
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
