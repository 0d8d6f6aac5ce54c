package com.bralerex.tools.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bralerex.tools.activity.AdvanceMapActivity;

import app.cache.bitmap.BitmapTile;
import app.cache.bitmap.TerrainGrid;
import app.cache.codec.image.pairs.Tileset;
import app.cache.core.map.bitmap.MapInfo;

/**
 * The map of the map editor: the map's bitmap (or its border in MAP_EDIT_BORDER) at 16 px per
 * block, the movement permission layer over it and a block grid, under a scale/pan matrix. What a
 * tap does depends on the mode: draw the selected block or permission, pick one up (absorbs),
 * stamp the quick block, or drag out the rect a quick block is made from. Two fingers always
 * zoom and move.
 */
public class PokeMapImageView extends View {

    public enum Mode {
        MAP_MOVE,
        MAP_EDIT,
        MAP_ABSORBS,
        MAP_CONVENIENT_EDIT,
        MAP_CONVENIENT_CREATE,
        MAP_EDIT_BORDER,
        PERMISSION_MOVE,
        PERMISSION_EDIT,
        PERMISSION_ABSORBS
    }

    public interface OnMapTileDrawFinishListener {
        void onDrawFinish();
    }

    public interface OnTileAbsorbsListener {
        void onTileAbsorbs(int tileNum);
    }

    public interface OnPermissionAbsorbsListener {
        void onPermissionAbsorbs(int type);
    }

    public MapInfo pokeMap;
    public Tileset tileset;
    public Mode mode = Mode.MAP_MOVE;
    public boolean gridEnabled = false;
    public boolean layerVisible = false;
    public boolean popupShown = false;
    public int selectedTileNum = 0;
    public int selectedPermissionType = 12;
    public float initScale = 1f;
    public final Matrix matrix = new Matrix();
    public final Matrix inverse = new Matrix();
    @Nullable
    public BitmapTile convenientBlock;
    @Nullable
    public Rect convenientRect;
    @Nullable
    public Point selectedCell;
    public Point dragStart;
    public OnMapTileDrawFinishListener drawFinishListener;
    public OnTileAbsorbsListener tileAbsorbsListener;
    public OnPermissionAbsorbsListener permissionAbsorbsListener;

    public final Paint bitmapPaint = new Paint();
    public final Paint layerPaint = new Paint();
    public final Paint gridPaint = new Paint();
    public final Paint selectPaint = new Paint();
    public final ScaleGestureDetector scaleDetector;
    public float lastX, lastY;
    public boolean multiTouch = false;
    /** Whether blocks or permissions were drawn since the map was set or the layout saved. */
    public boolean edited = false;

    public PokeMapImageView(@NonNull Context context) {
        this(context, null);
    }

