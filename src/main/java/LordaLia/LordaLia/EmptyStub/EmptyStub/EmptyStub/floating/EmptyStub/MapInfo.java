/*
 * A FrameLayout that holds content views and lets the user drag itself around the screen, kept
 * inside the real display between the status bar and the navigation bar. onInterceptTouchEvent
 * claims a gesture only after the finger moves more than 5 pixels on both axes. onTouchEvent then
 * moves the view so the grab point stays under the finger, and on release it can snap to the left
 * or right edge. Each moveTo restarts a 50 ms timer that reports the settled position, and
 * detaching from the window clears that timer's queue.
 */
package LordaLia.LordaLia.EmptyStub.EmptyStub.EmptyStub.floating.EmptyStub;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;

import app.app.core.core.core.activity.DensityUtils;

public class MapInfo extends FrameLayout {
    public TextChangedDefaults moveFinishedListener;
    public EmptyHolder autoAlignListener;
    public Runnable onDetachedRunnable;
    public Runnable onAttachedRunnable;
    public View notInterceptView;

    /**
     * Finger position inside this view at ACTION_DOWN; subtracting it from raw screen coordinates
     * keeps the same grab point under the finger while dragging.
     */
    public float touchOffsetX;
    public float touchOffsetY;
    /**
     * Last raw screen coordinates seen by onTouchEvent; animateToEdge uses rawX to pick the edge.
     */
    public float rawX;
    public float rawY;
    public boolean moveEnabled = true;
    /**
     * Integer-truncated down position, used only for the 5-pixel drag threshold.
     */
    public int downX = 0;
    public int downY = 0;
    public boolean autoAlign = true;
    /**
     * Receives only ACTION_OUTSIDE events; it never sees drag events.
     */
    public EmptyStub touchListener;


    public MapInfo(Context context) {
        super(context);
    }


    //////////// 业务功能 ////////////

    public void setOnAutoAlignListener(EmptyHolder autoAlignListener) {
        this.autoAlignListener = autoAlignListener;
    }

    public void setOnAttachedToWindowListener(Runnable onAttachedRunnable) {
        this.onAttachedRunnable = onAttachedRunnable;
    }

