/*
 * Shows a tilemap image through a pan-and-zoom matrix and lets the user paint 8x8 tiles from a
 * tileset onto it, with undo and redo. onTouchEvent routes each event. Multi-finger input goes to
 * the fling/scroll and pinch detectors. In EDIT mode, single-finger drags go to TileEditor, which
 * stamps the sampled tile block at every tile point along the drag and updates tileRuleList, the
 * per-tile cell grid. In other modes, a confirmed single tap reports the tapped cell to the absorb
 * listener in ABSORBS mode. Before painting, the caller must supply the tileset bitmap and a
 * sample bean, and tileRuleList should hold one cell per tile of the image.
 */
package com.bralerex.tools.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.Size;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.AccelerateInterpolator;
import android.widget.OverScroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import app.app.core.core.core.activity.DensityUtils;
import app.cache.codec.image.FlipType;
import app.util.TileLibrary;
import app.util.TileLibrary.TileCell;
import app.util.BitmapUtils;

/**
 * Touches arrive in screen pixels, the image is measured in image pixels with 8 per tile side, and
 * edits use tile coordinates. The matrix maps image to screen, and the rectangle from
 * getMatrixRectF is used as the image's on-screen bounds when converting back.
 */
public class TilemapImageView extends AntiAliasImageView {

    /**
     * Every pan and zoom posts onto this matrix and then calls setImageMatrix. fitImageToView
     * replaces the instance, so don't cache a reference to it.
     */
    public Matrix matrix = new Matrix();
    public final TileEditor tileEditor = new TileEditor();
    public boolean gridEnabled = true;
    public final Paint gridPaint = new Paint();
    public final Paint dashedPaint = new Paint();
    public boolean rect240x160Enabled = true;
    public final Paint rectPaint = new Paint();
    public final Paint touchPaint = new Paint();
    public PointF touchPoint = null;
    public float minScale;
    public float maxScale;
    public final OverScroller scroller;
    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector gestureDetector;
    public int flingStartX;
    public int flingStartY;
    public ValueAnimator flingAnimator;
    public ValueAnimator scaleAnimator;
    public OnTileAbsorbsListener absorbsListener;
    public Runnable clearTouchRunnable = null;
    /**
     * Row-major grid with one cell per 8x8 tile of the image. Tile (x, y) sits at y * (imageWidth
     * / 8) + x, so a 240 px wide image has 30 cells per row and tile (5, 2) is index 65.
     */
    public List<TileCell> tileRuleList = new ArrayList<>();
    public Bitmap tilesetBitmap;
    /**
     * Block of tiles selected in the tileset; stampBetween does nothing while it is null.
     */
    public TilesetMakeImageView.SampleBean sampleBean = null;
    public EditMode mode = EditMode.MOVE;
    public OnTileDrawFinishListener drawFinishListener;
    public boolean paletteMaskEnabled = false;
    /**
     * Time of the last event with more than one pointer. onTouchEvent uses it to keep treating
     * input as multi-touch briefly after a finger lifts.
     */
    public long lastMultiTouchTime = 0;
    public boolean multiTouch = false;

    /**
     * Selects how single-finger input is handled: only EDIT sends it to TileEditor, and only
     * ABSORBS reports the tapped cell.
     */
    public enum EditMode {

        MOVE, //移动
        EDIT, //编辑
        ABSORBS //吸收
    }

    /**
     * Receives the existing cell under a confirmed single tap, as returned by getTileAt.
     */
    public interface OnTileAbsorbsListener {

        void onTileAbsorbs(TileCell cell);
    }

    // 一次编辑（按下到抬起）的快照，记录期间修改过的每个位置的前后状态
    public static class EditSnapshot {

        // 坐标 -> (首次修改前状态, 最后修改后状态)
        public Map<Point, Pair<TileStamp, TileStamp>> changes = new HashMap<>();

        public EditSnapshot() {
            // Redo replays the stamps in drag order, as overlapping stamps must land as drawn.
            changes = new LinkedHashMap<>();
        }

        /**
         * For a point recorded twice, the pair keeps the first 'before' and the latest 'after'.
         * For example, stamping A then B at the same origin stores (original, B), which is what
         * undo and redo each need.
         */
        public void record(Point point, TileStamp before, TileStamp after) {
            // 首次编辑记录原始状态
            Pair<TileStamp, TileStamp> pair = changes.get(point);
            // A repeated origin moves to the end, where the drag stamped it last.
            changes.remove(point);
            if (pair != null) {
                changes.put(point, new Pair<>(pair.first, after));
            } else {
                changes.put(point, new Pair<>(before, after));
            }
        }
    }

    // 一块按列优先排列的瓦片区域
    public static class TileStamp {

