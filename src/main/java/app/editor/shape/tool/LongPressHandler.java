/*
 * Turns raw touch events on a View into taps and a press-and-hold auto-repeat. Every MotionEvent
 * is meant to be passed to handleTouch. A down records the position and starts an 800 ms
 * countdown, and moving past touchSlop on either axis cancels it. When the countdown finishes, the
 * view's long click is posted and clickAction is posted every 100 ms for as long as pressed stays
 * true. An up without movement runs clickAction once, and both up and cancel stop every timer.
 */
package app.editor.shape.tool;

import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 用于处理长按连续触发逻辑，可复用于任意 View
 */
public class LongPressHandler {
    public final View view;
    public final Runnable clickAction;
    /**
     * Stays null while no countdown is pending.
     */
    public CountDownTimer longPressTimer = null;
    public Timer repeatTimer;
    /**
     * Set when the countdown finishes and cleared only by cancelLongPress; while it is true,
     * startLongPress does nothing.
     */
    public boolean longPressFired = false;
    public boolean pressed = false;

    public float downX, downY;
    public boolean moved = false;
    public int touchSlop = 10;

    public LongPressHandler(View view) {
        this.view = view;
        // Clicks go to the view's own click listener through callOnClick; the second constructor
        // calls the given listener with this view instead.
        clickAction = view::callOnClick;
    }

    public LongPressHandler(View view, View.OnClickListener clickListener) {
        this.view = view;
        clickAction = () -> performClick(clickListener);
    }

    private void performClick(View.OnClickListener clickListener) {
        clickListener.onClick(view);
    }

    public float getDownX() {
        return downX;
    }

    public float getDownY() {
        return downY;
    }

    public final void startRepeat() {
        cancelRepeatTimer();
        repeatTimer = new Timer();
        // The first run comes after 100 ms and then one every 100 ms on the Timer's own thread, so
        // the click is posted to the view rather than run here.
        repeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Once released, the task cancels its own timer.
                if (!pressed) {
                    repeatTimer.cancel();
                    return;
                }
                view.post(clickAction);
            }
        }, 100, 100);
    }

    public void handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN -> {
                moved = false;
                pressed = true;
                downX = event.getX();
                downY = event.getY();
                startLongPress();
            }
            case MotionEvent.ACTION_MOVE -> {
                float dx = Math.abs(event.getX() - downX);
                float dy = Math.abs(event.getY() - downY);
                // Down at (50,50) and a move to (58,62) gives dy 12, which is above the default
                // 10, so the press counts as moved.
                if (dx > touchSlop || dy > touchSlop) {
                    moved = true;
                    cancelLongPress();
                    cancelRepeatTimer();
                }
            }
            case MotionEvent.ACTION_UP -> {
                if (!moved) {
                    clickAction.run();
                }
                moved = false;
                pressed = false;
                cancelLongPress();
                cancelRepeatTimer();
            }
            case MotionEvent.ACTION_CANCEL -> {
                moved = false;
                pressed = false;
                cancelLongPress();
                cancelRepeatTimer();
            }
        }
    }

    public final void cancelRepeatTimer() {
        if (repeatTimer != null) {
            repeatTimer.cancel();
            repeatTimer = null;
        }
    }

    public void setTouchSlop(int slop) {
        this.touchSlop = slop;
    }

    public final void startLongPress() {
        if (longPressFired) return;
        // Only one countdown may be pending, so any earlier one is cancelled first.
        cancelLongPress();
        longPressTimer = new CountDownTimer(800, 100) {
            @Override
            public void onTick(long l) {
                String message = "millisUntilFinished=" + l;
            }

            @Override
            public void onFinish() {
                longPressFired = true;
                startRepeat();
                view.post(view::performLongClick);
            }
        };
        longPressTimer.start();
    }

    public final void cancelLongPress() {
        longPressFired = false;
        if (longPressTimer != null) {
            longPressTimer.cancel();
            longPressTimer = null;
        }
    }

}
