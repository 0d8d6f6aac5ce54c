/*
 * Composites a list of layer bitmaps onto one 240×160 image, scales it to the view's width inside
 * a padding, and outlines the selected layer in red. Taps go through a lazily created TapDetector
 * to onPointerMove, which maps the view point back into image coordinates and reports the topmost
 * visible, clickable layer whose pixel under the tap is not fully transparent. The layers list and
 * selectedPosition are shared by drawing, hit testing and the mutators. Every mutator redraws
 * through the overridden postInvalidate, which merges calls arriving within 30 ms into one
 * invalidate.
 */
package com.bralerex.tools.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.UUID;

import com.bralerex.tools.R;

import app.app.core.core.core.activity.DensityUtils;
import app.db.callback.OnPointerMoveListener;
import app.editor.shape.tool.TapDetector;
import app.cache.codec.image.LayerImage;
import app.util.BitmapUtils;

public class GbaLayerImageView extends View implements OnPointerMoveListener {

    /**
     * Draw order is list order, so index 0 is the bottom layer. Null entries are allowed and
     * skipped when drawing and hit testing. Each non-null layer's index is kept equal to its list
     * position.
     */
    public final ArrayList<LayerImage> layers = new ArrayList<>();
    public OnLayerClickListener onLayerClickListener;
    public TapDetector tapDetector = null;

    public int padding = 5;
    /**
     * -1 means no selection; clearLayers and setLayers leave it unchanged, so it can point past
     * the end of the list.
     */
    public int selectedPosition = -1;
    public final Paint paint = new Paint();
    public int strokeWidth = 2;

    /**
     * A single instance is kept so removeCallbacks in postInvalidate can cancel the pending redraw
     * it posted earlier.
     */
    public final Runnable invalidateRunnable = () -> invalidateView();

