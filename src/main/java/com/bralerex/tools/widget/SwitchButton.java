/*
 * Draws a pill-shaped on/off switch and handles touch input for it. onMeasure derives the radius,
 * the two end centres, the track rectangle and the knob position from the view size, so it must
 * run before onDraw or touch handling uses those points. Touch events move the knob between the
 * end centres. On release, slideToOn or slideToOff commits the state and notifies the listener
 * only when the state actually changes. The fromUser flag tells the listener whether a change came
 * from touch or from a programmatic setter.
 */
package com.bralerex.tools.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

public class SwitchButton extends View {

    // 已开启的颜色
    public static final int CHECKED_COLOR = Color.parseColor("#3592C4");

    // 未开启时的颜色
    public static final int UNCHECKED_COLOR = Color.parseColor("#999999");

    // 按钮状态
    public boolean checked;

    // 当前位置 左边、中间、右边
    public Point currentPoint;

    // 记录关闭时的坐标
    public Point uncheckedPoint;

    // 记录开启时的坐标
    public Point checkedPoint;

    // 整个控件的宽度
    public int width;

    // 圆的半径
    public int radius;

    // 小圆的半径
    public int innerRadius;

    // 滑动的区域
    public Rect backgroundRect;

    // 上一次手指按下时X坐标
    public int lastTouchX;

    // 手指按下时的时间
    public long downTime;

    // 是否正在拖动
    public boolean dragging;

    public Paint paint;

    public OnCheckedChangeListener listener;

    /**
     * Passed to the listener. setSetChecked sets it to false just before sliding, and each slide
     * sets it back to true afterwards.
     */
    public boolean fromUser = true;

