package app.editor.ui.callbacks;

import android.widget.SeekBar;

import com.bralerex.tools.activity.IndexedImageProcessActivity;
import com.bralerex.tools.sys.interfaces.SimpleOnSeekProgressChangeListener;

/**
 * Forwards every progress change, including ones set from code; fromUser lets the activity tell
 * them apart.
 */
public final class IndexedImageSeekListener implements SimpleOnSeekProgressChangeListener {

    public final IndexedImageProcessActivity activity;

    public IndexedImageSeekListener(IndexedImageProcessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        activity.onSeekChanged(seekBar, progress, fromUser);
    }
}
