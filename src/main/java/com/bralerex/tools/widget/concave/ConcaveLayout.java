/*
 * Draws fading shadow bands over the top and bottom edges of a FrameLayout whenever its first
 * child can still scroll in that direction. dispatchDraw draws the children first. drawShadows
 * then asks the first child which vertical directions remain open and paints a linear gradient
 * band over each open edge, using the shared paint. init sets the color and both radii once,
 * during construction.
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

public class ConcaveLayout extends FrameLayout {
	public int shadowColor = Color.WHITE;
	public float bottomRadius;
	public float topRadius;

	public final Paint paint = new Paint();

	public ConcaveLayout(@NonNull Context context) {
		super(context);
		// init runs next and overwrites both radii, so draw time sees init's values rather than
		// 50.
		topRadius = bottomRadius = 50.0f;
		init(context, null);
	}

	public ConcaveLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		topRadius = bottomRadius = 50.0f;
		init(context, attrs);
	}

	public ConcaveLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		topRadius = bottomRadius = 50.0f;
		init(context, attrs);
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		drawShadows(canvas);
	}

	/**
	 * Each band is twice its radius tall and fades from shadowColor at the edge to transparent
	 * inward. For example, topRadius 30 covers y 0 to 60. The shared paint's shader is replaced
	 * before each rectangle is drawn.
	 */
	public final void drawShadows(Canvas canvas) {
		View child = getChildAt(0);
		if (child == null) {
			return;
		}
		// -1 asks about scrolling toward the top and 1 toward the bottom. A child that cannot
		// scroll either way gets no bands.
		boolean canScrollUp = child.canScrollVertically(-1);
		boolean canScrollDown = child.canScrollVertically(1);
		if (!canScrollUp && !canScrollDown) {
			return;
		}
		int height = getHeight();
		int width = getWidth();
		if (canScrollUp && topRadius > 0) {
			RectF rectF = new RectF(0f, 0f, width, topRadius * 2);
			paint.setShader(new LinearGradient(0f, rectF.top, 0f, rectF.bottom, shadowColor,
					Color.TRANSPARENT, Shader.TileMode.CLAMP));
			canvas.drawRect(rectF, paint);
		}
		if (canScrollDown && bottomRadius > 0) {
			RectF rectF = new RectF(0f, height - bottomRadius * 2, width, height);
			paint.setShader(new LinearGradient(0f, rectF.top, 0f, rectF.bottom, Color.TRANSPARENT,
					shadowColor, Shader.TileMode.CLAMP));
			canvas.drawRect(rectF, paint);
		}
	}

	public final void init(Context context, @Nullable AttributeSet attrs) {
		shadowColor = Color.WHITE;
		bottomRadius = topRadius = DensityUtils.dpToPx(context, 10.0f);
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ConcaveLayout);
			shadowColor = typedArray.getColor(0, shadowColor);
			// Index 1 sets both radii first. Index 3 then overrides the top and index 2 the
			// bottom, each falling back to that shared value. For example, index 1 at 20 with only
			// index 3 at 8 gives top 8 and bottom 20.
			bottomRadius = topRadius = typedArray.getDimension(1, topRadius);
			topRadius = typedArray.getDimension(3, bottomRadius);
			bottomRadius = typedArray.getDimension(2, bottomRadius);
			typedArray.recycle();
		}
	}

}
