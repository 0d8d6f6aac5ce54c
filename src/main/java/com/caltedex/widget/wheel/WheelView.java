package com.caltedex.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 滚轮选择控件，一列可上下滚动选择的数值
 */
public class WheelView extends NumberPicker {

    public WheelView(@NonNull Context context) {
        super(context);
        init();
    }

    public WheelView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // A wheel only scrolls; typing into it is not offered.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(true);
    }

    /**
     * 设置可选范围，当前值超出时落到范围内
     */
    public void setRange(int min, int max) {
        int value = getValue();
        // NumberPicker rejects a min above the old max, so the max is widened first.
        setMaxValue(Math.max(max, getMinValue()));
        setMinValue(min);
        setMaxValue(max);
        setValue(Math.min(Math.max(value, min), max));
    }
}
