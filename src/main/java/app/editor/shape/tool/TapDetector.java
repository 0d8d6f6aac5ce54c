/*
 * Tells a tap from a drag in a touch stream and reports taps through OnPointerMoveListener. DOWN
 * records the press point and clears moved. Each MOVE sets moved once either axis drifts beyond
 * touchSlop from that point. UP reports the press point only if moved is still false, then resets.
 * Events must arrive in gesture order, since this state carries over from one call to the next.
 */
package app.editor.shape.tool;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;

import app.db.callback.OnPointerMoveListener;

public class TapDetector {

    @NonNull
    public OnPointerMoveListener listener;

    public float downX, downY;

    public boolean moved = false;

    public int touchSlop = 10;

    public TapDetector(@NonNull final Context context, @NonNull final OnPointerMoveListener listener) {
        this.listener = listener;
        // Replaces the default of 10 with the device's scaled slop in pixels.
        this.touchSlop = android.view.ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                downX = event.getX();
                downY = event.getY();
                return false;

            case MotionEvent.ACTION_MOVE:
                final float dx = Math.abs(event.getX() - downX);
                final float dy = Math.abs(event.getY() - downY);
                // Example: with touchSlop 16, a move 10 px right and 20 px down sets moved,
                // because dy exceeds 16. Moved stays set for the rest of the gesture.
                if (dy > touchSlop || dx > touchSlop) {
                    moved = true;
                }
                return false;

            case MotionEvent.ACTION_CANCEL:
                moved = false;
                // cancel 不触发回调
                return false;

            case MotionEvent.ACTION_UP:
                // 未超过 touchSlop 时视为点击，回调按下位置
                if (!moved) {
                    listener.onPointerMove(downX, downY);
                }
                moved = false;
                // Only UP returns true; every other action returns false.
                return true;
        }
        return false;
    }

}
