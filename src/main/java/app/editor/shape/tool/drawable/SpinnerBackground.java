/*
 * Spinner background drawable that strokes a rounded outline, draws a down-pointing chevron near
 * the right edge, and adds a light fill while pressed. A single Paint is shared by every draw
 * step, so each step sets its own colour and style before drawing. Pressed state comes from
 * onStateChange, and draw reads it on the next redraw.
 */
package app.editor.shape.tool.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.app.core.core.core.activity.DensityUtils;

public class SpinnerBackground extends Drawable {

    public final Paint paint = new Paint();

    public final Context context;
    /**
     * When false, isStateful reports no state dependence.
     */
    public final boolean stateful;
    public boolean pressed = false;

    public SpinnerBackground(Context context) {
        this(context, true);
    }


    @Override
    public void draw(@NonNull Canvas canvas) {
        final Rect bounds = getBounds();
        final float width = bounds.width();
        final float height = bounds.height();

        final float radius = dp(3);
        // Insets the rectangle by half the stroke width, so the stroke stays inside the bounds.
        final float half = paint.getStrokeWidth() / 2f;

        //Rect background
        RectF rect = new RectF(half, half, width - half, height - half);

        //Fill
        if (pressed) {
            paint.setColor(0xfffef1fe);
            // The fill switches the shared paint to FILL, so the outline below must set STROKE
            // again.
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }

        //Boundary
        paint.setColor(0xff999999);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // Arrow
        final float centerY = height / 2f;
        final float arrowWidth = dp(17);
        final float padding = dp(8);
        // The chevron is 17dp wide and 8dp tall, centred vertically, and ends 8dp from the right
        // edge; at density 1 with a width of 200, it spans x 175 to 192 with its tip at 183.5.
        final float arrowHalf = dp(4);

        float startX = (width - arrowWidth - padding);
        float endX = width - padding;
        float midTopX = endX - arrowWidth / 2;
        float midTopY = centerY - arrowHalf;
        float midDownY = centerY + arrowHalf;

        // The half-stroke shift on the left arm lets the two arms meet cleanly at the tip.
        canvas.drawLine(startX + half, midTopY, midTopX + half, midDownY, paint);
        canvas.drawLine(midTopX, midDownY, endX, midTopY, paint);

    }



    @Override
    public boolean isStateful() {
        return stateful;
    }

    @Override
    public boolean onStateChange(int[] state) {
        // The state is pressed if any entry in the array is state_pressed.
        boolean isPressed = false;
        for (int i : state) {
            if (i == android.R.attr.state_pressed) {
                isPressed = true;
                break;
            }
        }
        if (isPressed != pressed) {
            pressed = isPressed;
            // Returning true only when the flag flips tells the caller a redraw is needed.
            return true;
        } else {
            return super.onStateChange(state);
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    public final float dp(float value) {
        return DensityUtils.dpToPx(context, value);
    }

    /**
     * context must be assigned before dp is called, because dp converts through it.
     */
    public SpinnerBackground(Context context, boolean stateful) {
        this.context = context;
        this.stateful = stateful;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1.2F));
    }

}
