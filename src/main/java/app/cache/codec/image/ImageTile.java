/*
 * Wraps a tile picture that comes either from a TileSet background or from a standalone Bitmap
 * with its own GbaColor palette. The getters use the background's bitmap and colors when one is
 * set, and the stored fields otherwise. convert and revert replace the stored bitmap with one
 * processed by ElementConsumer and recycle the old one. index starts at -1, and any other value
 * makes convert do nothing.
 */
package app.cache.codec.image;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import app.cache.codec.gba.color.GbaColor;
import app.core.util.codec.lz77.TileSet;
import app.tiles.editor.util.image.ElementConsumer;

public class ImageTile {
    public final TileSet background;
    public final GbaColor[] colors;

    public Bitmap bitmap;
    /**
     * -1 means no index has been assigned, and convert only runs while it is -1.
     */
    public int index = -1;

    public ImageTile(TileSet background, Bitmap bitmap, GbaColor[] colorSet) {
        this.background = background;
        this.bitmap = bitmap;
        this.colors = colorSet;
    }

    public static ImageTile fromColors(Bitmap bitmap, GbaColor[] colors) {
        return new ImageTile(null, bitmap, colors);
    }

    /** The picture of the tiles, drawn with their palette (TileSet.getBitmap). */
    public static Bitmap toBitmap(TileSet tiles) {
        return tiles.getBitmap();
    }

    public static ImageTile fromBackground(TileSet background) {
        return new ImageTile(background, null, null);
    }

    /**
     * Each Integer is an Android color int converted in order, so colorSet[i] matches
     * colorIndices[i], and an empty list gives an empty palette.
     */
    public static ImageTile fromIndices(Bitmap bitmap, List<Integer> colorIndices) {
        GbaColor[] colorSet = new GbaColor[colorIndices.size()];
        for (int i = 0; i < colorIndices.size(); i++) {
            colorSet[i] = GbaColor.valueOfAndroid(colorIndices.get(i));
        }
        return new ImageTile(null, bitmap, colorSet);
    }

    public void convert() {
        if (index != -1) {
            return;
        }
        // A null result keeps the current bitmap; otherwise the old one is recycled before the
        // swap, so callers must drop earlier references to it.
        Bitmap bm2 = ElementConsumer.fillTransparent(bitmap, colors);
        if (bm2 != null) {
            bitmap.recycle();
            this.bitmap = bm2;
        }
    }

    @NonNull
    public Bitmap getBitmap() {
        Bitmap bm2;
        // fromBackground leaves bitmap null, so such tiles depend on the background's activity()
        // result here.
        if (background != null) {
            bm2 = background.activity();
        } else {
            bm2 = bitmap;
        }
        return bm2;
    }

    public void revert() {
        // Unlike convert, there is no index check; null handling and recycling match convert.
        Bitmap bm2 = ElementConsumer.replaceBlack(bitmap, colors);
        if (bm2 != null) {
            bitmap.recycle();
            this.bitmap = bm2;
        }
    }

    public int getIndex() {
        return index;
    }

    @NonNull
    public GbaColor[] getColors() {
        GbaColor[] colors;
        if (background != null) {
            colors = background.getColors();
        } else {
            colors = this.colors;
        }
        return colors;
    }

    @Nullable
    public TileSet getBackground() {
        return background;
    }

    /**
     * Returns this so it can be chained after a factory method.
     */
    public ImageTile setIndex(int index) {
        this.index = index;
        return this;
    }
}
