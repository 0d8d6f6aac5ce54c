/*
 * Displays a tileset image that can be pinch-zoomed, dragged and flung, and lets the user pick a
 * sample region of 8-pixel tiles by tapping. Touches go to a GestureDetector and a
 * ScaleGestureDetector, which change one shared Matrix; every change is followed by setImageMatrix
 * and a clamp so the image stays within set bounds. The sample position and size live in a
 * SampleBean, together with a cached crop of the source bitmap. The crop is recycled whenever the
 * sample changes and is rebuilt on the next draw or by getSampleBean. onDraw overlays the optional
 * preview crop, the tile grid and the sample frame on the image.
 */
package com.bralerex.tools.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Size;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.OverScroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.app.core.core.core.activity.DensityUtils;
import app.util.TileLibrary;
import app.util.BitmapUtils;

/**
 * Tile coordinates are in units of 8 source pixels; on screen one tile spans 8 × getScale()
 * pixels.
 */
public class TilesetMakeImageView extends AntiAliasImageView {
    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector gestureDetector;
    public Paint borderPaint, focusPaint;
    public final OverScroller scroller;
    /**
     * Lower and upper zoom bounds that clampScale animates back to; fitImageToView resets both.
     */
    public float minScale;
    public float maxScale;
    public boolean gridEnabled = true;
    public final Paint gridPaint = new Paint();
    public final Paint dashPaint = new Paint();
    /**
     * Only one scale animation runs at a time; animateScaleTo ignores requests while this one is
     * running.
     */
    public ValueAnimator scaleAnimator;
    public ValueAnimator flingAnimator;
    /**
     * Called with this view after each confirmed single tap; it is stored here instead of going
     * through the View's own listener.
     */
    public View.OnClickListener clickListener;
    @NonNull
    public SampleBean sampleBean = new SampleBean();
    public boolean samplePreviewEnabled = false;
    /**
     * lastX and lastY hold the previous fling position, so each animation frame translates by the
     * difference only.
     */
    public int lastX;
    public int lastY;
    /**
     * The view's only transform, holding a uniform scale plus a translation; fitImageToView
     * replaces it with a new instance.
     */
    public Matrix matrix = new Matrix();
    /**
     * When set, pinch zoom is ignored and fitImageToView scales the image to the view's width.
     */
    public boolean fitWidth = false;
    /**
     * Intrinsic size of the last drawable; setImageDrawable refits only when this changes.
     */
    public Size imageSize = new Size(0, 0);

    public void enableFitWidth() {
        fitWidth = true;
    }

    public TilesetMakeImageView(@NonNull Context context) {
        this(context, null);
    }

