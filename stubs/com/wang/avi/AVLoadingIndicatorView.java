package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the loading indicator view of the AVLoadingIndicatorView library (com.wang.avi),
 * which no registry serves. It animates while visible in one of three looks chosen from the
 * library's indicator name: a ring of fading dots (names with "SpinFade"), bouncing bars (names
 * starting with "Line" otherwise), or a spinning arc (every other name).
 */
public class AVLoadingIndicatorView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();
    public String indicatorName = "BallClipRotateIndicator";
    public float angle = 0f;
    public int frame = 0;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xFF757575);
    }

    /**
     * Takes the library's simple class name of an indicator, such as "LineSpinFadeLoaderIndicator".
     * A null name keeps the current look.
     */
    public void setIndicator(String name) {
        if (name == null) return;
        indicatorName = name;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - left - getPaddingRight();
        float height = getHeight() - top - getPaddingBottom();
        float size = Math.min(width, height);
        if (size <= 0) return;
        float cx = left + width / 2f;
        float cy = top + height / 2f;
        int alpha = paint.getAlpha();
        if (indicatorName.contains("SpinFade")) {
            // Eight dots on a circle; the brightest one moves one step every few frames.
            paint.setStyle(Paint.Style.FILL);
            float radius = size / 2f - size / 10f;
            int lead = (frame / 4) % 8;
            for (int i = 0; i < 8; i++) {
                double a = Math.PI * 2 * i / 8;
                int age = (lead - i + 8) % 8;
                paint.setAlpha(alpha * (8 - age) / 8);
                canvas.drawCircle(cx + (float) (Math.cos(a) * radius),
                        cy + (float) (Math.sin(a) * radius), size / 12f, paint);
            }
        } else if (indicatorName.startsWith("Line")) {
            // Five bars whose heights follow a wave running left to right.
            paint.setStyle(Paint.Style.FILL);
            float barWidth = size / 9f;
            for (int i = 0; i < 5; i++) {
                double phase = (frame / 6.0) - i * 0.6;
                float scale = 0.4f + 0.6f * (float) Math.abs(Math.sin(phase));
                float barHeight = size * scale;
                float x = cx - size / 2f + barWidth * (2 * i) + barWidth / 2f;
                bounds.set(x, cy - barHeight / 2f, x + barWidth, cy + barHeight / 2f);
                canvas.drawRoundRect(bounds, barWidth / 2f, barWidth / 2f, paint);
            }
        } else {
            paint.setStyle(Paint.Style.STROKE);
            float stroke = Math.max(2f, size / 10f);
            paint.setStrokeWidth(stroke);
            bounds.set(cx - size / 2f + stroke, cy - size / 2f + stroke,
                    cx + size / 2f - stroke, cy + size / 2f - stroke);
            canvas.drawArc(bounds, angle, 270f, false, paint);
        }
        paint.setAlpha(alpha);
        // Keeps moving only while shown; a hidden or detached view stops asking for frames.
        if (getVisibility() == VISIBLE && isAttachedToWindow()) {
            angle = (angle + 8f) % 360f;
            frame++;
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            invalidate();
        }
    }
}
