/*
 * View whose height is a fixed fraction of the display height, read from a styled attribute and
 * changeable at runtime.
 */
package com.bralerex.tools.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.bralerex.tools.R;

public class ScreenHeightView extends View {

	public float percentage;

	public ScreenHeightView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScreenHeightView);
		// Reads attribute index 0 of the styleable and falls back to 0.3 when it is not set.
		percentage = a.getFloat(0, 0.3f);
		a.recycle();
	}

	private int getScreenHeight() {
		// For example, a display 2000 px high at 0.3 gives 600 px.
		return Math.round(getContext().getResources().getDisplayMetrics().heightPixels * percentage);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's height spec is ignored, so the fraction wins even under a fixed or
		// wrap_content height.
		setMeasuredDimension(
				getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getScreenHeight());
	}

	public void setPercentage(float percentage) {
		this.percentage = percentage;
		// 高度在测量时计算，需要重新布局
		requestLayout();
		invalidate();
	}

}
