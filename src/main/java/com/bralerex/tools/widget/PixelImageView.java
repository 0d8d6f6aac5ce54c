/*
 * Edits a pixel image shown in a zoomable view, with file-backed undo and redo. Each edit builds a
 * new bitmap and sends it to pushHistory. pushHistory writes the pre-edit snapshot in backupBitmap
 * and the new bitmap as numbered PNGs in a per-view temp directory on a background thread, stores
 * the old and new palettes in historyMap under the same numbers, makes the new bitmap current and
 * moves historyIndex forward. Once the files are saved, the backup, preview and tile cache are
 * recycled, so every edit must first take a fresh backupBitmap copy. onDraw layers a checkerboard,
 * the image or a preview, any in-progress stroke, and the crop or append overlays.
 */
package com.bralerex.tools.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MotionEvent;
import android.webkit.ValueCallback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import java.util.Objects;
import app.ui.base.MainThread;
import app.core.tools.settings.AppPaths;
import app.editor.shape.tool.mode.ShapeType;
import app.util.BitmapUtils;
import app.editor.shape.util.FloodFillTool;
import app.editor.shape.util.FloodFillTool.FillScope;
import app.assets.io.FileDeleter;
import app.codec.lz77.BitmapGrid;
import app.codec.lz77.PaletteQuantizer;

public class PixelImageView extends EditableImageView {
    /**
     * Number of steps that can be reached with redo or undo; pushHistory cuts it back to
     * historyIndex + 1, which drops any redo branch.
     */
    public int historySize = 0;
    /**
     * Last applied step. Step i has its before-image in file i and its after-image in file i + 1;
     * -1 means nothing can be undone.
     */
    public int historyIndex = -1;
    public Bitmap transparentBackground = null;
    public Bitmap currentBitmap = null;

    /**
     * Source tiles cached per fill scope so that repeated drawTile previews reuse them; cleared
     * after each history save.
     */
    public Map<FillScope, Bitmap> tileCache = new HashMap<>();

    /**
     * Palette for each history file number. pushHistory stores the pre-edit palette under the step
     * number and the post-edit palette under the next number.
     */
    public final Map<Integer, List<Integer>> historyMap = new HashMap<>();
    /**
     * A random folder for each view instance, so history PNGs from separate views never overwrite
     * each other.
     */
    public final File tempDir = new File(AppPaths.pluginSdkDir + "/PixelImageView/" + UUID.randomUUID().toString());

    public Bitmap previewBitmap = null;
    public Rect cropRect = null;
    /**
     * Copy of the image before the current edit. pushHistory saves it as the "before" file and
     * then recycles it.
     */
    public Bitmap backupBitmap;

    public Bitmap appendBitmap = null;
    public Rect appendRect = null;

    /**
     * Copy of the rectangle from the last getCropRect call; setCropRect compares against it so the
     * listener hears only real changes.
     */
    public Rect lastCropRect = null;

    public PixelImageView(Context context) {
        this(context, null);
    }

    public PixelImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PixelImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Nullable
    @Override
    public Bitmap getBitmap() {
        return currentBitmap;
    }

    @Nullable
    private Bitmap getEditTempImage() {
        if (cropState.isEmpty()) {
            return null;
        }
        Size imageSize = getImageSize();
        int w = imageSize.getWidth();
        int h = imageSize.getHeight();

        Rect bounds = new Rect(0, 0, w, h);
        if (!cropState.containsAnyPoint(bounds)) {
            cropState.reset();
            return null;
        }

        Bitmap temp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(temp);

        Integer color = null;
        // In eraser mode the stroke is drawn in the eraser colour with alpha forced to 0xFF, so it
        // stays fully opaque, and the brush colour is restored afterwards. This opaque stroke is
        // what lets onDraw punch transparent holes with DST_OUT.
        if (mode == ShapeType.ERASER) {
            color = brushPaint.getColor();
            brushPaint.setColor(0xFF000000 | eraserColor);
        }
        cropState.draw(canvas, brushPaint);
        if (color != null) {
            brushPaint.setColor(color);
        }
        return temp;
    }

