/*
 * Pairs a decoded Bitmap with a byte array, both fixed at construction.
 */
package app.codec.lz77;

import android.graphics.Bitmap;

public class ImageData {
    public final Bitmap bitmap;
    public final byte[] bytes;
    public ImageData(Bitmap bitmap, byte[] bytes) {
        this.bitmap = bitmap;
        this.bytes = bytes;
    }
}
