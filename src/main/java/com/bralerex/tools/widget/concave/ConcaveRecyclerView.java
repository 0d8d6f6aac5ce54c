/*
 * Overlays gradient shadows on whichever edges of a RecyclerView still have content to scroll to,
 * on both axes. dispatchDraw draws the list first and then runs the vertical pass followed by the
 * horizontal pass. Each pass compares the current scroll offset with the scrollable span and
 * paints a band at the start edge, the end edge, or both. Radii and color come from XML attributes
 * in the constructor, and the setters can change them later and request a redraw.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.app.core.core.core.activity.DensityUtils;
import com.bralerex.tools.R;

public class ConcaveRecyclerView extends RecyclerView {
	public int shadowColor = Color.parseColor("#33000000");
	public float startRadius, endRadius;

	public ConcaveRecyclerView(@NonNull Context context) {
		// Delegates with null attributes, so only the 10 dp default radii and the field's default
		// color apply.
		this(context, null);
	}

	public ConcaveRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		startRadius = endRadius = DensityUtils.dpToPx(context, 10.0f);
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ConcaveRecyclerView);
			shadowColor = typedArray.getColor(0, shadowColor);
			// Index 1 sets both radii first. Index 3 then overrides the start radius and index 2
			// the end radius, each defaulting to that shared value.
			endRadius = startRadius = typedArray.getDimension(1, startRadius);
			startRadius = typedArray.getDimension(3, startRadius);
			endRadius = typedArray.getDimension(2, endRadius);
			typedArray.recycle();
		}
	}

	@Override
	public void onDraw(Canvas c) {
		super.onDraw(c);
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		drawVerticalShadows(canvas); // 垂直阴影
		drawHorizontalShadows(canvas); // 水平阴影
	}

	public void setShadowColor(int shadowColor) {
		this.shadowColor = shadowColor;
		// postInvalidate queues the redraw through the view's message loop, so the change shows on
		// a later frame and the setter may be called off the UI thread.
		this.postInvalidate();
	}

	public void setShadowRadius(float r) {
		this.startRadius = r;
		this.endRadius = r;
		this.postInvalidate();
	}

	public void setShadowRadiusEnd(float rEnd) {
		this.endRadius = rEnd;
		this.postInvalidate();
	}

	public void setShadowRadiusStart(float rStart) {
		this.startRadius = rStart;
		this.postInvalidate();
	}

	// 水平阴影
	public final void drawHorizontalShadows(Canvas canvas) {
		int offset = this.computeHorizontalScrollOffset();
		// Range minus extent is how far the content can move sideways. Zero means it fits, so no
		// band is drawn.
		int offsetRange = this.computeHorizontalScrollRange() - this.computeHorizontalScrollExtent();
		if (offsetRange == 0) {
			return;
		}
		Paint paint = new Paint();
		int height = this.getHeight();
		int width = this.getWidth();
		if (offset > 0) {
			RectF r = new RectF(0, 0, 2 * startRadius, height);
			Shader shader = new LinearGradient(r.left, 0, r.right, 0, shadowColor, Color.TRANSPARENT, Shader.TileMode.CLAMP);
			paint.setShader(shader);
			canvas.drawRect(r, paint);
		}
		if (offset < offsetRange - 1) {
			RectF r = new RectF(width - 2 * endRadius, 0, width, height);
			Shader shader = new LinearGradient(r.left, 0, r.right, 0, Color.TRANSPARENT, shadowColor, Shader.TileMode.CLAMP);
			paint.setShader(shader);
			canvas.drawRect(r, paint);
		}
	}

	// 垂直阴影
	public final void drawVerticalShadows(Canvas canvas) {
		int offset = this.computeVerticalScrollOffset();
		// Range minus extent is how far the content can move vertically. Zero means it fits, so no
		// band is drawn.
		int offsetRange = this.computeVerticalScrollRange() - this.computeVerticalScrollExtent();
		if (offsetRange == 0) {
			return;
		}
		Paint paint = new Paint();
		int height = this.getHeight();
		int width = this.getWidth();
		if (offset > 0) {
			RectF r = new RectF(0, 0, width, 2 * startRadius);
			Shader shader = new LinearGradient(0, r.top, 0, r.bottom, shadowColor, Color.TRANSPARENT, Shader.TileMode.CLAMP);
			paint.setShader(shader);
			canvas.drawRect(r, paint);
		}
		// The end band shows only while more than one pixel of travel remains. For example, range
		// 1000 and extent 400 give offsetRange 600, so offset 599 hides the band and offset 598
		// shows it.
		if (offset < offsetRange - 1) {
			RectF r = new RectF(0, height - 2 * endRadius, width, height);
			Shader shader = new LinearGradient(0, r.top, 0, r.bottom, Color.TRANSPARENT, shadowColor, Shader.TileMode.CLAMP);
			paint.setShader(shader);
			canvas.drawRect(r, paint);
		}
	}
}
