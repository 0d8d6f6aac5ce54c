/*
 * Bundles four bitmaps addressed as slots 0 to 3; constructor arguments fill the slots in order,
 * copy makes mutable ARGB_8888 duplicates so edits never reach the original, and recycle frees all
 * four.
 */
package app.codec.lz77;

import android.graphics.Bitmap;

public class Layer {
	public final Bitmap bitmap0;
	public Bitmap bitmap1;
	public final Bitmap bitmap2;
	public Bitmap bitmap3;

	public Layer(Bitmap bitmap1, Bitmap bitmap2, Bitmap bitmap3, Bitmap bitmap4) {
		this.bitmap0 = bitmap1;
		this.bitmap1 = bitmap2;
		this.bitmap2 = bitmap3;
		this.bitmap3 = bitmap4;
	}

	public Layer(Bitmap[] bitmaps) {
		// The array needs at least four elements; any extras are ignored.
		this(bitmaps[0], bitmaps[1], bitmaps[2], bitmaps[3]);
	}

	public Layer copy() {
		return new Layer(
			bitmap0.copy(Bitmap.Config.ARGB_8888, true),
			bitmap1.copy(Bitmap.Config.ARGB_8888, true),
			bitmap2.copy(Bitmap.Config.ARGB_8888, true),
			bitmap3.copy(Bitmap.Config.ARGB_8888, true)
		);
	}

	public Bitmap getBitmap(int index) {
		switch (index) {
			case 0: {
				return bitmap0;
			}

			case 1: {
				return bitmap1;
			}

			case 2: {
				return bitmap2;
			}

			case 3: {
				return bitmap3;
			}
		}

		// Indexes outside 0 to 3 return null.
		return null;
	}

	public void recycle() {
		bitmap0.recycle();
		bitmap1.recycle();
		bitmap2.recycle();
		bitmap3.recycle();
	}
}
