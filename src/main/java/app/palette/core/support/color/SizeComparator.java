package app.palette.core.support.color;

import android.graphics.Bitmap;

import app.cache.codec.gba.color.GbaColor;
import app.cache.codec.image.ImageTile;
import app.codec.lz77.PackableSource;

/**
 * One image import, handed to ImportImageProcessActivity and read by its palette page. The screen
 * that starts the import fills the fields; the page saves the chosen bitmap and palette back with
 * saveToIndexOrList, and only then does the import report itself packable.
 */
public class SizeComparator implements PackableSource {
    /**
     * The image being imported. Its colors are empty when the image has no palette of its own.
     */
    public ImageTile imageTile;
    /**
     * The palettes the image can be fitted to, one row per palette ("原来的调色板" + row).
     */
    public GbaColor[][] colorArray = new GbaColor[0][];
    /**
     * The palette the import replaces, or -1 when there is none.
     */
    public int selectedIndex = -1;
    /**
     * What is imported: "mapBlock", "ow", or anything else for the small icons. Never null.
     */
    public String prefix = "";
    /**
     * Path of the image file; the page offers its folder for saving.
     */
    public String imagePath = "";

    /**
     * The result, set by saveToIndexOrList.
     */
    public Bitmap bitmap;
    public GbaColor[] colors;
    /**
     * The palette row that was used, or -1 for the imported palette.
     */
    public int index = -1;
    public boolean saved = false;

    public ImageTile getImageTile() {
        return imageTile;
    }

    public void setPalettes(GbaColor[][] colorArray) {
        this.colorArray = colorArray;
    }

    public void setPaletteIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /** Sets prefix: what is imported ("mapBlock", "ow", ...). */
    public void setName(String prefix) {
        this.prefix = prefix;
    }

    public GbaColor[][] getColorArray() {
        return colorArray;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getImagePath() {
        return imagePath;
    }

    /**
     * index is the palette row the colors came from, or -1 when the imported palette is used.
     */
    public void saveToIndexOrList(Bitmap bitmap, GbaColor[] colors, int index) {
        this.bitmap = bitmap;
        this.colors = colors;
        this.index = index;
        this.saved = true;
    }

    public Bitmap getImage() {
        return bitmap;
    }

    public GbaColor[] getPalettes() {
        return colors;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public boolean isPackable() {
        return saved;
    }
}
