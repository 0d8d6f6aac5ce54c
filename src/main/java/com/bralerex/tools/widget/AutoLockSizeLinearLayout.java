/*
 * Linear layout that pins its own size: when its layout params ask for wrap_content or
 * match_parent, the first measure replaces them with the measured pixels, so later parent or
 * content changes no longer resize it.
 */
package com.bralerex.tools.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class AutoLockSizeLinearLayout extends LinearLayout {
    public AutoLockSizeLinearLayout(Context context) {
        this(context, null);
    }

    public AutoLockSizeLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoLockSizeLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AutoLockSizeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void applyLayoutParams(ViewGroup.LayoutParams layoutParams) {
        setLayoutParams(layoutParams);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        boolean reApply = false;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Params are edited in place; a match_parent width measured at 1080 becomes a fixed 1080.
        // Once both sides are fixed, later measures find nothing to change and post nothing.
        if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT
                || layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            layoutParams.width = getMeasuredWidth();
            reApply = true;
        }
        if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT
                || layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            layoutParams.height = getMeasuredHeight();
            reApply = true;
        }
        if (reApply) {
            // setLayoutParams is posted rather than called during measurement, since it requests a
            // new layout.
            post(() -> applyLayoutParams(layoutParams));
        }
    }
}
