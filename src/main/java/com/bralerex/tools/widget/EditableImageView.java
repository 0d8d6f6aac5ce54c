/*
 * Provides an abstract zoomable and pannable image canvas for shape editing tools. A subclass
 * supplies the bitmap through getBitmap and implements onModeChanged, onRoundSizeChanged,
 * applyEditTemp and floodFill. This class holds the shared state that ShapeToolController and
 * CropTouchHandler are built on: imageMatrix, the brush paint, the palette, the crop state and the
 * listeners. Pinch gestures go to scaleImage and drag gestures go to panImage, and both edit
 * imageMatrix within the scale limits and a pan margin. After layout, and once for each new bitmap
 * size, the matrix is reset so the bitmap is fitted and centered; the draw helpers map
 * bitmap-pixel rects into view coordinates.
 */
package com.bralerex.tools.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Size;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import app.editor.shape.tool.CropTouchHandler;
import app.editor.shape.tool.ShapeToolController;
import app.editor.shape.tool.mode.CropListener;
import app.editor.shape.tool.mode.AbsorbsResultListener;
import app.editor.shape.tool.mode.PaletteChangedListener;
import app.editor.shape.tool.mode.CropState;
import app.editor.shape.tool.mode.ShapeType;
import app.editor.shape.tool.mode.DrawFinishListener;
import app.editor.shape.tool.mode.ImageMatrix;

public abstract class EditableImageView extends View implements ViewTreeObserver.OnGlobalLayoutListener {

    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector gestureDetector;

    public PointF pivotPoint = new PointF();
    public PointF lastPoint = new PointF();

    public List<Integer> palette = new ArrayList<>();
    public PaletteChangedListener paletteListener;

    /**
     * Maps bitmap pixel coordinates to view coordinates; getScale reads its X scale and panImage
     * reads its translation.
     */
    public final ImageMatrix imageMatrix = new ImageMatrix();
    public Point touchImagePoint = null;
    public Point anchorPoint = null;

    /**
     * Starts as MOVE; changes made through setMode fire onModeChanged.
     */
    public ShapeType mode = ShapeType.MOVE;
    public DrawFinishListener drawFinishListener;
    public AbsorbsResultListener absorbsResultListener;
    public boolean previewEnable = true;

    public CropListener cropListener;
    @NonNull
    public CropState cropState = new CropState();

    public final ShapeToolController shapeToolController;
    public final CropTouchHandler cropTouchHandler;

    public final Paint brushPaint = new Paint();
    public int roundSize = 0;

    public int eraserColor = 0;
    public boolean polygonFill = false;

    /**
     * Scale here is view pixels per bitmap pixel; onGlobalLayout lowers minScale below 5 when the
     * fit scale is smaller.
     */
    public float minScale = 5f;
    public float maxScale = 200f;

    /**
     * Size of the last bitmap that was fitted, null until the first fit; onGlobalLayout compares
     * against it to avoid refitting.
     */
    public Size imageSize = null;

    /**
     * drawGrid strokes each line with linePaint and then with gridPaint, so a solid black line
     * lies under dark grey 4-on/4-off dashes.
     */
    public final Paint linePaint = new Paint();
    public final Paint gridPaint = new Paint();
    /**
     * Shared by drawDimOutside and drawCropFrame, each of which sets its own style and colour
     * before drawing.
     */
    public final Paint overlayPaint = new Paint();

    public EditableImageView(Context context) {
        this(context, null);
    }

    public EditableImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditableImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public EditableImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        linePaint.setStrokeWidth(1f);
        linePaint.setAntiAlias(false);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(Color.BLACK);

        gridPaint.setStrokeWidth(1f);
        gridPaint.setAntiAlias(false);
        gridPaint.setStyle(Paint.Style.FILL);
        gridPaint.setColor(Color.DKGRAY);
        gridPaint.setPathEffect(new DashPathEffect(new float[]{4f, 4f}, 0));

        brushPaint.setStyle(Paint.Style.FILL);
        brushPaint.setColor(Color.RED);
        brushPaint.setAntiAlias(false);

        overlayPaint.setStrokeWidth(2f);
        overlayPaint.setAntiAlias(false);