        /**
         * Origin and size in tiles, copied from the sample bean. applyStamp places the stamp at
         * its start argument, not at x and y.
         */
        public int x, y;
        public int width, height;
        public boolean useAbsorbs;
        /**
         * Cells in column-major order: every row of the first column, then the next column. This
         * matches the loop order in stampBetween and applyStamp.
         */
        public List<TileCell> tiles;

        public TileStamp(TilesetMakeImageView.SampleBean bean, boolean absorbs) {
            this(bean.x, bean.y, bean.width, bean.height, absorbs);
        }

        /**
         * Copies only geometry. The tile list starts empty and the absorb flag comes from the
         * argument.
         */
        public TileStamp(TileStamp stamp, boolean absorbs) {
            this(stamp.x, stamp.y, stamp.width, stamp.height, absorbs);
        }

        public TileStamp(int x, int y, int width, int height, boolean absorbs) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.useAbsorbs = absorbs;
            tiles = new ArrayList<>();
        }

        public void addTile(TileCell cell) {
            tiles.add(cell);
        }
    }

    // 编辑模式下的绘制及撤销/重做记录
    public class TileEditor {

        /**
         * Identifies the current gesture; ACTION_DOWN replaces it, so all stamps of one drag share
         * one snapshot.
         */
        public UUID editId = UUID.randomUUID();
        public Point lastPoint = null;
        /**
         * history lists snapshot ids in edit order, and snapshots maps each id to its recorded
         * changes.
         */
        public Map<UUID, EditSnapshot> snapshots = new HashMap<>();
        public List<UUID> history = new ArrayList<>();
        /**
         * Copy of tileRuleList taken at ACTION_DOWN and cleared by finishEditing. During a drag it
         * gives the pre-gesture cells for 'before' stamps and for palette-only edits.
         */
        public List<TileCell> tilesBefore = new ArrayList<>();
        /**
         * Position of the last applied edit in history; -1 means nothing is left to undo.
         */
        public int historyIndex = -1;

        public void reset() {
            snapshots.clear();
            history.clear();
            historyIndex = -1;
        }

        public boolean hasUndo() {
            return historyIndex >= 0;
        }

        /**
         * With three edits and historyIndex 1, the edit at index 2 can still be redone.
         */
        public boolean hasRedo() {
            return historyIndex < history.size() - 1;
        }

        /**
         * Redraws the 'before' stamp of every origin changed by the current edit, then steps back
         * one entry. Every 'before' was read from the pre-gesture tilesBefore, so overlapping
         * origins all restore the same original cells whatever their order.
         */
        public final void undo() {
            if (historyIndex < 0) return;
            Bitmap bitmap = getBitmap();
            if (BitmapUtils.isNullOrRecycled(bitmap)) return;
            UUID id = history.get(historyIndex);
            EditSnapshot snapshot = snapshots.get(id);
            if (Objects.isNull(snapshot)) return;
            Canvas canvas = new Canvas(bitmap);
            // 把这次编辑全程里改过的每一格都还原到拖动前的状态
            for (Map.Entry<Point, Pair<TileStamp, TileStamp>> entry : snapshot.changes.entrySet()) {
                applyStamp(canvas, entry.getKey(), entry.getValue().first, false);
            }
            historyIndex--;
            // tilesBefore is already empty outside a gesture, so this mainly notifies the
            // draw-finish listener.
            finishEditing();
            postInvalidate();
        }

        /**
         * Moves forward one entry and replays each 'after' stamp in recorded order. Later stamps
         * overwrite earlier overlapping ones as they did during the drag.
         */
        public final void redo() {
            if (historyIndex == history.size() - 1) return;
            Bitmap bitmap = getBitmap();
            if (BitmapUtils.isNullOrRecycled(bitmap)) return;
            UUID id = history.get(++historyIndex);
            EditSnapshot snapshot = snapshots.get(id);
            if (Objects.isNull(snapshot)) return;
            Canvas canvas = new Canvas(bitmap);
            for (Map.Entry<Point, Pair<TileStamp, TileStamp>> entry : snapshot.changes.entrySet()) {
                applyStamp(canvas, entry.getKey(), entry.getValue().second, false);
            }
            finishEditing();
            postInvalidate();
        }

        /**
         * Cuts tile 'index' out of the tileset, read left to right and top to bottom in 8 px
         * cells. With a 128 px wide tileset (16 per row), index 19 gives cx = 3 * 8 = 24 and cy =
         * 1 * 8 = 8. Returns null for negative indices or cells past the tileset edge; otherwise
         * it returns the cell flipped according to cell.flip.
         */
        public final Bitmap cellBitmap(TileCell cell) {
            int index = cell.tileIndex;
            if (index < 0) return null;
            int tilesPerRow = tilesetBitmap.getWidth() / 8;
            int cx = (index % tilesPerRow) * 8;
            int cy = (index / tilesPerRow) * 8;
            if (cy < 0 || cx + 8 > tilesetBitmap.getWidth() ||
                    cy + 8 > tilesetBitmap.getHeight()) return null;
            Bitmap sub = BitmapUtils.cropRegion(tilesetBitmap, cx, cy, 8, 8);
            return BitmapUtils.flipBitmap(sub, cell.flip, true);
        }

        /**
         * Draws a stamp whose top-left tile is 'start' into the canvas and writes the matching
         * cells into tileRuleList. When recording is true, it also logs the change under editId.
         * undo and redo call it with recording false, so replays never add history.
         */
        public final void applyStamp(Canvas canvas, Point start, TileStamp tileStamp, boolean recording) {
            int rowTileCount = getImageSize().getWidth() / 8;
            int tileIndex = 0;
            // Each call works on its own copy: stampBetween passes one stamp for every point of
            // a drag, and a snapshot keeps the stamp it recorded.
            TileStamp applied = new TileStamp(tileStamp, tileStamp.useAbsorbs);
            applied.tiles = new ArrayList<>(tileStamp.tiles);
            tileStamp = applied;
            // x in the outer loop and y in the inner loop walk tiles in the same column-major
            // order as tileStamp.tiles.
            for (int x = start.x; x < start.x + tileStamp.width; x++) {
                for (int y = start.y; y < start.y + tileStamp.height; y++) {
                    TileCell src = tileStamp.tiles.get(tileIndex);
                    TileCell clone;
                    // 截取瓦片图贴到Canvas上
                    if (!tileStamp.useAbsorbs) {
                        Bitmap bitmap = cellBitmap(src);
                        if (Objects.nonNull(bitmap)) {
                            canvas.drawBitmap(bitmap, x * 8, y * 8, null);
                            // cellBitmap creates a new bitmap per cell, so it is released right
                            // after drawing.
                            BitmapUtils.recycleBitmaps(bitmap);
                        }
                    }
                    // 更新对应位置的瓦片规则
                    int index = y * rowTileCount + x;
                    // A column outside the image would wrap into the neighbouring row.
                    if (x < 0 || x >= rowTileCount) index = -1;
                    // Skipped cells still advance tileIndex so the next cell pairs with the
                    // correct stamp entry. Rows above the image give a negative index and rows
                    // below exceed the list size.
                    if (index < 0 || index >= tileRuleList.size() || src.tileIndex < 0) {
                        tileIndex++;
                        continue;
                    }
                    // 吸取模式下沿用按下前的瓦片，只替换调色板
                    if (tileStamp.useAbsorbs && !tilesBefore.isEmpty()) {
                        // Keeps the pre-gesture cell and changes only its palette. The clone
                        // replaces the entry in the copied stamp, so the recorded 'after' holds
                        // exactly what was written. Outside a gesture tilesBefore is empty, so
                        // replays write the recorded cells unchanged.
                        clone = tilesBefore.get(index).copy();
                        clone.palette = src.palette;
                        tileStamp.tiles.set(tileIndex, clone);
                    } else clone = src;
                    tileRuleList.set(index, clone);
                    tileIndex++;
                }
            }
            // The first recorded stamp of a gesture creates its snapshot; later stamps of the same
            // drag add to it.
            if (recording) {
                UUID id = editId;
                EditSnapshot snapshot = snapshots.get(id);
                if (Objects.isNull(snapshot)) {
                    // 清除当前索引之后的历史记录
                    while (historyIndex < history.size() - 1) {
                        UUID nextId = history.remove(history.size() - 1);
                        snapshots.remove(nextId);
                    }
                    snapshot = new EditSnapshot();
                    snapshots.put(id, snapshot);
                    history.add(id);
                    historyIndex = history.size() - 1;
                }
                // The 'before' stamp reads tilesBefore rather than the live list. Even when this
                // drag already changed these cells, it stores their state from before the gesture.
                TileStamp before = new TileStamp(tileStamp, isPaletteMaskEnabled());
                for (int x = start.x; x < start.x + tileStamp.width; x++) {
                    for (int y = start.y; y < start.y + tileStamp.height; y++) {
                        int index = y * rowTileCount + x;
                        TileCell cell;
                        if (index >= 0 && index < tilesBefore.size()) {
                            cell = tilesBefore.get(index);
                        } else {
                            // Cells outside the saved list get a TileCell(-1) placeholder so the
                            // list keeps one entry per stamp position.
                            cell = new TileCell(-1);
                        }
                        before.addTile(cell);
                    }
                }
                // Stamps are keyed by origin point, so repeated origins along a drag merge as
                // described in EditSnapshot.record.
                snapshot.record(start, before, tileStamp);
            }
        }

        /**
         * Ends a gesture or replay: drops the pre-gesture copy and tells the listener that tile
         * data changed.
         */
        public final void finishEditing() {
            tilesBefore.clear();
            if (drawFinishListener != null) {
                drawFinishListener.onTileDrawFinish();
            }
        }

        /**
         * 处理触摸事件分发
         */
        public boolean handleTouch(MotionEvent event) {
            // ACTION_DOWN only sets up the gesture. Each MOVE and UP paints the segment from the
            // previous tile point to the current one, so a tap with no move still stamps once on
            // UP. getAction is compared without masking, so pointer-down and pointer-up actions
            // match no case.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    editId = UUID.randomUUID();
                    touchPoint = new PointF(event.getX(), event.getY());
                    lastPoint = getTileCoordinate(event);
                    // Copied before any stamp lands, so later reads see the grid as it was when
                    // the finger went down.
                    tilesBefore = new ArrayList<>(tileRuleList);
                    postInvalidate();
                    return true;

                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    touchPoint = new PointF(event.getX(), event.getY());
                    Point currentPoint = getTileCoordinate(event);
                    // Painting the whole line between consecutive events keeps a fast drag from
                    // leaving gaps between tiles. The shared end point is stamped again at the
                    // start of the next segment.
                    stampBetween(lastPoint, currentPoint);
                    lastPoint = currentPoint;
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        finishEditing();
                    }
                    postInvalidate();
                    return true;

                case MotionEvent.ACTION_CANCEL:
                    finishEditing();
                    break;
            }
            return true;
        }

        /**
         * Builds one stamp from the sample bean and applies it at every tile point on the line
         * from pointA to pointB, recording each application. Returns early without a sample, a
         * drawable bitmap or both end points.
         */
        public final void stampBetween(Point pointA, Point pointB) {
            if (Objects.isNull(sampleBean)) return;
            Bitmap bitmap = getBitmap();
            if (BitmapUtils.isNullOrRecycled(bitmap)) return;
            // 起止两点都有效时才沿连线绘制
            if (Objects.isNull(pointA) || Objects.isNull(pointB)) return;
            TileStamp stamp = new TileStamp(sampleBean, isPaletteMaskEnabled());
            int tilesPerRow = tilesetBitmap.getWidth() / 8;
            for (int col = sampleBean.x; col < sampleBean.x + stamp.width; col++) {
                for (int row = sampleBean.y; row < sampleBean.y + stamp.height; row++) {
                    TileCell cell = new TileCell();
                    // Tileset index in row-major order: with 16 tiles per row, sample cell (col 3,
                    // row 1) becomes 1 * 16 + 3 = 19.
                    cell.tileIndex = row * tilesPerRow + col;
                    cell.flip = FlipType.of(sampleBean.flipX, sampleBean.flipY);
                    cell.palette = sampleBean.sourceY;
                    stamp.addTile(cell);
                }
            }
            List<Point> points = BitmapUtils.getLinePoints(pointA, pointB);
            Canvas canvas = new Canvas(bitmap);
            for (Point point : points) {
                applyStamp(canvas, point, stamp, true);
            }
        }
    }

    public TilemapImageView(@NonNull Context context) {
        this(context, null);
    }

    public TilemapImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The zoom limits are given in screen pixels per image pixel. The initial matrix starts at the
     * minimum zoom anchored at the top-left corner.
     */
    public TilemapImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // MATRIX scale type makes the view draw the drawable through the image matrix, which every
        // pan and zoom here edits.
        setScaleType(ScaleType.MATRIX); // MATRIX 缩放
        scroller = new OverScroller(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {

            @Override
            public boolean onScale(@NonNull ScaleGestureDetector detector) {
                scaleByDetector(detector);
                return true;
            }

            @Override
            public void onScaleEnd(@NonNull ScaleGestureDetector detector) {
                finishScale(detector);
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onFling(@Nullable MotionEvent e1, @NonNull MotionEvent e2, float velocityX, float velocityY) {
                // The scroller starts at the lifting finger's position; updateFling later applies
                // only the change between its positions.
                flingStartX = (int) e2.getX();
                flingStartY = (int) e2.getY();
                RectF rectF = getMatrixRectF();
                if (Objects.isNull(rectF)) return false;
                int vX = flingStartX;
                int vY = flingStartY;
                int dX = Math.round(velocityX);
                int dY = Math.round(velocityY);
                int width = Math.round(rectF.width());
                int height = Math.round(rectF.height());
                if (vX != width || vY != height) {
                    // Scroller positions are bounded by the image's on-screen width and height,
                    // and may overshoot by the same amounts.
                    scroller.fling(vX, vY, dX, dY, 0, width, 0, height, width, height);
                }
                // 启动惯性动画
                if (Objects.nonNull(flingAnimator) && flingAnimator.isStarted()) {
                    flingAnimator.end();
                }
                // The 500 ms animator exists only to call updateFling once per frame; any earlier
                // fling animation is ended first.
                flingAnimator = ObjectAnimator.ofFloat(0f, 1f);
                flingAnimator.setDuration(500);
                flingAnimator.addUpdateListener(this::updateFling);
                flingAnimator.start();
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onSingleTapConfirmed(@NonNull MotionEvent e) {
                handleTapAbsorb(e);
                return true;
            }

            @Override
            public boolean onScroll(@Nullable MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances are previous minus current position, so they are negated to
                // move the image with the finger.
                translateImage(-distanceX, -distanceY);
                return true;
            }

            // On each frame, it reads the scroller's new position and translates the image by the
            // change since the last frame, while the scroller is still running.
            private void updateFling(@NonNull ValueAnimator animator) {
                if (scroller.computeScrollOffset()) {
                    int endX = scroller.getCurrX();
                    int moveX = endX - flingStartX;
                    flingStartX = endX;
                    int endY = scroller.getCurrY();
                    int moveY = endY - flingStartY;
                    flingStartY = endY;
                    // A fling along one axis moves the image along that axis alone.
                    if ((moveX == 0) != (moveY == 0)) {
                        translateImage(moveX, moveY);
                        return;
                    }
                    // When both deltas are zero the frame does nothing; otherwise the image moves
                    // on both axes.
                    if (moveX == 0 || moveY == 0) return;
                    translateImage(moveX, moveY);
                }
            }
        });
        // With a density of 3, scale is 3 px, so zoom ranges from 6 to 24 screen pixels per image
        // pixel.
        float scale = DensityUtils.dpToPx(context, 1);
        minScale = scale * 2;
        maxScale = scale * 8;
        matrix.postScale(minScale, minScale, 0, 0);
        setImageMatrix(matrix);
        // Grid lines are drawn twice, first solid with gridPaint and then dashed with dashedPaint
        // on top, giving a two-tone dashed line.
        gridPaint.setStrokeWidth(1);
        gridPaint.setAntiAlias(false);
        gridPaint.setStyle(Paint.Style.FILL);
        gridPaint.setColor(Color.BLACK);
        dashedPaint.setStrokeWidth(1);
        dashedPaint.setAntiAlias(false);
        dashedPaint.setStyle(Paint.Style.FILL);
        dashedPaint.setColor(0xCC2A4977);
        dashedPaint.setPathEffect(new DashPathEffect(new float[]{4, 4}, 0));
        rectPaint.setStrokeWidth(2);
        rectPaint.setAntiAlias(false);
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setColor(Color.parseColor("#FECD48"));
        // The frame's dash length follows density: 5 dp on, 5 dp off.
        rectPaint.setPathEffect(new DashPathEffect(new float[]{scale * 5, scale * 5}, 0));
        touchPaint.setColor(0x88FFFFFF);
        // Kept as one instance so removeCallbacks in onDraw cancels the same pending clear that
        // postDelayed queued.
        clearTouchRunnable = this::clearTouchPoint;
    }

    /**
     * Creates an image-sized overlay that draws each cell's palette bitmap at half alpha in the
     * cell's 8x8 slot. onDraw draws it through the view matrix so it lines up with the tiles.
     */
    private Bitmap getPaletteMaskBitmap() {
        Size size = getImageSize();
        Bitmap bitmap = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int cols = size.getWidth() / 8;
        int rows = size.getHeight() / 8;
        Paint paint = new Paint();
        paint.setAlpha(127);
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                int index = i * cols + j;
                // A list shorter than the grid leaves the remaining cells of each row blank.
                if (index >= tileRuleList.size()) break;
                TileCell cell = tileRuleList.get(index);
                Bitmap paletteBitmap = TileLibrary.getTileBitmap(cell.palette);
                canvas.drawBitmap(paletteBitmap, j * 8, i * 8, paint);
            }
        }
        return bitmap;
    }

    /**
     * Always shows touch feedback at the tap. Only in ABSORBS mode with a listener set, and when
     * the tapped index lies inside the list, does it pass the existing cell on.
     */
    public final void handleTapAbsorb(@NonNull MotionEvent e) {
        touchPoint = new PointF(e.getX(), e.getY());
        Point point = getTileCoordinate(e);
        if (mode == EditMode.ABSORBS && absorbsListener != null) {
            TileCell bean = getTileAt(point);
            if (bean != null) absorbsListener.onTileAbsorbs(bean);
        }
        postInvalidate();
    }

    /**
     * 根据 MotionEvent 计算触摸点所在的瓦片坐标
     */
    public final @NonNull Point getTileCoordinate(MotionEvent event) {
        // Measures the touch from the image's top-left corner on screen, then divides by the
        // on-screen tile size. At scale 6 a tile spans 48 px, so a touch 240 px right of the image
        // edge falls in column 5. Returns (0, 0) when there is no image rectangle.
        RectF rectF = getMatrixRectF();
        if (rectF == null) return new Point(0, 0);
        float tileSize = getScale() * 8;
        int touchX = (int) (event.getX() - rectF.left);
        int touchY = (int) (event.getY() - rectF.top);
        int tileX = (int) (touchX / tileSize);
        int tileY = (int) (touchY / tileSize);
        return new Point(tileX, tileY);
    }

    /**
     * Estimates the final zoom by applying the last scale factor to the current one. A value
     * outside the limits animates back to the nearest limit around the view center.
     */
    public void finishScale(@NonNull ScaleGestureDetector detector) {
        // 缩放超出边界时以动画回弹
        float scale = getScale();
        scale *= detector.getScaleFactor();
        if (scale < minScale) {
            animateScale(minScale, getWidth() / 2f, getHeight() / 2f);
        } else if (scale > maxScale) {
            animateScale(maxScale, getWidth() / 2f, getHeight() / 2f);
        }
    }

    /**
     * Reads only the x scale; the rest of this class treats zoom as uniform.
     */
    public float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Scales around the pinch focus so the point under the fingers stays put, then pulls the image
     * back inside the view.
     */
    public final void scaleByDetector(@NonNull ScaleGestureDetector detector) {
        if (Objects.isNull(getDrawable())) return;
        RectF rectF = getMatrixRectF();
        if (Objects.isNull(rectF)) return;
        float scaleFactor = detector.getScaleFactor();
        matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
        setImageMatrix(matrix);
        clampTranslation();
    }

    /**
     * The animator yields absolute zoom values, while the matrix needs a relative factor. From
     * zoom 10 to a frame value of 9, it posts 9 / 10 = 0.9.
     */
    private void applyAnimatedScale(float x, float y, @NonNull ValueAnimator animator) {
        float scale = (float) animator.getAnimatedValue();
        float diffScale = scale / getScale();
        matrix.postScale(diffScale, diffScale, x, y);
        setImageMatrix(matrix);
        clampTranslation();
    }

    /**
     * A request made while a scale animation is running is ignored, so the first target wins.
     */
    public final void animateScale(float targetScale, float x, float y) {
        if (Objects.nonNull(scaleAnimator) && scaleAnimator.isRunning()) return;
        scaleAnimator = ObjectAnimator.ofFloat(getScale(), targetScale);
        scaleAnimator.setDuration(300);
        scaleAnimator.setInterpolator(new AccelerateInterpolator());
        scaleAnimator.addUpdateListener(animator -> applyAnimatedScale(x, y, animator));
        scaleAnimator.start();
    }

    /**
     * Rebuilds the matrix for a new drawable. When the image is larger or smaller than the view on
     * both axes, each axis gets view/image and the smaller ratio is used. For example, a 240x160
     * image in a 1080x1920 view gives 4.5 and 12, so 4.5. When only one side is larger, the other
     * axis stays at 1, so 2000x100 in 1000x500 gives min(0.5, 1) = 0.5. The max zoom here is 4 dp,
     * not the 8 dp the constructor sets.
     */
    public final void fitImageToView(Drawable image) {
        if (Objects.isNull(image)) return;
        matrix = new Matrix();
        float scale = DensityUtils.dpToPx(getContext(), 1);
        minScale = scale * 2;
        maxScale = scale * 4;
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int imageWidth = image.getIntrinsicWidth();
        int imageHeight = image.getIntrinsicHeight();
        float sx = 1, sy = 1;
        if (imageWidth > viewWidth && imageHeight <= viewHeight) sx = 1f * viewWidth / imageWidth;
        if (imageWidth <= viewWidth && imageHeight > viewHeight) sy = 1f * viewHeight / imageHeight;
        if ((imageWidth <= viewWidth && imageHeight <= viewHeight)
                || (imageWidth >= viewWidth && imageHeight >= viewHeight)) {
            sx = 1f * viewWidth / imageWidth;
            sy = 1f * viewHeight / imageHeight;
        }
        // Lowers the minimum zoom to the fitted scale when that is smaller, so finishScale does
        // not push a fitted large image back up.
        minScale = Math.min(minScale, Math.min(sx, sy));
        matrix.postScale(Math.min(sx, sy), Math.min(sx, sy), 0, 0);
        setImageMatrix(matrix);
    }

    /**
     * Closes a gap between an image edge and the view edge. An image wider than the view moves
     * until its edge meets the view edge; a narrower one loses its translation. For example, with
     * a 1000 px view, a 1200 px image at left 50 moves by -50, and one whose right edge is at 900
     * moves by +100. The vertical axis follows the same rule.
     */
    public final void clampTranslation() {
        RectF rectF = getMatrixRectF();
        if (rectF == null) return;
        int width = getWidth();
        int height = getHeight();
        float imageWidth = rectF.width();
        float imageHeight = rectF.height();
        float left = rectF.left;
        float right = rectF.right;
        float top = rectF.top;
        float bottom = rectF.bottom;
        float[] values = new float[9];
        matrix.getValues(values);
        float x = values[Matrix.MTRANS_X];
        float y = values[Matrix.MTRANS_Y];
        float moveX = 0;
        float moveY = 0;
        if (left > 0) {
            float offset = imageWidth > width ? 0 - left : -x;
            moveX = offset;
        } else if (right < width) {
            float offset = imageWidth > width ? width - right : -x;
            moveX = offset;
        }
        if (top > 0) {
            float offset = imageHeight > height ? 0 - top : -y;
            moveY = offset;
        } else if (bottom < height) {
            float offset = imageHeight > height ? height - bottom : -y;
            moveY = offset;
        }
        matrix.postTranslate(moveX, moveY);
        setImageMatrix(matrix);
    }

    private void clearTouchPoint() {
        touchPoint = null;
        invalidate();
    }

    /**
     * Drops movement on any axis where the image already fits fully inside the view, so a small
     * image cannot be dragged around. It stops early when neither axis can move and clamps after
     * moving.
     */
    public final void translateImage(float moveX, float moveY) {
        if (Objects.isNull(getDrawable())) return;
        RectF rectF = getMatrixRectF();
        if (Objects.isNull(rectF)) return;
        int width = getWidth();
        int height = getHeight();
        float moveWidth = moveX;
        float moveHeight = moveY;
        if (rectF.left >= 0 && rectF.right <= width && rectF.width() <= width) {
            moveWidth = 0;
        }
        if (rectF.top >= 0 && rectF.bottom <= height && rectF.height() <= height) {
            moveHeight = 0;
        }
        if (moveWidth == 0 && moveHeight == 0) return;
        matrix.postTranslate(moveWidth, moveHeight);
        setImageMatrix(matrix);
        clampTranslation();
    }

    /**
     * Lines are spaced one on-screen tile apart, starting from the image's top-left corner and
     * stopping before its far edge.
     */
    public final void drawGrid(Canvas canvas, RectF rectF, float scale) {
        float gridDistance = scale * 8;
        for (float y = rectF.top; y < rectF.bottom; y += gridDistance) {
            // The line on the image's top or left border is skipped.
            if (y != rectF.top) {
                canvas.drawLine(rectF.left, y, rectF.right, y, gridPaint);
                canvas.drawLine(rectF.left, y, rectF.right, y, dashedPaint);
            }
        }
        for (float x = rectF.left; x < rectF.right; x += gridDistance) {
            if (x != rectF.left) {
                canvas.drawLine(x, rectF.top, x, rectF.bottom, gridPaint);
                canvas.drawLine(x, rectF.top, x, rectF.bottom, dashedPaint);
            }
        }
    }

    /**
     * Draws only the bottom and right edges of a 240x160 image-pixel frame measured from the
     * image's top-left corner, and cuts it off at the image edge. At scale 4 the right edge lies
     * 960 px from the left.
     */
    public final void drawRect240x160(Canvas canvas, RectF rectF, float scale) {
        float left = rectF.left;
        float right = Math.min(left + scale * 240, rectF.right);
        float top = rectF.top;
        float bottom = Math.min(top + scale * 160, rectF.bottom);
        canvas.drawLine(right, bottom, left, bottom, rectPaint);
        canvas.drawLine(right, bottom, right, top, rectPaint);
    }

    public void setTilesetSource(Bitmap bitmap) {
        this.tilesetBitmap = bitmap;
    }

    public void setOnTileAbsorbsListener(OnTileAbsorbsListener listener) {
        this.absorbsListener = listener;
    }

    /**
     * Returns the live list that edits write into, not a copy.
     */
    public List<TileCell> getTileRuleList() {
        return tileRuleList;
    }

    public void setTileRuleList(List<TileCell> tileRuleList) {
        // Copies the caller's list, so later edits do not change the list passed in.
        List<TileCell> cells = new ArrayList<>(tileRuleList);
        this.tileRuleList = cells;
    }

    public void setSampleBean(TilesetMakeImageView.SampleBean bean) {
        this.sampleBean = bean;
    }

    public void setMode(EditMode mode) {
        this.mode = mode;
    }

    public void setOnTileDrawFinishListener(OnTileDrawFinishListener listener) {
        this.drawFinishListener = listener;
    }

    public interface OnTileDrawFinishListener {

        void onTileDrawFinish();
    }

    public void setGridEnable(boolean enable) {
        if (gridEnabled == enable) return;
        gridEnabled = enable;
        postInvalidate();
    }

    public void setRect240x160Enable(boolean enable) {
        if (rect240x160Enabled == enable) return;
        rect240x160Enabled = enable;
        postInvalidate();
    }

    public void setPaletteMaskEnable(boolean enable) {
        if (paletteMaskEnabled == enable) return;
        paletteMaskEnabled = enable;
        postInvalidate();
    }

    public boolean isGridEnabled() {
        return gridEnabled;
    }

    public boolean isRect240x160Enabled() {
        return rect240x160Enabled;
    }

    public boolean isPaletteMaskEnabled() {
        return paletteMaskEnabled;
    }

    public boolean canUndo() {
        return tileEditor.hasUndo();
    }

    public boolean canRedo() {
        return tileEditor.hasRedo();
    }

    public void undo() {
        tileEditor.undo();
    }

    public void redo() {
        tileEditor.redo();
    }

    public void clearHistory() {
        tileEditor.reset();
    }

    @Nullable
    public TileCell getTileAt(int tileX, int tileY) {
        int rowTileCount = getImageSize().getWidth() / 8;
        int index = tileY * rowTileCount + tileX;
        if (index >= 0 && index < tileRuleList.size()) {
            return tileRuleList.get(index);
        }
        return null;
    }

    @Nullable
    public TileCell getTileAt(Point point) {
        return getTileAt(point.x, point.y);
    }

    /**
     * 设置图片并适配到 View
     */
    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        // The drawable is set first, so fitting reads its intrinsic size.
        super.setImageDrawable(drawable);
        fitImageToView(drawable);
    }

    /**
     * 绘制调色板蒙版、网格、240x160 框和触碰反馈
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Overlays are drawn after the image in this order: palette mask, grid, 240x160 frame,
        // then touch circle. Without an image rectangle, nothing is drawn over the image.
        super.onDraw(canvas);
        RectF matrixRectF = getMatrixRectF();
        if (matrixRectF == null) return;
        float scale = getScale();
        // 调色板蒙版
        if (isPaletteMaskEnabled()) {
            Bitmap paletteMaskBitmap = getPaletteMaskBitmap();
            // Drawn with the same matrix as the image, so mask cells sit on their tiles.
            canvas.drawBitmap(paletteMaskBitmap, matrix, null);
        }
        // 显示网格
        if (isGridEnabled()) drawGrid(canvas, matrixRectF, scale);
        // 整屏显示框
        if (isRect240x160Enabled()) drawRect240x160(canvas, matrixRectF, scale);
        // 触碰反馈
        if (Objects.nonNull(touchPoint)) {
            canvas.drawCircle(touchPoint.x, touchPoint.y, DensityUtils.dpToPx(getContext(), 6), touchPaint);
            // Each draw with a touch point pushes the clear 300 ms later, so the circle stays
            // until 300 ms after the last redraw.
            removeCallbacks(clearTouchRunnable);
            postDelayed(clearTouchRunnable, 300);
        }
    }

    /**
     * 触摸事件处理：单点拖动或编辑 + 多点缩放
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Feedback is cleared on each event and set again only by the handlers that want it.
        touchPoint = null;
        multiTouch = false;
        if (event.getPointerCount() > 1) {
            lastMultiTouchTime = System.currentTimeMillis();
            multiTouch = true;
        } else if (System.currentTimeMillis() - lastMultiTouchTime < 100) {
            multiTouch = true;
        }
        if (multiTouch) {
            // 双指变化时不派发点瓦片
            boolean result = false;
            result |= gestureDetector.onTouchEvent(event);
            result |= scaleDetector.onTouchEvent(event);
            return result;
        }
        // In EDIT mode, single-finger input goes only to the editor, so dragging paints instead of
        // panning.
        if (mode == EditMode.EDIT) {
            return tileEditor.handleTouch(event);
        }
        boolean result = false;
        result |= gestureDetector.onTouchEvent(event);
        result |= scaleDetector.onTouchEvent(event);
        return result;
    }
}
