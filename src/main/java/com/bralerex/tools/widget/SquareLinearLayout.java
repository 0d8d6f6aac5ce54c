/*
 * LinearLayout that remeasures itself as a square whose side is the larger of its first-pass width
 * and height.
 */
package com.bralerex.tools.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLinearLayout extends LinearLayout {
	public SquareLinearLayout(Context context) {
		this(context, null);
	}

	public SquareLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SquareLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//先对原始宽高进行重新测量
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Both specs carry the same EXACTLY mode bits, so Math.max on the packed ints picks the
		// larger size. For example, 300×200 becomes 300×300.
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		//选取宽高中较大的值
		int max = Math.max(w, h);
		//以较大的值作为宽高重新测量
		super.onMeasure(max, max);
	}
}
