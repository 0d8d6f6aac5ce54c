package app.cache.codec.image;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import app.codec.lz77.BackgroundResult;
import app.codec.lz77.PaletteColor;
import app.codec.lz77.TileConverter;

public class ImageTile {
    public final BackgroundResult background;
    public final PaletteColor[] colors;

    public Bitmap bitmap;
    /**
     * -1 means no index has been assigned; convert() does nothing once an index is set.
     */
    public int index = -1;

    public ImageTile(BackgroundResult background, Bitmap bitmap, PaletteColor[] colorSet) {
        this.background = background;
        this.bitmap = bitmap;
        this.colors = colorSet;
    }

    public static ImageTile fromColors(Bitmap bitmap, PaletteColor[] colors) {
        return new ImageTile(null, bitmap, colors);
    }

    public static ImageTile fromBackground(BackgroundResult background) {
        return new ImageTile(background, null, null);
    }

    /**
     * Each entry is an Android color int, mapped to a palette color in list order.
     */
    public static ImageTile fromIndices(Bitmap bitmap, List<Integer> colorIndices) {
        PaletteColor[] colorSet = new PaletteColor[colorIndices.size()];
        for (int i = 0; i < colorIndices.size(); i++) {
            colorSet[i] = PaletteColor.valueOfAndroid(colorIndices.get(i));
        }
        return new ImageTile(null, bitmap, colorSet);
    }

    /**
     * The old bitmap is recycled only when the converter returns a replacement, so callers must
     * not keep the earlier reference.
     */
    public void convert() {
        if (index != -1) {
            return;
        }
        Bitmap bm2 = TileConverter.apply(bitmap, colors);
        if (bm2 != null) {
            bitmap.recycle();
            this.bitmap = bm2;
        }
    }

    @NonNull
    public Bitmap getBitmap() {
        // A background, when present, takes precedence over the stored bitmap.
        Bitmap bm2;
        if (background != null) {
            bm2 = background.toBitmap();
        } else {
            bm2 = bitmap;
        }
        return bm2;
    }

    public void revert() {
        Bitmap bm2 = TileConverter.revert(bitmap, colors);
        if (bm2 != null) {
            bitmap.recycle();
            this.bitmap = bm2;
        }
    }

    public int getIndex() {
        return index;
    }

    @NonNull
    public PaletteColor[] getColors() {
        PaletteColor[] colors;
        if (background != null) {
            colors = background.getColors();
        } else {
            colors = this.colors;
        }
        return colors;
    }

    @Nullable
    public BackgroundResult getBackground() {
        return background;
    }

    /**
     * Returns this so the call can be chained after a factory method.
     */
    public ImageTile setIndex(int index) {
        this.index = index;
        return this;
    }
}
