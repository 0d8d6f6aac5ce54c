/*
 * Single-line monospace text view that lowers its text size until the whole text fits the width
 * inside its parent. setTextSizeRange turns this on and disables AppCompat auto-sizing. After each
 * draw, a posted resizeText tries sizes from max downward in 1 px steps and applies the first one
 * at which the text length times the width of "0" fits. textLength remembers the last length
 * fitted, so redraws repeat the search only when the length changes.
 */
package com.bralerex.tools.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import app.settings.AppConfig;

public class FixedWidthFontTextView extends AppCompatTextView {

    /**
     * Both stay 0 until setTextSizeRange runs, and onDraw fits text only when both are positive.
     */
    public float maxTextSize = 0;
    public float minTextSize = 0;
    public int textLength = 0;

    public FixedWidthFontTextView(@NonNull Context context) {
        super(context);
        initTypeface();
    }

    public FixedWidthFontTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initTypeface();
    }

    public FixedWidthFontTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTypeface();
    }

    /**
     * Returns 0 when there is no parent, and then no size fits.
     */
    private int getVisibleWidth() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) return 0;
        return parent.getMeasuredWidth()
                - parent.getPaddingLeft()
                - parent.getPaddingRight()
                - getPaddingLeft()
                - getPaddingRight();
    }

    private void updateWidth() {
        // Matching the parent makes the view span the area that getVisibleWidth measures.
        getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        invalidate();
    }

    private void resizeText() {
        int length = getText().length();
        fitTextToLength(length);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (maxTextSize > 0 && minTextSize > 0) {
            // Posted so that setTextSize, which requests a new layout, runs after this draw
            // instead of during it.
            post(this::resizeText);
        }
    }

    public final void fitTextToLength(int length) {
        if (this.textLength == length) return;

        this.textLength = length;

        // A copy, so test sizes never change the view's own paint.
        Paint paint = new Paint(getPaint());
        int length2 = getVisibleWidth();

        float testSize = maxTextSize;
        while (testSize > minTextSize) {
            paint.setTextSize(testSize);
            // With a fixed-width font, one digit's width times length gives the line width.
            // Example: width 300 and length 12 accept the first size at which "0" measures at most
            // 25 px; if none above minTextSize fits, the size stays unchanged.
            float textWidth = paint.measureText("0");
            if (textWidth * length <= length2) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, testSize);
                break;
            }
            testSize--;
        }
    }

    public final void initTypeface() {
        setTypeface(AppConfig.MONO_FONT);
    }

    public void setTextSizeRange(float minTextSize, float maxTextSize) {
        // Equal bounds are ignored, and swapped arguments are put in order.
        if (maxTextSize == minTextSize) return;

        this.maxTextSize = Math.max(minTextSize, maxTextSize);
        this.minTextSize = Math.min(minTextSize, maxTextSize);

        setMaxLines(1);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
        post(this::updateWidth);
    }
}
