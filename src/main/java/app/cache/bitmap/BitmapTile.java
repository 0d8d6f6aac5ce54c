/*
 * Pairs a tile's pixel grid with its Bitmap; position stays null until a caller sets it.
 */
package app.cache.bitmap;

import android.graphics.Bitmap;
import android.graphics.Point;

public class BitmapTile {

  public int[][]  pixels;
  public Bitmap   bitmap;
  public Point    position = null;

  public BitmapTile( int[][] pixels, Bitmap bitmap ) {

    this.pixels = pixels;
    this.bitmap = bitmap;
  }
}