    public SwitchButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{
            android.R.attr.checked,
            android.R.attr.enabled,
            android.R.attr.clickable
        });

        // Indices 0, 1 and 2 follow the order of the attribute array above: checked, enabled,
        // clickable.
        checked = typedArray.getBoolean(0, false);
        setEnabled(typedArray.getBoolean(1, true));
        setClickable(typedArray.getBoolean(2, true));

        typedArray.recycle();

        initViews();
    }

    public SwitchButton(Context context) {
        super(context);
        initViews();
    }

    /**
     * Returns the spec size only for EXACTLY. AT_MOST and UNSPECIFIED both fall back to the given
     * default, so wrap_content gives 120x60.
     */
    public static int getDefaultSize(int size, int measureSpec) {
        return (View.MeasureSpec.getMode(measureSpec) == View.MeasureSpec.EXACTLY) ?
            View.MeasureSpec.getSize(measureSpec) :
            size;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // 绘制两端圆形背景
        paint.setColor(checked ? CHECKED_COLOR : UNCHECKED_COLOR);
        canvas.drawCircle(uncheckedPoint.x, uncheckedPoint.y, radius, paint);
        canvas.drawCircle(checkedPoint.x, checkedPoint.y, radius, paint);

        // 绘制中间滑动背景区域
        canvas.drawRect(backgroundRect, paint);

        // 绘制内部小圆
        if (dragging) {
            // While dragging from on, the stretch from the knob to the right end is painted in the
            // off colour, so grey fills in behind the knob.
            if (checked) {// 开到关的过程
                drawStateLayer(canvas, true);

                paint.setColor(UNCHECKED_COLOR);
                canvas.drawCircle(checkedPoint.x, checkedPoint.y, innerRadius, paint);
                canvas.drawRect(currentPoint.x, currentPoint.y - innerRadius, checkedPoint.x,
                    currentPoint.y + innerRadius, paint);
                drawStateLayer(canvas, false);
            } else {// 关到开的过程
                // While dragging from off, the on colour is painted from the left end up to the
                // knob.
                paint.setColor(CHECKED_COLOR);
                canvas.drawCircle(uncheckedPoint.x, uncheckedPoint.y, innerRadius, paint);
                canvas.drawRect(uncheckedPoint.x, uncheckedPoint.y - innerRadius, currentPoint.x,
                    uncheckedPoint.y + innerRadius, paint);
                drawStateLayer(canvas, true);
            }
        } else {// 没有拖动
            drawStateLayer(canvas, checked);
        }
        // The knob is drawn last so that it sits on top of the track and the colour fill.
        paint.setColor(Color.WHITE);
        canvas.drawCircle(currentPoint.x, currentPoint.y, innerRadius, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        width = getDefaultSize(120, widthMeasureSpec);
        int height = getDefaultSize(60, heightMeasureSpec);

        // The track height is capped at half the width. For example, 120x60 gives r = 60 and
        // radius 30, end centres at (30,30) and (90,30), and innerRadius 25.
        int r = height > width / 2 ? width / 2 : height;
        // 圆的半径
        radius = r / 2;

        uncheckedPoint.set(radius, height / 2);
        checkedPoint.set(width - radius, height / 2);

        backgroundRect.set(uncheckedPoint.x, uncheckedPoint.y - radius, checkedPoint.x,
            uncheckedPoint.y + radius);

        // Placing the knob again here keeps it at the end that matches the state after a size
        // change, and drops any partial drag position.
        if (checked) {
            currentPoint.set(checkedPoint.x, checkedPoint.y);
        } else {
            currentPoint.set(uncheckedPoint.x, uncheckedPoint.y);
        }

        // Leaves a 5-pixel ring of track colour around the knob.
        innerRadius = radius - 5;

        setMeasuredDimension(width, height);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning false lets the event go to parent views when the switch is disabled or not
        // clickable.
        if (!isEnabled() || !isClickable()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                lastTouchX = (int) event.getX();
                downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    int touchX = (int) event.getX();
                    int deltaX = touchX - lastTouchX;
                    // The knob moves by the finger's delta since the last event, not to the finger
                    // position. It is clamped between the two end centres.
                    int newX = currentPoint.x + deltaX;
                    if (newX < uncheckedPoint.x) {
                        newX = uncheckedPoint.x;
                    } else if (newX > checkedPoint.x) {
                        newX = checkedPoint.x;
                    }
                    currentPoint.x = newX;
                    lastTouchX = touchX;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A press of 200 ms or less counts as a tap and flips the state however far the
                // knob moved. A longer press flips only if the knob passed the middle, for example
                // x > 60 at width 120, and otherwise snaps back.
                long time = System.currentTimeMillis() - downTime;
                if (!checked) {
                    if (time <= 200) {
                        slideToOn();
                    } else if (dragging) {
                        if (currentPoint.x > width / 2) {
                            slideToOn();
                        } else {
                            currentPoint.x = uncheckedPoint.x;
                        }
                    }
                } else {
                    if (time <= 200) {
                        slideToOff();
                    } else if (dragging) {
                        if (currentPoint.x < width / 2) {
                            slideToOff();
                        } else {
                            currentPoint.x = checkedPoint.x;
                        }
                    }
                }

                dragging = false;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture snaps the knob back to the end for the current state without
                // changing the state.
                currentPoint.x = checked ? checkedPoint.x : uncheckedPoint.x;
                dragging = false;
                invalidate();
                break;
            default:
                break;
        }

        return true;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the change as programmatic. setOn or setOff then slides, which notifies with fromUser
     * false and restores the flag to true.
     */
    public void setSetChecked(boolean checked) {
        this.fromUser = false;
        if (checked) {
            setOn();
        } else {
            setOff();
        }
    }

    public void toggle() {
        setSetChecked(!checked);
    }

    public final void setOn() {
        slideToOn();

        // Clears dragging so that onDraw uses the plain state drawing instead of the drag
        // painting.
        dragging = false;
        invalidate();
    }

    public final void setOff() {
        slideToOff();

        dragging = false;
        invalidate();
    }

    public final void slideToOn() {
        currentPoint.x = checkedPoint.x;

        // The listener fires only on a real change. Turning on a switch that is already on only
        // recentres the knob.
        boolean changed = !checked;
        checked = true;

        if (changed && listener != null) {
            listener.onCheckedChanged(checked, fromUser);
        }

        fromUser = true;
    }

    public final void slideToOff() {
        currentPoint.x = uncheckedPoint.x;

        boolean changed = checked;
        checked = false;

        if (changed && listener != null) {
            listener.onCheckedChanged(checked, fromUser);
        }

        fromUser = true;
    }

    /**
     * Allocates the geometry objects that onMeasure fills in and the anti-aliased paint reused for
     * all drawing. Both constructors call it.
     */
    public final void initViews() {
        uncheckedPoint = new Point();
        checkedPoint = new Point();
        currentPoint = new Point();
        backgroundRect = new Rect();

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    // 状态层绘制，目前为空实现
    public final void drawStateLayer(Canvas canvas, boolean isCheck) {

    }

    /**
     * 开关切换监听器
     */
    public interface OnCheckedChangeListener {

        /**
         * 开关切换时的回调
         */
        void onCheckedChanged(boolean isChecked, boolean fromUser);
    }
}
