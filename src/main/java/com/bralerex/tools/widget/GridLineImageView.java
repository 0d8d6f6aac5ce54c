/*
 * Draws grid lines over the displayed image, spaced every given number of drawable pixels
 * horizontally and vertically and scaled to the view. The scale is the view width divided by the
 * drawable's minimum width, and that one factor is used for both directions. A granularity of zero
 * or less turns off lines in that direction. Each line is drawn twice, solid black and then a
 * dashed blue on top, with paints created once on the first draw that needs them.
 */
package com.bralerex.tools.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GridLineImageView extends AntiAliasImageView {

    // 垂直颗粒度
    public int verticalGranularity = -1;
    // 水平颗粒度
    public int horizontalGranularity = -1;

    public Paint solidPaint;
    public Paint dashedPaint;

    public GridLineImageView(@NonNull Context context) {
        super(context);
    }

    public GridLineImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GridLineImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Example: a 480-pixel-wide view showing a 240-pixel-wide drawable gives 2.0. It returns 0
     * without a drawable, which makes onDraw skip the grid.
     */
    public float getCurrentScale() {
        Drawable drawable = getDrawable();
        if (drawable == null) return 0.0f;
        float width = drawable.getMinimumWidth();
        return getWidth() / width;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn, and no paints are created, while both directions are off.
        if (this.verticalGranularity <= 0 && this.horizontalGranularity <= 0) return;
        float currentScale = getCurrentScale();
        if (currentScale == 0) return;
        int width = getWidth();
        int height = getHeight();
        initPaints();
        drawVerticalLines(canvas, width, height, currentScale);
        drawHorizontalLines(canvas, width, height, currentScale);
    }

    public void setHorizontalGranularity(int horizontalGranularity) {
        this.horizontalGranularity = horizontalGranularity;
        invalidate();
    }

    public void setVerticalGranularity(int verticalGranularity) {
        this.verticalGranularity = verticalGranularity;
        invalidate();
    }

    public final void drawHorizontalLines(Canvas canvas, int width, int height, float currentScale) {
        if (this.horizontalGranularity <= 0) return;
        float gap = currentScale * this.horizontalGranularity;
        // Example: height 320, scale 2, granularity 8 give gap 16 and lineCount 20. The loop skips
        // i = 0 (the top edge) and i = 20 (320 reaches the height), drawing 19 lines at y = 16 to
        // 304.
        int lineCount = (int) (height / gap);
        for (int i = 0; i <= lineCount; i++) {
            float scrollY = gap * i;
            if (scrollY <= 0) {
                continue;
            }
            if (scrollY >= height) {
                continue;
            }
            // The solid line goes first so the dashed line's gaps show black underneath it.
            canvas.drawLine(0, scrollY, width, scrollY, solidPaint);
            canvas.drawLine(0, scrollY, width, scrollY, dashedPaint);
        }
    }

    public final void drawVerticalLines(Canvas canvas, int width, int height, float currentScale) {
        if (this.verticalGranularity <= 0) return;
        float gap = currentScale * this.verticalGranularity;
        // Same stepping as the horizontal lines, on the width; lines that land on the left or
        // right edge are skipped.
        int lineCount = (int) (width / gap);
        for (int i = 0; i <= lineCount; i++) {
            float scrollX = gap * i;
            if (scrollX <= 0) {
                continue;
            }
            if (scrollX >= width) {
                continue;
            }
            canvas.drawLine(scrollX, 0, scrollX, height, solidPaint);
            canvas.drawLine(scrollX, 0, scrollX, height, dashedPaint);
        }
    }


    /**
     * Each paint is built only while its field is null, so later draws reuse it; setting either
     * field directly replaces its look.
     */
    public final void initPaints() {
        if (solidPaint == null) {
            solidPaint = new Paint();
            solidPaint.setStrokeWidth(1f);
            solidPaint.setAntiAlias(false);
            solidPaint.setStyle(Paint.Style.FILL);
            solidPaint.setColor(0xFF000000);
        }
        if (dashedPaint == null) {
            dashedPaint = new Paint();
            dashedPaint.setStrokeWidth(1f);
            dashedPaint.setAntiAlias(false);
            dashedPaint.setStyle(Paint.Style.FILL);
            dashedPaint.setColor(0xCC2A4977);
            // Dashes of 4 pixels on and 4 off, starting at phase 0.
            dashedPaint.setPathEffect(new DashPathEffect(new float[]{4, 4}, 0));
        }
    }

}
