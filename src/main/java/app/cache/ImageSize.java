/*
 * Immutable width and height pair, built directly from two ints or copied from a Bitmap's
 * dimensions at construction time.
 */
package app.cache;

import android.graphics.Bitmap;

public class ImageSize
{
	public final int width;
	public final int height;
	
	public ImageSize(Bitmap bitmap)
	{
		this(bitmap.getWidth(), bitmap.getHeight());
	}
	
	public ImageSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
}
