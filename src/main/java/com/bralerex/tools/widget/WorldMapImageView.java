/*
 * Overlays an editing grid on a scaled world-map image whose units are 8-pixel tiles. Static
 * fields set by configureForVersion define the grid's tile offset and size, and every instance
 * shares them. onDraw outlines the grid, fills cells whose entry in mapSectionIdTable is not
 * mapsecNone, and draws a blinking cursor; each draw posts another invalidate 400 ms later, so the
 * blink keeps running until detach. Taps reach onTap through TapDetector, which turns view pixels
 * into tile coordinates, clamps them to the grid, reports them and moves cursorPoint.
 */
package com.bralerex.tools.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.R;
import androidx.core.content.ContextCompat;

import app.app.core.core.core.activity.DensityUtils;
import app.cache.rom.tools.io.ActionListAdapter;
import app.editor.core.callback.MapInfo;
import app.editor.shape.tool.TapDetector;
import app.settings.Constants;

public class WorldMapImageView extends AntiAliasImageView {
    /**
     * Grid origin and size are counted in tiles, not pixels.
     */
    public static int offsetY = 2;
    public static int regionWidth = 28;
    public static int regionHeight = 15;
    public static int offsetX = 1;
    /**
     * Last valid tile coordinates; with these defaults maxX is 1 + 28 - 1 = 28 and maxY is 2 + 15
     * - 1 = 16.
     */
    public static int maxX = offsetX + regionWidth - 1;
    public static int maxY = offsetY + regionHeight - 1;
    /**
     * The section grid's columns and rows (regionWidth and regionHeight), under the names the
     * world map editors use; configureForVersion keeps them in step.
     */
    public static int COLS = regionWidth;
    public static int ROWS = regionHeight;
    public final Drawable cursorDrawableOff;
    public final Drawable cursorDrawableOn;
    /**
     * Cursor position in tile coordinates, offsets included, not a table index. It starts at
     * (0,0), which lies outside the grid in both configurations because every offset is positive.
     */
    public Point cursorPoint = new Point();
    public Paint outlinePaint;
    public Paint fillPaint;
    public MapMode mode = MapMode.REGION;
    public TapDetector tapDetector;
    public MapInfo coordClickListener;
    /**
     * Flipped on each draw to choose between the two cursor drawables.
     */
    public boolean blinkOn = true;
    public final Runnable blinkRunnable = this::invalidate;
    public int[][] mapSectionIdTable = null;

    public WorldMapImageView(@NonNull Context context) {
        this(context, null);
    }

    public WorldMapImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WorldMapImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tapDetector = new TapDetector(context, this::onTap);
        cursorDrawableOff = ContextCompat.getDrawable(context, 2131165518);
        cursorDrawableOn = ContextCompat.getDrawable(context, 2131165519);
        outlinePaint = new Paint();
        outlinePaint.setColor(-R.anim.abc_fade_in);
        outlinePaint.setStrokeWidth(3f);
        outlinePaint.setStyle(Paint.Style.STROKE);
        float dash_interval = DensityUtils.dpToPx(context, 4f);
        outlinePaint.setPathEffect(new DashPathEffect(new float[]{dash_interval, dash_interval}, 0));

