package app.ui.scale.round;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;

import com.bralerex.tools.R;

/**
 * Does the work shared by the round views: clips the view to a rounded rectangle before it draws,
 * draws the stroke along that outline after its content, and caps the measured height.
 * Attributes come from the RoundView styleable: android:radius, strokeWidth, strokeColor and
 * android:maxHeight.
 */
public class RoundDelegate {
    public View view;
    public float radius = 0;
    public int strokeWidth = 0;
    public int strokeColor = 0;
    // 0 or less means no limit
    public int maxHeight = 0;

    public final Path clipPath = new Path();
    public final RectF rect = new RectF();
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundDelegate(View view, AttributeSet attrs) {
        this.view = view;
        if (attrs != null) {
            TypedArray typedArray = view.getContext().obtainStyledAttributes(attrs, R.styleable.RoundView);
            radius = typedArray.getDimension(R.styleable.RoundView_android_radius, radius);
            strokeWidth = typedArray.getDimensionPixelSize(R.styleable.RoundView_strokeWidth, strokeWidth);
            strokeColor = typedArray.getColor(R.styleable.RoundView_strokeColor, strokeColor);
            maxHeight = typedArray.getDimensionPixelSize(R.styleable.RoundView_android_maxHeight, maxHeight);
            typedArray.recycle();
        }
        strokePaint.setStyle(Paint.Style.STROKE);
        // ViewGroups skip onDraw otherwise, and postDraw runs from there.
        view.setWillNotDraw(false);
    }

    public void setMaxHeight(int height) {
        maxHeight = height;
        view.requestLayout();
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        view.invalidate();
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
        view.invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        view.invalidate();
    }

    /**
     * Clips the canvas to the rounded outline; called before the view draws anything.
     */
    public void preDraw(Canvas canvas, int width, int height) {
        if (radius <= 0) {
            return;
        }
        clipPath.reset();
        rect.set(0, 0, width, height);
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);
    }

    /**
     * Draws the stroke inside the outline, so half its width is not clipped away.
     */
    public void postDraw(Canvas canvas, int width, int height) {
        if (strokeWidth <= 0 || strokeColor == 0) {
            return;
        }
        float half = strokeWidth / 2f;
        rect.set(half, half, width - half, height - half);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(strokeColor);
        float r = Math.max(0, radius - half);
        canvas.drawRoundRect(rect, r, r, strokePaint);
    }

    /**
     * Returns the measure specs to use when the height must be capped, or null to keep the given
     * ones.
     */
    public Size measure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight <= 0) {
            return null;
        }
        int mode = View.MeasureSpec.getMode(heightMeasureSpec);
        int size = View.MeasureSpec.getSize(heightMeasureSpec);
        if (mode == View.MeasureSpec.UNSPECIFIED) {
            return new Size(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));
        }
        if (size > maxHeight) {
            return new Size(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(maxHeight, mode));
        }
        return null;
    }
}
