/*
 * Draws one dashed line filling the view, horizontal when orientation is 0 and vertical for any
 * other value. Dash length, gap and colour come from XML attributes or from setters, which rebuild
 * the paint and redraw.
 */
package com.bralerex.tools.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.bralerex.tools.R;

public class DashedLineView extends View {

    public int dashGap = 10;
    public int dashWidth = 10;
    public int color = Color.BLACK;
    public int orientation = 0; // horizontal
    public final Paint paint = new Paint();

    public DashedLineView(Context context) {
        this(context, null);
    }

    public DashedLineView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashedLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public DashedLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DashedLineView);
            // Indices follow the attribute order in the DashedLineView styleable; attributes left
            // out keep the field defaults.
            dashGap = ta.getDimensionPixelSize(3, dashGap);
            dashWidth = ta.getDimensionPixelSize(2, dashWidth);
            color = ta.getColor(1, color);
            orientation = ta.getInt(0, orientation);
            ta.recycle();
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        // Dash pattern of dashWidth pixels drawn, then dashGap pixels skipped; with the defaults
        // 10 and 10 the pattern repeats every 20 pixels.
        paint.setPathEffect(new DashPathEffect(new float[]{ dashWidth, dashGap }, 0));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();
        if (orientation == 0) {
            // The line runs along the top edge, so a stroke twice the height is centred on y = 0
            // and its lower half exactly covers the view; e.g. a 4-pixel-high view gets an 8-pixel
            // stroke.
            paint.setStrokeWidth(h * 2);
            canvas.drawLine(0, 0, w, 0, paint);
        } else {
            paint.setStrokeWidth(w * 2);
            canvas.drawLine(0, 0, 0, h, paint);
        }
    }

    public void setColor(int c) {
        color = c;
        paint.setColor(c);
        invalidate();
    }

    public void setDashGap(int g) {
        dashGap = g;
        // The path effect is rebuilt because it keeps the intervals it was created with.
        paint.setPathEffect(new DashPathEffect(new float[]{ dashWidth, dashGap }, 0));
        invalidate();
    }

    public void setDashWidth(int w) {
        dashWidth = w;
        paint.setPathEffect(new DashPathEffect(new float[]{ dashWidth, dashGap }, 0));
        invalidate();
    }

    public void setOrientation(int o) {
        orientation = o;
        invalidate();
    }
}