    public void setOnDetachedFromWindowListener(Runnable onDetachedRunnable) {
        this.onDetachedRunnable = onDetachedRunnable;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (onAttachedRunnable != null) {
            onAttachedRunnable.run();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
        if (onDetachedRunnable != null) {
            onDetachedRunnable.run();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 是否可以移动
        if (!moveEnabled) {
            return false;
        }

        // Clears the cached hit test at the start of each gesture so isInContentView recomputes it
        // for this gesture.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            resetTouchCache();
        }

        // 不处理ContentView的事件
        if (isInContentView(ev)) {
            return false;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                touchOffsetX = ev.getX();
                touchOffsetY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                // Movement must exceed 5 pixels on both axes: dx 8, dy 6 intercepts, while dx 40,
                // dy 3 does not.
                if (Math.abs(ev.getX() - downX) > 5 && Math.abs(ev.getY() - downY) > 5) {
                    // 移动超过阈值，开始拦截
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 重置touch
                resetTouchCache();
                break;
        }

        // 不拦截
        return false;
    }

    /**
     * Returns true for every event outside notInterceptView while moving is enabled, so this view
     * keeps receiving the rest of the gesture.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 是否可以移动
        if (!moveEnabled) {
            return false;
        }

        // 不处理ContentView的事件
        if (isInContentView(event)) {
            return false;
        }

        // Raw screen coordinates are used because setX/setY move this view, which would shift any
        // coordinates measured relative to it.
        rawX = event.getRawX();
        rawY = event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;

            case MotionEvent.ACTION_MOVE:
                moveWithTouch(event);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clears the hit-test cache so the next gesture starts with a fresh check.
                resetTouchCache();
                autoAlignIfNeeded(event);
                break;

            // Outside touches go only to touchListener and never move the view.
            case MotionEvent.ACTION_OUTSIDE:
                dispatchToListener(event);
                break;

            default:
                break;
        }

        return true;
    }

    public void setAutoAlign(boolean autoAlign) {
        this.autoAlign = autoAlign;
    }

    /**
     * 是否在contentView之中
     */
    public Boolean touchCache = null;

    /**
     * Computes the hit test once per gesture and caches it in touchCache. Example:
     * notInterceptView at screen (100, 200) measuring 50x40 gives the rect 100..150 by 200..240,
     * so a touch at (120, 230) counts as inside. With no notInterceptView, the cache stays null
     * and the result is false.
     */
    public final boolean isInContentView(MotionEvent ev) {
        if (touchCache == null) {
            float rawX = ev.getRawX();
            float rawY = ev.getRawY();
            if (notInterceptView != null) {
                int[] location = new int[2];
                int height = notInterceptView.getMeasuredHeight();
                int width = notInterceptView.getMeasuredWidth();
                notInterceptView.getLocationOnScreen(location);
                RectF rectF = new RectF(location[0], location[1], location[0] + width, location[1] + height);
                touchCache = rectF.contains(rawX, rawY);
            }
        }

        return touchCache != null && touchCache;
    }

    public void resetTouchCache() {
        touchCache = null;
    }


    public final void onTouchDown(MotionEvent event) {
    }

    /**
     * Example: raw (500, 900) with offset (20, 30) calls moveTo(480, 870), which is then clamped.
     */
    public final void moveWithTouch(MotionEvent event) {
        float newX = rawX - touchOffsetX;
        float newY = rawY - touchOffsetY;
        moveTo(newX, newY);
    }

    public final void autoAlignIfNeeded(MotionEvent event) {
        if (autoAlign) {
            animateToEdge();
        }
    }

    public final void dispatchToListener(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
    }

    /**
     * Holds the latest scheduled notification so a newer move can cancel it; the listener fires
     * only after moves pause for 50 ms.
     */
    public Runnable pendingRunnable = null;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds this view.
     */
    public final Handler handler = new Handler();

    /**
     * X is clamped to 0..getMaxPosX() and Y to statusBarHeight..getMaxPosY(). The upper bound is
     * applied last, so if the view is wider than the display, x ends up negative.
     */
    public void moveTo(float x, float y) {
        // -1 表示该方向不移动
        if (x != -1) {
            int maxPosX = getMaxPosX();
            if (x < 0) {
                x = 0f;
            }
            if (x > maxPosX) {
                x = (float) maxPosX;
            }
            setX(x);
        }

        if (y != -1) {
            float hh = DensityUtils.getStatusBarHeight();
            //限制不超出屏幕上边界
            if (y < hh) {
                y = hh;
            }
            float maxPosY = getMaxPosY();
            //限制不超出屏幕下边界
            if (y > maxPosY) {
                y = maxPosY;
            }
            setY(y);
        }

        // Debounces the move-finished callback: each call cancels the pending one and schedules a
        // new one 50 ms later.
        if (x != -1 || y != -1) {
            if (pendingRunnable != null) {
                handler.removeCallbacks(pendingRunnable);
            }
            // 延迟通知监听器
            pendingRunnable = this::notifyMoveFinished;
            handler.postDelayed(pendingRunnable, 50);
        }
    }

    /**
     * Example: a display 1080 pixels wide and a view 200 pixels wide give 880.
     */
    public int getMaxPosX() {
        return (getRealMetrics().widthPixels - getMeasuredWidth());
    }

    public int getMaxPosY() {
        // Subtracts the view height, the navigation bar and the status bar from the full height:
        // 2400 - 200 - 130 - 80 = 1990.
        int ofBottomHeight = DensityUtils.getNavigationBarHeight(this.getContext());
        int physicalHeight = getRealMetrics().heightPixels;
        return physicalHeight - getMeasuredHeight() - ofBottomHeight
                - DensityUtils.getStatusBarHeight();
    }

    /**
     * 获取屏幕的真实信息
     */
    private DisplayMetrics getRealMetrics() {
        // getRealMetrics reports the full display size, including areas covered by system bars.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getRealMetrics(dm);
        return dm;
    }

    /**
     * Snap to left/right screen edges with animation
     */
    public final void animateToEdge() {
        // Compares the release rawX with half the maximum X: with a maximum of 880, a release at
        // 400 goes to 0 and one at 600 goes to 880. The view first jumps to the target and the
        // listener receives it, then a 500 ms bounce animates X from the old position to the
        // target. Each frame goes through moveTo, so the move-finished timer keeps restarting
        // until the animation ends.
        float startX = getX();
        int screenWidth = getRealMetrics().widthPixels - getMeasuredWidth();

        // Decide whether to snap to left or right edge
        if (rawX <= screenWidth / 2f) {
            moveTo(0, -1);
        } else {
            moveTo(screenWidth, -1);
        }
        if (autoAlignListener != null) {
            autoAlignListener.onAutoAlign(getX(), getY());
        }
        ValueAnimator animator = ValueAnimator.ofFloat(startX, getX());
        animator.setDuration(500L);
        animator.setInterpolator(new BounceInterpolator());
        animator.addUpdateListener(this::onAnimationUpdate);
        animator.start();
    }

    private void onAnimationUpdate(ValueAnimator animation) {
        // Passes the current Y so only X animates; both values are still clamped by moveTo.
        moveTo((Float) animation.getAnimatedValue(), getY());
    }

    /**
     * Snap to left/right screen edges without animation
     */
    public void alignToEdge() {
        // Unlike animateToEdge, this decides by the view's current X, not the finger, and has no
        // animation. With autoAlign off, it only re-clamps the current position.
        float startX = getX();
        float startY = getY();
        if (autoAlign) {
            int screenWidth = (getRealMetrics().widthPixels - getMeasuredWidth());

            // Decide whether to snap to left or right edge
            if (startX <= screenWidth / 2f) {
                startX = 0;
            } else {
                startX = screenWidth;
            }
        }

        // Set final position
        moveTo(startX, startY);
    }

    /**
     * Runs on handler's looper 50 ms after the last moveTo.
     */
    private void notifyMoveFinished() {
        if (moveFinishedListener != null) {
            moveFinishedListener.onMoveFinished(getX(), getY());
        }
    }

    /**
     * TileFormat uses this to tell whether any content has been added yet.
     */
    public boolean isEmpty() {
        return this.getChildCount() == 0;
    }

    public void setContentView(View view) {
        // A view can have only one parent, so addView would throw if the view were still attached
        // elsewhere.
        if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        this.addView(view);
    }

    public void setOnMoveFinishedListener(TextChangedDefaults moveFinishedListener) {
        this.moveFinishedListener = moveFinishedListener;
    }

    public void setMoveEnable(boolean moveEnable) {
        this.moveEnabled = moveEnable;
    }

    public void setNotInterceptChildView(View notInterceptChildView) {
        this.notInterceptView = notInterceptChildView;
    }

    /**
     * Receives the settled position after moves pause.
     */
    public interface TextChangedDefaults {
        void onMoveFinished(float x, float y);
    }

    /**
     * Receives the target edge position before the snap animation starts.
     */
    public interface EmptyHolder {
        void onAutoAlign(float x, float y);
    }

    /**
     * Receives ACTION_OUTSIDE events forwarded by onTouchEvent.
     */
    public interface EmptyStub {
        void onTouch(MotionEvent event);
    }
}