    /**
     * Builds a cached one-texel checkerboard at image resolution and rebuilds it only when the
     * image size changes. Pixels whose x and y have the same parity are grey and the others white,
     * so (0,0) is grey, (1,0) is white and (1,1) is grey.
     */
    private Bitmap getTransparentBackground() {
        Size imageSize = getImageSize();
        int w = imageSize.getWidth();
        int h = imageSize.getHeight();

        if (BitmapUtils.isValid(transparentBackground)
                && transparentBackground.getWidth() == w
                && transparentBackground.getHeight() == h) {
            return transparentBackground;
        }

        BitmapUtils.recycleBitmaps(transparentBackground);
        transparentBackground = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        BitmapGrid.Writer drawer = BitmapGrid.writer(transparentBackground);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean a = x % 2 == 0 ? (y % 2 == 0) : (y % 2 != 0);
                drawer.setPixel(x, y, a ? 0xFFCCCCCC : 0xFFFFFFFF);
            }
        }
        drawer.flush();
        return transparentBackground;
    }

    private void applyLoadedBitmap(@NonNull Bitmap bmp, List<Integer> colors) {
        pushHistory(bmp, colors);
    }

    private void applyHistoryBitmap(@NonNull Bitmap bmp, List<Integer> colors) {
        pushHistory(bmp, colors);
    }

    /**
     * The source is copied because setCurrentBitmap recycles the old current bitmap, and
     * pushColorList passes that current bitmap itself.
     */
    private void applyFlippedBitmap(Bitmap src, List<Integer> colors) {
        Bitmap saveBmp = BitmapUtils.copyBitmap(src);
        pushHistory(saveBmp, colors);
    }

    private void applyPaletteSet(@NonNull Bitmap bitmap, @NonNull LinkedHashSet<Integer> colorsArray) {
        pushHistory(bitmap, new ArrayList<>(colorsArray));
    }

    /**
     * Decodes a history PNG on the calling background thread, then posts the result to the UI
     * thread for the callback.
     */
    private void loadHistoryFile(int index, ValueCallback<Bitmap> callback) {
        File file = new File(tempDir, index + ".png");
        post(() -> callback.onReceiveValue(BitmapUtils.decodeFileSafe(file)));
    }

    private void deleteTempFiles() {
        FileDeleter.deleteRecursive(tempDir, true);
    }

    private void resetHistoryState() {
        BitmapUtils.recycleBitmaps(previewBitmap, backupBitmap);
        BitmapUtils.recycleAll(tileCache.values());
        tileCache.clear();
    }

    private void applyHistoryFrame(Bitmap bitmap, List<Integer> colors) {
        pushHistory(bitmap, colors);
    }

    /**
     * Writes the bitmaps to consecutive files starting at start, so pushHistory's pair lands in
     * start.png and (start+1).png. The callback runs only after all the writes finish.
     */
    private void saveHistoryFiles(int start, Bitmap[] bitmaps, Runnable next) {
        int size = bitmaps.length;
        int end = start + size - 1;
        for (int j = start, i = 0; j <= end; j++, i++) {
            Bitmap bitmap = bitmaps[i];
            File file = new File(tempDir, j + ".png");
            BitmapUtils.saveBitmapPng(bitmap, file);
        }
        if (next != null) {
            next.run();
        }
    }

    @NonNull
    @Override
    public Rect getCropRect() {
        Rect rect = null;
        if (mode == ShapeType.APPEND_IMG) {
            rect = appendRect;
        } else if (mode == ShapeType.CROP) {
            rect = cropRect;
        }
        if (rect == null) {
            Size imageSize = getImageSize();
            rect = new Rect(0, 0, imageSize.getWidth(), imageSize.getHeight());
        }
        lastCropRect = new Rect(rect);
        return rect;
    }

    public int getImageHeight() {
        Size imageSize = getImageSize();
        return imageSize.getHeight();
    }

    @NonNull
    public Size getImageSize() {
        Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            return new Size(0, 0);
        }
        return new Size(bitmap.getWidth(), bitmap.getHeight());
    }

    public int getImageWidth() {
        Size imageSize = getImageSize();
        return imageSize.getWidth();
    }

    @Override
    @SuppressLint("DrawAllocation")
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        System.currentTimeMillis();

        // Clearing FILTER_BITMAP_FLAG keeps enlarged pixels as hard-edged squares instead of
        // smoothing them.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG, 0));
        RectF drawRect = getMatrixRectF();
        if (drawRect == null) {
            return;
        }
        canvas.drawBitmap(getTransparentBackground(), imageMatrix, null);

        // When a preview exists, it replaces the image on screen only while preview is enabled;
        // otherwise the unchanged current bitmap is shown.
        if (BitmapUtils.isValid(previewBitmap)) {
            if (isPreviewEnable()) {
                canvas.drawBitmap(previewBitmap, imageMatrix, null);
            } else {
                canvas.drawBitmap(currentBitmap, imageMatrix, null);
            }
        } else {
            Bitmap selectBmp = getEditTempImage();
            if (selectBmp != null) {
                // Erasing to colour 0 is previewed by compositing on an offscreen copy: DST_OUT
                // removes image pixels wherever the opaque stroke lies, so the checkerboard shows
                // through.
                if (mode == ShapeType.ERASER && eraserColor == 0) {
                    Bitmap bmp = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(bmp);
                    c.drawBitmap(currentBitmap, 0, 0, null);
                    Paint paint = new Paint();
                    paint.setAntiAlias(false);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                    c.drawBitmap(selectBmp, 0, 0, paint);
                    canvas.drawBitmap(bmp, imageMatrix, null);
                } else {
                    canvas.drawBitmap(currentBitmap, imageMatrix, null);
                    canvas.drawBitmap(selectBmp, imageMatrix, null);
                }
            } else {
                canvas.drawBitmap(currentBitmap, imageMatrix, null);
            }
        }

        float scale = getScale();
        if (mode == ShapeType.CROP) {
            // The crop rectangle defaults lazily to the full image the first time crop mode is
            // drawn.
            if (cropRect == null) {
                cropRect = new Rect(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight());
            }
            drawDimOutside(canvas, cropRect, drawRect, scale);
        }
        if (mode == ShapeType.APPEND_IMG) {
            drawAppendImage(canvas, drawRect, scale);
        }

        // The pixel grid appears only once one image pixel covers more than 80% of a grid cell on
        // screen.
        if (scale > getBackgroundGridSize() * 0.8f) {
            drawGrid(canvas, drawRect, scale);
        }

        // Frames are drawn after the grid so that their handles stay on top.
        if (mode == ShapeType.CROP) {
            drawCropFrame(canvas, cropRect, drawRect, scale);
        }
        if (mode == ShapeType.APPEND_IMG) {
            drawCropFrame(canvas, appendRect, drawRect, scale);
        }
    }

    public long lastTouchTime = 0;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In MOVE mode every event is a gesture. In other modes, any multi-finger event stamps
        // lastTouchTime, and single-finger events within 100 ms of that stamp still count as
        // gestures, so lifting a finger after a pinch does not start a stroke.
        boolean isSelectAction = true;
        if (mode != ShapeType.MOVE) {
            if (event.getPointerCount() > 1) {
                lastTouchTime = System.currentTimeMillis();
            } else {
                isSelectAction = System.currentTimeMillis() - lastTouchTime < 100L;
            }
        }
        if (isSelectAction) {
            // A gesture drops any pending stroke. Non-short-circuit | makes sure both detectors
            // receive every event.
            cropState.reset();
            boolean scaleAction = scaleDetector.onTouchEvent(event);
            boolean panAction = gestureDetector.onTouchEvent(event);
            return scaleAction | panAction;
        }
        if (mode == ShapeType.CROP || mode == ShapeType.APPEND_IMG) {
            return cropTouchHandler.onTouchEvent(event);
        } else {
            return shapeToolController.onTouch(event);
        }
    }

    public void setCropRect(Rect rect) {
        boolean isCrop = false;
        if (mode == ShapeType.CROP) {
            cropRect = rect;
            isCrop = true;
        } else if (mode == ShapeType.APPEND_IMG) {
            appendRect = rect;
            isCrop = true;
        }
        if (isCrop) {
            postInvalidate();
        }
        // The listener is notified only after getCropRect has recorded a rectangle, and only when
        // the new rectangle differs from it.
        if (lastCropRect == null || cropListener == null || lastCropRect.equals(rect)) {
            return;
        }
        cropListener.onCropChanged(rect);
    }

    public final void clearPendingState() {
        BitmapUtils.recycleBitmaps(previewBitmap, backupBitmap);
        BitmapUtils.recycleAll(tileCache.values());
        tileCache.clear();
    }

    @Override
    public void commitEditTemp() {
        if (cropState.isEmpty()) {
            return;
        }
        Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            return;
        }
        Rect bounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (!cropState.containsAnyPoint(bounds)) {
            cropState.reset();
            postInvalidate();
            return;
        }

        int oldColor = brushPaint.getColor();
        brushPaint.setColor(Color.BLACK);
        brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(copy);
        cropState.draw(canvas, brushPaint);

        brushPaint.setColor(oldColor);
        brushPaint.setXfermode(null);
        pushHistory(copy, null);
    }

    /**
     * Preview mode only stores previewBitmap and redraws. The final mode also collects the new
     * palette and commits on the UI thread. In both cases the pre-edit backup is taken first.
     */
    public void quantizeImage(int colorCount, int[] transparent, boolean isPreview) {
        Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            return;
        }
        if (BitmapUtils.isNullOrRecycled(backupBitmap)) {
            backupBitmap = BitmapUtils.copyBitmap(bitmap);
        }
        if (isPreview) {
            previewBitmap = PaletteQuantizer.quantizeInternal(colorCount, bitmap, transparent, null, false);
            postInvalidate();
        } else {
            List<Integer> newColorList = new ArrayList<>();
            Bitmap temp = PaletteQuantizer.quantizeInternal(colorCount, bitmap, transparent, newColorList, true);
            post(() -> applyHistoryBitmap(temp, newColorList));
        }
    }

    @Override
    public void floodFill() {
        if (anchorPoint == null) {
            return;
        }
        Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            return;
        }

        Point point = anchorPoint;
        if (!BitmapUtils.isPointInside(bitmap, point)) {
            return;
        }

        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        BitmapGrid.Reader rawDrawer = BitmapGrid.reader(bitmap);
        BitmapGrid.Writer drawer = BitmapGrid.writer(copy);

        int oldColor = rawDrawer.getPixel(point.x, point.y);
        int newColor = brushPaint.getColor();

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        HashSet<Point> visited = new HashSet<>();
        Queue<Point> queue = new LinkedList<>();
        queue.add(point);
        while (!queue.isEmpty()) {
            Point pos = queue.poll();
            if (pos == null) {
                break;
            }
            // Neighbours outside the image are queued but dropped here when they are polled.
            if (pos.x < 0 || pos.x >= width || pos.y < 0 || pos.y >= height) {
                continue;
            }
            if (rawDrawer.getPixel(pos.x, pos.y) != oldColor) {
                continue;
            }
            if (visited.contains(pos)) {
                continue;
            }
            drawer.setPixel(pos.x, pos.y, newColor);
            visited.add(pos);
            queue.add(new Point(pos.x - 1, pos.y));
            queue.add(new Point(pos.x + 1, pos.y));
            queue.add(new Point(pos.x, pos.y - 1));
            queue.add(new Point(pos.x, pos.y + 1));
        }
        drawer.flush();
        pushHistory(copy, null);
    }

    /**
     * Does nothing when the append rectangle lies fully outside the image. Otherwise the appended
     * image is scaled to the rectangle, drawn onto a copy at the rectangle's top-left, reduced to
     * at most 256 colours with a new palette, and committed on the UI thread.
     */
    public void appendCurrentBitmap() {
        if (currentBitmap == null || appendRect == null || appendBitmap == null) {
            return;
        }
        if (appendRect.left >= currentBitmap.getWidth()
                || appendRect.top >= currentBitmap.getHeight()
                || appendRect.right <= 0 || appendRect.bottom <= 0) {
            return;
        }
        if (BitmapUtils.isNullOrRecycled(backupBitmap)) {
            backupBitmap = BitmapUtils.copyBitmap(currentBitmap);
        }
        Bitmap spliceBmp = BitmapUtils.copyBitmap(currentBitmap);
        Canvas spliceCanvas = new Canvas(spliceBmp);
        Bitmap temp = BitmapUtils.scaleBitmap(appendBitmap, appendRect.width(), appendRect.height(), true);
        spliceCanvas.drawBitmap(temp, appendRect.left, appendRect.top, null);
        BitmapUtils.recycleBitmaps(temp);

        List<Integer> newColorList = new ArrayList<>();
        Bitmap result = PaletteQuantizer.quantizeLegacy(256, spliceBmp, null, newColorList, true);
        post(() -> applyLoadedBitmap(result, newColorList));
    }

    /**
     * The state after step historyIndex+1 lives in file historyIndex+2, with its palette stored
     * under the same number. The bitmap loads asynchronously, while the palette and index change
     * immediately.
     */
    public boolean redo() {
        if (!canRedo()) {
            return false;
        }
        List<Integer> colors = historyMap.get(historyIndex + 2);
        loadHistoryAsync(historyIndex + 2, this::setCurrentBitmap);
        if (colors != null && !colors.isEmpty() && paletteListener != null) {
            if (!Objects.equals(palette, colors)) {
                palette = colors;
                paletteListener.onPaletteChanged(colors);
            }
        }
        historyIndex++;
        return true;
    }

    @Override
    public void onModeChanged(ShapeType lastMode, ShapeType currentMode) {
        // Leaving crop mode re-fits the image into the view minus a margin of five grid cells.
        // Example: a 1000×800 view gives a 950×750 area. A 1900×500 image is wider only, so the
        // scale is 0.5. A 100×100 image is smaller on both sides, so the scale is min(9.5, 7.5) =
        // 7.5, which means small images are enlarged.
        if (lastMode == ShapeType.CROP) {
            cropRect = null;
            float padding = getBackgroundGridSize() * 5;
            float viewWidth = getWidth() - padding;
            float viewHeight = getHeight() - padding;
            Size imageSize = getImageSize();
            int bmpWidth = imageSize.getWidth();
            int bmpHeight = imageSize.getHeight();
            float scale = 1.0f;
            // 宽度适应
            if (bmpWidth > viewWidth && bmpHeight <= viewHeight) {
                scale = viewWidth / bmpWidth;
            }
            // 高度适应
            if (bmpWidth <= viewWidth && bmpHeight > viewHeight) {
                scale = viewHeight / bmpHeight;
            }
            // 宽高同时较小或同时较大
            if (bmpWidth <= viewWidth && bmpHeight <= viewHeight
                    || bmpWidth >= viewWidth && bmpHeight >= viewHeight) {
                scale = Math.min(viewWidth / bmpWidth, viewHeight / bmpHeight);
            }

            float dx = (getWidth() - imageSize.getWidth()) / 2.0f;
            float dy = (getHeight() - imageSize.getHeight()) / 2.0f;
            // Centre the image first, then scale about the view centre so it stays centred.
            imageMatrix.reset();
            imageMatrix.postTranslate(dx, dy);
            imageMatrix.postScale(scale, scale, getWidth() * 1.0f / 2.0f, getHeight() * 1.0f / 2.0f);

            postInvalidate();
        } else {
            boolean redraw = false;
            // Append state is discarded on any mode change except one coming from APPEND_IMG. The
            // view is redrawn only if something visible was removed.
            if (lastMode != ShapeType.APPEND_IMG) {
                appendRect = null;
                if (BitmapUtils.isValid(appendBitmap)) {
                    redraw = true;
                    BitmapUtils.recycleBitmaps(appendBitmap);
                }
                appendBitmap = null;
            }
            if (cropRect != null) {
                cropRect = null;
                redraw = true;
            }
            if (redraw) {
                postInvalidate();
            }
        }
    }

    /**
     * Skips a crop that equals the full image. When the rectangle reaches past the image edges,
     * the new area is transparent, so colour 0 is put at the front of the palette if the palette
     * lacks it. Otherwise the empty list tells pushHistory to keep the current palette.
     */
    public void applyCrop() {
        if (cropRect == null || currentBitmap == null) {
            return;
        }
        if (cropRect.left == 0 && cropRect.top == 0
                && cropRect.right == currentBitmap.getWidth()
                && cropRect.bottom == currentBitmap.getHeight()) {
            return;
        }

        if (BitmapUtils.isNullOrRecycled(backupBitmap)) {
            backupBitmap = BitmapUtils.copyBitmap(currentBitmap);
        }

        Bitmap bitmap = Bitmap.createBitmap(cropRect.width(), cropRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect src = new Rect(cropRect);
        src.offset(-cropRect.left * 2, -cropRect.top * 2);
        canvas.drawBitmap(currentBitmap, src.left, src.top, null);

        List<Integer> colors = new ArrayList<>();
        if (cropRect.left < 0 || cropRect.top < 0
                || cropRect.right > currentBitmap.getWidth()
                || cropRect.bottom > currentBitmap.getHeight()) {
            if (!palette.contains(0)) {
                colors.add(0);
                colors.addAll(palette);
            }
        }

        // A rectangle with a negative left or top edge pans the view by that offset converted to
        // screen pixels.
        if (cropRect.left < 0 || cropRect.top < 0) {
            float scale = getScale();
            panImage(cropRect.left * scale, cropRect.top * scale, false);
        }

        post(() -> applyHistoryFrame(bitmap, colors));
    }

    public final void loadHistoryAsync(int index, ValueCallback<Bitmap> callback) {
        MainThread.runInBackground(() -> loadHistoryFile(index, callback));
    }

    /**
     * Maps appendRect from image to screen coordinates using the draw origin and scale. For
     * example, left 10 at scale 4 with drawRect.left 50 gives x1 = 90. A temporary scaled copy is
     * drawn into that rectangle and then recycled.
     */
    public final void drawAppendImage(Canvas canvas, RectF drawRect, float scale) {
        Rect start = appendRect;
        float offsetX = drawRect.left;
        float offsetY = drawRect.top;
        float x1 = start.left * scale + offsetX;
        float y1 = start.top * scale + offsetY;
        float x2 = start.right * scale + offsetX;
        float y2 = start.bottom * scale + offsetY;
        RectF frameFull = new RectF(x1, y1, x2, y2);

        Bitmap temp = BitmapUtils.scaleBitmap(appendBitmap, start.width(), start.height(), false);
        int sourceWidth = temp.getWidth();
        int sourceHeight = temp.getHeight();
        canvas.drawBitmap(temp, new Rect(0, 0, sourceWidth, sourceHeight), frameFull, null);
        BitmapUtils.recycleBitmaps(temp);
    }

    /**
     * Adds a colour by committing a new history step with the same pixels and the extended
     * palette.
     */
    public void addColorIndex(int color) {
        List<Integer> list = new ArrayList<>(palette);
        list.add(color);
        pushColorList(list);
    }

    /**
     * Loads a new document: it replaces the image and palette, returns to MOVE mode, drops crop
     * and append state, and clears all history, including its files.
     */
    public void setBitmapWithIndexes(Bitmap bitmap, List<Integer> colors) {
        this.currentBitmap = bitmap;
        this.palette = colors;
        this.imageSize = null;
        this.cropRect = appendRect = null;
        this.mode = ShapeType.MOVE;
        BitmapUtils.recycleBitmaps(backupBitmap, appendBitmap);
        clearHistory();
    }

    /**
     * The corner radius only changes the shape being drawn, so the view is redrawn.
     */
    @Override
    public void onRoundSizeChanged() {
        postInvalidate();
    }

    /**
     * True whenever there is a step to undo.
     */
    public boolean isScaled() {
        return historyIndex >= 0;
    }

    public void refreshView() {
        clearPendingState();
        postInvalidate();
    }

    /**
     * Fills with a tile built from the current image, cached per scope. A preview only replaces
     * previewBitmap. The ALL scope uses the tiled result directly; other scopes draw it over a
     * copy of the image.
     */
    public void drawTile(FillScope shape, float w, float h, float angle, boolean preview) {
        Bitmap tile = tileCache.get(shape);
        if (tile == null) {
            Bitmap bitmap = getBitmap();
            if (bitmap == null) {
                return;
            }
            if (BitmapUtils.isNullOrRecycled(backupBitmap)) {
                backupBitmap = BitmapUtils.copyBitmap(bitmap);
            }
            tile = FloodFillTool.createTile(bitmap, shape);
            tileCache.put(shape, tile);
        }

        BitmapUtils.recycleBitmaps(previewBitmap);

        if (preview) {
            Bitmap draw = FloodFillTool.applyTile(tile, w, h, angle);
            if (shape == FillScope.ALL) {
                previewBitmap = draw;
            } else {
                previewBitmap = getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                Canvas c = new Canvas(previewBitmap);
                c.drawBitmap(draw, 0, 0, null);
                BitmapUtils.recycleBitmaps(draw);
            }

            postInvalidate();
        } else {
            Bitmap bitmap = getBitmap();

            // Scans for pixels matching the palette entries in order, each search looking for the
            // next entry not yet found, and records where each was found. Reading the tiled result
            // at those spots then gives the new palette in the same order.
            LinkedHashSet<Point> visited = new LinkedHashSet<>();
            // 标记原图中索引图像的像素点
            BitmapGrid.Reader drawer = BitmapGrid.reader(bitmap);
            for (int temp = 0; temp < drawer.getHeight(); temp++) {
                if (visited.size() >= palette.size()) {
                    break;
                }
                for (int i = 0; i < drawer.getWidth(); i++) {
                    if (visited.size() >= palette.size()) {
                        break;
                    }
                    int color = drawer.getPixel(temp, i);
                    int index = palette.get(visited.size());
                    if (index == color) {
                        visited.add(new Point(temp, i));
                    }
                }
            }

            Bitmap draw;
            if (shape == FillScope.ALL) {
                draw = FloodFillTool.applyTile(tile, w, h, angle);
            } else {
                draw = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                Bitmap temp = FloodFillTool.applyTile(tile, w, h, angle);
                Canvas canvas = new Canvas(draw);
                canvas.drawBitmap(temp, 0, 0, null);
                BitmapUtils.recycleBitmaps(temp);
            }

            List<Integer> newColorList = new ArrayList<>();
            for (Point point : visited) {
                newColorList.add(draw.getPixel(point.x, point.y));
            }

            pushHistory(draw, newColorList);
        }
    }

    /**
     * Stores the current palette as the "before" entry at index and the given list as the "after"
     * entry at index + 1. Both are copies, so later palette changes do not affect the history.
     */
    public final void putHistoryPair(int index, List<Integer> newColorList) {
        List<Integer> oldColors = new ArrayList<>(palette);
        List<Integer> newColors = new ArrayList<>(newColorList);
        historyMap.put(index, oldColors);
        historyMap.put(index + 1, newColors);
    }

    public void onTouchRefresh() {
        refreshView();
    }

    /**
     * Loads file historyIndex, the "before" image of the step being undone, along with its
     * palette, then steps back. After one edit from a fresh start, undo shows 0.png and sets
     * historyIndex to -1.
     */
    public boolean undo() {
        if (!isScaled()) {
            return false;
        }
        List<Integer> colors = historyMap.get(historyIndex);
        loadHistoryAsync(historyIndex, this::setCurrentBitmap);
        if (colors != null && !colors.isEmpty() && paletteListener != null) {
            if (!Objects.equals(palette, colors)) {
                palette = colors;
                paletteListener.onPaletteChanged(colors);
            }
        }
        historyIndex--;
        return true;
    }

    /**
     * Commits a palette change without changing pixels. A backup is taken first, so the history
     * step has a "before" file.
     */
    public void pushColorList(List<Integer> newColorList) {
        Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            return;
        }
        if (BitmapUtils.isNullOrRecycled(backupBitmap)) {
            backupBitmap = BitmapUtils.copyBitmap(bitmap);
        }
        post(() -> applyFlippedBitmap(bitmap, newColorList));
    }

    @Override
    public void refreshBackup() {
        BitmapUtils.recycleBitmaps(backupBitmap);
        backupBitmap = BitmapUtils.copyBitmap(getBitmap());
    }

    /**
     * Files are deleted in the background, while the counters reset at once, so the next push
     * starts again at files 0 and 1.
     */
    public void clearHistory() {
        MainThread.runInBackground(this::deleteTempFiles);
        historyMap.clear();
        historySize = 0;
        historyIndex = -1;
    }

    public boolean canRedo() {
        return historyIndex < historySize - 1;
    }

    /**
     * Example from a fresh state (index -1): the backup goes to 0.png and the new image to 1.png,
     * historyMap gets 0 → old palette and 1 → new palette, and historyIndex and historySize become
     * 0 and 1. A null or empty list keeps the current palette for both entries.
     */
    public final void pushHistory(Bitmap bitmap, List<Integer> newColorList) {
        int saveIndex = historyIndex + 1;
        historySize = historyIndex + 1;
        pushHistoryFiles(saveIndex, new Bitmap[]{backupBitmap, bitmap}, this::resetHistoryState);
        if (newColorList != null && !newColorList.isEmpty()) {
            putHistoryPair(historyIndex + 1, newColorList);
            palette = newColorList;
            if (paletteListener != null) {
                paletteListener.onPaletteChanged(newColorList);
            }
        } else {
            putHistoryPair(historyIndex + 1, palette);
        }
        setCurrentBitmap(bitmap);
        historySize = ++historyIndex + 1;
        cropState.reset();
        if (drawFinishListener != null) {
            drawFinishListener.onDrawFinished(mode);
        }
    }

    /**
     * Fits the appended image inside the current image without enlarging it. Example: a 128×32
     * image on a 64×64 canvas is wider only, so the scale is 0.5, the size becomes 64×16, and it
     * is placed at left 0, top 24. A 32×32 image gives a scale of 2, which is capped at 1, so it
     * is centred at (16,16).
     */
    public void setAppendBitmap(Bitmap bitmap) {
        Bitmap bmp = getBitmap();
        if (bmp == null) {
            return;
        }
        setMode(ShapeType.APPEND_IMG);
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        int appendWidth = bitmap.getWidth();
        int appendHeight = bitmap.getHeight();

        float scale = 1.0f;
        // 宽度适应
        if (appendWidth > bmpWidth && appendHeight <= bmpHeight) {
            scale = bmpWidth * 1.0f / appendWidth;
        }
        // 高度适应
        if (appendWidth <= bmpWidth && appendHeight > bmpHeight) {
            scale = bmpHeight * 1.0f / appendHeight;
        }
        // 宽高同时较小或同时较大
        if (appendWidth <= bmpWidth && appendHeight <= bmpHeight
                || appendWidth >= bmpWidth && appendHeight >= bmpHeight) {
            float widthScale = bmpWidth * 1.0f / appendWidth;
            float heightScale = bmpHeight * 1.0f / appendHeight;
            scale = Math.min(widthScale, heightScale);
        }
        boolean isSamllerOrEqual = scale > 1.0f;
        scale = Math.min(scale, 1.0f);
        int width = (int) (appendWidth * scale);
        int height = (int) (appendHeight * scale);
        int left = 0;
        int top = 0;
        if (isSamllerOrEqual) {
            left = (int) ((bmpWidth - appendWidth) / 2.0f);
            top = (int) ((bmpHeight - appendHeight) / 2.0f);
        } else {
            if (width < bmpWidth) {
                left = (int) ((bmpWidth - width) / 2.0f);
            }
            if (height < bmpHeight) {
                top = (int) ((bmpHeight - height) / 2.0f);
            }
        }
        appendRect = new Rect(0, 0, width, height);
        appendRect.offset(left, top);
        appendBitmap = bitmap;
        invalidate();
    }

    /**
     * Recycles the previous current bitmap, so callers must pass a new object and not the one
     * already current.
     */
    public void setCurrentBitmap(Bitmap bitmap) {
        imageSize = new Size(bitmap.getWidth(), bitmap.getHeight());
        BitmapUtils.recycleBitmaps(currentBitmap);
        this.currentBitmap = bitmap;
        invalidate();
    }

    /**
     * Recolours the pixels into a new bitmap and maps the palette the same way. The LinkedHashSet
     * keeps order and merges duplicates: replacing G with R in [R,G,B] gives [R,B].
     */
    public void replacePixelColor(int oldColor, int newColor) {
        Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            return;
        }
        if (BitmapUtils.isNullOrRecycled(backupBitmap)) {
            backupBitmap = BitmapUtils.copyBitmap(bitmap);
        }

        bitmap = BitmapUtils.replaceColor(bitmap, oldColor, newColor, false);
        LinkedHashSet<Integer> colorsArray = new LinkedHashSet<>();
        for (Integer index : palette) {
            if (index == oldColor) {
                colorsArray.add(newColor);
            } else {
                colorsArray.add(index);
            }
        }
        Bitmap finalBmp = bitmap;
        post(() -> applyPaletteSet(finalBmp, colorsArray));
    }

    @Override
    public void applyEditTemp() {
        Bitmap bitmap = getEditTempImage();
        if (bitmap == null) {
            postInvalidate();
            return;
        }

        Bitmap target = getBitmap();
        if (target == null) {
            return;
        }
        Bitmap copy = target.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(copy);
        canvas.drawBitmap(bitmap, 0, 0, null);
        BitmapUtils.recycleBitmaps(bitmap);
        pushHistory(copy, null);
    }

    /**
     * The historyIndex parameter hides the field of the same name; it is the first file number to
     * write.
     */
    public final void pushHistoryFiles(int historyIndex, Bitmap[] files, Runnable startCallback) {
        MainThread.runInBackground(() -> saveHistoryFiles(historyIndex, files, startCallback));
    }
}
