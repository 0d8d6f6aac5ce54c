/*
 * Builds a spinner that every constructor styles the same way: each passes its arguments to
 * AppCompatSpinner and then calls applyStyle, which sets a 28 dp minimum height and a
 * SpinnerBackground.
 */
package com.bralerex.tools.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;

import app.app.core.core.core.activity.DensityUtils;
import app.editor.shape.tool.drawable.SpinnerBackground;

/**
 * A simple spinner with a pretty background.
 */
public class PrettySpinner extends AppCompatSpinner {

    public PrettySpinner(@NonNull Context context) {
        super(context);
        applyStyle(context);
    }

    public PrettySpinner(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyStyle(context);
    }

    public PrettySpinner(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle(context);
    }

    /**
     * Converts the height to pixels for the context's screen density, so it keeps one physical
     * size on any screen; the new background replaces any background the attributes set.
     */
    public final void applyStyle(Context context) {
        setMinimumHeight(DensityUtils.dpToPx(context, 28.0f));
        setBackground(new SpinnerBackground(context));
    }
}
