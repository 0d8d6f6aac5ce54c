/*
 * Builds property animators for views: alpha fades, rotations, height changes, and a combined
 * scale with vertical translation. Each factory configures the animator, starts it only when
 * asked, and returns it so callers can start, cancel or chain it later. Visibility is adjusted
 * around some animations: a fading view or one scaling up from zero is made visible at once. A
 * fading view can be given a visibility to apply at the end, and one scaling down to zero is
 * hidden when it finishes.
 */
package app.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

public class TileCodec {

    public static ObjectAnimator fadeAlpha(View view, long duration, float fromAlpha, float toAlpha,
                                           boolean start) {
        // With no visibility to apply afterwards, the view stays VISIBLE once the fade ends.
        return fadeAlpha(view, duration, fromAlpha, toAlpha, start, null);
    }

    public static ObjectAnimator fadeAlpha(final View view, long duration, float fromAlpha, float toAlpha,
                                           boolean start, final Integer autoHideAfterAnimation) {
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat(View.ALPHA, fromAlpha, toAlpha);
        ObjectAnimator alphaAni = ObjectAnimator.ofPropertyValuesHolder(view, pvhAlpha);
        alphaAni.setDuration(duration);

        // Applied at once, even when start is false, so the view already shows the starting alpha
        // before the first frame.
        view.setAlpha(fromAlpha);
        view.setVisibility(View.VISIBLE);
        if (null != autoHideAfterAnimation) {
            alphaAni.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The Integer is unboxed and applied as a View visibility constant such as
                    // GONE or INVISIBLE.
                    view.setVisibility(autoHideAfterAnimation);
                }
            });
        }

        if (start) {
            alphaAni.start();
        }

        return alphaAni;
    }

    public static ObjectAnimator rotate(View view, long duration, float fromDegree, float toDegree, boolean start) {
        // A repeat count of 0 plays the rotation once with the default interpolator.
        return rotate(view, duration, fromDegree, toDegree, 0, start);
    }

    public static ObjectAnimator rotate(View objView, long duration, float fromDegree, float toDegree,
                                        int repeatCount, boolean start) {
        ObjectAnimator animator;
        PropertyValuesHolder pvhAngle = PropertyValuesHolder.ofFloat(View.ROTATION, fromDegree, toDegree);
        animator = ObjectAnimator.ofPropertyValuesHolder(objView, pvhAngle);
        animator.setDuration(duration);
        animator.setRepeatCount(repeatCount);
        // -1 is ValueAnimator.INFINITE; linear timing stops repeated spins from easing in and out
        // at each cycle boundary.
        if (repeatCount == -1 || repeatCount > 0) {
            animator.setInterpolator(new LinearInterpolator());
        }
        if (start) {
            animator.start();
        }
        return animator;
    }

    public static ValueAnimator animateHeight(final View view, long duration, int diff, boolean start) {
        if (null == view) {
            return null;
        }
        // Starts from the measured height, so the view must already have been measured; for
        // example, 200 with diff -50 animates down to 150.
        int height = view.getMeasuredHeight();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(height, height + diff);
        valueAnimator.addUpdateListener(valueAnimator1 -> {
            int animatedValue = (int)valueAnimator1.getAnimatedValue();
            // Each frame writes the animated height into the layout params and requests a new
            // layout, so the params must be non-null.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = animatedValue;
            view.requestLayout();
        });
        valueAnimator.setDuration(duration);
        if (start) {
            valueAnimator.start();
        }
        return valueAnimator;
    }

    public static ObjectAnimator scaleAndTranslate(final View target, long duration, int fromY, int toY,
                                                float scaleFrom, float scaleTo, boolean start) {
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, scaleFrom, scaleTo);
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, scaleFrom, scaleTo);
        PropertyValuesHolder pvhTransY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, fromY, toY);
        ObjectAnimator ani = ObjectAnimator.ofPropertyValuesHolder(target, pvhScaleX, pvhScaleY, pvhTransY);
        ani.setDuration(duration);
        // Scaling up from zero means the view is appearing, so it is made visible before it grows.
        if (0f == scaleFrom) {
            target.setVisibility(View.VISIBLE);
        }
        // Scaling down to zero hides the view as INVISIBLE at the end, which keeps its layout
        // space.
        if (0f == scaleTo) {
            ani.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    target.setVisibility(View.INVISIBLE);
                }
            });
        }

        if (start) {
            ani.start();
        }
        return ani;
    }
}
