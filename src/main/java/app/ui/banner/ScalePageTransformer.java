/*
 * Scales each ViewPager page by its distance from the centre, from 1 at the centre down to
 * minScale one page away or further. The pivot stays vertically centred and slides horizontally
 * toward the centre-facing edge, so off-centre pages shrink toward the middle of the pager.
 */
package app.ui.banner;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * 缩放PageTransformer
 */
public class ScalePageTransformer implements ViewPager.PageTransformer {

    /**
     * Scale used for pages one full width or more from the centre; the default is 0.7.
     */
    public final float minScale;

    public ScalePageTransformer() {
        this(0.7f);
    }

    public ScalePageTransformer(float minScale) {
        this.minScale = minScale;
    }

    @Override
    public void transformPage(@NonNull View v, float position) {
        int width = v.getWidth();
        // The pivot is reset to the centre on each call, and the branches below move only its
        // horizontal position.
        v.setPivotY(v.getHeight() >> 1);
        v.setPivotX(width >> 1);
        if (position < -1f) {
            v.setScaleX(minScale);
            v.setScaleY(minScale);
            v.setPivotX(width);
        } else if (position <= 1f) {
            if (position < 0f) {
                // Scale grows linearly from minScale at -1 to 1 at 0; with 0.7 at -0.5 it is 0.7 +
                // 0.5 * 0.3 = 0.85, with the pivot at three quarters of the width.
                float factor = minScale + (+1f + position) * (1 - minScale);
                v.setScaleX(factor);
                v.setScaleY(factor);
                v.setPivotX(width * (0.5f + 0.5f * -position));
            } else {
                // Mirror of the left side: at 0.5 the scale is again 0.85, with the pivot at a
                // quarter of the width.
                float factor = minScale + (+1f - position) * (1 - minScale);
                v.setScaleX(factor);
                v.setScaleY(factor);
                v.setPivotX(width * 0.5f * (+1f - position));
            }
        } else {
            v.setPivotX(0f);
            v.setScaleX(minScale);
            v.setScaleY(minScale);
        }
    }
}
