package com.caltedex.widget.round;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import app.ui.scale.round.RoundDelegate;

/**
 * 支持圆角、描边的TextView
 */
public class RoundTextView extends AppCompatTextView {

    public RoundDelegate delegate;

    public RoundTextView(@NonNull Context context) {
        super(context);
        initDelegate(null);
    }

    public RoundTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDelegate(attrs);
    }

    public RoundTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDelegate(attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        delegate.preDraw(canvas, getWidth(), getHeight());
        super.draw(canvas);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        delegate.postDraw(canvas, getWidth(), getHeight());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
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
        delegate = new RoundDelegate(this, attrs);
    }

}
