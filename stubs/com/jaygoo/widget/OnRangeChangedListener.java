package com.jaygoo.widget;

/**
 * Stand-in for the listener of the RangeSeekBar library (com.github.Jay-Goo:RangeSeekBar), which no
 * registry here serves. Same three callbacks as the library's interface.
 */
public interface OnRangeChangedListener {
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
