/*
 * Image view that reports scrollability from where its drawable lands under the image matrix, and
 * lets callers switch bitmap filtering per draw. getMatrixRectF maps the drawable's intrinsic
 * bounds through the matrix; canScrollHorizontally and canScrollVertically compare that rectangle
 * with the view edges, treating a missing or empty drawable as unscrollable. onDraw swaps the
 * canvas draw filter according to antiAlias, which setAntiAlias changes before redrawing.
 */
package com.bralerex.tools.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Size;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import app.util.BitmapUtils;

public class AntiAliasImageView extends androidx.appcompat.widget.AppCompatImageView
        implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * False makes onDraw apply antiAliasFilter with FILTER_BITMAP_FLAG set; true restores
     * originalFilter. Change it through setAntiAlias so the view redraws.
     */
    public boolean antiAlias = false;
    public DrawFilter originalFilter = null;
    public final DrawFilter antiAliasFilter
            = new PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG, 0);

    public AntiAliasImageView(@NonNull Context context) {
        super(context);
    }

    public AntiAliasImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AntiAliasImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {

    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF rect = getMatrixRectF();
        if (rect == null || rect.isEmpty()) return false;
        // A 1-pixel margin absorbs rounding: with width 500 and the image spanning -20 to 600,
        // right 600 >= 501 and left -20 <= -1, so both directions scroll. Direction 0 takes the
        // left check.
        if (direction > 0) return rect.right >= getWidth() + 1;
        else if (rect.left <= -1)
            return true;
        return false;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        RectF rect = getMatrixRectF();
        if (rect == null || rect.isEmpty()) return false;
        if (direction > 0) return rect.bottom >= getHeight() + 1;
        else if (rect.top <= -1)
            return true;
        return false;
    }

    /**
     * 获取ImageView加载完成的图片
     */
    @Nullable
    public final Bitmap getBitmap() {
        Drawable bd = getDrawable();
        if (null == bd) {
            return null;
        }
        if (bd instanceof BitmapDrawable) {
            return ((BitmapDrawable) bd).getBitmap();
        }
        // Other drawable types are rendered into a bitmap at the view's current width and height.
        return BitmapUtils.drawableToBitmapSized(bd, getWidth(), getHeight());
    }

    public Size getImageSize() {
        Drawable bd = getDrawable();
        if (null == bd) {
            return new Size(0, 0);
        }
        // getMinimumWidth/Height return the intrinsic size, or 0 when there is none, so a color
        // drawable gives 0x0.
        return new Size(bd.getMinimumWidth(), bd.getMinimumHeight());
    }

    public RectF getMatrixRectF() {
        Drawable bd = getDrawable();
        if (null == bd) {
            return null;
        }
        RectF rect = new RectF(
                0, 0,
                bd.getMinimumWidth(), bd.getMinimumHeight()
        );
        Matrix matrixBd = getImageMatrix();
        // mapRect rewrites rect in place: a 200x100 drawable scaled 2x and shifted by -50 spans
        // -50 to 350 horizontally.
        matrixBd.mapRect(rect);
        return rect;
    }

    @Override
    @SuppressLint("DrawAllocation")
    public void onDraw(Canvas canvas) {
        // Captured once from the first canvas; if that canvas has no filter it stays null and is
        // read again on the next draw.
        if (originalFilter == null)
            originalFilter = canvas.getDrawFilter();
        canvas.setDrawFilter(antiAlias ? originalFilter : antiAliasFilter);
        super.onDraw(canvas);
    }

    public void setAntiAlias(boolean antiAlias) {
        this.antiAlias = antiAlias;
        invalidate();
    }
}