        fillPaint = new Paint();
        fillPaint.setColor(0x80947fff);

    }

    /**
     * Rewrites the shared statics, so instances drawn before this call use the old values; maxX,
     * maxY, COLS and ROWS are recomputed here to stay consistent. With the FireRed values the grid
     * spans x 4..25 and y 4..18.
     */
    public static void configureForVersion(Constants ver) {
        if (ver.isFireRedProject()) {
            regionWidth = 22;
            regionHeight = 15;
            offsetX = 4;
            offsetY = 4;
        } else {
            regionWidth = 28;
            regionHeight = 15;
            offsetX = 1;
            offsetY = 2;
        }

        maxX = offsetX + regionWidth - 1;
        maxY = offsetY + regionHeight - 1;
        COLS = regionWidth;
        ROWS = regionHeight;
    }

    public Point getCursorPoint() {
        return cursorPoint;
    }

    /**
     * Reads only the x scale; onDraw and onTap use it for both axes and ignore any translation in
     * the matrix.
     */
    public float getImageScale() {
        Matrix matrix = getImageMatrix();
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Subtracts the offsets to turn cursorPoint into a grid index; for example, cursor (5,6) with
     * the default offsets gives (4,4).
     */
    public Point getMapSectionPoint() {
        int posX = cursorPoint.x - offsetX;
        int posY = cursorPoint.y - offsetY;

        return new Point(posX, posY);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Drops the pending blink redraw so nothing stays posted for a detached view.
        removeCallbacks(blinkRunnable);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float imageScale = getImageScale();

        if (mode != MapMode.NONE) {
            // Tile coordinates map to canvas pixels as tile × 8 × scale, so with offsetX 1 and
            // scale 2 the outline starts at x = 16.
            float left = offsetX * 8 * imageScale;
            float top = offsetY * 8 * imageScale;
            canvas.drawRect(left, top, left + regionWidth * 8 * imageScale, top + regionHeight * 8 * imageScale, outlinePaint);
        }

        // The table is indexed [y][x] and must be at least regionHeight rows by regionWidth
        // columns. Cells equal to ActionListAdapter.mapsecNone stay unfilled.
        if (mode == MapMode.REGION && mapSectionIdTable != null) {
            for (int y = 0; y < regionHeight; y++) {
                for (int x = 0; x < regionWidth; x++) {
                    if (mapSectionIdTable[y][x] != ActionListAdapter.mapsecNone) {
                        float left = (x + offsetX) * 8 * imageScale;
                        float top = (y + offsetY) * 8 * imageScale;
                        final float SIZE = 8 * imageScale;
                        canvas.drawRect(left, top, left + SIZE, top + SIZE, fillPaint);
                    }
                }
            }
        }

        if (mode != MapMode.NONE && cursorPoint != null) {
            // The cursor is two tiles wide and starts 4 image pixels before its tile, which
            // centers it on that 8-pixel tile.
            final int SIZE = (int) (16f * imageScale);
            // toggled on every draw so the cursor blinks
            blinkOn = !blinkOn;
            Drawable cursor = blinkOn ? cursorDrawableOn : cursorDrawableOff;
            int left = (int) ((cursorPoint.x * 8 - 4) * imageScale);
            int right = left + SIZE;

            int top = (int) ((cursorPoint.y * 8 - 4) * imageScale);
            int bottom = top + SIZE;

            cursor.setBounds(left, top, right, bottom);
            cursor.draw(canvas);
            // Removing before posting keeps a single blink callback queued even when other events
            // cause extra draws.
            removeCallbacks(blinkRunnable);
            postDelayed(blinkRunnable, 400);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        tapDetector.onTouchEvent(event);
        return true;
    }

    public void setMapSectionIdTable(int[][] idTable) {
        this.mapSectionIdTable = idTable;
        // moveCursorTo clamps, so (0,0) lands on the grid's top-left cell at (offsetX, offsetY).
        moveCursorTo(0, 0);
    }

    public void setMode(MapMode mode) {
        this.mode = mode;
        postInvalidate();
    }

    public void setOnCoordClickListener(MapInfo listener) {
        coordClickListener = listener;
    }

    /**
     * Input outside the grid is clamped first, so the result always lies between (0,0) and
     * (regionWidth-1, regionHeight-1).
     */
    public Point toSectionPoint(int x, int y) {
        if (y < offsetY || y > maxY || x < offsetX || x > maxX) {
            Point newPoint = clampToBounds(x, y);
            x = newPoint.x;
            y = newPoint.y;
        }

        int posY = y - offsetY;
        int posX = x - offsetX;

        return new Point(posX, posY);
    }

    public final void onTap(float x, float y) {
        final float imageScale = getImageScale();
        // Divides by the scale to get image pixels, then by 8 to get the tile; with scale 2, a tap
        // at x = 100 gives 50 / 8 = tile 6.
        int posX = (int) (x / imageScale) / 8;
        int posY = (int) (y / imageScale) / 8;
        Point newPoint = clampToBounds(posX, posY);
        posX = newPoint.x;
        posY = newPoint.y;
        String sb = "posX:" + posX +
                " posY:" + posY;
        // The listener is called before the cursor moves, so its last two arguments are the
        // previous position.
        if (coordClickListener != null) {
            coordClickListener.onCoordClick(posX, posY, cursorPoint.x, cursorPoint.y);
        }
        // The point is already clamped, so clamping is skipped here; the invalidate below redraws
        // even when the tile didn't change.
        moveCursor(posX, posY, false, false);
        invalidate();
    }

    public final void moveCursor(int x, int y, boolean redraw, boolean clamp) {
        Point newPoint = new Point(x, y);

        if (clamp) {
            newPoint = clampToBounds(x, y);
        }

        // An unchanged position returns early and skips the redraw request.
        if (newPoint.equals(cursorPoint)) {
            return;
        }

        cursorPoint = newPoint;
        if (redraw) {
            invalidate();
        }
    }

    public final Point clampToBounds(int x, int y) {
        if (x < offsetX) {
            x = offsetX;
        } else if (x > maxX) {
            x = maxX;
        }

        if (y < offsetY) {
            y = offsetY;
        } else if (y > maxY) {
            y = maxY;
        }

        return new Point(x, y);
    }

    public void moveCursorTo(int x, int y) {
        moveCursor(x, y, true, true);
    }

    /**
     * NONE draws only the image; REGION adds the outline, cell fills and cursor; FLYING adds the
     * outline and cursor without fills.
     */
    public enum MapMode {
        NONE,
        REGION,
        FLYING
    }

}
