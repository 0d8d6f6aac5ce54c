/*
 * Holds the state for one image being processed: the bitmap, its color array and depth, the
 * palettes split from it, the chosen palette index, an associated tile, and a path and name, all
 * set and read through plain accessors.
 */
package app.cache.codec.gba.color;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import app.cache.codec.image.ImageTile;

public class SizeComparator implements AppActivityManager {
    public GbaColor[][] palettes;
    public String path;
    public ImageTile tile;
    public Bitmap image;
    public GbaColor[] colors;
    /**
     * -1 means no palette has been chosen yet.
     */
    public int paletteIndex = -1;
    /**
     * -1 until setData supplies the real depth.
     */
    public int depth = -1;
    public String name = null;
    @Override
    public boolean hasImage() {
        return this.image != null;
    }
    public String getName() {
        return this.name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getDepth() {
        return depth;
    }

    /**
     * Sets the bitmap, colors and depth together so they stay consistent; hasImage reports true
     * after this call when the image is non-null.
     */
    public void setData(Bitmap image, GbaColor[] colors, int depth) {
        this.image = image;
        this.colors = colors;
        this.depth = depth;
    }

    public void setPaletteIndex(int paletteIndex) {
        this.paletteIndex = paletteIndex;
    }

    public int getPaletteIndex() {
        return paletteIndex;
    }

    public void setTile(ImageTile tile) {
        this.tile = tile;
    }

    public void setPalettes(GbaColor[][] palettes) {
        this.palettes = palettes;
    }

    public Bitmap getImage() {
        return image;
    }

    public ImageTile getTile() {
        return tile;
    }

    @NonNull
    public String getPath() {
        // Never returns null: an unset path comes back as an empty string.
        return path == null ? "" : path;
    }

    public GbaColor[][] getPalettes() {
        return palettes;
    }

    public GbaColor[] getColors() {
        return colors;
    }
}
