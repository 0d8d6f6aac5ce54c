/*
 * Holds a rectangle's four edges plus a separate radius for each corner, and turns them into a
 * filled GradientDrawable. A null source rect falls back to DEFAULT_BOUNDS, 0,0 to 200,200. The
 * single-radius constructor applies that radius to all four corners.
 */
package app.cache;

import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RoundRectF
{
	public static final RectF DEFAULT_BOUNDS = new RectF(0, 0, 200, 200);
	
	public float left;
	public float top;
	public float right;
	public float bottom;
	
	public float radiusTopLeft;
	public float radiusTopRight;
	public float radiusBottomLeft;
	public float radiusBottomRight;
	
	public RoundRectF()
	{
		this(null);
	}
	
	public RoundRectF(@Nullable RectF rectF)
	{
		this(rectF, 0);
	}
	
	public RoundRectF(@Nullable RectF rectF, float radius)
	{
		this(rectF, radius, radius, radius, radius);
	}
	
	/* Creates a rounded rect with set dimensions and radii. */
	public RoundRectF(@Nullable RectF rectF, float topLeft, float topRight, float bottomLeft, float bottomRight)
	{
		// Edge values are copied out of the source, so later changes to that RectF do not reach
		// this object.
		if (rectF != null)
		{
			this.left = rectF.left;
			this.top = rectF.top;
			this.right = rectF.right;
			this.bottom = rectF.bottom;
		}
		else
		{
			this.left = DEFAULT_BOUNDS.left;
			this.top = DEFAULT_BOUNDS.top;
			this.right = DEFAULT_BOUNDS.right;
			this.bottom = DEFAULT_BOUNDS.bottom;
		}
		
		this.radiusTopLeft = topLeft;
		this.radiusTopRight = topRight;
		this.radiusBottomLeft = bottomLeft;
		this.radiusBottomRight = bottomRight;
	}
	
	@Override
	public boolean equals(Object other)
	{
		if (this == other) return true;
		if (other == null || RoundRectF.class != other.getClass())
			return false;
		
		RoundRectF rect = (RoundRectF) other;
		// Only the four edges are compared, so rects that differ just in corner radii are equal;
		// hashCode likewise ignores the radii.
		return this.left == rect.left && this.top == rect.top &&
			   this.right == rect.right && this.bottom == rect.bottom;
	}
	
	@Override
	public int hashCode()
	{
		// A zero edge adds 0 rather than its float bits, so -0f and 0f hash alike, as they must
		// since == treats them as equal. Example: edges 0,0,0,0 give 31*0, then 31*(0+0) twice,
		// then 0+0, a hash of 0.
		int value = 31 * (left != 0 ? Float.floatToIntBits(left) : 0);
		value = 31 * (value + (top != 0 ? Float.floatToIntBits(top) : 0));
		value = 31 * (value + (right != 0 ? Float.floatToIntBits(right) : 0));
		value = value + (bottom != 0 ? Float.floatToIntBits(bottom) : 0);
		
		return value;
	}
	
	@NonNull
	@Override
	public String toString()
	{
		String rect = "RectF=(" + left + "," + top + "," + right + "," + bottom + ")";
		String radius = "Radius=(" + radiusTopLeft + "," + radiusTopRight + ","
			+ radiusBottomLeft + "," + radiusBottomRight + ")";
		
		return "RoundRectF{" + rect + "," + radius + "}";
	}
	
	public GradientDrawable toDrawable(int tint)
	{
		// GradientDrawable takes eight values, an x and y radius per corner, in the order
		// top-left, top-right, bottom-right, bottom-left, so both bottom radii are written in
		// swapped order relative to their fields.
		float[] radi = new float[8];
		radi[0] = radi[1] = radiusTopLeft;
		radi[2] = radi[3] = radiusTopRight;
		radi[4] = radi[5] = radiusBottomRight;
		radi[6] = radi[7] = radiusBottomLeft;
		
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadii(radi);
		drawable.setColor(tint);
		// The int casts truncate toward zero, so an edge of 10.9 becomes 10.
		drawable.setBounds((int) left, (int) top, (int) right, (int) bottom);
		
		return drawable;
	}
}
