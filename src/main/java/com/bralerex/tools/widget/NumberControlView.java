/*
 * A text view that shows one integer, with a minus area at its left end and a plus area at its
 * right end drawn over it. The integer lives only in the view's text. Touches go to a
 * LongPressHandler, which calls handleClick; that steps the value within valueRange or opens a
 * NumberInputDialog. A text watcher passes each text change to afterTextChanged, which forwards
 * the parsed value and the userChanged flag to valueChangedListener. The minus and plus hit areas
 * exist only after onDraw has laid them out, so handleClick depends on at least one draw.
 */
package com.bralerex.tools.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import app.editor.shape.tool.NumberControlTextListener;
import app.editor.shape.tool.LongPressHandler;
import app.ui.dialog.NumberInputDialog;
import app.cache.IntRange2;
import app.cache.InputPattern;

public class NumberControlView extends AppCompatTextView {
    public Paint textPaint;
    public Paint linePaint;
    public int buttonSize;
    public RectF minusRect;
    public RectF plusRect;
    public IntRange2 valueRange = IntRange2.DEFAULT;
    public NumberEditText.IntValueListener valueChangedListener;
    public Runnable dialogShowedListener;
    public NumberInputDialog numberInputDialog;
    public LongPressHandler touchHelper;
    public boolean userChanged = false;

    public boolean dialogEnabled = true;

    public NumberControlView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public NumberControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NumberControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Built on first use and reused, so the confirm listener is attached once. Range and value are
     * set again before each show.
     */
    private NumberInputDialog getNumberInputDialog() {
        if (numberInputDialog == null) {
            numberInputDialog = new NumberInputDialog(getContext());
            // Whole numbers without a sign: INTEGER takes neither "-" nor ".".
            numberInputDialog.setNumberType(InputPattern.INTEGER);
            numberInputDialog.setRowVisible(false);
            numberInputDialog.setConfirmListener(this::onDialogValue);
        }
        return numberInputDialog;
    }

    // Taps on the side areas step the value; a tap in between opens the input dialog.
    private void handleClick(View v) {

        // Uses the position where the press started, not where it ended, so a press is tested
        // against the area where it began.
        float xx = touchHelper.getDownX();
        float yy = touchHelper.getDownY();
        if (minusRect.contains(xx, yy)) {
            decrease();
        } else if (plusRect.contains(xx, yy)) {
            increase();
        } else if (dialogEnabled) {
            NumberInputDialog dialog = getNumberInputDialog();
            dialog.setValueRange(valueRange);
            dialog.setValue(getValue());
            dialog.show();
            dialog.setTitle("输入数值");
            if (dialogShowedListener != null) {
                dialogShowedListener.run();
            }
        }
    }

    // Called by the text watcher after the text has changed.
    public void afterTextChanged(Editable s) {
        notifyValueChanged(s);
    }

    private void notifyValueChanged(Editable s) {
        if (valueChangedListener != null) {
            // Integer.parseInt has no fallback here, unlike getValue.
            valueChangedListener.onValueChanged(Integer.parseInt(s.toString()), userChanged);
        }
        // Cleared after every report, so only the change that set the flag is marked as the
        // user's.
        userChanged = false;
    }

    /**
     * Marks the dialog's value as the user's while setValue runs. The flag is then cleared even if
     * setValue skipped an unchanged value.
     */
    private void onDialogValue(Number value) {
        userChanged = true;
        setValue(value.intValue());
        userChanged = false;
    }