        // A false return from onScale makes the detector keep accumulating the factor, so a pinch
        // held at a scale limit resumes smoothly once it reverses.
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return scaleImage(detector);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                scaleImage(detector);
            }
        });

        // onScroll distances are the previous position minus the current one, so they are negated
        // to follow the finger.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return panImage(-distanceX, -distanceY, true);
            }
        });

        // Both helpers receive this view after the paints and detectors are ready.
        shapeToolController = new ShapeToolController(this);
        cropTouchHandler = new CropTouchHandler(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached, so the fit runs after layout, when getWidth and
        // getHeight are known.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void onDetach() {
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        onDetach();
    }

    @Override
    public void onGlobalLayout() {
        // Nothing is fitted until getBitmap returns a bitmap.
        final Bitmap bitmap = getBitmap();
        if (bitmap == null) return;

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        // Fit and center only once per bitmap size
        if (imageSize != null && imageSize.getWidth() == bitmapWidth && imageSize.getHeight() == bitmapHeight) {
            return;
        }

        imageSize = new Size(bitmapWidth, bitmapHeight);

        int viewWidth = getWidth();
        int viewHeight = getHeight();

        // Example: a 2000x500 bitmap in a 1000x1000 view hits the first branch, giving scale 0.5.
        // A 100x50 bitmap hits the last branch, giving min(10, 20) = 10, so small bitmaps are
        // enlarged.
        float scale = 1;
        if (bitmapWidth > viewWidth && bitmapHeight <= viewHeight) {
            scale = 1 * (viewWidth * 1f / bitmapWidth);
        }
        if (bitmapWidth <= viewWidth && bitmapHeight > viewHeight) {
            scale = 1 * (viewHeight * 1f / bitmapHeight);
        }
        if ((bitmapWidth <= viewWidth && bitmapHeight <= viewHeight)
                || (bitmapWidth >= viewWidth && bitmapHeight >= viewHeight)) {
            scale = Math.min(viewWidth * 1f / bitmapWidth, viewHeight * 1f / bitmapHeight);
        }

        // With a fit scale of 10, minScale stays 5. With 0.5, it becomes 0.5 so the user can still
        // zoom back out to the fitted size.
        minScale = Math.min(5, scale);

        imageMatrix.reset();
        // Translating first puts the bitmap center on the view center, and scaling about that
        // center keeps it there. Example: for 100x50 in 1000x1000 the translation is (450, 475),
        // then scale 10 gives left 500+(450-500)*10 = 0 and top 250.
        imageMatrix.postTranslate((viewWidth - bitmapWidth) / 2f, (viewHeight - bitmapHeight) / 2f);
        imageMatrix.postScale(scale, scale, 1f * viewWidth / 2, 1f * viewHeight / 2);

        postInvalidate();
    }

    public void onMatrixReset() {
    }

    public void onScaleChanged() {

    }

    public void onTranslateChanged() {

    }

    public abstract void onModeChanged(ShapeType mode, ShapeType old);

    public abstract void onRoundSizeChanged();

    /**
     * Draws the finished shape (cropState) into the image; ShapeToolController calls it once per
     * gesture.
     */
    public abstract void applyEditTemp();

    /**
     * Fills the area around anchorPoint with the paint colour.
     */
    public abstract void floodFill();

    /**
     * Clears the pixels under the finished shape; the eraser takes this path when eraserColor is
     * 0. A view without transparent pixels keeps this default.
     */
    public void commitEditTemp() {
        applyEditTemp();
    }

    /**
     * Called on ACTION_DOWN before a shape starts, so a view can keep the image as it was.
     */
    public void refreshBackup() {
    }

    public int getEraserColor() {
        return eraserColor;
    }

    public void setEraserColor(int color) {
        this.eraserColor = color;
    }

    /**
     * Every postScale in this class uses equal x and y factors, so the X scale stands for both
     * axes.
     */
    public float getScale() {
        return imageMatrix.getScaleX();
    }

    /**
     * While this returns null, fitting, scaling, panning and getMatrixRectF all do nothing.
     */
    @Nullable
    public Bitmap getBitmap() {
        return null;
    }

    public void setOnPaletteChangedListener(PaletteChangedListener listener) {
        this.paletteListener = listener;
    }

    public int getRoundSize() {
        return roundSize;
    }

    public void setRoundSize(int roundSize) {
        this.roundSize = roundSize;
    }

    public Paint.Style getPolygonStyle() {
        return polygonFill ? Paint.Style.FILL : Paint.Style.STROKE;
    }

    public boolean isPolygonFill() {
        return polygonFill;
    }

    public void setPolygonFill(boolean polygonFill) {
        this.polygonFill = polygonFill;
    }

    public int getPaintColor() {
        return brushPaint.getColor();
    }

    /**
     * Forces full opacity: 0x00FF0000 is stored as 0xFFFF0000.
     */
    public void setPaintColor(int color) {
        brushPaint.setColor(color | 0xFF000000);
    }

    /**
     * Positions outside the palette are ignored.
     */
    public void setPaintColorAt(int pos) {
        if (pos >= 0 && pos < palette.size()) {
            setPaintColor(palette.get(pos));
        }
    }

    public int getPaintSize() {
        return (int) brushPaint.getStrokeWidth();
    }

    public void setPaintSize(int size) {
        brushPaint.setStrokeWidth(size);
    }

    /**
     * The draw helpers treat crop rects as bitmap-pixel units.
     */
    @NonNull
    public Rect getCropRect() {
        return new Rect();
    }

    public boolean isPreviewEnable() {
        return previewEnable;
    }

    public void setPreviewEnable(boolean previewEnable) {
        this.previewEnable = previewEnable;
        this.postInvalidate();
    }

    /**
     * Returns a new rect with the bitmap bounds in view coordinates, or null without a bitmap.
     */
    @Nullable
    public RectF getMatrixRectF() {
        final Bitmap bitmap = getBitmap();

        if (bitmap == null) {
            return null;
        }

        final int bw = bitmap.getWidth();
        final int bh = bitmap.getHeight();

        RectF rectF = new RectF(0, 0, bw, bh);

        imageMatrix.mapRect(rectF);

        return rectF;
    }

    @Nullable
    public Point getTouchImagePoint() {
        return touchImagePoint == null ? null : touchImagePoint;
    }

    public int getPointIndex(Point point, int index) {
        return 0;
    }

    public ShapeType getMode() {
        return mode;
    }

    /**
     * Setting the current mode again does not call onModeChanged.
     */
    public final void setMode(ShapeType mode) {
        if (this.mode == mode) return;

        final ShapeType oldMode = this.mode;
        this.mode = mode;

        onModeChanged(mode, oldMode);
    }

    /**
     * 10 dp in pixels. At density 3 this is 30 px, so panImage keeps a 150 px margin and crop
     * handles get a 15 px radius.
     */
    public float getBackgroundGridSize() {
        return 10 * getResources().getDisplayMetrics().density;
    }

    public void setOnDrawFinishListener(DrawFinishListener listener) {
        this.drawFinishListener = listener;
    }

    public void setOnAbsorbsResultListener(AbsorbsResultListener listener) {
        this.absorbsResultListener = listener;
    }

    public void setOnCropRectChangedListener(CropListener listener) {
        this.cropListener = listener;
    }

    /**
     * Clamps the proposed scale and posts only the ratio to the current scale about the pinch
     * focus. Example: old scale 199 with factor 1.1 gives 218.9, clamped to 200, so the ratio is
     * 200/199. At a limit it returns false without redrawing.
     */
    public boolean scaleImage(ScaleGestureDetector detector) {
        if (getBitmap() == null) return false;
        final float oldScale = this.getScale();

        float scale = oldScale * detector.getScaleFactor();
        scale = Math.max(minScale, scale);
        scale = Math.min(maxScale, scale);

        if (scale == oldScale) return false;

        final float scaleRatio = scale / oldScale;

        imageMatrix.postScale(scaleRatio, scaleRatio, detector.getFocusX(), detector.getFocusY());

        this.invalidate();

        return true;
    }

    /**
     * Clamps the matrix translation, which is the image's top-left in view space, so at least
     * margin pixels of the image stay inside the view. Example: view width 1080, margin 150, image
     * width 2000 limits the left edge to between -1850 and 930.
     */
    public boolean panImage(float dX, float dY, boolean invalidate) {
        if (getBitmap() == null) return false;

        final RectF rectF = getMatrixRectF();
        if (rectF == null) return false;

        final float mX = imageMatrix.getTranslateX();
        final float mY = imageMatrix.getTranslateY();

        float targetX = mX + dX;
        float targetY = mY + dY;

        // Keep at least this much of the image inside the view
        final float margin = getBackgroundGridSize() * 5;

        final int viewWidth = this.getWidth();
        final int viewHeight = this.getHeight();

        final float maxTranslateX = viewWidth - margin;
        final float minTranslateX = -rectF.width() + margin;

        final float maxTranslateY = viewHeight - margin;
        final float minTranslateY = -rectF.height() + margin;

        if (targetX > maxTranslateX) {
            targetX = maxTranslateX;
        }

        if (targetX < minTranslateX) {
            targetX = minTranslateX;
        }

        if (targetY > maxTranslateY) {
            targetY = maxTranslateY;
        }

        if (targetY < minTranslateY) {
            targetY = minTranslateY;
        }

        // A pan fully absorbed by the clamp reports false and skips the redraw.
        if (targetX == mX && targetY == mY) return false;

        // Deltas are recomputed from the clamped targets so the translation lands exactly on them.
        dX = targetX - mX;
        dY = targetY - mY;

        imageMatrix.postTranslate(dX, dY);

        if (invalidate) {
            this.invalidate();
        }

        return true;
    }

    /**
     * Lines are spaced gridSize apart starting from the top-left edges. The first line is skipped
     * and the loops stop before the far edges, so no line lies on the image border.
     */
    public final void drawGrid(Canvas canvas, RectF imageRectF, float gridSize) {
        float y = imageRectF.top;
        while (y < imageRectF.bottom) {
            final float fy = y;
            if (fy != imageRectF.top) {
                canvas.drawLine(imageRectF.left, fy, imageRectF.right, fy, linePaint);
                canvas.drawLine(imageRectF.left, fy, imageRectF.right, fy, gridPaint);
            }
            y += gridSize;
        }

        float x = imageRectF.left;
        while (x < imageRectF.right) {
            final float fx = x;
            if (fx != imageRectF.left) {
                canvas.drawLine(fx, imageRectF.top, fx, imageRectF.bottom, linePaint);
                canvas.drawLine(fx, imageRectF.top, fx, imageRectF.bottom, gridPaint);
            }
            x += gridSize;
        }
    }

    /**
     * Maps the bitmap-unit rect to view space by scaling with dimSize and offsetting by the
     * image's top-left. Example: left 100, top 200, rect (10,20,50,60), dimSize 4 gives
     * (140,280,300,440). The four strips (above, left, right, below) do not overlap, so the shade
     * is even.
     */
    public void drawDimOutside(Canvas canvas, Rect rectF, RectF imageBound, float dimSize) {
        final RectF cropRect = new RectF(
                imageBound.left + rectF.left * dimSize,
                imageBound.top + rectF.top * dimSize,
                imageBound.left + rectF.right * dimSize,
                imageBound.top + rectF.bottom * dimSize);

        overlayPaint.setStyle(Paint.Style.FILL);
        overlayPaint.setColor(Color.argb(63, 0, 0, 0));

        canvas.drawRect(0, 0, getWidth(), cropRect.top, overlayPaint);
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, overlayPaint);
        canvas.drawRect(cropRect.right, cropRect.top, getWidth(), cropRect.bottom, overlayPaint);
        canvas.drawRect(0, cropRect.bottom, getWidth(), getHeight(), overlayPaint);
    }

    /**
     * Uses the same mapping as drawDimOutside, then outlines the rect and fills eight handles at
     * the corners and edge midpoints.
     */
    public void drawCropFrame(Canvas canvas, Rect cropRect, RectF imageRectF, float matrixBackgroundGridSize) {
        final RectF cropRectF = new RectF(
                imageRectF.left + cropRect.left * matrixBackgroundGridSize,
                imageRectF.top + cropRect.top * matrixBackgroundGridSize,
                imageRectF.left + cropRect.right * matrixBackgroundGridSize,
                imageRectF.top + cropRect.bottom * matrixBackgroundGridSize
        );

        final Paint cropFramePaint = overlayPaint;
        cropFramePaint.setColor(Color.parseColor("#3487CE"));
        cropFramePaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(cropRectF, cropFramePaint);

        // The paint is left in FILL style after this method; each helper sets its own style before
        // use.
        cropFramePaint.setStyle(Paint.Style.FILL);

        float radius = this.getBackgroundGridSize() / 2;

        canvas.drawCircle(cropRectF.left, cropRectF.top, radius, cropFramePaint);
        canvas.drawCircle(cropRectF.centerX(), cropRectF.top, radius, cropFramePaint);
        canvas.drawCircle(cropRectF.right, cropRectF.top, radius, cropFramePaint);
        canvas.drawCircle(cropRectF.right, cropRectF.centerY(), radius, cropFramePaint);
        canvas.drawCircle(cropRectF.right, cropRectF.bottom, radius, cropFramePaint);
        canvas.drawCircle(cropRectF.centerX(), cropRectF.bottom, radius, cropFramePaint);
        canvas.drawCircle(cropRectF.left, cropRectF.bottom, radius, cropFramePaint);
        canvas.drawCircle(cropRectF.left, cropRectF.centerY(), radius, cropFramePaint);
    }

}
