package app.core.lib.common.base.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

/**
 * Turns a view about its centre, for example the arrow of an expandable group row.
 */
public class TileCodec {

    /**
     * Rotates the view from one angle to the other in the given time. With fillAfter the view
     * keeps the end angle once the animation is over.
     */
    public static void animate(View view, long duration, float fromDegrees, float toDegrees, boolean fillAfter) {
        if (view == null) {
            return;
        }
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        animation.setDuration(duration);
        animation.setFillAfter(fillAfter);
        view.startAnimation(animation);
    }
}
