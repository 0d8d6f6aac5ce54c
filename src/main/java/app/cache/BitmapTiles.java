package app.cache;

import android.graphics.Bitmap;

import java.util.Set;

/**
 * A bitmap drawn from tiles, with the palette numbers its drawn tiles used.
 */
public class BitmapTiles {
    public final Bitmap bitmap;
    public final Set<Integer> usedPalettes;

    public BitmapTiles(Bitmap bitmap, Set<Integer> usedPalettes) {
        this.bitmap = bitmap;
        this.usedPalettes = usedPalettes;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Set<Integer> getUsedPalettes() {
        return usedPalettes;
    }
}
