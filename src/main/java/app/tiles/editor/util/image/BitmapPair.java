package app.tiles.editor.util.image;

import android.graphics.Bitmap;

/**
 * A primary picture and the secondary picture read at the same coordinates.
 */
public class BitmapPair {
    public final Bitmap primary;
    public final Bitmap secondary;

    public BitmapPair(Bitmap primary, Bitmap secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }
}
