/*
 * A horizontal layout, inflated from a resource, that wraps a NumberEditText between plus and
 * minus button views. Most accessors and setters pass straight to the edit text. Each button reads
 * the current int value and sets it one higher or lower. Every int change the edit text reports
 * dims the buttons through updateButtons and is then forwarded to valueListener together with its
 * userChanged flag.
 */
package com.bralerex.tools.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.bralerex.tools.R;

import app.cache.IntRange2;
import app.cache.InputPattern;

public class NumberEditTextControl extends LinearLayout {

    public NumberEditText numberEditText;
    public LinearLayout typeContainer;
    public View plusButton;
    public View minusButton;
    public NumberEditText.IntValueListener valueListener;

    public NumberEditTextControl(Context context) {
        super(context);
        init(context);
    }

    public NumberEditTextControl(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NumberEditTextControl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Sets the first button state from the value after construction.
     */
    private void refreshButtons() {
        int value = getIntValue();
        updateButtons(value);
    }

    private void onPlusClick(View view) {
        int value = getIntValue();
        // No range check happens here. updateButtons only changes alpha, so a dimmed button still
        // receives clicks.
        setValue(value + 1);
    }

    private void onMinusClick(View view) {
        int value = getIntValue();
        setValue(value - 1);
    }

    private void onIntValueChanged(int value, boolean userChanged) {
        // Buttons are refreshed before the outside listener runs, so the listener sees them
        // already matching the value.
        updateButtons(value);
        if (valueListener != null) {
            valueListener.onValueChanged(value, userChanged);
        }
    }

    public int getIntValue() {
        return numberEditText.getIntValue();
    }

    public InputPattern getNumberType() {
        return numberEditText.getNumberType();
    }

    public Number getValue() {
        return numberEditText.getValue();
    }

    public void setDecimalPoint(int decimalPoint) {
        numberEditText.setDecimalPoint(decimalPoint);
    }

    public void setDefaultValue(Number defaultValue) {
        numberEditText.setDefaultValue(defaultValue);
    }

    public void setHexNumberType(boolean isHex) {
        numberEditText.setHexNumberType(isHex);
    }

    public void setNumberType(InputPattern type) {
        numberEditText.setNumberType(type);
        // The type row is hidden only for FLOAT and shown for every other pattern.
        typeContainer.setVisibility(type != InputPattern.FLOAT ? VISIBLE : GONE);
    }

    public void setOnIntValueChangedListener(NumberEditText.IntValueListener listener) {
        valueListener = listener;
    }

    public void setValue(Number value) {
        // A null value is ignored, and the current value is kept.
        if (value == null) {
            return;
        }
        numberEditText.setValue(value);
    }

    public void setValueRange(IntRange2 range) {
        numberEditText.setValueRange(range);
        // Changing the range can move the value onto or off a bound, so the buttons are re-checked
        // right away.
        updateButtons(getIntValue());
    }

    public boolean isSoftInputDisabled() {
        return numberEditText.isSoftInputDisabled();
    }

    public boolean isValid() {
        // Tests the edit text's current value against that edit text's own range.
        return numberEditText.isInRange(numberEditText.getValue());
    }

    public final void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout root = (LinearLayout) inflater.inflate(2131427763, this, true);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setBackgroundResource(2131165289);
        numberEditText = root.findViewById(R.id.edt_value);
        typeContainer = root.findViewById(R.id.layout_type);
        plusButton = root.findViewById(R.id.btn_plus);
        minusButton = root.findViewById(R.id.btn_minus);
        // The edit text reports changes to this layout, not to the caller directly. Outside
        // listeners are reached through valueListener.
        numberEditText.setOnIntValueChangedListener(this::onIntValueChanged);
        plusButton.setOnClickListener(this::onPlusClick);
        minusButton.setOnClickListener(this::onMinusClick);
        // Posted rather than called directly, so the first refresh runs later on the message queue
        // instead of inside the constructor.
        post(this::refreshButtons);
    }

    // Dims a step button once the value has reached its end of the range.
    public final void updateButtons(int value) {
        IntRange2 range = numberEditText.getValueRange();
        // Plus dims at value >= max. Minus dims unless value > min. With range 0 to 10, value 10
        // dims plus, and value 0 dims minus.
        plusButton.setAlpha(value >= range.getMax() ? 0.5f : 1f);
        minusButton.setAlpha(value > range.getMin() ? 1f : 0.5f);
    }

    public void setRange(int min, int max) {
        setValueRange(IntRange2.of(min, max));
    }
}
