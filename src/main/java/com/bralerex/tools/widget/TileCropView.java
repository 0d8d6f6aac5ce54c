/*
 * Shows a bitmap fitted inside a padded view and lets the user pick a crop rectangle measured in
 * 8-pixel tiles. imageMatrix maps bitmap pixels to view pixels: fitImage sets it to the fit scale,
 * zoomIn and zoomOut rescale it around the crop's position, and moveImage pans it within bounds.
 * Each onDraw turns cropRect into view coordinates, dims the area outside it, draws handles and
 * rebuilds zoneRects, which onTouchEvent hit-tests on the next press. A press inside a zone sets
 * dragging and hands the gesture to CropTouchHelper, which snaps finger movement to whole tiles
 * and resizes or moves cropRect in place; other presses pan the image.
 */
package com.bralerex.tools.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.app.core.core.core.activity.DensityUtils;
import app.editor.shape.tool.TouchZone;

public class TileCropView extends View {

    /**
     * Fit scale from the last fitImage, without zoom; zoomIn and zoomOut multiply it by zoom, so
     * it is the base for every zoom step.
     */
    public float scale = 1.0f;

    /**
     * Allowed zoom factors in order; zoom is found in this list by equality, so it should only
     * take values from it.
     */
    public static final List<Float> zoomLevels = Arrays.asList(1f, 2f, 3f, 4f, 5f);
    /**
     * If this ever holds a value not in zoomLevels, indexOf gives -1: zoomOut then does nothing
     * and returns false, and zoomIn jumps to the first level.
     */
    public float zoom = 1.0f;

    public final Paint gridPaint = new Paint();
    public final GestureDetector gestureDetector;
    /**
     * Every setScale here uses the same factor for X and Y, so reading MSCALE_X alone gives the
     * scale on both axes.
     */
    public final Matrix imageMatrix = new Matrix();
    public Bitmap bitmap;

    public final CropTouchHelper cropHelper = new CropTouchHelper();

    /**
     * True from a press that lands in a crop zone until ACTION_UP or ACTION_CANCEL; while set,
     * every touch event goes to cropHelper instead of the gesture detector.
     */
    public boolean dragging = false;
    /**
     * Margin in pixels, read from a dimension resource, kept between the view edges and the fitted
     * image; moveImage also uses it to keep part of the image inside the view.
     */
    public final int padding;

    public TileCropView(Context context) {
        this(context, null);
    }

    public TileCropView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TileCropView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Resources resources = context.getResources();
        padding = resources.getDimensionPixelSize(2131099757);

        // 初始化网格画笔
        gridPaint.setStrokeWidth(1);
        gridPaint.setAntiAlias(false);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(0xCC2A4977);
        gridPaint.setPathEffect(new DashPathEffect(new float[]{4, 4}, 0));

        // Starts as a single tile at the bitmap's top-left corner until setCropRect replaces it.
        cropRect = new Rect(0, 0, 1, 1);

