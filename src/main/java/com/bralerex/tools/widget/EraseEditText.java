/*
 * An EditText that draws a clear icon at its end edge while it holds text, and empties the text
 * when a touch lifts on that icon. The icon comes from the view's styled attributes, from
 * setEraseIcon, or from a fallback drawable loaded on first draw. onDraw computes eraseBounds and
 * onTouchEvent hit-tests against it, so the icon only responds after a draw.
 */
package com.bralerex.tools.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.bralerex.tools.R;

public class EraseEditText extends AppCompatEditText {
    public Drawable eraseIcon;
    /**
     * Icon area in view coordinates; null while the text is empty, so touches then pass through to
     * the EditText.
     */
    public RectF eraseBounds = null;

    public EraseEditText(@NonNull Context context) {
        this(context, null);
    }

    public EraseEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.editTextStyle);
    }

    public EraseEditText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (eraseIcon == null) {
            // When neither the attributes nor setEraseIcon supplied an icon, a drawable resource
            // is loaded once here by its numeric id.
            eraseIcon = ContextCompat.getDrawable(getContext(), 2131165396);
        }
        if (TextUtils.isEmpty(getText())) {
            eraseBounds = null;
        } else {
            final int width = this.getWidth();
            final int paddingEnd = this.getPaddingRight();

            final float iconSize = getTextSize();
            final Paint.FontMetricsInt metricsInt = this.getPaint().getFontMetricsInt();
            // The icon is a square the size of the text, centred vertically in the line's font
            // height below the top padding. Example: metrics top -28, bottom 8, text size 24 and
            // padding 10 give top (36-24)/2+10 = 16.
            final float top = (metricsInt.bottom - metricsInt.top - iconSize) / 2 + getPaddingTop();
            eraseBounds = new RectF(width - paddingEnd - iconSize, top, width - paddingEnd, top + iconSize);
            eraseIcon.setBounds((int) eraseBounds.left, (int) eraseBounds.top, (int) eraseBounds.right, (int) eraseBounds.bottom);
            // The canvas scrolls with the text, while the icon, like the touch bounds above, stays
            // at the end of the view.
            canvas.save();
            canvas.translate(getScrollX(), getScrollY());
            eraseIcon.draw(canvas);
            canvas.restore();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event inside the icon is consumed, so the field does not move the cursor there;
        // the text is cleared only on ACTION_UP.
        if (eraseBounds != null && eraseBounds.contains(event.getX(), event.getY())) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                this.setText("");
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setEraseIcon(Drawable drawable) {
        this.eraseIcon = drawable;
        invalidate();
    }

    public final void init(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EraseEditText);
            // Index 0 is the first attribute of the EraseEditText styleable. If it is absent the
            // icon stays null and onDraw loads the fallback.
            eraseIcon = typedArray.getDrawable(0);
            typedArray.recycle();
        }
    }

}
