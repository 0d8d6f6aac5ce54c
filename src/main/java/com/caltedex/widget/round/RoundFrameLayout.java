/*
 * A frame layout that hands its canvas to a RoundDelegate around the platform drawing and lets the
 * delegate replace the measure specs. The delegate is created after super returns. After that,
 * draw, onDraw, onMeasure and the max-height and stroke setters all forward to it.
 */
package com.caltedex.widget.round;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Size;
import android.widget.FrameLayout;

import app.ui.scale.round.RoundDelegate;

/**
 * 支持圆角、描边的FrameLayout
 */
public class RoundFrameLayout extends FrameLayout {

    public RoundDelegate delegate;

    public RoundFrameLayout(Context context) {
        super(context);
        initDelegate(null);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDelegate(attrs);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDelegate(attrs);
    }

    public void setMaxHeight(int height) {
        delegate.setMaxHeight(height);
    }

    @Override
    public void draw(Canvas canvas) {
        // preDraw runs before super.draw, so the delegate gets the canvas before the background
        // and children are drawn.
        delegate.preDraw(canvas, getWidth(), getHeight());
        super.draw(canvas);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // postDraw runs after this view's own content. For a ViewGroup with no background, the
        // platform may skip onDraw, and postDraw is skipped with it.
        delegate.postDraw(canvas, getWidth(), getHeight());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A non-null Size replaces both incoming specs, and its width and height are passed on as
        // measure specs. A null Size keeps the parent's specs unchanged.
        Size size = delegate.measure(widthMeasureSpec, heightMeasureSpec);
        if (size != null) {
            super.onMeasure(size.getWidth(), size.getHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setStrokeColor(int color) {
        delegate.setStrokeColor(color);
    }

    public void setStrokeWidth(int adjustedStrokewidth) {
        delegate.setStrokeWidth(adjustedStrokewidth);
    }

    public final void initDelegate(AttributeSet attrs) {
        // Built from the same attributes the constructor received.
        delegate = new RoundDelegate(this, attrs);
    }

}
