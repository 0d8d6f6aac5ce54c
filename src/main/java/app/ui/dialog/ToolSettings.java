package app.ui.dialog;

import android.animation.ValueAnimator;
import android.view.View;

import app.activity.TileCodec;

/**
 * Height animations of the map-event panels (BaseParamHolder).
 */
public final class ToolSettings {

    private ToolSettings() {
    }

    /**
     * Animates view's height from its measured height by diff pixels; see TileCodec.animateHeight.
     * Returns null for a null view.
     */
    public static ValueAnimator redo(View view, long duration, int diff, boolean start) {
        return TileCodec.animateHeight(view, duration, diff, start);
    }
}
