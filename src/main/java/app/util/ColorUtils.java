/*
 * Supplies color helpers on Android ARGB ints: a squared-distance measure using a lookup table of
 * squares, and quantization of pixels, arrays and bitmaps to 5 bits per channel.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ColorUtils {
    /**
     * Index i holds (i - 255) squared, covering every channel difference from -255 to 255.
     */
    public static final int[] SQUARE_TABLE = buildSquareTable();

    public static int colorDistance(int c1, int c2) {
        int r1 = Color.red(c1), g1 = Color.green(c1), b1 = Color.blue(c1);
        int r2 = Color.red(c2), g2 = Color.green(c2), b2 = Color.blue(c2);
        // Example: red channels 10 and 13 give index 252, whose entry is 9; the sum is squared
        // Euclidean distance with no square root.
        return SQUARE_TABLE[r1 - r2 + 255] + SQUARE_TABLE[g1 - g2 + 255] + SQUARE_TABLE[b1 - b2 + 255];
    }

    public static int[] buildSquareTable() {
        int[] table = new int[511];
        for (int i = -255; i <= 255; i++) {
            table[i + 255] = i * i;
        }
        return table;
    }

    public static void quantizeArray(int[] pixels) {
        if (pixels == null || pixels.length == 0) {
            return;
        }
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = quantizePixel(pixels[i]);
        }
    }

    public static void quantizeBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // Pixels are read row by row with stride equal to the width, quantized in place, then
        // written back to the same bitmap.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        quantizeArray(pixels);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    // Drops the low 3 bits of each channel; non-opaque pixels become 0
    public static int quantizePixel(int pixel) {
        int alpha = (pixel >> 24) & 0xFF;
        if (alpha != 255) return 0;
        int r = ((pixel >> 16) & 0xFF) >> 3;
        int g = ((pixel >> 8) & 0xFF) >> 3;
        int b = (pixel & 0xFF) >> 3;
        // Example: 0xFF123456 becomes 0xFF103050, since each channel shifted right 3 then moved
        // back equals the channel masked with 0xF8.
        return (0xFF << 24) | (r << 19) | (g << 11) | (b << 3);
    }
}
