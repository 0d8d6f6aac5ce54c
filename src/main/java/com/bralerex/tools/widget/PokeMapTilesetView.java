package com.bralerex.tools.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.app.core.core.core.activity.DensityUtils;
import app.db.callback.IntCallback;
import app.cache.codec.image.pairs.Tileset;

/**
 * Component to show a map tileset.
 * It can highlight a tile.
 */
public class PokeMapTilesetView extends AntiAliasImageView {

    public Tileset tileset;
    public IntCallback tileSelectedListener;
    public View.OnClickListener clickListener;
    public boolean gridEnabled = false;
    public final Paint gridPaint     = new Paint();
    public final Paint highlightPaint;
    public final Paint selectionPaint;
    /**
     * A negative value hides the selection frame, since onDraw only draws it for values of 0 or
     * more.
     */
    public int selectedTile = 0;
    /**
     * These are recorded on ACTION_DOWN and read later, when the click fires.
     */
    public float touchX;
    public float touchY;

    public PokeMapTilesetView(Context context) {
        this(context, null);
    }

    public PokeMapTilesetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PokeMapTilesetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gridPaint.setColor(0xCC2A4977);

        highlightPaint = new Paint();
        highlightPaint.setColor(0xFF5AF7FF);
        highlightPaint.setStrokeWidth(2f);

        selectionPaint = new Paint();
        selectionPaint.setColor(0xCCFF0000);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(DensityUtils.dpToPx(context, 2.0f));

        // The internal handler is installed through super, because the overridden
        // setOnClickListener only stores an outside listener. That listener is called after the
        // tile is selected and does not replace the handler.
        super.setOnClickListener(this::handleClick);
    }

    private void handleClick(View view) {
        selectTileAtTouch();
    }

    /**
     * Gets the factor where bitmap is scaled at selected size.
     *
     * @return how much bigger current image is compared to native.
     */
    public float getCurrentScale() {
        // Example: a 128px-wide drawable shown in a 384px-wide view gives a scale of 3.0.
        Drawable drawable = this.getDrawable();
        if (drawable == null) return 1.0f;

        float natural = drawable.getMinimumWidth();
        float current = this.getWidth();
        return current / natural;
    }

    /**
     * Enables or disables grid to select tiles.
     *
     * @param enabled true will draw grid on top of image.
     */
    public void setGridEnable(boolean enabled) {
        if (gridEnabled == enabled) return;
        gridEnabled = enabled;
        invalidate();
    }

    /**
     * Sets current selected tile.
     * Tiles are counted like they are accessing horizontal array.
     *
     * @param selected the current tile number.
     */
    public void setSelectedTileNum(int selected) {
        selectedTile = selected;
        invalidate();
    }

    public int getSelectedTileNum() {
        return selectedTile;
    }

    /**
     * Sets listener to receive the event when a tile gets selected.
     *
     * @param listener callback for when a tile is selected
     */
    public void setOnTileSelectedListener(IntCallback listener) {
        tileSelectedListener = listener;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (getDrawable() == null) return;

        int height = getHeight();
        int width  = getWidth();

        float scale = getCurrentScale();
        // One tile is 16 bitmap pixels, so at a scale of 3.0 a tile is 48px on screen.
        float tileLen = 16f * scale;

        if (gridEnabled) {
            float drawHeight = height;
            float drawWidth = width;

            // The loops compare with these fractional counts, so a partial tile at the edge still
            // gets its line.
            float ntilesX = drawWidth / tileLen;
            float ntilesY = drawHeight / tileLen;

            // This reads tileset without a null check, so a tileset must be loaded before the grid
            // is enabled.
            int numberOfColumns = tileset.getPrimaryHeight() / 16;

            // Draw a vertical grid.
            for (int i = 0; i < ntilesX; i++)
                canvas.drawLine(i * tileLen, 0, i * tileLen, drawHeight, gridPaint);

            // Draw a horizontal grid.
            for (int i = 0; i < ntilesY; i++) {
                boolean isLimit = i == numberOfColumns;

                canvas.drawLine(
                        0, i * tileLen, drawWidth, i * tileLen,
                        isLimit ? highlightPaint : gridPaint
                );
            }
        }

        // Draw the selected tile with a frame.
        if (selectedTile >= 0 && tileset != null) {
            // The position is multiplied by scale, so it is taken as native bitmap pixels.
            Point selected = tileset.getTileOrigin(selectedTile);
            float startX = selected.x * scale;
            float startY = selected.y * scale;

            RectF rect = new RectF(
                    startX, startY,
                    startX + tileLen, startY + tileLen
            );

            canvas.drawRect(rect, selectionPaint);
        }
    }

    /**
     * Obtain the tile's image X and Y position in the bitmap at the current scale.
     *
     * @param tileId the tile number.
     * @return the scaled position.
     */
    public Point getTilePoint(int tileId) {
        Point position = tileset.getTileOrigin(tileId);
        float scale = getCurrentScale();
        return new Point((int) (position.x * scale), (int) (position.y * scale));
    }

    /**
     * Loads tileset. This also resets the current selected tile to 0.
     *
     * @param tileset sets bitmap.
     */
    public void setTileset(Tileset tileset) {
        loadTileset(tileset, true);
    }

    /**
     * Loads tileset.
     *
     * @param tileset       sets bitmap.
     * @param alsoSelectTIl if true, sets the selected tile to 0.
     */
    /**
     * Sets the tileset; the same as loadTileset.
     *
     * @param tileset       sets bitmap.
     * @param alsoSelectTIl if true, sets the selected tile to 0.
     */
    public void setTileset(Tileset tileset, boolean alsoSelectTIl) {
        loadTileset(tileset, alsoSelectTIl);
    }

    /** Sets the tileset (loadTileset). */
    public void setItems(Tileset tileset, boolean alsoSelectTIl) {
        loadTileset(tileset, alsoSelectTIl);
    }

    public void loadTileset(Tileset tileset, boolean alsoSelectTIl) {
        this.tileset = tileset;
        if (alsoSelectTIl) selectedTile = 0;
        setImageBitmap(tileset.getBitmap());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the down position is stored; super still handles the gesture and fires the click
        // that leads to selectTileAtTouch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = event.getX();
            touchY = event.getY();
        }

        return super.onTouchEvent(event);
    }

    /**
     * Does nothing while the view is disabled. Order: redraw the frame, then notify the tile
     * listener, then the outside click listener.
     */
    public final void selectTileAtTouch() {
        if (!isEnabled()) return;

        float len = 16f * getCurrentScale();

        int w = getWidth();
        // Tiles are numbered row by row using the view width. Example: width 384 with 48px tiles
        // gives 8 per row, so a touch at (100, 60) gives x=2, y=1 and selects tile 10.
        int ntTilesH = (int) (w / len);
        int x = (int) (touchX / len);
        int y = (int) (touchY / len);

        selectedTile = (y * ntTilesH) + x;

        // Apply the invalidate to draw a new selection rectangle.
        invalidate();
        if (tileSelectedListener != null) tileSelectedListener.accept(selectedTile);
        if (clickListener != null) clickListener.onClick(this);
    }

}