    public PokeMapImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PokeMapImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Blocks are pixel art: no filtering when scaled up.
        bitmapPaint.setFilterBitmap(false);
        layerPaint.setFilterBitmap(false);
        layerPaint.setAlpha(160);
        gridPaint.setColor(Color.argb(120, 0, 0, 0));
        gridPaint.setStrokeWidth(0f);
        selectPaint.setColor(Color.RED);
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setStrokeWidth(0f);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                invalidate();
                return true;
            }
        });
    }

    // ---- map and tileset ----

    public void setPokeMap(MapInfo pokeMap) {
        // The same map set again (a redraw) keeps its unsaved drawing.
        if (pokeMap != this.pokeMap) {
            edited = false;
        }
        this.pokeMap = pokeMap;
        convenientRect = null;
        selectedCell = null;
        invalidate();
    }

    public void setTileset(Tileset tileset) {
        this.tileset = tileset;
        invalidate();
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        if (mode != Mode.MAP_CONVENIENT_CREATE) {
            convenientRect = null;
        }
        // The permission modes work on the permission layer, so it is shown with them.
        if (isPermissionMode()) {
            layerVisible = true;
        }
        invalidate();
    }

    public Mode getMode() {
        return mode;
    }

    public final boolean isPermissionMode() {
        return mode == Mode.PERMISSION_MOVE || mode == Mode.PERMISSION_EDIT || mode == Mode.PERMISSION_ABSORBS;
    }

    public final boolean isBorderMode() {
        return mode == Mode.MAP_EDIT_BORDER;
    }

    // ---- grid and layer ----

    public void setGridEnable(boolean enabled) {
        gridEnabled = enabled;
        invalidate();
    }

    /**
     * Whether the layout was drawn on since the map was set or saved; the pages report LAYOUT as
     * changed then. isShowingGrid tells whether the grid is shown.
     */
    public boolean isGridEnabled() {
        return edited;
    }

    public boolean isShowingGrid() {
        return gridEnabled;
    }

    public void toggleGrid() {
        setGridEnable(!gridEnabled);
        notifyDrawFinish();
    }

    /**
     * The permission state follows the grid: the permission sheet is offered while it is on.
     */
    public boolean selectedPermissionType() {
        return gridEnabled;
    }

    public void toggleLayer() {
        layerVisible = !layerVisible;
        invalidate();
        notifyDrawFinish();
    }

    public boolean isLayerVisible() {
        return layerVisible;
    }

    /** As isGridEnabled: whether the layout was drawn on since the map was set or saved. */
    public boolean multiTouch() {
        return edited;
    }

    /**
     * True while a quick-block rect is being made.
     */
    public boolean isLayerShown() {
        return convenientRect != null;
    }

    public boolean isPopupShown() {
        return popupShown;
    }

    public void setPopupShown(boolean popupShown) {
        this.popupShown = popupShown;
    }

    // ---- selection ----

    public void setSelectedTileNum(int selectedTileNum) {
        this.selectedTileNum = selectedTileNum;
    }

    public int getSelectedTileNum() {
        return selectedTileNum;
    }

    public void setSelectedPermissionType(int type) {
        selectedPermissionType = type;
    }

    public int getSelectedPermissionType() {
        return selectedPermissionType;
    }

    public void setConvenientMapBlock(BitmapTile block) {
        convenientBlock = block;
    }

    @Nullable
    public Rect getconvenientBlockRect() {
        return convenientRect;
    }

    public void clearConvenientSelection() {
        convenientRect = null;
        invalidate();
    }

    /**
     * Called once the layout was saved: what was drawn is no longer unsaved.
     */
    public void commitSelection() {
        edited = false;
    }

    // ---- scale ----

    public void setInitScale(float scale) {
        initScale = scale;
        resetPan();
    }

    public void resetPan() {
        matrix.reset();
        matrix.postScale(initScale, initScale);
        invalidate();
    }

    public Matrix getScaleMatrix() {
        return new Matrix(matrix);
    }

    /**
     * Takes over the scale and position of another page's view; null resets them.
     */
    public void setPreScaleMatrix(@Nullable Matrix preMatrix) {
        if (preMatrix == null) {
            resetPan();
        } else {
            matrix.set(preMatrix);
            invalidate();
        }
    }

    // ---- listeners ----

    public void setOnMapTileDrawFinishListener(OnMapTileDrawFinishListener listener) {
        drawFinishListener = listener;
    }

    public void setOnTileAbsorbsListener(OnTileAbsorbsListener listener) {
        tileAbsorbsListener = listener;
    }

    public void setOnPermissionAbsorbsListener(OnPermissionAbsorbsListener listener) {
        permissionAbsorbsListener = listener;
    }

    public final void notifyDrawFinish() {
        if (drawFinishListener != null) {
            drawFinishListener.onDrawFinish();
        }
    }

    // ---- images ----

    /**
     * Called once the layout was saved: redraws, and what was drawn is no longer unsaved.
     */
    public void refresh() {
        edited = false;
        invalidate();
    }

    /**
     * Called once the layout was saved: drops the permission layer so it is drawn again from the
     * layout, and what was drawn is no longer unsaved.
     */
    public void refreshMap() {
        edited = false;
        if (pokeMap != null) {
            pokeMap.setOverlayBitmap(null);
        }
        invalidate();
    }

    @Nullable
    public final Bitmap getBaseBitmap() {
        if (pokeMap == null) {
            return null;
        }
        if (isBorderMode()) {
            if (pokeMap.getBattleBitmap() == null && tileset != null) {
                pokeMap.setBattleBitmap(renderBorder());
            }
            return pokeMap.getBattleBitmap();
        }
        return pokeMap.getMapBitmap();
    }

    public final Bitmap renderBorder() {
        TerrainGrid grid = pokeMap.getTileSet();
        int w = grid.getImagePtr();
        int h = grid.getGridHeight();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(w, 1) * 16, Math.max(h, 1) * 16, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        grid.ensureArrays();
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                canvas.drawBitmap(tileset.getTileBitmap(grid.imagePtrCheck[x][y] & 0x3FF), x * 16, y * 16, null);
            }
        }
        return bitmap;
    }

    @Nullable
    public final Bitmap getLayerBitmap() {
        if (pokeMap == null || isBorderMode()) {
            return null;
        }
        if (pokeMap.getOverlayBitmap() == null) {
            TerrainGrid grid = pokeMap.getTileSet();
            int w = grid.getWidth();
            int h = grid.getHeight();
            if (w <= 0 || h <= 0) {
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap(w * 16, h * 16, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            for (int x = 0; x < w; x++) {
                for (int y = 0; y < h; y++) {
                    canvas.drawBitmap(TerrainGrid.getTileBitmap(grid.getAttribute(x, y)), x * 16, y * 16, null);
                }
            }
            pokeMap.setOverlayBitmap(bitmap);
        }
        return pokeMap.getOverlayBitmap();
    }

    /**
     * The map as shown, with the permission layer when it is visible, in a new bitmap.
     */
    @Nullable
    public Bitmap getImage() {
        Bitmap base = getBaseBitmap();
        if (base == null) {
            return null;
        }
        Bitmap image = base.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap layer = layerVisible ? getLayerBitmap() : null;
        if (layer != null) {
            new Canvas(image).drawBitmap(layer, 0, 0, layerPaint);
        }
        return image;
    }

    /**
     * Export goes through the editor screen, which asks where to save.
     */
    public void exportMap() {
        if (getContext() instanceof AdvanceMapActivity) {
            ((AdvanceMapActivity) getContext()).exportMapImage();
        }
    }

    // ---- drawing ----

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap base = getBaseBitmap();
        if (base == null) {
            return;
        }
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(base, 0, 0, bitmapPaint);
        Bitmap layer = layerVisible ? getLayerBitmap() : null;
        if (layer != null) {
            canvas.drawBitmap(layer, 0, 0, layerPaint);
        }
        int w = base.getWidth();
        int h = base.getHeight();
        if (gridEnabled) {
            for (int x = 0; x <= w; x += 16) {
                canvas.drawLine(x, 0, x, h, gridPaint);
            }
            for (int y = 0; y <= h; y += 16) {
                canvas.drawLine(0, y, w, y, gridPaint);
            }
        }
        if (convenientRect != null) {
            canvas.drawRect(convenientRect.left * 16, convenientRect.top * 16,
                    convenientRect.right * 16, convenientRect.bottom * 16, selectPaint);
        }
        canvas.restore();
    }

    // ---- touch ----

    /**
     * The block cell under view point (x, y), or null outside the map.
     */
    @Nullable
    public final Point cellAt(float x, float y) {
        Bitmap base = getBaseBitmap();
        if (base == null) {
            return null;
        }
        matrix.invert(inverse);
        float[] pts = {x, y};
        inverse.mapPoints(pts);
        int cx = (int) Math.floor(pts[0] / 16);
        int cy = (int) Math.floor(pts[1] / 16);
        if (cx < 0 || cy < 0 || cx >= base.getWidth() / 16 || cy >= base.getHeight() / 16) {
            return null;
        }
        return new Point(cx, cy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                multiTouch = false;
                lastX = event.getX();
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                onTouchCell(cellAt(event.getX(), event.getY()), true);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (multiTouch || mode == Mode.MAP_MOVE || mode == Mode.PERMISSION_MOVE) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    invalidate();
                } else {
                    onTouchCell(cellAt(event.getX(), event.getY()), false);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (!multiTouch && mode != Mode.MAP_MOVE && mode != Mode.PERMISSION_MOVE) {
                    notifyDrawFinish();
                }
                break;
            default:
                break;
        }
        return true;
    }

    public final void onTouchCell(@Nullable Point cell, boolean down) {
        if (cell == null || multiTouch || pokeMap == null) {
            return;
        }
        switch (mode) {
            case MAP_EDIT:
            case PERMISSION_EDIT:
            case MAP_CONVENIENT_EDIT:
                drawAt(cell.x, cell.y);
                break;
            case MAP_EDIT_BORDER:
                selectedCell = cell;
                if (tileset != null) {
                    drawAt(cell.x, cell.y);
                }
                break;
            case MAP_ABSORBS:
                selectedTileNum = pokeMap.getTileSet().getTile(cell.x, cell.y);
                if (tileAbsorbsListener != null) {
                    tileAbsorbsListener.onTileAbsorbs(selectedTileNum);
                }
                break;
            case PERMISSION_ABSORBS:
                selectedPermissionType = pokeMap.getTileSet().getAttribute(cell.x, cell.y);
                if (permissionAbsorbsListener != null) {
                    permissionAbsorbsListener.onPermissionAbsorbs(selectedPermissionType);
                }
                break;
            case MAP_CONVENIENT_CREATE:
                if (down) {
                    dragStart = cell;
                }
                if (dragStart != null) {
                    convenientRect = new Rect(Math.min(dragStart.x, cell.x), Math.min(dragStart.y, cell.y),
                            Math.max(dragStart.x, cell.x) + 1, Math.max(dragStart.y, cell.y) + 1);
                    invalidate();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws what the mode draws at cell (x, y): the selected block, the selected permission, the
     * quick block with its top left there, or a border block.
     */
    public final void drawAt(int x, int y) {
        if (pokeMap == null) {
            return;
        }
        switch (mode) {
            case PERMISSION_EDIT:
                if (pokeMap.getOverlayBitmap() == null) {
                    getLayerBitmap();
                }
                pokeMap.drawOverlayTile(x, y, selectedPermissionType);
                edited = true;
                break;
            case MAP_CONVENIENT_EDIT:
                if (convenientBlock != null && tileset != null) {
                    int[][] blocks = convenientBlock.pixels;
                    for (int i = 0; i < blocks.length; i++) {
                        for (int j = 0; j < blocks[i].length; j++) {
                            pokeMap.drawTile(x + j, y + i, blocks[i][j], tileset.getTileBitmap(blocks[i][j]));
                        }
                    }
                    edited = true;
                }
                break;
            case MAP_EDIT_BORDER:
                if (tileset != null && getBaseBitmap() != null) {
                    pokeMap.drawBattleTile(x, y, selectedTileNum, tileset.getTileBitmap(selectedTileNum));
                    edited = true;
                }
                break;
            default:
                if (tileset != null && pokeMap.getMapBitmap() != null) {
                    pokeMap.drawTile(x, y, selectedTileNum, tileset.getTileBitmap(selectedTileNum));
                    edited = true;
                }
                break;
        }
        invalidate();
    }
}