        // Only scrolling drives panning; onDown returns true because the detector must accept the
        // press for onScroll to follow.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY are the previous position minus the current one, so they
                // are negated to move the image with the finger.
                moveImage(-distanceX, -distanceY);
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });
    }

    private float getScale() {
        float[] values = new float[9];
        imageMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private PointF getTrans() {
        float[] values = new float[9];
        imageMatrix.getValues(values);
        return new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
    }

    /**
     * Must run after layout, since it divides the view size less both paddings by the bitmap size;
     * a 500x300 view with 10 px padding and a 960x480 bitmap gives min(480/960, 280/480) = 0.5. It
     * replaces the whole matrix, so any earlier pan or zoom scaling is dropped.
     */
    private void fitImage() {
        float scaleX = (getWidth() - 2 * padding) / (float) bitmap.getWidth();
        float scaleY = (getHeight() - 2 * padding) / (float) bitmap.getHeight();
        scale = Math.min(scaleX, scaleY);
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate(padding, padding);
        invalidate();
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing to draw until setImageBitmap has given a bitmap.
        if (bitmap == null) return;
        // The image bounds come from the matrix on every frame, so pan and zoom show without extra
        // state.
        float[] values = new float[9];
        imageMatrix.getValues(values);
        float scaleX = values[Matrix.MSCALE_X];
        float tx = values[Matrix.MTRANS_X];
        float ty = values[Matrix.MTRANS_Y];

        RectF imageRect = new RectF(
                tx,
                ty,
                tx + bitmap.getWidth() * scaleX,
                ty + bitmap.getHeight() * scaleX
        );
        // Drawn before the bitmap and inset by one pixel, so the dashed outline shows only where
        // the bitmap's pixels are transparent.
        canvas.drawRect(
                imageRect.left + 1,
                imageRect.top + 1,
                imageRect.right - 1,
                imageRect.bottom - 1,
                gridPaint);
        canvas.drawBitmap(bitmap, imageMatrix, null);

        // Passes the current matrix scale and translation so the crop frame lines up with the
        // drawn bitmap.
        drawCropFrame(canvas, tx, ty, scaleX);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (dragging) {
            // 如果正在移动某个裁切锚点
            return cropHelper.onTouch(event);
        } else {
            // 如果正在移动素材图片
            if (action == MotionEvent.ACTION_DOWN) {
                // zoneRects holds the zones from the last draw in insertion order: four corners,
                // then four edge bands, then INSIDE, so where they overlap a corner wins over an
                // edge and an edge over the interior. Before the first draw the map is empty and
                // every press pans.
                for (Map.Entry<TouchZone, RectF> entry : zoneRects.entrySet()) {
                    if (entry.getValue().contains(event.getX(), event.getY())) {
                        dragging = true;
                        cropHelper.activeZone = entry.getKey();
                        // The ACTION_DOWN is passed on so the helper records the starting point
                        // for later moves.
                        return cropHelper.onTouch(event);
                    }
                }
            }
        }
        // Reached for presses outside every zone and for the rest of that gesture, which then pans
        // the image.
        return gestureDetector.onTouchEvent(event);
    }

    public Rect cropRect;

    public void setCropRect(int l, int t, int r, int b) {
        setCropRect(new Rect(l, t, r, b));
    }

    /**
     * Rect equality compares coordinates, so an equal rectangle is ignored without a redraw. The
     * view keeps the given object itself, and crop drags later change it in place.
     */
    public void setCropRect(Rect cropRect) {
        if (Objects.equals(cropRect, this.cropRect)) return;
        this.cropRect = cropRect;
        invalidate();
    }

    /**
     * Returns the live object that drags modify, not a snapshot.
     */
    public Rect getCropRect() {
        return cropRect;
    }

    /**
     * A null bitmap is ignored and the previous one stays. Fitting is posted so it runs after
     * layout, when getWidth and getHeight are known.
     */
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap == null)
            return;
        this.bitmap = bitmap;
        post(this::fitImage);
    }

    /**
     * Steps down one zoom level; the result tells whether another zoomOut can still change
     * anything, so it is false once the first level is reached.
     */
    public boolean zoomOut() {
        int index = zoomLevels.indexOf(zoom);
        boolean res = false;
        if (index > 0) {
            index--;
            zoom = zoomLevels.get(index);
            // The pivot is the bitmap point one tile left of and above the crop's top-left corner.
            // With scale 0.5, padding 10 and cropRect.left 3, px is 16; at zoom 2 bitmap x 16
            // still lands at 18 as when fitted, and x 24 lands at 26 instead of 22.
            float px = (cropRect.left - 1) * 8;
            float py = (cropRect.top - 1) * 8;
            imageMatrix.setScale(scale * zoom, scale * zoom, px, py);
            // px and py are bitmap pixels: this moves the pivot to where the fitted image shows
            // that point (px * scale + padding), so zoom 1 is the fit again.
            imageMatrix.postTranslate(padding + px * (scale - 1), padding + py * (scale - 1));
            invalidate();
            res = index > 0;
        }
        return res;
    }

    /**
     * Mirrors zoomOut one level up; it returns false once the last level is reached, and at the
     * last level nothing changes.
     */
    public boolean zoomIn() {
        boolean res = false;
        int index = zoomLevels.indexOf(zoom);
        if (index < zoomLevels.size() - 1) {
            index++;
            zoom = zoomLevels.get(index);
            float px = (cropRect.left - 1) * 8;
            float py = (cropRect.top - 1) * 8;
            imageMatrix.setScale(scale * zoom, scale * zoom, px, py);
            // px and py are bitmap pixels: this moves the pivot to where the fitted image shows
            // that point (px * scale + padding), so zoom 1 is the fit again.
            imageMatrix.postTranslate(padding + px * (scale - 1), padding + py * (scale - 1));
            invalidate();
            res = index < zoomLevels.size() - 1;
        }
        return res;
    }
    /**
     * Shared paint whose style and color are reset for each part of the frame in drawCropFrame.
     */
    public final Paint cropPaint = new Paint();
    /**
     * Touch zones in view coordinates, rebuilt by every drawCropFrame and read by onTouchEvent;
     * insertion order decides which zone wins a press.
     */
    public final LinkedHashMap<TouchZone, RectF> zoneRects = new LinkedHashMap<>();

    /**
     * scale here is the matrix's current scale, not the fit-scale field it hides. Tile coordinates
     * times 8 give bitmap pixels, then times scale plus translation give view pixels; left 3 at
     * scale 0.5 and tx 10 becomes 22.
     */
    public final void drawCropFrame(Canvas canvas, float tx, float ty, float scale) {
        int w = getWidth();
        int h = getHeight();
        // 裁切框以 8 像素的图块为单位
        RectF cropFrame = new RectF(
                cropRect.left * 8 * scale + tx,
                cropRect.top * 8 * scale + ty,
                cropRect.right * 8 * scale + tx,
                cropRect.bottom * 8 * scale + ty
        );
        cropPaint.setStyle(Paint.Style.FILL);
        cropPaint.setColor(Color.argb(63, 0, 0, 0));
        // Full-width bands above and below the frame plus side pieces only between its top and
        // bottom, so no area is darkened twice.
        canvas.drawRect(0, 0, w, cropFrame.top, cropPaint);
        canvas.drawRect(0, cropFrame.top, cropFrame.left, cropFrame.bottom, cropPaint);
        canvas.drawRect(cropFrame.right, cropFrame.top, w, cropFrame.bottom, cropPaint);
        canvas.drawRect(0, cropFrame.bottom, w, h, cropPaint);
        zoneRects.clear();
        cropPaint.setColor(Color.parseColor("#3487CE"));
        cropPaint.setStyle(Paint.Style.STROKE);
        cropPaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 1));
        canvas.drawRect(cropFrame, cropPaint);
        cropPaint.setStyle(Paint.Style.FILL);
        // Handle radius grows with zoom, from 2 dp at zoom 1 to 4 dp at zoom 5. range, the larger
        // of four radii and 4 dp, is how far each corner zone reaches past its corner on every
        // side.
        float radiusSize = 2 + (zoom - 1) / 2;
        float r = DensityUtils.dpToPx(getContext(), radiusSize);
        float range = Math.max(r * 4f, DensityUtils.dpToPx(getContext(), 4));
        canvas.drawCircle(cropFrame.left, cropFrame.top, r, cropPaint);
        zoneRects.put(TouchZone.LEFT_TOP, new RectF(cropFrame.left - range, cropFrame.top - range, cropFrame.left + range, cropFrame.top + range));
        // Mid-edge dots are only drawn; presses on them fall in the edge bands added below.
        canvas.drawCircle(cropFrame.centerX(), cropFrame.top, r, cropPaint);
        canvas.drawCircle(cropFrame.right, cropFrame.top, r, cropPaint);
        zoneRects.put(TouchZone.RIGHT_TOP, new RectF(cropFrame.right - range, cropFrame.top - range, cropFrame.right + range, cropFrame.top + range));
        canvas.drawCircle(cropFrame.right, cropFrame.centerY(), r, cropPaint);
        canvas.drawCircle(cropFrame.right, cropFrame.bottom, r, cropPaint);
        zoneRects.put(TouchZone.RIGHT_BOTTOM, new RectF(cropFrame.right - range, cropFrame.bottom - range, cropFrame.right + range, cropFrame.bottom + range));
        canvas.drawCircle(cropFrame.centerX(), cropFrame.bottom, r, cropPaint);
        canvas.drawCircle(cropFrame.left, cropFrame.bottom, r, cropPaint);
        zoneRects.put(TouchZone.LEFT_BOTTOM, new RectF(cropFrame.left - range, cropFrame.bottom - range, cropFrame.left + range, cropFrame.bottom + range));
        canvas.drawCircle(cropFrame.left, cropFrame.centerY(), r, cropPaint);
        // Edge bands span the frame's full length with thickness twice range; corners were added
        // first, so they take the overlapping ends.
        zoneRects.put(TouchZone.TOP, new RectF(cropFrame.left, cropFrame.top - range, cropFrame.right, cropFrame.top + range));
        zoneRects.put(TouchZone.RIGHT, new RectF(cropFrame.right - range, cropFrame.top, cropFrame.right + range, cropFrame.bottom));
        zoneRects.put(TouchZone.BOTTOM, new RectF(cropFrame.left, cropFrame.bottom - range, cropFrame.right, cropFrame.bottom + range));
        zoneRects.put(TouchZone.LEFT, new RectF(cropFrame.left - range, cropFrame.top, cropFrame.left + range, cropFrame.bottom));
        // INSIDE comes last, so a press near an edge but inside the frame resizes rather than
        // moves.
        zoneRects.put(TouchZone.INSIDE, new RectF(cropFrame));
    }

    /**
     * The image's left edge never goes past viewWidth minus padding and its right edge never left
     * of padding, likewise vertically, so it cannot be dragged fully out of view.
     */
    public final void moveImage(float dx, float dy) {
        PointF transXY = getTrans();
        float scale = getScale();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        float bitmapScaleWidth = bitmap.getWidth() * scale;
        float bitmapScaleHeight = bitmap.getHeight() * scale;
        float x = padding;
        float y = padding;
        float toX = transXY.x + dx;
        float toY = transXY.y + dy;
        if (toX > viewWidth - x) toX = viewWidth - x;

        if (toX < -bitmapScaleWidth + x) toX = -bitmapScaleWidth + x;

        if (toY > viewHeight - y) toY = viewHeight - y;

        if (toY < -bitmapScaleHeight + y) toY = -bitmapScaleHeight + y;

        // When clamping leaves the position unchanged, the redraw is skipped.
        if (toX == transXY.x && toY == transXY.y) return;

        // Translating by the difference keeps the scale and puts the translation exactly at toX,
        // toY.
        imageMatrix.postTranslate(toX - transXY.x, toY - transXY.y);
        invalidate();
    }

    /**
     * Inner class so it can change the view's cropRect and dragging; activeZone is chosen by
     * onTouchEvent before the press reaches it.
     */
    public class CropTouchHelper {
        public TouchZone activeZone = null;
        /**
         * Finger position the last applied tile step accounts for; it moves only when the crop
         * changes, so small moves add up until they reach a whole tile.
         */
        public PointF lastTouch = new PointF();

        public boolean onTouch(MotionEvent e) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouch.set(e.getX(), e.getY());
                    return true;
                case MotionEvent.ACTION_MOVE:
                    PointF newTouch = new PointF(e.getX(), e.getY());
                    if (activeZone != null) {
                        if (activeZone == TouchZone.INSIDE) {
                            moveCrop(lastTouch, newTouch);
                        } else {
                            resizeCrop(lastTouch, newTouch);
                        }
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Clearing both sends the next press back through the zone hit test.
                    dragging = false;
                    activeZone = null;
                    return true;
                default:
                    return true;
            }
        }

        public final void resizeCrop(PointF lastTouch, PointF newTouch) {
            int left = cropRect.left;
            int top = cropRect.top;
            int right = cropRect.right;
            int bottom = cropRect.bottom;
            // On-screen size of one tile: 8 bitmap pixels times the matrix scale.
            float unit = 8 * getScale();
            float deltaX = newTouch.x - lastTouch.x;
            float deltaY = newTouch.y - lastTouch.y;
            // 将位移对齐到图块大小
            float dxModulo = deltaX % unit;
            if (dxModulo != 0) {
                if (dxModulo > unit / 2f) {
                    deltaX += unit - dxModulo;
                } else {
                    deltaX -= dxModulo;
                }
            }
            float dyModulo = deltaY % unit;
            if (dyModulo != 0) {
                if (dyModulo > unit / 2f) {
                    deltaY += unit - dyModulo;
                } else {
                    deltaY -= dyModulo;
                }
            }
            // The next move is measured from the snapped point, so unused finger motion carries
            // over.
            PointF toCur = new PointF(lastTouch.x + deltaX, lastTouch.y + deltaY);
            int dx = (int) (deltaX / unit);
            int dy = (int) (deltaY / unit);
            // Bounds in whole tiles; integer division drops a partial tile at the bitmap's right
            // or bottom edge.
            int maxWidth = bitmap.getWidth() / 8;
            int maxHeight = bitmap.getHeight() / 8;
            // Moved edges are clamped to the tile bounds, then kept at least one tile from the
            // opposite edge. With left 2, right 3, a LEFT drag of +2 tiles gives left 4, pulled
            // back to 2.
            switch (activeZone) {
                case LEFT_TOP: {
                    left = Math.max(0, left + dx);
                    top = Math.max(0, top + dy);
                    if (right - left < 1) left = right - 1;
                    if (bottom - top < 1) top = bottom - 1;
                    break;
                }
                case RIGHT_TOP: {
                    top = Math.max(0, top + dy);
                    right = Math.min(maxWidth, right + dx);
                    if (right - left < 1) right = left + 1;
                    if (bottom - top < 1) top = bottom - 1;
                    break;
                }
                case LEFT_BOTTOM: {
                    left = Math.max(0, left + dx);
                    bottom = Math.min(maxHeight, bottom + dy);
                    if (right - left < 1) left = right - 1;
                    if (bottom - top < 1) bottom = top + 1;
                    break;
                }
                case RIGHT_BOTTOM: {
                    right = Math.min(maxWidth, right + dx);
                    bottom = Math.min(maxHeight, bottom + dy);
                    if (right - left < 1) right = left + 1;
                    if (bottom - top < 1) bottom = top + 1;
                    break;
                }
                case TOP: {
                    top = Math.max(0, top + dy);
                    if (bottom - top < 1) top = bottom - 1;
                    break;
                }
                case RIGHT: {
                    right = Math.min(maxWidth, right + dx);
                    if (right - left < 1) right = left + 1;
                    break;
                }
                case BOTTOM: {
                    bottom = Math.min(maxHeight, bottom + dy);
                    if (bottom - top < 1) bottom = top + 1;
                    break;
                }
                case LEFT: {
                    left = Math.max(0, left + dx);
                    if (right - left < 1) left = right - 1;
                    break;
                }
            }
            Rect rc = new Rect(left, top, right, bottom);
            // An unchanged rectangle, such as one held at a bound, leaves lastTouch where it was
            // and skips the redraw.
            if (cropRect.equals(rc)) return;
            cropRect.set(rc);
            this.lastTouch = toCur;
            postInvalidate();
        }

        /**
         * Same tile snapping as resizeCrop, but offsets the whole rectangle, keeping its size.
         */
        public final void moveCrop(PointF lastTouch, PointF newTouch) {
            float unit = 8f * getScale();
            float deltaX = newTouch.x - lastTouch.x;
            float deltaY = newTouch.y - lastTouch.y;
            float dxModulo = deltaX % unit;
            if (dxModulo != 0) {
                if (dxModulo > unit / 2f) {
                    deltaX += unit - dxModulo;
                } else {
                    deltaX -= dxModulo;
                }
            }
            float dyModulo = deltaY % unit;
            if (dyModulo != 0) {
                if (dyModulo > unit / 2f) {
                    deltaY += unit - dyModulo;
                } else {
                    deltaY -= dyModulo;
                }
            }
            PointF toCur = new PointF(lastTouch.x + deltaX, lastTouch.y + deltaY);
            int dx = (int) (deltaX / unit);
            int dy = (int) (deltaY / unit);
            int left = cropRect.left;
            int top = cropRect.top;
            int right = cropRect.right;
            int bottom = cropRect.bottom;
            int maxWidth = bitmap.getWidth() / 8;
            int maxHeight = bitmap.getHeight() / 8;
            // A step that would cross a bound cancels movement on that axis rather than shortening
            // it; with left 1, a move of -2 tiles leaves left at 1, not 0.
            if (dx < 0 ? left + dx < 0 : right + dx > maxWidth) dx = 0;
            if (dy < 0 ? top + dy < 0 : bottom + dy > maxHeight) dy = 0;
            // With no movement, lastTouch keeps its value so the motion can still add up.
            if (dx == 0 && dy == 0) return;
            cropRect.offset(dx, dy);
            this.lastTouch = toCur;
            postInvalidate();
        }

    }
}
