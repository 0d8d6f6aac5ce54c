package io.github.rosemoe.editor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Stand-in for the CodeEditor widget of the old code editor library (package
 * io.github.rosemoe.editor.widget), which no package registry serves. It is the project's
 * CodeEditText (text editing, language and colour scheme highlighting) with the settings the app
 * calls: line numbers in a gutter, word wrap, pinch zoom, read-only mode, over-scroll and the
 * font. The library's completion window is not part of it: the two auto-complete switches are
 * only kept.
 */
public class CodeEditor extends CodeEditText {

    public boolean lineNumberEnabled = true;
    public boolean pinLineNumber = false;
    public boolean scalable = true;
    public boolean editable = true;
    public boolean autoCompleteCodeEnabled = true;
    public boolean autoCompleteTipsEnabled = true;

    public final Paint lineNumberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int basePaddingLeft;
    public KeyListener editKeyListener;
    public ScaleGestureDetector scaleDetector;

    public CodeEditor(Context context) {
        super(context);
        init(context);
    }

    public CodeEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CodeEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        basePaddingLeft = getPaddingLeft();
        editKeyListener = getKeyListener();
        setGravity(Gravity.TOP | Gravity.START);
        setTypeface(Typeface.MONOSPACE);
        setHorizontallyScrolling(true);
        lineNumberPaint.setColor(0xFF888888);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Text size stays between 8 and 40 sp.
                float density = getResources().getDisplayMetrics().scaledDensity;
                float size = getTextSize() * detector.getScaleFactor();
                size = Math.max(8 * density, Math.min(40 * density, size));
                setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                return true;
            }
        });
        updateGutter();
    }

    public void setTypefaceText(Typeface typeface) {
        setTypeface(typeface);
        updateGutter();
    }

    public void setOverScrollEnabled(boolean enabled) {
        setOverScrollMode(enabled ? View.OVER_SCROLL_IF_CONTENT_SCROLLS : View.OVER_SCROLL_NEVER);
    }

    /** With pinned line numbers the gutter stays in place when the text scrolls sideways. */
    public void setPinLineNumber(boolean pin) {
        pinLineNumber = pin;
        invalidate();
    }

    public void setLineNumberEnabled(boolean enabled) {
        lineNumberEnabled = enabled;
        updateGutter();
    }

    public void setWordwrap(boolean wordwrap) {
        setHorizontallyScrolling(!wordwrap);
    }

    /** Whether two fingers change the text size. */
    public void setScalable(boolean scalable) {
        this.scalable = scalable;
    }

    /** A read-only editor still scrolls and lets text be selected and copied. */
    public void setEditable(boolean editable) {
        this.editable = editable;
        // Without a key listener no keyboard comes up and typing changes nothing.
        setKeyListener(editable ? editKeyListener : null);
        setCursorVisible(editable);
    }

    public void setAutoCompleteCodeEnabled(boolean enabled) {
        autoCompleteCodeEnabled = enabled;
    }

    public void setAutoCompleteTipsEnabled(boolean enabled) {
        autoCompleteTipsEnabled = enabled;
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (lineNumberPaint != null) {
            updateGutter();
        }
    }

    /** Left padding makes room for the widest line number ("99" and at least two digits). */
    public void updateGutter() {
        lineNumberPaint.setTextSize(getTextSize());
        lineNumberPaint.setTypeface(getTypeface());
        int gutter = 0;
        if (lineNumberEnabled) {
            int digits = Math.max(2, String.valueOf(Math.max(1, getLineCount())).length());
            gutter = (int) Math.ceil(lineNumberPaint.measureText("0") * (digits + 1));
        }
        if (getPaddingLeft() != basePaddingLeft + gutter) {
            setPadding(basePaddingLeft + gutter, getPaddingTop(), getPaddingRight(), getPaddingBottom());
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (lineNumberPaint != null) {
            updateGutter();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scalable && scaleDetector != null && event.getPointerCount() > 1) {
            scaleDetector.onTouchEvent(event);
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Layout layout = getLayout();
        if (!lineNumberEnabled || layout == null)
            return;
        CharSequence text = layout.getText();
        float right = basePaddingLeft + lineNumberPaint.measureText("0") * Math.max(2, String.valueOf(Math.max(1, getLineCount())).length());
        if (pinLineNumber) {
            right += getScrollX();
        }
        int number = 1;
        for (int i = 0; i < layout.getLineCount(); i++) {
            int start = layout.getLineStart(i);
            // A wrapped line's later rows get no number of their own.
            if (i == 0 || text.charAt(start - 1) == '\n') {
                String label = String.valueOf(number);
                float y = layout.getLineBaseline(i) + getExtendedPaddingTop();
                canvas.drawText(label, right - lineNumberPaint.measureText(label), y, lineNumberPaint);
                number++;
            }
        }
    }
}
