/*
 * An image view that wraps its drawing with RoundDelegate hooks and aligns the image to one edge
 * when android:gravity is exactly left, right, top or bottom. initDelegate reads gravity once and
 * picks a scale type. For the edge values it picks MATRIX, and onGlobalLayout builds that matrix
 * after layout passes while the view is attached. drawableSize records the intrinsic size the
 * matrix was built for, so unchanged layouts skip the work.
 */
package com.caltedex.widget.round;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Size;
import android.view.Gravity;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import app.ui.scale.round.RoundDelegate;

import com.bralerex.tools.R;

/**
 * 支持圆角、描边的ImageView，并支持android:gravity属性，left、right、top、bottom时按比例缩放并对齐图片
 */
public class RoundImageView extends AppCompatImageView implements ViewTreeObserver.OnGlobalLayoutListener {

    public RoundDelegate delegate;

    public RoundImageView(@NonNull Context context) {
        super(context);
        initDelegate(null);
    }

    public RoundImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDelegate(attrs);
    }

    public RoundImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDelegate(attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        // preDraw gets the canvas before the platform draw. onDraw hands it over again after the
        // image content.
        delegate.preDraw(canvas, getWidth(), getHeight());
        super.draw(canvas);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on each attach and removed on detach, so alignment runs only while the view
        // is in a window.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        delegate.postDraw(canvas, getWidth(), getHeight());
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The matrix was computed for the old view size, so the next layout pass aligns again.
        drawableSize = null;
    }

    @Override
    public void onGlobalLayout() {
        // Re-aligns only when the drawable's intrinsic size differs from the cached drawableSize;
        // a change in view size alone does not re-run alignment.
        // That is why onSizeChanged clears drawableSize: a new view size then re-aligns too.
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        if (drawableSize != null && drawableSize.getWidth() == drawableWidth && drawableSize.getHeight() == drawableHeight) {
            return;
        }
        // The size is cached before the switch, so gravities with no case here also return early
        // on later passes.
        drawableSize = new Size(drawableWidth, drawableHeight);
        switch (gravity) {
            case Gravity.TOP:
                alignTop(drawableWidth, drawableHeight);
                break;
            case Gravity.BOTTOM:
                alignBottom(drawableWidth, drawableHeight);
                break;
            case Gravity.LEFT:
                alignLeft(drawableWidth, drawableHeight);
                break;
            case Gravity.RIGHT:
                alignRight(drawableWidth, drawableHeight);
                break;
        }
    }

    public final void alignTop(int drawableWidth,int drawableHeight) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Fills the view width from the top-left, so extra height is cut off at the bottom. E.g. a
        // view 300 wide with a 100x50 drawable gives scale 3.0 and an image drawn 300x150. Float
        // division turns a zero width into infinity, not an exception.
        float scale = viewWidth * 1.0f / drawableWidth;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
    }

    public void setStrokeColor(int color) {
        delegate.setStrokeColor(color);
    }

    public void setStrokeWidth(int adjustedStrokewidth) {
        delegate.setStrokeWidth(adjustedStrokewidth);
    }

    public final void alignLeft(int drawableWidth,int drawableHeight) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Fills the view height with no shift, so extra width is cut off on the right.
        float scale = viewHeight * 1.0f / drawableHeight;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
    }

    public final void alignRight(int drawableWidth,int drawableHeight) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        float scale = viewHeight * 1.0f / drawableHeight;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Shifts the image so its right edge meets the view's right edge. E.g. a 300x100 view with
        // a 50x25 drawable gives scale 4.0, a scaled width of 200 and a shift of 100.
        matrix.postTranslate(viewWidth * 1.0f - drawableWidth * scale, 0);
        setImageMatrix(matrix);
    }

    public final void alignBottom(int drawableWidth,int drawableHeight) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        float scale = viewWidth * 1.0f / drawableWidth;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // A 100x300 view with a 50x100 drawable gives scale 2.0, a scaled height of 200 and a
        // shift of 100 down.
        matrix.postTranslate(0, viewHeight * 1.0f - drawableHeight * scale);
        setImageMatrix(matrix);
    }

    // -1 表示未设置gravity
    public int gravity = -1;
    public Size drawableSize = null;

    public final void initDelegate(AttributeSet attrs) {
        // gravity and drawableSize are field initializers, so they run after super() and before
        // this call, and the values set here survive.
        delegate = new RoundDelegate(this, attrs);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RoundImageView);
            // A missing attribute reads as -1 and falls into the default case.
            gravity = typedArray.getInt(R.styleable.RoundImageView_android_gravity, -1);
            typedArray.recycle();
            // Matching is exact, so combinations such as top|left are reset to -1 and leave the
            // scale type as it was.
            switch (gravity) {
                case Gravity.LEFT:
                case Gravity.RIGHT:
                case Gravity.TOP:
                case Gravity.BOTTOM:
                    // The image matrix only takes effect under MATRIX, so onGlobalLayout's matrix
                    // would otherwise be ignored.
                    setScaleType(ScaleType.MATRIX);
                    break;
                case Gravity.START:
                    setScaleType(ScaleType.FIT_START);
                    break;
                case Gravity.END:
                    setScaleType(ScaleType.FIT_END);
                    break;
                case Gravity.FILL:
                    setScaleType(ScaleType.FIT_XY);
                    break;
                case Gravity.CENTER:
                    setScaleType(ScaleType.FIT_CENTER);
                    break;
                default:
                    gravity = -1;
                    break;
            }
        }
    }

}
