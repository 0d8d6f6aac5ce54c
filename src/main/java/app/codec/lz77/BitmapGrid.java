package app.codec.lz77;

import android.graphics.Bitmap;

/**
 * Pixel access through one int array instead of a Bitmap call per pixel. A Reader copies the
 * pixels once; a Writer collects changes and puts them into its bitmap on flush.
 */
public class BitmapGrid {

    public static Reader reader(Bitmap bitmap) {
        return new Reader(bitmap);
    }

    /**
     * Writes into target, starting from the pixels it already holds.
     */
    public static Writer writer(Bitmap target) {
        return new Writer(target);
    }

    /**
     * Writes into a new transparent ARGB_8888 bitmap of the given size.
     */
    public static Writer writer(int width, int height) {
        return new Writer(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    public static class Reader {
        public final int width;
        public final int height;
        /**
         * Row by row: pixel (x, y) is at y * width + x.
         */
        public final int[] pixels;

        public Reader(Bitmap bitmap) {
            this.width = bitmap.getWidth();
            this.height = bitmap.getHeight();
            this.pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getPixel(int x, int y) {
            return pixels[y * width + x];
        }

        /**
         * Indexed [x][y], column first.
         */
        public int[][] toMatrix() {
            int[][] matrix = new int[width][height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    matrix[x][y] = pixels[y * width + x];
                }
            }
            return matrix;
        }
    }

    public static class Writer {
        public final Bitmap target;
        public final int width;
        public final int height;
        public final int[] pixels;

        public Writer(Bitmap target) {
            this.target = target;
            this.width = target.getWidth();
            this.height = target.getHeight();
            this.pixels = new int[width * height];
            target.getPixels(pixels, 0, width, 0, 0, width, height);
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public void setPixel(int x, int y, int color) {
            pixels[y * width + x] = color;
        }

        /**
         * Puts every pixel set so far into the bitmap.
         */
        public void flush() {
            target.setPixels(pixels, 0, width, 0, 0, width, height);
        }

        /**
         * The bitmap written to; call flush first.
         */
        public Bitmap build() {
            return target;
        }
    }
}
