package com.caltedex.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Calendar;

/**
 * 年、月、日三列滚轮组成的日期选择布局，日的范围随年月变化
 */
public class DateWheelLayout extends LinearLayout {
    public static final int MIN_YEAR = 1900;
    public static final int MAX_YEAR = 2100;

    public WheelView yearWheel;
    public WheelView monthWheel;
    public WheelView dayWheel;

    public DateWheelLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public DateWheelLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        yearWheel = addWheel(context);
        monthWheel = addWheel(context);
        dayWheel = addWheel(context);
        yearWheel.setRange(MIN_YEAR, MAX_YEAR);
        monthWheel.setRange(1, 12);
        //默认选中今天
        Calendar today = Calendar.getInstance();
        yearWheel.setValue(today.get(Calendar.YEAR));
        monthWheel.setValue(today.get(Calendar.MONTH) + 1);
        updateDayRange();
        dayWheel.setValue(today.get(Calendar.DAY_OF_MONTH));
        yearWheel.setOnValueChangedListener((picker, oldValue, newValue) -> updateDayRange());
        monthWheel.setOnValueChangedListener((picker, oldValue, newValue) -> updateDayRange());
    }

    private WheelView addWheel(Context context) {
        WheelView wheel = new WheelView(context);
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1F));
        return wheel;
    }

    /**
     * 按当前年月更新日的范围，例如闰年二月到29日
     */
    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(yearWheel.getValue(), monthWheel.getValue() - 1, 1);
        dayWheel.setRange(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public int getSelectedYear() {
        return yearWheel.getValue();
    }

    /**
     * 月份从1开始
     */
    public int getSelectedMonth() {
        return monthWheel.getValue();
    }

    public int getSelectedDay() {
        return dayWheel.getValue();
    }

    /**
     * 设置选中日期，月份从1开始；超出范围的值落到范围内
     */
    public void setSelectedDate(long year, long month, long day) {
        yearWheel.setValue((int) Math.min(Math.max(year, MIN_YEAR), MAX_YEAR));
        monthWheel.setValue((int) Math.min(Math.max(month, 1), 12));
        updateDayRange();
        dayWheel.setValue((int) Math.min(Math.max(day, dayWheel.getMinValue()), dayWheel.getMaxValue()));
    }
}
