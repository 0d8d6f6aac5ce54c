/*
 * Draws a full-width vertical slider as two rectangles, a track filling the view and a thumb
 * 2×thumbSize tall, and lets touches drag the thumb. Both the touch handlers and onDraw go through
 * moveThumb, which places and clamps the thumb and then rewrites reverseProgress from the thumb's
 * top edge, so position and progress are kept in one place. setProgress only stores a value and
 * invalidates, and the next onDraw turns that value back into a thumb position. The listener hears
 * a change on touch down and on each move past touchSlop, and hears a stop on up or cancel.
 */
package com.bralerex.tools.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.app.core.core.core.activity.DensityUtils;

public class VerticalProgressBar extends View {

    /**
     * Usable track height in pixels, refreshed on every draw; it holds 0 until the first draw sets
     * it.
     */
    public float viewHeight;
    public float lastTouchY;
    // progress counted from the top; getProgress() returns 100 minus this value
    public float reverseProgress = 100f;
    /**
     * Minimum vertical distance in pixels between two consecutive move events before the thumb
     * follows; init reads it from ViewConfiguration.
     */
    public int touchSlop;
    public Paint thumbPaint;
    /**
     * Half the thumb's height in pixels, reset to 20dp on every draw; the thumb spans posY ±
     * thumbSize.
     */
    public int thumbSize;
    public ProgressListener listener;
    public Paint trackPaint;
    public float thumbTop, thumbBottom;
    public float trackTop, trackBottom;
    public float trackLeft, trackRight;
    public int thumbColor = 0xff999999;
    public int thumbPressedColor = 0xff1966e9;
    public int trackColor = 0x80cccccc;
    public int trackPressedColor = 0xd9cccccc;
    /**
     * True from touch down until up or cancel, and it switches both paints to their pressed
     * colors.
     */
    public boolean pressed = false;

    public VerticalProgressBar(Context context) {
        this(context, null);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public float getProgress() {
        return 100f - reverseProgress;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int viewHeight = getMeasuredHeight();
        final int viewWidth = getMeasuredWidth();

        thumbSize = DensityUtils.dpToPx(getContext(), 20f);
        trackLeft = 0;
        trackRight = viewWidth;
        trackTop = 0;
        trackBottom = viewHeight;
        this.viewHeight = trackBottom - trackTop;
        // Centers the thumb at progress percent of the height. For example, progress 50 in a 400px
        // view gives posY 200, and with thumbSize 40 the thumb spans 160 to 240, so moveThumb
        // recomputes reverseProgress as (400-160-80)/(400-80)*100 = 50.
        moveThumb((float) (1 - reverseProgress * 0.01) * this.viewHeight);

        drawTrack(canvas);
        drawThumb(canvas);
    }

    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                // The thumb jumps straight to the touch point, and flag 0 marks this first report.
                lastTouchY = event.getY();
                moveThumb(lastTouchY);

                if (listener != null) {
                    listener.onProgressChanged(VerticalProgressBar.this, getProgress(), 0);
                }

                invalidate();
                break;

            case MotionEvent.ACTION_MOVE: {
                float currentY = event.getY();
                // lastTouchY is updated on every move event below, so the slop applies to each
                // step between events, not to total travel.
                if (Math.abs(currentY - lastTouchY) >= touchSlop) {
                    moveThumb(currentY);

                    if (listener != null) {
                        int moveType = 0;
                        // Y grows downward, so 1 means the finger moved down and -1 means up.
                        if (currentY > lastTouchY)
                            moveType = 1;
                        else
                            moveType = -1;

                        listener.onProgressChanged(VerticalProgressBar.this, getProgress(), moveType);
                    }

                    invalidate();
                }

                lastTouchY = currentY;
            }
            break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;

                invalidate();

                if (listener != null) {
                    listener.onStopTrackingTouch(VerticalProgressBar.this, getProgress());
                }
                break;
        }

        // Returning true for every action keeps this view receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    public void setOnProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the complement and leaves thumb placement to onDraw; no listener callback is made.
     */
    public void setProgress(float progress) {
        this.reverseProgress = 100f - progress;
        invalidate();
    }

    /**
     * The color setters don't invalidate, so a new color shows on the next draw.
     */
    public void setThumbColor(int thumbColor) {
        this.thumbColor = thumbColor;
    }

    public void setThumbPressedColor(int thumbPressedColor) {
        this.thumbPressedColor = thumbPressedColor;
    }

    public void setTrackColor(int trackColor) {
        this.trackColor = trackColor;
    }

    public void setTrackPressedColor(int trackPressedColor) {
        this.trackPressedColor = trackPressedColor;
    }

    /**
     * Centers the thumb on posY and pins it to the top or bottom edge when it would overflow; if
     * both would overflow, the top check wins. reverseProgress then maps thumbTop linearly: a top
     * of 0 gives 100 (progress 0), and a top of viewHeight − 2×thumbSize gives 0 (progress 100).
     */
    public final void moveThumb(float posY) {
        float posTop = posY - (thumbSize);
        float posBottom = posY + (thumbSize);

        if (posTop < 0) {
            posTop = 0;
            posBottom = thumbSize * 2 + 0f;
        } else if (posBottom > trackBottom) {
            posBottom = trackBottom;
            posTop = trackBottom - thumbSize * 2;
        }

        thumbTop = posTop;
        thumbBottom = posBottom;

        reverseProgress = (((viewHeight - thumbTop - (2 * thumbSize)) / (viewHeight - (2 * thumbSize))) * 100);
    }

    public final void drawThumb(Canvas rcv) {
        RectF thumb = new RectF(trackLeft, thumbTop, trackRight, thumbBottom);
        thumbPaint.setColor(isDragging() ? thumbPressedColor : thumbColor);
        rcv.drawRect(thumb, thumbPaint);
    }

    public boolean isDragging() {
        return pressed;
    }

    /**
     * Creates both paints once; the draw methods only change their color.
     */
    public final void init(Context context) {
        trackPaint = new Paint();
        thumbPaint = new Paint();

        ViewConfiguration viewConfig = ViewConfiguration.get(context);
        touchSlop = viewConfig.getScaledTouchSlop();
    }

    public final void drawTrack(Canvas canvas) {
        RectF track = new RectF(trackLeft, trackTop, trackRight, trackBottom);
        trackPaint.setColor(isDragging() ? trackPressedColor : trackColor);
        canvas.drawRect(track, trackPaint);
    }

    /**
     * Progress passed to these callbacks is 0 with the thumb at the top and 100 with it at the
     * bottom.
     */
    public interface ProgressListener {
        /**
         * Notification that the current progress level has changed.
         *
         * @param progressBar The VerticalProgressBar whose progress has changed
         * @param progress    The current progress level
         * @param flag        0 on touch down, 1 when moving down, -1 when moving up
         */
        void onProgressChanged(View progressBar, float progress, int flag);

        /**
         * Notification that the user has finished a touch gesture.
         *
         * @param progressBar The VerticalProgressBar in which the touch gesture ended
         * @param progress    The current progress level
         */
        void onStopTrackingTouch(View progressBar, float progress);

    }

}
