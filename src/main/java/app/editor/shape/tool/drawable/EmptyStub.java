/*
 * Bitmap drawable that shows only the top-left part of its bitmap, limited to a fixed width and
 * height, without scaling. Its intrinsic size and its drawing both use the smaller of each limit
 * and the bitmap's own size, so a 100x100 limit on an 80x120 bitmap gives 80x100.
 */
package app.editor.shape.tool.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

public class EmptyStub extends BitmapDrawable {
    public final int width;
    public final int height;



    @Override
    public void draw(Canvas canvas) {
        // Once recycleBitmap has run, this check makes later draws do nothing.
        final Bitmap bitmap = getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        final int drawWidth = Math.min(width, bitmap.getWidth());
        final int drawHeight = Math.min(height, bitmap.getHeight());
        final Rect source = new Rect(0, 0, drawWidth, drawHeight);
        // top-left part of the bitmap, placed at the top-left corner of the bounds
        final Rect destination = new Rect(getBounds().left, getBounds().top, getBounds().left + drawWidth, getBounds().top + drawHeight);
        // Source and destination are the same size, so pixels are copied one to one and anything
        // past the bounds' top-left region is left blank.
        canvas.drawBitmap(bitmap, source, destination, getPaint());
    }

    @Override
    public int getIntrinsicHeight() {
        return Math.min(height, getBitmap().getHeight());
    }

    @Override
    public int getIntrinsicWidth() {
        return Math.min(width, getBitmap().getWidth());
    }

    /**
     * Skips a bitmap that is already recycled, so calling this twice is harmless.
     */
    public void recycleBitmap() {
        final Bitmap bitmap = getBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public EmptyStub(Resources resources, Bitmap bitmap, int width, int height) {
        super(resources, bitmap);
        this.width = width;
        this.height = height;
    }


}
