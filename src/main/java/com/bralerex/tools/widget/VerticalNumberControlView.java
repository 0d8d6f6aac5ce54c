/*
 * An integer field built on a text view, with a button strip on its right edge: the upper half
 * increments, the lower half decrements, and a tap elsewhere opens a number-input dialog. Touch
 * events go to a LongPressHandler, which calls onButtonClick, and that method decides the action
 * from where the press went down. The hit areas minusRect and plusRect are only created in onDraw,
 * so they exist after the first draw. increment, decrement and applyDialogValue set fromUser
 * before changing the text; onTextChanged forwards to notifyValueChanged, which reports the parsed
 * value with that flag and then clears it. valueRange bounds the buttons and greys out a sign at
 * its limit.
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

import app.db.callback.ToggleListener;
import app.editor.shape.tool.LongPressHandler;
import app.editor.shape.tool.NumberTextWatcher;
import app.ui.dialog.NumberInputDialog;
import app.cache.IntRange2;
import app.cache.InputPattern;

public class VerticalNumberControlView extends AppCompatTextView {
    public NumberInputDialog inputDialog;
    public LongPressHandler longPressHelper;

    public Paint textPaint, linePaint;
    public RectF minusRect, plusRect;
    public int buttonWidth;
    public IntRange2 valueRange = IntRange2.DEFAULT;

    public boolean fromUser = false;
    public ToggleListener valueChangedListener;

    public VerticalNumberControlView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public VerticalNumberControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VerticalNumberControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        setBackgroundResource(2131165359);
        this.buttonWidth = context.getResources().getDimensionPixelSize(2131099710);
        // The right padding grows by one button width, so the centred number sits in the area left
        // of the strip instead of under it.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() + buttonWidth, getPaddingBottom());
        // Each half of the strip is a button as tall as the strip is wide, and the number gets as
        // much width beside it.
        setMinHeight(2 * buttonWidth);
        setMinWidth(2 * buttonWidth);

        // (init dialog
        inputDialog = new NumberInputDialog(context);
        // Whole numbers without a sign: INTEGER takes neither "-" nor ".".
        inputDialog.setNumberType(InputPattern.INTEGER);
        inputDialog.setConfirmListener(this::applyDialogValue);

        longPressHelper = new LongPressHandler(this, this::onButtonClick);
        longPressHelper.setTouchSlop(buttonWidth/2);

        textPaint = new Paint();

        // (Line
        linePaint = new Paint();
        linePaint.setStrokeWidth(1);
        linePaint.setColor(Color.parseColor("#505050"));

        // (Text change
        setGravity(Gravity.CENTER);
        addTextChangedListener(new NumberTextWatcher(this));
    }

    private void onButtonClick(View v) {
        // Uses the position where the press began, so the action is chosen by where the finger
        // went down.
        float x = longPressHelper.getDownX();
        float y = longPressHelper.getDownY();

        // Lower button half decrements, upper half increments, anywhere else opens the input dialog
        if (minusRect.contains(x, y)) {
            decrement();
        } else if (plusRect.contains(x, y)) {
            increment();
        } else {
            // The dialog is filled with the current value before it is shown, and the title is set
            // after show.
            inputDialog.setValue(getValue());
            inputDialog.show();
            inputDialog.setTitle("输入数值");
        }
    }

    private void notifyValueChanged(Editable s){
        if (this.valueChangedListener!=null){
            this.valueChangedListener.onToggle(Integer.parseInt(s.toString()), fromUser);
        }
        // Cleared after each report, so later text changes made by code report false unless a user
        // action sets it again.
        fromUser = false;
    }

    private void applyDialogValue(Number value){
        fromUser = true;

        int valueInt = value.intValue();
        // Only the lower bound is enforced here. When min is positive, the dialog itself accepts
        // values from 0 (see setValueRange), so for min 5 an entry of 2 becomes 5.
        if (valueInt < valueRange.getMin()){
            valueInt = valueRange.getMin();
        }
        setValue(valueInt);
    }

    public int getValue() {
        int value = 0;
        // Empty or non-numeric text reads as 0.
        try { value = Integer.parseInt(getText().toString()); } catch (Exception e) { }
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
        float halfHeight = height / 2f;

        // Rebuilt from the measured size on every draw. For width 300, height 120 and buttonWidth
        // 60, plus is (240,0,300,60) and minus is (240,60,300,120).
        minusRect = new RectF(width - buttonWidth, halfHeight, width, height);
        plusRect = new RectF(width - buttonWidth, 0, width, halfHeight);

        // Half the width of "-" is used to centre both signs horizontally.
        float minusWidth = textPaint.measureText("-") / 2f;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Shifts the baseline so a glyph is vertically centred on a rectangle's centre. Since
        // ascent is negative, ascent -30 and descent 10 give (40/2) - 10 = 10 px below the centre.
        float textOffset = (fm.descent - fm.ascent) / 2f - fm.descent;

        int currentValue = getValue();
        // A sign turns grey once the value has reached its bound, showing that the button can go
        // no further.
        textPaint.setColor(currentValue <= valueRange.getMin() ? Color.parseColor("#999999") : Color.parseColor("#111111"));
        canvas.drawText("-", minusRect.centerX() - minusWidth, minusRect.centerY() + textOffset, textPaint);

        textPaint.setColor(currentValue >= valueRange.getMax() ? Color.parseColor("#999999") : Color.parseColor("#111111"));
        canvas.drawText("+", plusRect.centerX() - minusWidth, plusRect.centerY() + textOffset, textPaint);

        // The first line separates the strip from the number over the full height, and the second
        // splits the strip between plus and minus.
        canvas.drawLine(minusRect.left, 0, minusRect.left, height, linePaint);
        canvas.drawLine(minusRect.left, minusRect.top, minusRect.right, minusRect.top, linePaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view passes touches on. Otherwise every event is consumed so the handler sees
        // the whole gesture.
        if (!isEnabled()) {
            return false;
        }
        longPressHelper.handleTouch(event);
        return true;
    }

    public void setOnValueChangedListener(ToggleListener listener) {
        this.valueChangedListener = listener;
    }

    public void setValue(int value) {
        // Skips rewriting identical text, which would trigger another change report. Empty text
        // still gets written even for 0, although it parses as 0.
        if (getValue() == value && getText().length()>0){
            return;
        }
        setText(String.valueOf(value));
    }

    // (Value limit method
    public void setValueRange(IntRange2 range){
        this.valueRange = range;

        // (Update dialog range
        if (range.getMin() > 0){
            inputDialog.setValueRange(IntRange2.of(0, valueRange.getMax()));
        } else {
            inputDialog.setValueRange(valueRange);
        }
    }

    public void setRange(int min, int max){
        // A max not above min collapses the range, so setRange(5, 2) gives 5..5.
        setValueRange(IntRange2.of(min, max > min ? max : min));
    }

    public void onTextChanged(Editable editable) {
        notifyValueChanged(editable);
    }

    public final void increment(){
        this.fromUser = true;

        int current = getValue();
        // At the maximum the value stays unchanged and no text change occurs.
        if (current < valueRange.getMax()) {
            setValue(current + 1);
        }
    }

    public final void decrement(){
        this.fromUser = true;

        int current = getValue();
        // Mirrors increment: at the minimum the value stays unchanged.
        if (current > valueRange.getMin()) {
            setValue(current - 1);
        }
    }
}
