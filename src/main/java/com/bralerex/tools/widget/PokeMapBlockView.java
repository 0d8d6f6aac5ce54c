/*
 * Renders an editable block of eight tile slots as a two-column, four-row grid of square cells and
 * lets the user paint or pick tiles by touch. Each gesture starts at ACTION_DOWN, which snapshots
 * the slots into originalTiles and opens a new history id. Moves beyond the touch slop and single
 * taps then write the selected tile into the touched cell through placeMetaTile, which records
 * before/after pairs under that id. Gesture end calls notifyMetaTilesChanged, and undo/redo replay
 * those pairs over the same metaTiles array.
 */
package com.bralerex.tools.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.bralerex.tools.R;

import app.app.core.core.core.activity.DensityUtils;
import app.cache.codec.image.pairs.HeaderPair;
import app.cache.codec.image.pairs.MapBlockData;

public class PokeMapBlockView extends View {
    // One undo/redo step: per tile index, the tile before and after the change.
    public static class MetaTile {
        public Map<Integer, Pair<HeaderPair, HeaderPair>> changes = new HashMap<>();

        /**
         * A later call for the same index replaces the earlier pair, so one gesture keeps one pair
         * per slot.
         */
        public void record(Integer index, HeaderPair previousPair, HeaderPair nextPair) {
            changes.put(index, new Pair<>(previousPair, nextPair));
        }
    }

    public interface OnMetaTileAbsorbsListener {
        void onAbsorb(HeaderPair metaTile);
    }

    public interface OnMetaTileDrawFinishListener {
        void onDrawFinished();
    }

    public OnMetaTileAbsorbsListener absorbsListener;
    public OnMetaTileDrawFinishListener drawFinishListener;

    /**
     * Slots in reading order, two per row: 0 and 1 on the top row, 6 and 7 on the bottom row. A
     * null slot, or one without a background, is left undrawn.
     */
    public HeaderPair[] metaTiles = new HeaderPair[8];
    /**
     * Snapshot taken at ACTION_DOWN that supplies the "before" side of each history pair;
     * notifyMetaTilesChanged replaces it with an all-null array once the gesture ends.
     */
    public HeaderPair[] originalTiles = new HeaderPair[8];
    public HeaderPair selectedMetaTile = null;
    public HeaderPair defaultMetaTile = null;

    public PointF touchPoint = null;
    public Runnable hideTouchRunnable = null;

    /**
     * Shared by every placement in one gesture, so a whole drag becomes a single undo step.
     */
    public UUID currentId = UUID.randomUUID();
    public Map<UUID, MetaTile> history = new HashMap<>();
    public List<UUID> historyIds = new ArrayList<>();
    /**
     * Position of the last applied step in historyIds; -1 means there is nothing to undo.
     */
    public int historyIndex = -1;

    public boolean gridEnabled = true;
    public final Paint linePaint = new Paint();
    public final Paint gridPaint = new Paint();
    public final Paint markerPaint;

    public boolean absorbsMode = false;

    public boolean hasMoved = false;
    public int touchSlop = 10;
    public Size lastSize = new Size(0, 0);

    public PokeMapBlockView(@NonNull Context context) {
        this(context, null);
    }

    public PokeMapBlockView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PokeMapBlockView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        linePaint.setStrokeWidth(1f);
        linePaint.setAntiAlias(false);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(Color.BLACK);

        gridPaint.setStrokeWidth(1f);
        gridPaint.setAntiAlias(false);
        gridPaint.setStyle(Paint.Style.FILL);
        gridPaint.setColor(0xCC2A4977);
        gridPaint.setPathEffect(new android.graphics.DashPathEffect(new float[]{4f, 4f}, 0));

        markerPaint = new Paint();
        markerPaint.setColor(0x88FFFFFF);

