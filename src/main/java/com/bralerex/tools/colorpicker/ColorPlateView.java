/*
 * Paints a saturation/value plate by multiplying a horizontal white-to-hue gradient with a
 * vertical white-to-black gradient, so the top left is white, the top right is the pure hue and
 * the bottom is black; setHue changes the hue and redraws.
 */
package com.bralerex.tools.colorpicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class ColorPlateView extends View {

	public final float hsv[] = new float[]{1f, 1f, 1f};
	public LinearGradient verticalGradient;
	public Paint paint;

	public ColorPlateView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorPlateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			this.setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
	}

	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Built once on the first draw from the height measured at that time, then reused on every
		// later draw.
		if (paint == null) {
			paint = new Paint();
			verticalGradient = new LinearGradient(0f, 0f, 0f, getMeasuredHeight(),
					0xffffffff, 0xff000000, Shader.TileMode.CLAMP);
		}

		// Saturation and value stay 1, so a hue of 120 gives 0xff00ff00, making the right edge
		// pure green.
		int rgb = Color.HSVToColor(hsv);
		LinearGradient horizontalGradient = new LinearGradient(0f, 0f, getMeasuredWidth(), 0f,
				0xffffffff, rgb, Shader.TileMode.CLAMP);
		ComposeShader shader = new ComposeShader(verticalGradient, horizontalGradient,
				PorterDuff.Mode.MULTIPLY);
		paint.setShader(shader);
		canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);
	}

	/**
	 * Hue in degrees, as Color.HSVToColor expects; invalidate schedules onDraw to use it.
	 */
	public void setHue(float hue) {
		hsv[0] = hue;
		invalidate();
	}
}
