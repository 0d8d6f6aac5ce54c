package app.gba.editor.rom.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Size;

import java.util.Arrays;

import app.cache.codec.gba.color.GbaColor;
import app.core.util.codec.lz77.TileSet;

/**
 * Loads an image file the user picked and turns it into GBA tiles with a palette of its own.
 */
public class BitmapUtils {

    /** Width and height of the image file, read from its header without decoding the pixels. */
    public static Size getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new Size(options.outWidth, options.outHeight);
    }

    /**
     * Reduces the image to at most colorCount colours (16 gives 4bpp tiles, more gives 8bpp).
     * Returns null when the file cannot be decoded.
     */
    public static TileSet decodeImage(String path, int colorCount) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        return new TileSet(bitmap, colorCount);
    }

    /**
     * Reduces the image to colorCount colours and stores it as 8bpp tiles over a palette of
     * paletteSize entries; the colours take the first slots and the rest stay black.
     */
    public static TileSet decodeSpriteSheet(String path, int paletteSize, int colorCount) {
        TileSet reduced = decodeImage(path, colorCount);
        if (reduced == null) {
            return null;
        }
        GbaColor[] colors = reduced.getColors();
        GbaColor[] palette = new GbaColor[paletteSize];
        Arrays.fill(palette, GbaColor.BLACK);
        System.arraycopy(colors, 0, palette, 0, Math.min(colors.length, paletteSize));
        return new TileSet(reduced.getBitmap(false), palette, paletteSize);
    }
}