        // Overwrites the default of 10 with the platform's density-scaled slop.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        hideTouchRunnable = () -> clearTouchPoint();
    }

    public HeaderPair[] getMetaTiles() {
        return metaTiles;
    }

    public HeaderPair getSelectedMetaTile() {
        return selectedMetaTile;
    }

    @Override
    @SuppressLint("DrawAllocation")
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int canvasWidth = getWidth();
        int canvasHeight = getHeight();
        // Cells are square with side half the width, so four rows fill the view only when the
        // height is twice the width.
        float sizeBlock = canvasWidth / 2f;

        for (int index = 0; index < metaTiles.length; index++) {
            HeaderPair currentTile = metaTiles[index];
            if (currentTile == null || currentTile.background == null) continue;

            float left = index % 2 == 0 ? 0 : sizeBlock;
            float top;
            Bitmap bitmap;
            // The first four slots use getBitmap(false) and the last four use getBitmap(true).
            if (index < 4) {
                top = index < 2 ? 0 : sizeBlock;
                bitmap = currentTile.background.getBitmap(false);
            } else {
                top = index < 6 ? 2 * sizeBlock : 3 * sizeBlock;
                bitmap = currentTile.background.getBitmap(true);
            }

            MapBlockData blockData = currentTile.blockData;
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            Matrix matrix = null;
            // A negative scale mirrors the bitmap around the cell's left or top edge, so the
            // translation adds sizeBlock to move it back. Example: sizeBlock 100 and bitmap width
            // 16 give scaleX -6.25, mapping x 0..16 to 0..-100, and adding 100 + left yields
            // left..left+100.
            if (blockData.hFlip || blockData.vFlip) {
                matrix = new Matrix();
                float scaleX = sizeBlock / bitmapWidth;
                float scaleY = sizeBlock / bitmapHeight;
                if (blockData.hFlip) scaleX *= -1f;
                if (blockData.vFlip) scaleY *= -1f;
                matrix.setScale(scaleX, scaleY);
                matrix.postTranslate((blockData.hFlip ? bitmapWidth * (sizeBlock / bitmapWidth) : 0) + left,
                        (blockData.vFlip ? bitmapHeight * (sizeBlock / bitmapHeight) : 0) + top);
            }

            if (matrix != null) {
                canvas.drawBitmap(bitmap, matrix, null);
            } else {
                canvas.drawBitmap(bitmap, new Rect(0, 0, bitmapWidth, bitmapHeight),
                        new RectF(left, top, left + sizeBlock, top + sizeBlock), null);
            }
        }

        if (isGridEnabled()) {
            drawGrid(canvas, canvasWidth, canvasHeight);
        }

        drawTouchMarker(canvas);
    }

    @Override
    @SuppressLint("DrawAllocation")
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Size newSize = new Size(right - left, bottom - top);
        // Rebuilding the background bitmap is skipped when only a relayout at the same size
        // happened.
        if (lastSize.equals(newSize)) return;
        lastSize = newSize;
        setBackground(new BitmapDrawable(getResources(), createBackground(newSize)));
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                // With no stored point the delta is zero, so the first move only counts once it
                // leaves the slop around a fresh point.
                PointF lastPoint = touchPoint != null ? touchPoint : new PointF(eventX, eventY);
                float deltaX = Math.abs(eventX - lastPoint.x);
                float deltaY = Math.abs(eventY - lastPoint.y);

                if (deltaX >= touchSlop || deltaY >= touchSlop) {
                    hasMoved = true;
                    if (!absorbsMode) {
                        // Resetting the reference point makes each placement require another
                        // slop-sized move, which limits how often placeMetaTile runs during a
                        // drag.
                        touchPoint = new PointF(eventX, eventY);
                        placeMetaTile(selectedMetaTile, eventX, eventY);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // A tap that never exceeded the slop acts once on release: it picks the tile in
                // absorbs mode or places it otherwise.
                if (!hasMoved) {
                    if (absorbsMode) {
                        absorbAt(eventX, eventY);
                    } else {
                        placeMetaTile(selectedMetaTile, eventX, eventY);
                    }
                }
                // falls through
            }
            // Reached both by falling through from ACTION_UP and by a cancel, so every drawing
            // gesture ends with notifyMetaTilesChanged.
            case MotionEvent.ACTION_CANCEL: {
                if (!absorbsMode) {
                    notifyMetaTilesChanged();
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                currentId = UUID.randomUUID();
                // The copy is of the array only; placeMetaTile calls copy() on the tile it stores
                // as the "before" value.
                originalTiles = Arrays.copyOf(metaTiles, metaTiles.length);
                touchPoint = new PointF(eventX, eventY);
                hasMoved = false;
                break;
            }
        }
        return true;
    }

    public void setAbsorbsMode(boolean mode) {
        this.absorbsMode = mode;
    }

    public void setDefaultMetaTile(HeaderPair metaTile) {
        this.defaultMetaTile = metaTile;
    }

    public void setGridEnable(boolean enable) {
        updateGrid(enable, true);
    }

    public void setMetaTiles(HeaderPair[] tiles) {
        // The view keeps and writes into the passed array itself, and clearHistory runs because
        // old pairs refer to slots of the previous contents.
        this.metaTiles = tiles;
        clearHistory();
        invalidate();
        notifyMetaTilesChanged();
    }

    public void setOnMetaTileAbsorbsListener(OnMetaTileAbsorbsListener listener) {
        this.absorbsListener = listener;
    }

    public void setOnMetaTileDrawFinishListener(OnMetaTileDrawFinishListener listener) {
        this.drawFinishListener = listener;
    }

    public void setSelectedMetaTile(HeaderPair tile) {
        this.selectedMetaTile = tile;
    }

    public boolean canRedo() {
        return historyIndex < historyIds.size() - 1;
    }

    public boolean canUndo() {
        return historyIndex >= 0;
    }

    public final void placeMetaTile(HeaderPair selected, float px, float py) {
        if (selected == null) return;
        // indexAt can return 8 or more when the view is taller than four rows, so the index is
        // clamped to a valid slot. Example: height 500 with width 200 and a touch at y 450 gives
        // row 4 and index 8 or 9, which becomes 7.
        int index = indexAt(px, py);
        index = Math.max(index, 0);
        index = Math.min(index, metaTiles.length - 1);

        UUID historyAndId = currentId;
        MetaTile record = history.get(historyAndId);

        // The first placement of a gesture creates its history step; later placements in the same
        // gesture reuse it.
        if (record == null) {
            // Drop redo steps beyond the current position before starting a new one
            while (!(historyIndex >= historyIds.size() - 1)) {
                UUID historyLast = historyIds.remove(historyIds.size() - 1);
                history.remove(historyLast);
            }
            record = new MetaTile();
            history.put(historyAndId, record);
            historyIds.add(historyAndId);
            historyIndex = historyIds.size() - 1;
        }

        HeaderPair originalTile = originalTiles[index];
        // The "before" value comes from the gesture snapshot, not the current slot, so repainting
        // a slot twice in one drag still undoes to the tile it had at ACTION_DOWN.
        record.record(index, originalTile != null ? originalTile.copy() : originalTile, selected);
        metaTiles[index] = selected;
        invalidate();
    }

    public void updateGrid(boolean isGrid, boolean isInvalidate) {
        // Returns without redrawing when the state does not change; postInvalidate lets callers
        // use this from other threads.
        if (gridEnabled == isGrid) return;
        this.gridEnabled = isGrid;
        if (isInvalidate) postInvalidate();
    }

    private void clearTouchPoint() {
        touchPoint = null;
        invalidate();
    }

    public final void notifyMetaTilesChanged() {
        // Eight nulls match the fixed slot count.
        originalTiles = new HeaderPair[8];

        if (drawFinishListener != null) {
            drawFinishListener.onDrawFinished();
        }
    }

    public final void drawGrid(Canvas canvas, int width, int height) {
        // Lines are drawn at every multiple of half the width, skipping the zero edges, so there
        // is one vertical centre line and a horizontal line between each row.
        float stepBlock = width / 2f;
        for (float y = 0f; y < height; y += stepBlock) {
            if (y == 0) continue;
            canvas.drawLine(0f, y, width, y, linePaint);
            // The dashed coloured line lies on top of the solid black one, so the gaps in the
            // dashes show black.
            canvas.drawLine(0f, y, width, y, gridPaint);
        }
        for (float x = 0f; x < width; x += stepBlock) {
            if (x == 0) continue;
            canvas.drawLine(x, 0f, x, height, linePaint);
            canvas.drawLine(x, 0f, x, height, gridPaint);
        }
    }

    public final int indexAt(float px, float py) {
        int width = getWidth();
        int height = getHeight();
        // Coordinates are clamped into the view, so a touch dragged outside still maps to an edge
        // cell and the column is never more than 1. Example: width 200, touch at (150, 250) gives
        // step 100, column 1, row 2 and index 5.
        px = Math.max(0, Math.min(px, width - 1));
        py = Math.max(0, Math.min(py, height - 1));
        float stepBlock = width / 2;
        // An odd width gets back the half pixel the division drops, so the cells are the ones
        // onDraw draws. Example: width 201 gives 100.5, and a touch at x 200 is column 1.
        stepBlock += (width % 2) / 2f;
        int cellX = (int) (px / stepBlock);
        int cellY = (int) (py / stepBlock);
        return cellY * 2 + cellX;
    }

    public void redo() {
        // redo advances first and then applies the "after" tiles, while undo applies the "before"
        // tiles and then steps back, so historyIndex always points at the last applied step.
        if(historyIndex == historyIds.size() - 1) return;
        historyIndex ++;
        UUID uuid = historyIds.get(historyIndex);
        MetaTile metaTile = history.get(uuid);
        if(metaTile == null) return;
        for (Map.Entry<Integer, Pair<HeaderPair, HeaderPair>> entry : metaTile.changes.entrySet()) {
            int index = entry.getKey();
            Pair<HeaderPair, HeaderPair> values = entry.getValue();
            metaTiles[index] = values.second;
        }
        notifyMetaTilesChanged();
        postInvalidate();
    }

    public void undo() {
        if(historyIndex < 0) return;
        UUID uuid = historyIds.get(historyIndex);
        MetaTile metaTile = history.get(uuid);
        if(metaTile == null) return;
        for (Map.Entry<Integer, Pair<HeaderPair, HeaderPair>> entry : metaTile.changes.entrySet()) {
            int index = entry.getKey();
            Pair<HeaderPair, HeaderPair> values = entry.getValue();
            metaTiles[index] = values.first;
        }
        historyIndex -= 1;
        notifyMetaTilesChanged();
        postInvalidate();
    }

    public final void absorbAt(float px, float py) {
        if (absorbsListener == null) return;
        int absorbIndex = indexAt(px, py);
        // Only the upper bound needs clamping here because indexAt never returns a negative value.
        absorbIndex = Math.min(absorbIndex, metaTiles.length - 1);
        HeaderPair currentMetaTile = metaTiles[absorbIndex];
        // An empty slot reports the default tile, which itself can be null if setDefaultMetaTile
        // was never called.
        currentMetaTile = currentMetaTile == null ? defaultMetaTile : currentMetaTile;
        absorbsListener.onAbsorb(currentMetaTile);
        invalidate();
    }

    public final Bitmap createBackground(Size size) {
        int width = size.getWidth();
        int height = size.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The view starts black and the drawable is laid over the lower half only.
        canvas.drawColor(Color.BLACK);
        Drawable transparentDrawable = ContextCompat.getDrawable(getContext(), R.drawable.transparent_background);
        if (transparentDrawable != null) {
            int halfHeight = height / 2;
            transparentDrawable.setBounds(0, halfHeight, width, height);
            transparentDrawable.draw(canvas);
        }
        return bitmap;
    }

    /** True when the block has drawing that can be undone, i.e. differs from the loaded block. */
    public boolean hasSelection() {
        return canUndo();
    }

    /** True when an undone drawing step can be redone. */
    public boolean isMultiSelect() {
        return canRedo();
    }

    /** Clears the block: every slot gets the default meta tile, and the history is dropped. */
    public void reset() {
        HeaderPair[] tiles = new HeaderPair[8];
        Arrays.fill(tiles, defaultMetaTile);
        setMetaTiles(tiles);
    }

    /** Redraws the block after its tiles changed outside a touch. */
    public void refresh() {
        invalidate();
    }

    public void clearHistory() {
        history.clear();
        historyIds.clear();
        historyIndex = -1;
    }

    public final void drawTouchMarker(Canvas canvas) {
        if (touchPoint == null) return;
        float metWidth = DensityUtils.dpToPx(getContext(), 6f);
        canvas.drawCircle(touchPoint.x, touchPoint.y, metWidth, markerPaint);
        // Each draw pushes the hide deadline 300 ms later; clearTouchPoint nulls the point before
        // redrawing, so that last draw returns early and does not schedule it again.
        removeCallbacks(hideTouchRunnable);
        postDelayed(hideTouchRunnable, 300);
    }

    public boolean isGridEnabled() {
        return gridEnabled;
    }
}