    public GbaLayerImageView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public GbaLayerImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GbaLayerImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Allocates a fresh bitmap on every call, in unscaled layer coordinates; clearing
     * FILTER_BITMAP_FLAG keeps layer pixels from being smoothed.
     */
    private Bitmap getAllLayerBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG, 0));
        // Transparent layer pixels show this black background in the preview.
        canvas.drawColor(Color.BLACK);
        for (int i = 0; i < layers.size(); i++) {
            LayerImage layerImage = layers.get(i);
            if (layerImage == null) {
                layerImage = new LayerImage("null-" + UUID.randomUUID());
                layerImage.setIndex(i);
                layerImage.setClickable(false);
                continue;
            }
            // Resyncs the index on every frame, so a layer reports its current position even after
            // the list changed.
            layerImage.setIndex(i);
            // 检查是否可见
            if (layerImage.isVisible()) {
                if (!BitmapUtils.isNullOrRecycled(layerImage.bitmap)) {
                    // Offsets are in 240×160 image pixels; any part of a layer beyond the bitmap's
                    // edges is clipped.
                    canvas.drawBitmap(layerImage.bitmap, layerImage.offsetX, layerImage.offsetY, null);
                }
            }
        }
        return bitmap;
    }

    private void invalidateView() {
        invalidate();
    }

    @Nullable
    public LayerImage getSelectedLayer() {
        if (selectedPosition == -1) return null;
        return layers.get(selectedPosition);
    }

    public int getSelectedLayerPosition() {
        return selectedPosition;
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Turns off bitmap filtering for the upscale too, so image pixels stay sharp blocks.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG, 0));
        // Example: width 490 and padding 5 give (490 - 10) / 240 = 2.0.
        float multiple = (getWidth() - padding * 2) / 240.0f;
        Matrix matrix = new Matrix();
        matrix.postScale(multiple, multiple);
        // Scaling comes before translating, so the padding stays in view pixels and is not
        // multiplied.
        matrix.postTranslate(padding, padding);

        // 绘制所有图层bitmap
        Bitmap allLayerBitmap = getAllLayerBitmap();
        canvas.drawBitmap(allLayerBitmap, matrix, null);

        // A selection left past the last layer by setLayers or clearLayers has no border.
        if (selectedPosition >= layers.size()) {
            return;
        }
        // 选中的sprite绘制边框
        if (selectedPosition != -1) {
            LayerImage layerImage = layers.get(selectedPosition);
            if (layerImage != null && BitmapUtils.isValid(layerImage.bitmap)) {
                // The rectangle sits value pixels outside the layer so the stroke does not cover
                // its pixels. Example: strokeWidth 2 gives value 4.
                int value = strokeWidth + 2;
                // Example: padding 5, offsetX 10, multiple 2, value 4 give left = 5 + 20 - 4 = 21.
                float left = padding + (layerImage.offsetX * multiple) - value;
                float top = padding + (layerImage.offsetY * multiple) - value;
                float right = left + (layerImage.bitmap.getWidth() * multiple) + (value * 2);
                float bottom = top + (layerImage.bitmap.getHeight() * multiple) + (value * 2);
                canvas.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec); // 最外层View分配的宽度
        // Keeps the 240:160 aspect ratio from the width alone. Example: width 490 and padding 5
        // give 480 × 160 / 240 = 320, so the measured height is 330.
        int height = (width - padding * 2) * 160 / 240;
        // Always equals the given width; the height spec and both spec modes are ignored.
        int widthSize = padding * 2 + (width - padding * 2);
        int heightSize = padding * 2 + height;
        setMeasuredDimension(widthSize, heightSize);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until setOnLayerClickListener makes the view clickable, touches get the default View
        // handling.
        if (!isClickable() || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        return handleTouch(event);
    }

    @Override
    public void postInvalidate() {
        // Drops any redraw that is still pending, so a burst of calls leads to a single invalidate
        // 30 ms after the last one.
        removeCallbacks(invalidateRunnable);
        postDelayed(invalidateRunnable, 30);
    }

    public void setLayers(LayerImage... layers) {
        // Only the list is replaced; the selection keeps its old position.
        clearLayers();
        addLayers(layers);
    }

    public void setOnLayerClickListener(OnLayerClickListener onLayerClickListener) {
        setFocusable(true);
        setClickable(true);
        this.onLayerClickListener = onLayerClickListener;
    }

    /**
     * The position is not checked against the list size; onDraw skips the border when it is out of
     * range.
     */
    public void setSelectedLayer(int position) {
        if (selectedPosition == position) {
            return;
        }
        selectedPosition = position;
        postInvalidate();
    }

    /**
     * Called by the TapDetector that handleTouch creates with this view as its listener. Example:
     * width 490, padding 5, tap at (45, 25) becomes (40, 20) / 2 = image pixel (20, 10).
     */
    @Override
    public void onPointerMove(float x, float y) {
        // 计算倍率
        float scale = getWidth() / 240.0f;
        // As in onDraw, the image starts after the padding and fills the width between the
        // paddings.
        scale = (getWidth() - padding * 2) / 240.0f;
        x -= padding;
        y -= padding;
        int px = (int) (x / scale);
        int py = (int) (y / scale);
        // Walks from the top layer down, so the first hit is the layer drawn on top.
        for (int j = layers.size() - 1; j >= 0; j--) {
            // 获取当前图层
            LayerImage layerImage = layers.get(j);
            if (layerImage == null || !layerImage.isVisible()
                    || BitmapUtils.isNullOrRecycled(layerImage.bitmap)
                    || !layerImage.isClickable()) {
                continue;
            }
            // 当前图层的x，y坐标
            int curX = px - layerImage.offsetX;
            int curY = py - layerImage.offsetY;
            // 当前图层的尺寸
            int h = layerImage.bitmap.getHeight();
            int w = layerImage.bitmap.getWidth();
            // Only points inside this layer's bitmap bounds are tested.
            if (curX >= 0 && curX < w && curY >= 0 && curY < h) {
                int pixel = BitmapUtils.getPixelAtOrDefault(layerImage.bitmap, curX, curY, 0);
                // A fully transparent pixel lets the tap fall through to the layers below it.
                if (pixel == Color.TRANSPARENT) {
                    continue;
                }
                // curX and curY are passed in the layer's own pixel coordinates, not view or image
                // coordinates.
                notifyLayerClick(layerImage, j, curX, curY);
                return;
            }
        }
    }

    /**
     * Always returns true so the view receives the rest of the gesture, which the detector needs
     * to recognise a tap.
     */
    public final boolean handleTouch(MotionEvent ev) {
        if (tapDetector == null) {
            tapDetector = new TapDetector(getContext(), this);
        }
        tapDetector.onTouchEvent(ev);
        return true;
    }

    /**
     * Run by every constructor. The border stroke is 1 dp in pixels, and the padding comes from a
     * dimension resource that replaces the field's default of 5.
     */
    public final void init(Context context) {
        strokeWidth = DensityUtils.scaleDp(context, 1.0f);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        padding = context.getResources().getDimensionPixelSize(R.dimen.preview_padding);
    }

    public final void notifyLayerClick(LayerImage layerImage, int position, int curX, int curY) {
        if (onLayerClickListener != null) {
            onLayerClickListener.onLayerClick(layerImage, position, curX, curY);
        }
    }


    public LayerImage getLayer(int index) {
        if (index >= 0 && index < layers.size()) {
            return layers.get(index);
        }
        return null;
    }

    public void clearLayers() {
        layers.clear();
        postInvalidate();
    }

    /**
     * An index outside the list is ignored without a redraw; replacing a layer does not change the
     * selection.
     */
    public void setLayer(int index, LayerImage layerImage) {
        if (index >= 0 && index < layers.size()) {
            layers.set(index, layerImage);
            if (layerImage != null) {
                layerImage.setIndex(index);
            }
            postInvalidate();
        }
    }

    /**
     * Layers are appended, each non-null one getting its new list position as its index; null
     * entries are added as well.
     */
    public void addLayers(LayerImage... layers) {
        if (layers == null) {
            return;
        }
        for (LayerImage layerImage : layers) {
            if (layerImage != null) {
                layerImage.setIndex(this.layers.size());
            }
            this.layers.add(layerImage);
        }
        postInvalidate();
    }

    public void setSelectedLayer(LayerImage layerImage) {
        if (layerImage == null) {
            selectedPosition = -1;
        } else {
            // indexOf compares with equals; a layer not in the list gives -1, which clears the
            // selection.
            selectedPosition = layers.indexOf(layerImage);
        }
        postInvalidate();
    }


    public interface OnLayerClickListener {
        /**
         * 图层点击
         *
         * @param layerImage 图层对象
         * @param position   图层位置
         * @param px         图层内部的x坐标
         * @param py         图层内部的y坐标
         */
        void onLayerClick(LayerImage layerImage, int position, int px, int py);
    }

}