    public int getValue() {
        // Empty or unparsable text yields 0 instead of throwing.
        int value = 0;
        try {
            value = Integer.parseInt(getText().toString());
        } catch (Exception ignore) {
        }
        return value;
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        TextPaint paint = getPaint();
        textPaint.setColor(paint.getColor());
        textPaint.setTextSize(paint.getTextSize());

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // The hit areas are rebuilt on every draw from the current size, so they follow resizes.
        // Each is buttonSize wide and spans the full height.
        minusRect = new RectF(0, 0, (float) buttonSize, (float) height);
        plusRect = new RectF((float) (width - buttonSize), 0, (float) width, (float) height);

        float minusWidth = textPaint.measureText("-") / 2f;
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Centers the glyphs vertically. For example, height 40, ascent -30 and descent 10 give
        // centerY 20 and y = 20 - 10 + 20 = 30, so the text spans 0 to 40.
        float y = minusRect.centerY() - metrics.descent + (metrics.descent - metrics.ascent) / 2f;

        int value = getValue();
        boolean disabled = !isEnabled();
        // Grey when the view is disabled or the value is already at the minimum, dark otherwise.
        // The plus sign uses the same rule at the maximum.
        if (disabled || value <= valueRange.getMin()) {
            textPaint.setColor(Color.parseColor("#999999"));
        } else {
            textPaint.setColor(Color.parseColor("#111111"));
        }
        canvas.drawText("-", minusRect.centerX() - minusWidth, y, textPaint);

        if (disabled || value >= valueRange.getMax()) {
            textPaint.setColor(Color.parseColor("#999999"));
        } else {
            textPaint.setColor(Color.parseColor("#111111"));
        }
        canvas.drawText("+", plusRect.centerX() - minusWidth, y, textPaint);

        // Separators sit at the inner edges of the two button areas.
        canvas.drawLine(minusRect.right, minusRect.top, minusRect.right, minusRect.bottom, linePaint);
        canvas.drawLine(plusRect.left, plusRect.top, plusRect.left, plusRect.bottom, linePaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When enabled, every event is consumed and goes to the handler. When disabled, nothing is
        // handled, so no step or dialog happens.
        if (isEnabled()) {
            touchHelper.handleTouch(event);
            return true;
        }
        return false;
    }

    public void setDialogEnable(boolean dialogEnabled) {
        this.dialogEnabled = dialogEnabled;
    }


    public void setOnInputDialogShowedListener(Runnable showedListener) {
        this.dialogShowedListener = showedListener;
    }

    public void setOnIntValueChangedListener(NumberEditText.IntValueListener listener) {
        // A null listener clears the current one.
        if (listener == null) {
            valueChangedListener = null;
            return;
        }
        valueChangedListener = listener::onValueChanged;
    }

    public void setOnValueChangedListener(NumberEditText.IntValueListener value) {
        this.valueChangedListener = value;
    }

    public void setValue(int intValue) {
        // Equal values are skipped only when text exists. With empty text getValue reports 0, so
        // setValue(0) still writes "0".
        if (getValue() == intValue && getText().length() > 0) {
            return;
        }
        setText(String.valueOf(intValue));
    }

    public void setValueRange(IntRange2 valueRange) {
        this.valueRange = valueRange;
    }

    public final void increase() {
        userChanged = true;
        int value = getValue();
        // The step is skipped at max, but userChanged stays set.
        // It is cleared at the end, so a later change made by code is not reported as the user's.
        if (value < valueRange.getMax()) {
            setValue(value + 1);
        }
        userChanged = false;
    }

    public final void decrease() {
        userChanged = true;
        int value = getValue();
        // A step at the minimum is skipped, the same as at the maximum.
        if (value > valueRange.getMin()) {
            setValue(value - 1);
        }
        userChanged = false;
    }

    public final void init(Context context) {
        setBackgroundResource(2131165359);
        buttonSize = context.getResources().getDimensionPixelSize(2131099710);
        // The button width is added to both side paddings, so the centered text stays between the
        // minus and plus areas.
        setPadding(getPaddingLeft() + buttonSize, getPaddingTop(), getPaddingRight() + buttonSize, getPaddingBottom());
        touchHelper = new LongPressHandler(this, this::handleClick);
        // A slop of half a button keeps small finger movement from cancelling a press.
        touchHelper.setTouchSlop(buttonSize / 2);
        textPaint = new Paint();
        linePaint = new Paint();
        linePaint.setStrokeWidth(1);
        linePaint.setColor(Color.parseColor("#505050"));
        setGravity(Gravity.CENTER);
        addTextChangedListener(new NumberControlTextListener(this));
    }

    public void setRange(int min, int max) {
        // Only the range is replaced. The current value and the drawing are not updated here.
        setValueRange(IntRange2.of(min, max));
    }
}