    public TilesetMakeImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TilesetMakeImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // MATRIX scale type is needed for setImageMatrix to position the drawable.
        setScaleType(ScaleType.MATRIX);
        // 创建 OverScroller 实例用于平滑滑动和 fling 效果
        scroller = new OverScroller(context);
        // 初始化缩放手势监听器，处理缩放事件
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {

                // Returning false leaves the event unhandled, so the detector keeps accumulating
                // span instead of applying it.
                if (fitWidth) {
                    return false;
                }

                scaleByDetector(detector);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {

                if (fitWidth) {
                    return;
                }

                // Animates back to minScale or maxScale if the gesture ended outside them.
                clampScale(detector);
            }
        });
        // 初始化手势检测器，处理滑动、fling 和点击事件
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The release point becomes the scroller's start position and the first reference
                // for frame deltas.
                lastX = (int) e2.getX();
                lastY = (int) e2.getY();
                RectF rect = getMatrixRectF();
                if (rect == null) return false;
                int startX = lastX;
                //noinspection SuspiciousNameCombination
                int startY = lastY;

                int minX = Math.round(velocityX);
                //noinspection SuspiciousNameCombination
                int minY = Math.round(velocityY);
                int maxX = Math.round(rect.width());
                int maxY = Math.round(rect.height());
                //noinspection ConstantValue
                if (startX != maxX || startY != maxY) {
                    // The bounds run from 0 to the displayed image width and height, and the
                    // overscroll distance equals that size.
                    scroller.fling(startX, startY, minX, minY, 0, maxX, 0, maxY, maxX, maxY);
                }
                // Ending any earlier fling first means only one animator updates lastX and lastY.
                if (flingAnimator != null && flingAnimator.isStarted()) {
                    flingAnimator.end();
                }
                // The 0→1 values are unused; the animator serves only as a 500 ms frame clock that
                // pulls positions from the scroller.
                flingAnimator = ObjectAnimator.ofFloat(0f, 1f);
                flingAnimator.setDuration(500);
                flingAnimator.addUpdateListener((animation) -> {
                    if (scroller.computeScrollOffset()) {
                        int nx = scroller.getCurrX();
                        int ddx = nx - lastX;
                        lastX = nx;
                        int ny = scroller.getCurrY();


                        int ddy = ny - lastY;
                        lastY = ny;

                        // A fling along one axis moves the image along that axis alone.
                        if ((ddx == 0) != (ddy == 0)) {
                            translateClamped(ddx, ddy);
                            return;
                        }
                        // Frames with no movement on either axis are skipped; otherwise both
                        // deltas move the image together.
                        if (ddx == 0 || ddy == 0) return;

                        translateClamped(ddx, ddy);

                    }
                });
                flingAnimator.start();
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            /**
             * 处理滚动事件，移动图像位置
             */
            @Override
            public boolean onScroll(@Nullable MotionEvent e1, @NonNull MotionEvent e2,
                    float distanceX, float distanceY) {
                // Scroll distances are old position minus new, so they are negated to move the
                // image with the finger.
                translateClamped(-distanceX, -distanceY);
                return true;
            }

            /**
             * 处理单击事件，设置样本格子
             */
            @Override
            public boolean onSingleTapConfirmed(@NonNull MotionEvent e) {
                // Single-tap confirmation waits out the double-tap window, so a tap that begins a
                // double tap does not move the sample.
                handleTap(e);
                return true;
            }
        });

        // 初始化缩放限制范围
        minScale = DensityUtils.dpToPx(context, 1);
        // minScale is twice DensityUtils.dpToPx(context, 1) and maxScale is four times minScale;
        // fitImageToView later sets different values.
        minScale *= 2;
        maxScale = minScale * 4;
        // 以 minScale 作为 matrix 的初始缩放
        matrix.postScale(minScale, minScale, 0, 0);
        setImageMatrix(matrix);
        // 初始化网格线画笔
        gridPaint.setStrokeWidth(1);
        // Anti-aliasing is off so the 1-pixel lines are drawn with hard pixel edges.
        gridPaint.setAntiAlias(false);
        gridPaint.setStyle(Paint.Style.FILL);
        gridPaint.setColor(0xff000000);
        dashPaint.setStrokeWidth(1);
        dashPaint.setAntiAlias(false);
        dashPaint.setStyle(Paint.Style.FILL);
        dashPaint.setColor(0xcc2a4977);
        // A 4-on, 4-off dash drawn over the solid black line, so grid lines alternate between
        // black and the translucent dash colour.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{4, 4}, 0));
        // 初始化样本框画笔
        borderPaint = new Paint();
        borderPaint.setColor(0xccff0000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DensityUtils.dpToPx(context, 2));

        focusPaint = new Paint();
        focusPaint.setColor(0xccff7200);
        focusPaint.setStyle(Paint.Style.STROKE);
        focusPaint.setStrokeWidth(DensityUtils.dpToPx(context, 2));
        // Short 1-on, 10-off dots drawn over the same rectangle as borderPaint, so the frame shows
        // dots on top of the solid border.
        focusPaint.setPathEffect(new DashPathEffect(new float[]{1, 10}, 0));
    }

    /**
     * Converts the animator's absolute target scale into a relative factor, for example current
     * 2.0 and animated 2.5 give postScale by 1.25, ending at 2.5.
     */
    private void applyAnimatedScale(float px, float py, ValueAnimator animator) {
        float animValue = (float) animator.getAnimatedValue();
        float current = getScale();
        float scale = animValue / current;
        matrix.postScale(scale, scale, px, py);
        setImageMatrix(matrix);
        clampToBounds();
    }

    @NonNull
    public SampleBean getSampleBean() {
        // Rebuilds the crop if a sample change recycled it since the last draw.
        if (BitmapUtils.isNullOrRecycled(sampleBean.bitmap)) {
            sampleBean.bitmap = getSampleBitmap();
        }
        return sampleBean;
    }

    /**
     * Sample rectangle in tile units; right and bottom are exclusive.
     */
    public Rect getSampleBeanRect() {
        return new Rect(sampleBean.x, sampleBean.y, sampleBean.x + sampleBean.width, sampleBean.y + sampleBean.height);
    }


    public int getSampleHeight() {
        return sampleBean.height;
    }

    public int getSampleWidth() {
        return sampleBean.width;
    }

    public int getSampleX() {
        return sampleBean.x;
    }

    public int getSampleY() {
        return sampleBean.y;
    }

    /**
     * 当前 matrix 的 X 方向缩放值
     */
    public float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Scale and translation are the only transforms applied here and the scale is uniform, so
        // the X scale is the whole zoom factor.
        return values[Matrix.MSCALE_X];
    }

    public final void scaleByDetector(ScaleGestureDetector detector) {
        if (getDrawable() == null) return;
        RectF rect = getMatrixRectF();
        if (rect == null) return;

        float scaleFactor = detector.getScaleFactor();
        // Scaling about the gesture focus keeps the point under the fingers in place;
        // clampToBounds then pulls the image back within its limits.
        matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
        setImageMatrix(matrix);
        clampToBounds();
    }

    public final void handleTap(MotionEvent event) {
        Point clickedTile = getTileAt(event);
        sampleBean.x = clickedTile.x;
        sampleBean.y = clickedTile.y;
        // Width and height are kept; only the cached crop is dropped, so the next draw cuts the
        // tile at the new position.
        BitmapUtils.recycleBitmaps(sampleBean.bitmap);
        invalidate();
        if (clickListener != null) {
            clickListener.onClick(this);
        }
    }

    @NonNull
    public final Point getTileAt(@NonNull MotionEvent event) {
        // Without a matrix rectangle the tap maps to tile (0, 0).
        RectF rect = getMatrixRectF();
        if (rect == null) return new Point(0, 0);

        float scale = getScale(); // 当前缩放倍数
        float tileDp = 8 * scale; // 每块像素宽度
        int inside_x = (int) (event.getX() - rect.left);
        int inside_y = (int) (event.getY() - rect.top);

        // Casting truncates toward zero; at scale 3, one tile is 24 px, so a tap 50 px right of
        // the image's left edge gives tile x = 2.
        int tile_x = (int) (inside_x / tileDp);
        int tile_y = (int) (inside_y / tileDp);

        return new Point(tile_x, tile_y);
    }

    public void keepFocusInView() {
        RectF matrixRect = getMatrixRectF();
        if (matrixRect == null) return;

        int viewW = getWidth();
        int viewH = getHeight();
        RectF viewRect = new RectF(0, 0, viewW, viewH);
        float scale = getScale();

        // mapSampleRect may also shift sampleBean.x and y so the sample fits inside the image.
        RectF sampleRect = mapSampleRect(matrixRect, scale); // 将 sampleBean 映射到屏幕坐标

        if (!viewRect.contains(sampleRect)) {
            float dx = 0, dy = 0;

            // X轴：左右越界时将样本左边对齐视图左边
            if (sampleRect.left < viewRect.left || sampleRect.right > viewRect.right) {
                // Aligns the sample's left edge with the view's left edge, for example a sample at
                // screen x = 1200 in a 1080-wide view gives dx = -1200, which translateClamped may
                // then reduce.
                dx = viewRect.left - sampleRect.left;
            }

            // Y轴：上下越界时将样本上边对齐视图上边
            if (sampleRect.top < viewRect.top || sampleRect.bottom > viewRect.bottom) {
                dy = viewRect.top - sampleRect.top;
            }

            if (dx != 0 || dy != 0) {
                translateClamped(dx, dy); // 平移并限制边界
            }
        }
    }


    public void setSampleWidth(int w) {
        sampleBean.width = w;
        // Each setter recycles the cached crop and redraws.
        refreshSample();
    }

    public void setSampleHeight(int h) {
        sampleBean.height = h;
        refreshSample();
    }

    public void setSampleX(int x) {
        sampleBean.x = x;
        refreshSample();
        // Posted so the scroll happens on a later pass of the message loop, after the current
        // update.
        post(this::keepFocusInView);
    }

    public void setSampleY(int y) {
        sampleBean.y = y;
        refreshSample();
        post(this::keepFocusInView);
    }

    public void setSampleFlipX(boolean enable) {
        sampleBean.flipX = enable;
        refreshSample();
    }

    public void setSampleFlipY(boolean enable) {
        sampleBean.flipY = enable;
        refreshSample();
    }

    public boolean isGridEnabled() {
        return gridEnabled;
    }

    public void updateGridEnabled(boolean gridEnabled, boolean needInvalidate) {
        // Returns early when unchanged, which skips a redundant redraw.
        if (this.gridEnabled == gridEnabled)
            return;
        this.gridEnabled = gridEnabled;
        if (needInvalidate) {
            // postInvalidate may be called from any thread.
            postInvalidate();
        }
    }

    public void setSampleFromTileset(@Nullable TileLibrary.TileCell tile, int tileColumns) {
        if (tile == null) return;
        sampleBean.width = 1;
        sampleBean.height = 1;
        sampleBean.flipX = tile.flip.isFlipX();
        sampleBean.flipY = tile.flip.isFlipY();
        // The tile's palette value is kept in sourceY.
        sampleBean.sourceY = tile.palette;
        // Row-major index to tile coordinates: index 37 with 16 columns gives x = 5, y = 2; zero
        // columns throws ArithmeticException.
        sampleBean.x = tile.tileIndex % tileColumns;
        sampleBean.y = tile.tileIndex / tileColumns;
        refreshSample();
        post(this::keepFocusInView);
    }

    public final void animateScaleTo(float targetScale, float px, float py) {
        if (scaleAnimator != null && scaleAnimator.isRunning()) return;

        // Starts from the current scale, so the animation runs from where the pinch left off.
        scaleAnimator = ObjectAnimator.ofFloat(getScale(), targetScale);
        scaleAnimator.setDuration(300);
        scaleAnimator.setInterpolator(new AccelerateInterpolator());
        scaleAnimator.addUpdateListener((animation) -> applyAnimatedScale(px, py, animation));
        scaleAnimator.start();
    }

    public final void refreshSample() {
        BitmapUtils.recycleBitmaps(sampleBean.bitmap);
        invalidate();
    }

    /**
     * 限制 scale，超出 minScale 或 maxScale 时以动画回到边界值
     */
    public final void clampScale(@NonNull ScaleGestureDetector detector) {
        float currentScale = getScale();
        // Predicts the scale as the current value times the detector's last factor and compares
        // that with the bounds.
        float targetScale = currentScale * detector.getScaleFactor();
        if (targetScale < minScale) {
            // The snap-back pivots on the view centre, not on the gesture focus.
            animateScaleTo(minScale, getWidth() / 2f, getHeight() / 2f);
        } else if (targetScale > maxScale) {
            animateScaleTo(maxScale, getWidth() / 2f, getHeight() / 2f);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        // The image itself is drawn first; the overlays below go on top.
        super.onDraw(canvas);

        RectF rect = getMatrixRectF();
        if (rect == null) return;

        float scale = getScale();
        // Mapping runs before the bitmap check because it may clamp the sample position and
        // recycle the crop, and the crop rebuilt next must match the clamped position.
        RectF sampleRect = mapSampleRect(rect, scale);

        if (BitmapUtils.isNullOrRecycled(sampleBean.bitmap)) {
            sampleBean.bitmap = getSampleBitmap();
        }
        // The preview is stretched into the on-screen sample frame, so it follows the zoom.
        if (samplePreviewEnabled && sampleBean.bitmap != null) {
            canvas.drawBitmap(sampleBean.bitmap, null, sampleRect, null);
        }
        if (isGridEnabled()) {
            drawGrid(canvas, rect, scale);
        }
        // 绘制样本框
        canvas.drawRect(sampleRect, borderPaint);
        // The dotted focus frame is drawn after the border so its dots stay visible on top.
        canvas.drawRect(sampleRect, focusPaint);
    }

    /**
     * Moves the image by at most (dx, dy), keeping the left edge within [viewWidth - imageWidth,
     * 0] and the top within [viewHeight/2 - imageHeight, 0].
     */
    public final void translateClamped(float dx, float dy) {
        if (getDrawable() == null) {
            return;
        }
        RectF rect = getMatrixRectF();
        if (rect == null) {
            return;
        }
        final int viewW = getWidth();
        final int viewH = getHeight();
        float width = rect.width();
        float height = rect.height();
        final float minX, maxX, minY, maxY;
        // An image narrower than the view is held at left = 0; the same rule holds vertically for
        // a shorter image.
        if (width < viewW) {
            minX = 0;
            maxX = 0;
        } else {
            minX = viewW - width;
            maxX = 0;
        }
        if (height < viewH) {
            minY = 0;
            maxY = 0;
        } else {
            // The bottom may rise only to the view's middle: view height 1000 and image height
            // 1600 give minY = 500 - 1600 = -1100, so the bottom stays at 500.
            minY = viewH / 2f - height;
            maxY = 0;
        }
        float newLeft = rect.left + dx;
        float newTop = rect.top + dy;

        if (newLeft < minX) {
            newLeft = minX;
        }
        if (newLeft > maxX) {
            newLeft = maxX;
        }
        if (newTop < minY) {
            newTop = minY;
        }
        if (newTop > maxY) {
            newTop = maxY;
        }

        // The applied move is the clamped position minus the current one, so a drag past a limit
        // moves the image only as far as the limit.
        float finalDx = newLeft - rect.left;
        float finalDy = newTop - rect.top;

        if (finalDx != 0 || finalDy != 0) {
            matrix.postTranslate(finalDx, finalDy);
            setImageMatrix(matrix);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        // 处理手势和缩放事件
        handled |= gestureDetector.onTouchEvent(event);
        // Both detectors receive every event so each can follow its own gesture state; true is
        // returned if either handled it.
        handled |= scaleDetector.onTouchEvent(event);
        return handled;
    }

    public void setSampleRect(@NonNull Rect rect) {
        // Pixel-free conversion: the Rect is read as tile units, so width and height become the
        // tile counts.
        sampleBean.x = rect.left;
        sampleBean.y = rect.top;
        sampleBean.width = rect.width();
        sampleBean.height = rect.height();
        refreshSample();
        post(this::keepFocusInView);
    }

    public void setSamplePreviewEnable(boolean enable) {
        // Recycling the crop makes the next draw rebuild it for the preview.
        samplePreviewEnabled = enable;
        refreshSample();
    }

    public void setGridEnable(boolean enabled) {
        updateGridEnabled(enabled, true);
    }

    /**
     * 绘制网格线，每 8*scale 像素一条横线和竖线，第一条横线和竖线不绘制，先用实线画笔再叠加虚线画笔
     */
    public final void drawGrid(@NonNull Canvas canvas, @NonNull RectF rect, float scale) {
        // Lines are spaced one tile apart; with top 0, bottom 64 and step 16, horizontal lines are
        // drawn at 16, 32 and 48.
        final float step = 8 * scale;
        for (float y = rect.top; y < rect.bottom; y += step) {
            if (y != rect.top) { // 第一条横线不绘制
                canvas.drawLine(rect.left, y, rect.right, y, gridPaint);
                canvas.drawLine(rect.left, y, rect.right, y, dashPaint);
            }
        }
        for (float x = rect.left; x < rect.right; x += step) {
            if (x != rect.left) { // 第一条竖线不绘制
                canvas.drawLine(x, rect.top, x, rect.bottom, gridPaint);
                canvas.drawLine(x, rect.top, x, rect.bottom, dashPaint);
            }
        }
    }

    /**
     * 将原图样本的格子坐标映射到视图中对应的 RectF
     *
     * @param rect  当前图像在视图中的显示区域
     * @param scale 当前图像缩放比例
     * @return 转换后的矩形样本框，经过偏移后覆盖在视图中对应位置
     */
    public final RectF mapSampleRect(@NonNull RectF rect, float scale) {
        // Screen size of one tile at the current zoom.
        final float dp = 8 * scale;
        float x = sampleBean.x * dp;
        float y = sampleBean.y * dp;
        float width = sampleBean.width * dp;
        float height = sampleBean.height * dp;
        RectF f = new RectF(x, y, x + width, y + height);
        // A sample overhanging the right edge is slid left to end at the edge, for example step
        // 16, image width 256, x = 15 and width 2 give right 272, offset -16, new x = 14.
        if (f.right > rect.width()) {
            f.offset(rect.width() - f.right, 0);
            // Writes the clamped position back into the sample, so drawing can change sampleBean.x
            // and y, and drops the crop that no longer matches.
            sampleBean.x = (int) (f.left / dp);
            BitmapUtils.recycleBitmaps(sampleBean.bitmap);
        }
        if (f.bottom > rect.height()) {
            f.offset(0, (rect.height() - f.bottom));
            sampleBean.y = (int) (f.top / dp);
            BitmapUtils.recycleBitmaps(sampleBean.bitmap);
        }
        // Positions are computed relative to the image, then moved into view coordinates.
        f.offset(rect.left, rect.top);
        return f;
    }

    public final void fitImageToView(@Nullable Drawable drawable) {
        // 加载图像后缩放图像以适应视图
        // 同时重新计算缩放限制范围，确保图像能完整放入视图
        if (drawable == null) return;
        // Before layout the view has no size to fit; onSizeChanged fits the image then.
        if (getWidth() == 0 || getHeight() == 0) return;
        // A fresh matrix drops any previous pan and zoom, so the image starts at the view's
        // top-left corner.
        matrix = new Matrix();
        float w = DensityUtils.dpToPx(getContext(), 1);
        // Here maxScale is four times the dpToPx(1) value, half the constructor's value.
        minScale = w * 2;
        maxScale = w * 4;

        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int imgWidth = drawable.getIntrinsicWidth();
        int imgHeight = drawable.getIntrinsicHeight();

        float scale;

        // Only the width ratio is used, so a tall image may extend below the view.
        if (fitWidth) {
            // 优先适应宽度，确保图片横向填满 View（可能会纵向超出）
            scale = 1.0f * viewWidth / imgWidth;
        } else {
            // 根据宽高比判断以哪边为主要依据
            if (imgWidth > viewWidth && imgHeight <= viewHeight) {
                // 横图：以宽为主
                scale = 1.0f * viewWidth / imgWidth;
            } else {
                // A 1.0 fallback that the checks below override in every case not handled by the
                // branch above.
                scale = 1.0f;
            }
            if (imgWidth <= viewWidth && imgHeight > viewHeight) {
                // 竖图：以高为主
                scale = 1.0f * viewHeight / imgHeight;
            }
            // An image that fits or overflows on both axes takes the smaller ratio: view 1080×1920
            // and image 256×512 give min(4.22, 3.75) = 3.75.
            if (imgWidth <= viewWidth && imgHeight <= viewHeight || imgWidth >= viewWidth && imgHeight >= viewHeight) {
                // 小图或大图：取宽高中较小的比例
                scale = Math.min(1.0f * viewWidth / imgWidth, 1.0f * viewHeight / imgHeight);
            }
        }

        // Lowers minScale when the fitted scale is smaller, so clampScale does not immediately
        // zoom a fitted image back in.
        minScale = Math.min(minScale, scale);
        matrix.postScale(scale, scale, 0f, 0f);
        setImageMatrix(matrix);
    }

    /**
     * 限制平移，使图像不滑出视图边界
     */
    public final void clampToBounds() {
        // Corrects the image position after a scale change, using the same edge limits as
        // translateClamped.
        RectF rect = getMatrixRectF();
        if (rect == null) return;

        int viewWidth = getWidth();
        int viewHeight = getHeight();

        float imgWidth = rect.width();
        float imgHeight = rect.height();

        float dx = 0, dy = 0;

        // 横向限制
        if (imgWidth >= viewWidth) {
            // A wide image is pulled back so there is no gap on the left, or failing that no gap
            // on the right.
            if (rect.left > 0) dx = -rect.left;
            else if (rect.right < viewWidth) dx = viewWidth - rect.right;
        } else {
            dx = -rect.left; // 靠左对齐
        }

        // 纵向限制
        if (imgHeight >= viewHeight) {
            // A tall image may not start below the top, and its bottom may not rise above the
            // view's middle.
            if (rect.top > 0) dy = -rect.top;
            else if (rect.bottom < viewHeight / 2f) dy = viewHeight / 2f - rect.bottom;
        } else {
            dy = -rect.top; // 靠上对齐
        }

        if (dx != 0 || dy != 0) {
            matrix.postTranslate(dx, dy);
            setImageMatrix(matrix);
        }
    }

    /**
     * 获取样本矩形内图像的 Bitmap 子图
     *
     * @return 可能为 null，表示无法裁剪出子图
     */
    @Nullable
    public final Bitmap getSampleBitmap() {
        // getBitmap is the image source; without a usable bitmap no sample can be cut.
        Bitmap src = getBitmap();
        if (BitmapUtils.isNullOrRecycled(src)) return null;
        // Tile units are converted to source pixels; sample x = 3, y = 1, width 2, height 1 crops
        // the 16×8 area at (24, 8).
        Bitmap rawBitmap = BitmapUtils.cropRegion(src, sampleBean.x * 8, sampleBean.y * 8, sampleBean.width * 8, sampleBean.height * 8);
        return BitmapUtils.flipBitmap(rawBitmap, sampleBean.flipX, sampleBean.flipY, false);
    }

    /**
     * Mutable sample state shared by the view's setters, tap handling and drawing.
     */
    public static class SampleBean {
        public int x = 0;
        public int y = 0;
        /**
         * Width and height are tile counts, at least 1 by default.
         */
        public int width = 1;
        public int height = 1;
        public boolean flipX = false;
        public boolean flipY = false;
        public int sourceY = 0; // 原图像块对应的 tile 行
        @Nullable
        public Bitmap bitmap = null; // 缓存的样本 Bitmap

        public void reset() {
            this.x = 0;
            this.y = 0;
            this.width = 1;
            this.height = 1;
            this.flipX = false;
            this.flipY = false;
            this.sourceY = 0;
            // The cached crop is recycled and released so the next draw builds a new one.
            BitmapUtils.recycleBitmaps(bitmap);
            bitmap = null;
        }
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);

        // An android:src reaches here from the parent constructor, before the fields are set.
        if (imageSize == null) return;
        // A null drawable leaves the current fit and sample unchanged.
        if (drawable == null) {
            return;
        }

        // Intrinsic pixel size decides whether the new image needs a new fit.
        Size sizeNew = new Size(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        // 图像尺寸相同时跳过重新适配
        if (imageSize.equals(sizeNew)) {
            // The sample crop is cut from the new pixels on the next draw.
            refreshSample();
            return;
        }

        // Stored before fitting so that a later drawable of the same size keeps the current zoom
        // and sample.
        imageSize = sizeNew;

        // Does nothing before layout; onSizeChanged fits the image once the view has a size.
        fitImageToView(drawable);

        // 重置样本
        resetSample();
    }

    public final void resetSample() {
        // Also hides the preview, so a new image starts with the default 1×1 sample at tile (0,
        // 0).
        sampleBean.reset();
        samplePreviewEnabled = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Fits only on the first layout, when the old size is zero; later resizes keep the user's
        // zoom and pan.
        if (oldw == 0 || oldh == 0) {
            fitImageToView(getDrawable());
        }
    }


    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Not passed to the superclass; handleTap is the only place it is called.
        clickListener = l;
    }
}
