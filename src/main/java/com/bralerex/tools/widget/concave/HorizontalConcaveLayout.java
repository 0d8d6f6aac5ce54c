/*
 * Draws fading bands over the left and right edges of a FrameLayout while its first child can
 * still scroll sideways. dispatchDraw draws the children first. drawShadows then checks both
 * horizontal directions on the first child and paints a gradient band on each open side, using the
 * shared paint. init fills in the color and radii once, during construction.
 */
package com.bralerex.tools.widget.concave;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.app.core.core.core.activity.DensityUtils;
import com.bralerex.tools.R;

public class HorizontalConcaveLayout extends FrameLayout {
	public int shadowColor = Color.WHITE;
	public final Paint paint = new Paint();
	public float startRadius, endRadius;

	public HorizontalConcaveLayout(@NonNull Context context) {
		super(context);
		// init runs next and replaces these values with 10 dp or with the XML values.
		startRadius = endRadius = 50.0f;
		init(context, null);
	}

	public HorizontalConcaveLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		startRadius = endRadius = 50.0f;
		init(context, attrs);
	}

	public HorizontalConcaveLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		startRadius = endRadius = 50.0f;
		init(context, attrs);
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		drawShadows(canvas);
	}

	/**
	 * Each band is twice its radius wide and fades from shadowColor at the outer edge to
	 * transparent inward. For example, endRadius 25 on a 400-pixel-wide view covers x 350 to 400.
	 */
	public final void drawShadows(Canvas canvas) {
		View child = getChildAt(0);
		if (child == null) {
			return;
		}
		boolean canScrollLeft = child.canScrollHorizontally(-1);
		boolean canScrollRight = child.canScrollHorizontally(1);
		// -1 asks about scrolling leftward and 1 rightward. A child that fits entirely gets no
		// bands.
		if (!canScrollLeft && !canScrollRight) {
			return;
		}
		int height = getHeight();
		int width = getWidth();
		if (canScrollLeft && startRadius > 0) {
			RectF rectF = new RectF(0f, 0f, 2 * startRadius, height);
			Shader shader = new LinearGradient(rectF.left, 0, rectF.right, 0, shadowColor, Color.TRANSPARENT, Shader.TileMode.CLAMP);
			paint.setShader(shader);
			canvas.drawRect(rectF, paint);
		}
		if (canScrollRight && endRadius > 0) {
			RectF rectF = new RectF(width - 2 * endRadius, 0, width, height);
			Shader shader = new LinearGradient(rectF.left, 0, rectF.right, 0, Color.TRANSPARENT, shadowColor, Shader.TileMode.CLAMP);
			paint.setShader(shader);
			canvas.drawRect(rectF, paint);
		}
	}

	public final void init(Context context, @Nullable AttributeSet attrs) {
		shadowColor = Color.WHITE;
		startRadius = endRadius = DensityUtils.dpToPx(context, 10.0f);
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HorizontalConcaveLayout);
			shadowColor = typedArray.getColor(0, shadowColor);
			// Index 1 sets both radii first. Index 3 then overrides the left radius and index 2
			// the right radius, each falling back to the shared value.
			startRadius = endRadius = typedArray.getDimension(1, startRadius);
			startRadius = typedArray.getDimension(3, endRadius);
			endRadius = typedArray.getDimension(2, endRadius);
			typedArray.recycle();
		}
	}

}
