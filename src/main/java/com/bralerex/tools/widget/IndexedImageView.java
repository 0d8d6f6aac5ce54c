/*
 * Shows and edits an image stored as a grid of palette indices plus a list of ARGB palette colors,
 * with undo and redo. Image data arrives through loadTileSet or setPixels, and each draw converts
 * indices through the palette into the bitmap, flipping rows so that storage row 0 appears at the
 * bottom of the screen. Edits from shape tools, flood fills, palette changes and merged imported
 * images are each built as a screen-oriented grid of nullable indices and passed to commitGrid.
 * commitGrid flips that grid, keeps the old index in every null cell and, when something changed,
 * calls pushState to record before and after snapshots. undo and redo read those snapshots back by
 * operation number and hand them to setPixels.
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
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.webkit.ValueCallback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import java.util.Objects;
import app.util.fn.compare.TileFormat;
import app.editor.shape.tool.mode.ShapeType;
import app.util.BitmapUtils;
import app.editor.shape.util.FloodFillTool;
import app.core.util.codec.lz77.TileSet;
import app.cache.codec.gba.color.GbaColor;

public class IndexedImageView extends EditableImageView implements ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * Indexed as pixels[x][y], so the outer length is the width; y counts up from the bottom
	 * because every draw reads row height - 1 - y.
	 */
	public int[][] pixels = new int[0][0];//像素索引二维数组;记录每个位置的调色板索引值;
	public Bitmap bitmap = null;
	public long lastPointerTime = 0L;//最近一次多指触摸的时间，用于避免多指松开后立即触发绘制
	/**
	 * Holds a palette index, not an ARGB color, because applyToolPreview and floodFill write it
	 * straight into index grids.
	 */
	public int paintColor = 0;

	/**
	 * Key k holds the palette before operation k, which is also the palette after operation k - 1,
	 * so consecutive pushes overwrite the shared key with the same content.
	 */
	public final Map<Integer, List<Integer>> paletteHistory = new HashMap<>();//保存调色板历史（key为操作序号，value为调色板快照）
	public final Map<Integer, int[][]> pixelHistory = new HashMap<>();//保存像素内容历史（key为操作序号，value为像素数组快照）
	public int historySize = 0;//历史总数，指操作次数
	/**
	 * With historyIndex = 1 and historySize = 3, one redo is possible, and undo restores snapshot
	 * key 1.
	 */
	public int historyIndex = -1;//当前处于第几次操作，-1代表初始状态

	public List<Integer> previewPalette = null;//调色板预览时，记录需要绘制的调色板

	public Bitmap appendBitmap = null;
	public Rect appendRect = null;

	public void setImageBitmap(TileSet tileSet) {
		loadTileSet(tileSet, -1, -1, -1);
	}

	/**
	 * The width and height are taken from the array itself, so a non-empty array is required. The
	 * old bitmap is recycled and a blank one is created; drawPixels fills it on the next draw.
	 */
	public void setPixels(int[][] newPixels) {
		int width = newPixels.length;
		int height = newPixels[0].length;

		// 更新图像尺寸
		imageSize = new Size(width, height);
		this.pixels = newPixels;
		BitmapUtils.recycleBitmaps(bitmap);// 释放原有资源
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);// 重新创建Bitmap
		invalidate();  // 触发重绘
	}

	@Override
	@Nullable
	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setAppendRect(Rect rect) {
		if (mode != ShapeType.APPEND_IMG) return;
		appendRect = rect;
		postInvalidate();
	}

	/**
	 * The parameter shadows the field, so b and the dw/dh values describe the canvas bitmap, while
	 * iw/ih describe the imported image.
	 */
	public void setAppendBitmap(Bitmap bitmap) {
		Bitmap b = getBitmap();
		if (b == null) return;
		this.setMode(ShapeType.APPEND_IMG);//更换模式
		int dw = b.getWidth();//背景画布尺寸
		int dh = b.getHeight();
		int iw = bitmap.getWidth();//导入图片尺寸
		int ih = bitmap.getHeight();
		// Fits the import inside the canvas without enlarging it. A 480x160 import on a 240x160
		// canvas gets scale 0.5 and becomes 240x80 at offset (0, 40). A 100x50 import would get
		// scale 2.4, so it stays 100x50 and is centered at (70, 55).
		float scale = 1.0f;
		if (iw > dw && ih <= dh)
			scale = (1.0f * dw / iw);
		if (iw <= dw && ih > dh)
			scale = (1.0f * dh / ih);
		if (iw > dw && ih > dh || iw <= dw && ih <= dh)
			scale = Math.min(1.0f * dw / iw, 1.0f * dh / ih);
		boolean sminB = scale > 1.0f; //导入图片小于画布时不放大.
		scale = sminB ? 1.0f : scale;
		int resW = (int) (iw * scale);
		int resH = (int) (ih * scale);
		int offsetX = sminB ? ((int) ((dw - iw) / 2f)) : resW < dw ? ((int) ((dw - resW) / 2f)) : 0;
		int offsetY = sminB ? ((int) ((dh - ih) / 2f)) : resH < dh ? ((int) ((dh - resH) / 2f)) : 0;
		this.appendRect = new Rect(0, 0, resW, resH);
		appendRect.offset(offsetX, offsetY);
		appendBitmap = bitmap;
		postInvalidate();
	}

	/**
	 * All cells of the update grid are null, so no pixel changes and only the palette with one
	 * entry replaced is committed. Out-of-range slots are ignored.
	 */
	public void setPaletteEntry(int x, int color) {
		if (x < 0 || x >= palette.size()) return;
		Integer[][] update = new Integer[pixels.length][pixels[0].length];
		List<Integer> newPalette = new ArrayList<>(palette);// 复制当前调色板
		newPalette.set(x, color);// 替换指定颜色
		commitGrid(update, newPalette);
	}

	/**
	 * Nothing is merged unless the append rectangle overlaps the canvas.
	 */
	public void mergeAppend() {
		if (bitmap == null) return;
		if (appendRect == null || appendBitmap == null || appendRect.left >= bitmap.getWidth() ||
				appendRect.top >= bitmap.getHeight() || appendRect.right <= 0 || appendRect.bottom <= 0)
			return;
		Bitmap temp = BitmapUtils.copyBitmap(bitmap);//添加后背景层
		Canvas canvas = new Canvas(temp);
		Bitmap appendTemp = BitmapUtils.scaleBitmap(appendBitmap, appendRect.width(), appendRect.height(), true);
		canvas.drawBitmap(appendTemp, appendRect.left, appendRect.top, null);
		BitmapUtils.recycleBitmaps(appendTemp);
		int width = temp.getWidth();
		int height = temp.getHeight();
		Integer[][] update = new Integer[width][height];
		// Only opaque pixels of the combined image are copied into the update, so transparent
		// areas keep their current indices. Cells whose index does not change are not counted as
		// changes by commitGrid.
		LinkedHashSet<Point> appendUV = BitmapUtils.getNonOpaquePoints(temp);
		// temp was drawn from the already flipped bitmap, so this grid is in screen rows, which
		// matches what commitGrid expects.
		int[][] pixels2 = BitmapUtils.encodeColorIndices(temp, palette, true, true);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				Point temp1 = new Point(x, y);
				if (!appendUV.contains(temp1))
					update[x][y] = pixels2[x][y];
			}
		}
		// The commit is posted to the view's message queue, so the history entry is added on the
		// UI thread after this method returns.
		post(() -> {
			commitGrid(update, null);
		});
	}

	@Override
	@Deprecated
	@NonNull
	public Rect getCropRect() {
		return getAppendRect();
	}

	/**
	 * Outside APPEND_IMG mode this returns a new empty Rect. Inside that mode it returns the
	 * stored field, which may still be null.
	 */
	public Rect getAppendRect() {
		if (mode != ShapeType.APPEND_IMG) return new Rect();
		else return appendRect;
	}

	@Override
	public void setPaintColorAt(int color) {
		super.setPaintColorAt(color);
		paintColor = color;
	}

	/**
	 * Restores the snapshot stored under the current historyIndex, which is the state before the
	 * last applied operation, and then steps back. The palette is replaced only when a listener is
	 * set and the stored palette is non-empty and different.
	 */
	public boolean undo() {
		if (!canUndo())
			return false;
		List<Integer> palette = paletteHistory.get(historyIndex);// 恢复历史调色板
		if (palette != null && !palette.isEmpty() && paletteListener != null && !Objects.equals(this.palette, palette)) {
			this.palette = palette;// 应用历史调色板
			paletteListener.onPaletteChanged(palette);
		}
		// The stored snapshot array itself becomes the live grid; it is not copied.
		requestPixels(historyIndex, this::setPixels);
		historyIndex--;
		return true;
	}

	/**
	 * From index i, key i + 2 holds the state after operation i + 1. For example, from 0, redo
	 * loads key 2 and sets historyIndex to 1.
	 */
	public boolean redo() {
		if (!canRedo())
			return false;
		List<Integer> palette = paletteHistory.get(historyIndex + 2);// 恢复历史调色板;palette+2
		if (palette != null && !palette.isEmpty() && paletteListener != null && !Objects.equals(this.palette, palette)) {
			this.palette = palette;// 应用历史调色板
			paletteListener.onPaletteChanged(palette);
		}
		requestPixels(historyIndex + 2, this::setPixels);
		historyIndex++;
		return true;
	}

	/**
	 * Takes storage coordinates with y counted from the bottom. Out-of-range positions and indices
	 * both give a transparent color.
	 */
	public int getColorAt(int x, int y) {
		if (x < 0 || x >= pixels.length || y < 0 || y >= pixels[0].length)
			return Color.TRANSPARENT;
		int index = pixels[x][y];
		return (index >= 0 && index < palette.size()) ? palette.get(index) : Color.TRANSPARENT;
	}

	public boolean canUndo() {
		return historyIndex >= 0;
	}

	public boolean canRedo() {
		return historyIndex < historySize - 1;
	}

	public int[][] getImagePixels() {
		return TileFormat.copy2D(pixels);
	}

	public GbaColor[] getGbaPalette() {
		GbaColor[] paletteColors = new GbaColor[palette.size()];
		for (int i = 0; i < palette.size(); i++) {
			paletteColors[i] = new GbaColor(palette.get(i));
		}
		return paletteColors;
	}

	public Integer[] getPalette() {
		return palette.toArray(new Integer[0]);
	}

	/**
	 * A width or height of zero or less falls back to the tile set size. A positive slotIndex
	 * keeps only that many palette colors. Loading also clears all history and append state, and
	 * sets the mode back to MOVE.
	 */
	public void loadTileSet(TileSet tileSet, int imageWidth, int imageHeight, int slotIndex) {
		final int w = tileSet.getWidth(), h = tileSet.getHeight();
		imageWidth = imageWidth > 0 ? imageWidth : w;
		imageHeight = imageHeight > 0 ? imageHeight : h;
		this.bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
		GbaColor[] gbaPalette = tileSet.getColors();
		byte[] tileData = tileSet.getPixelData();// 像素索引数据
		palette = new ArrayList<>();// 初始化调色板
		if (slotIndex > 0) {// 只加载前 slotIndex 个颜色
			for (int i = 0; i < slotIndex; i++) {
				GbaColor paletteColor = gbaPalette[i];
				palette.add(paletteColor.toAndroidARGB());
			}
		} else {
			for (GbaColor paletteColor : gbaPalette) {// 加载全部颜色
				palette.add(paletteColor.toAndroidARGB());
			}
		}
		this.pixels = new int[imageWidth][imageHeight];
		if (w == imageWidth && h == imageHeight) {
			// Tile data row r goes to storage row r, so the first data row is drawn at the bottom.
			for (int i = 0; i < tileData.length; i++) {
				int x = i % imageWidth;
				int y = i / imageWidth;
				pixels[x][y] = tileData[i] & 0xFF;
			}
		} else {
			// 尺寸不同时，取原图底部的区域
			for (int y = 0; y < imageHeight; y++) {
				for (int x = 0; x < imageWidth; x++) {
					pixels[x][y] = tileData[((h - imageHeight) + y) * w + x] & 0xFF;
				}
			}
		}
		imageSize = null;
		pixelHistory.clear();
		paletteHistory.clear();
		historySize = 0;
		historyIndex = -1;
		appendRect = null;//重置追加
		mode = ShapeType.MOVE;
		BitmapUtils.recycleBitmaps(appendBitmap);
		refreshPalette();// 刷新调色板
	}

	/**
	 * Suppose historyIndex is 0. Then the snapshots go under keys 1 and 2, historyIndex becomes 1
	 * and historySize becomes 2, which discards any old redo steps past that point.
	 */
	public final void pushState(int[][] newPixels, List<Integer> palettePreview) {
		historySize = historyIndex + 1;// 新操作会使当前历史索引之后的操作作废，因此要更新历史总数
		putHistory(historyIndex + 1, newPixels);
		if (palettePreview != null && !palettePreview.isEmpty()) {
			// Because of this step, an entry of 0 can never be set through a preview palette; it
			// always keeps the current color at that slot. The list passed in is changed in place
			// and then becomes the live palette.
			for (int i = 0; i < palettePreview.size(); i++) {// 空或为0的颜色沿用当前调色板中的颜色
				Integer c = palettePreview.get(i);
				if (c == null || c == 0) palettePreview.set(i, palette.get(i));
			}
			putPaletteHistory(historyIndex + 1, palettePreview);
			palette = palettePreview;
			if (paletteListener != null)
				paletteListener.onPaletteChanged(palettePreview);
		} else {
			// Without a new palette, the current one is recorded for both the before and after
			// keys, so undo and redo still find an entry at every key.
			putPaletteHistory(historyIndex + 1, palette);
		}
		setPixels(newPixels);
		historySize = ++historyIndex + 1;// 相当于operation++
		cropState.reset();
		if (drawFinishListener != null) {
			drawFinishListener.onDrawFinished(mode);
		}
	}

	/**
	 * Must run before palette is replaced, because the old copy is read from the live field.
	 */
	public final void putPaletteHistory(int index, List<Integer> newPalette) {
		List<Integer> oldCopy = new ArrayList<>(palette);
		List<Integer> newCopy = new ArrayList<>(newPalette);
		paletteHistory.put(index, oldCopy);       // 操作前状态
		paletteHistory.put(index + 1, newCopy);   // 操作后状态
	}

	/**
	 * Copies both arrays, so later changes to the live grid cannot alter the history.
	 */
	public final void putHistory(int operation, int[][] newPixels) {
		int[][] parse = TileFormat.copy2D(this.pixels);
		int[][] parse2 = TileFormat.copy2D(newPixels);
		pixelHistory.put(operation, parse);// 操作前状态
		pixelHistory.put(operation + 1, parse2);// 操作后状态
	}

	public final void requestPixels(int operation, ValueCallback<int[][]> callback) {
		int[][] pixels = pixelHistory.get(operation);
		callback.onReceiveValue(pixels);
	}

	@Override
	public void onModeChanged(ShapeType oldMode, ShapeType newMode) {
		boolean needRedraw = false;
		if (oldMode != ShapeType.APPEND_IMG) {
			appendRect = null;
			if (BitmapUtils.isValid(appendBitmap)) {
				BitmapUtils.recycleBitmaps(appendBitmap);
				needRedraw = true;
			}
			appendBitmap = null;
		}
		if (needRedraw) postInvalidate();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean useGesture = true;// 移动模式下始终交给手势处理
		// In drawing modes, a single finger is ignored for 100 ms after the last multi-finger
		// event. For example, a finger left down 40 ms after a pinch still pans or zooms instead
		// of drawing.
		if (mode != ShapeType.MOVE) {
			if (event.getPointerCount() > 1) {// 多指动作，更新时间戳
				this.lastPointerTime = System.currentTimeMillis();
			} else {// 单指，延后一点才允许画线，解决双指变单指的问题
				long delay = System.currentTimeMillis() - lastPointerTime;
				if (delay >= 100) useGesture = false; // 多指松开已有一段时间，交给绘制处理
			}
		}
		if (useGesture) {
			cropState.reset();
			boolean scalePaper = scaleDetector.onTouchEvent(event);
			boolean movePaper = gestureDetector.onTouchEvent(event);
			// The non-short-circuit OR ensures both detectors see every event.
			return movePaper | scalePaper;
		}
		return mode == ShapeType.APPEND_IMG ? cropTouchHandler.onTouchEvent(event) : shapeToolController.onTouch(event);
	}

	/**
	 * 绘制像素图、预览、追加图片、网格与裁剪框
	 *
	 * @param canvas The canvas to draw into
	 */
	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		System.currentTimeMillis();
		// 清除位图过滤标志，使像素保持清晰
		canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG, 0));
		RectF displayRect = getMatrixRectF();
		if (displayRect == null) {
			return;
		}

		// While a palette preview is active, pending tool strokes are not drawn.
		if (previewPalette != null) {// 调色板预览时
			drawPixels(canvas);// 绘制base图
			if (isPreviewEnable()) drawPreview(canvas);// 需要时绘制调色板预览
		} else {// 图片作画时,绘制base图
			drawPixels(canvas);// 绘制base图
			applyToolPreview(canvas);// 绘制预览
		}
		float scale = getScale();
		if (mode == ShapeType.APPEND_IMG)
			drawAppendImage(canvas, displayRect, scale);
		// The grid appears only once the zoom exceeds 80% of the background grid size. The crop
		// frame is drawn after it, so it stays on top.
		if (scale > (getBackgroundGridSize() * 0.8f))
			drawGrid(canvas, displayRect, scale);
		if (mode == ShapeType.APPEND_IMG)
			drawCropFrame(canvas, appendRect, displayRect, scale);
	}

	/**
	 * The whole bitmap is rebuilt from the palette on every draw, so palette changes show up
	 * without touching the pixels.
	 */
	public final void drawPixels(Canvas canvas) {
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		int[] pixelsArray = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int colorIndex = pixels[x][height - 1 - y];// 垂直翻转索引
				int color = (colorIndex >= 0 && colorIndex < palette.size()) ? palette.get(colorIndex) : Color.TRANSPARENT;
				pixelsArray[y * width + x] = color;
			}
		}
		bitmap.setPixels(pixelsArray, 0, width, 0, 0, width, height);
		canvas.drawBitmap(bitmap, imageMatrix, null);
	}

	// 用预览调色板绘制当前像素
	public final void drawPreview(Canvas canvas) {
		int width = pixels.length, height = pixels[0].length;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		int[] pixelArray = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int colorIndex = pixels[x][height - 1 - y];// 垂直翻转索引
				// Null or out-of-range preview entries leave the pixel at 0, which is transparent,
				// so the base image drawn first shows through.
				Integer color = (colorIndex >= 0 && colorIndex < previewPalette.size()) ? previewPalette.get(colorIndex) : null;
				if (color != null) pixelArray[y * width + x] = color;
			}
		}
		bitmap.setPixels(pixelArray, 0, width, 0, 0, width, height);
		canvas.drawBitmap(bitmap, imageMatrix, null);
	}

	public final void drawAppendImage(Canvas canvas, RectF displayRect, float scale) {
		if (BitmapUtils.isNullOrRecycled(appendBitmap)) return;
		Rect temp = appendRect;
		// The append rectangle is in image pixels; it is scaled by the zoom and shifted by the
		// image's screen origin.
		float x = temp.left * scale + displayRect.left;
		float y = temp.top * scale + displayRect.top;
		float xx = displayRect.left + temp.right * scale;
		float yy = displayRect.top + temp.bottom * scale;
		RectF viewCanvas = new RectF(x, y, xx, yy);
		Bitmap resizeFrom = BitmapUtils.scaleBitmap(appendBitmap, temp.width(), temp.height(), false);
		int bw = resizeFrom.getWidth(), bh = resizeFrom.getHeight();
		canvas.drawBitmap(resizeFrom, new Rect(0, 0, bw, bh), viewCanvas, null);
		BitmapUtils.recycleBitmaps(resizeFrom);
	}

	@Override
	public int getPointIndex(Point ref, int offsetY) {
		// Converts a screen-row y to the bottom-up storage row.
		return pixels[ref.x][bitmap.getHeight() - 1 - ref.y];
	}

	/**
	 * The fill result is used as a whole new palette. A preview only stores it for onDraw, and a
	 * commit uses an all-null grid, so only the palette changes.
	 */
	public void applyFloodFill(FloodFillTool.ShapeType shape, float canvasX, float canvasY, float tolerance, boolean preview) {
		List<Integer> fillColors = FloodFillTool.computeFill(FloodFillTool.buildFillMap(palette, shape), canvasX, canvasY, tolerance);
		if (preview) {
			this.previewPalette = fillColors; // 预览用，传入fillColors
			invalidate();
		} else {
			this.previewPalette = null; // 清除预览
			int width = pixels.length;
			int height = pixels[0].length;
			Integer[][] update = new Integer[width][height];
			commitGrid(update, fillColors);
		}
	}

	/**
	 * The grid is in screen rows and is drawn without flipping. Its values, paintColor included,
	 * are palette indices. A null return means the tool has nothing to apply, and applyEditTemp
	 * relies on this.
	 */
	public final Integer[][] applyToolPreview(@Nullable Canvas canvas) {
		if (cropState.isEmpty()) return null;
		Integer[][] update = new Integer[pixels.length][pixels[0].length];
		cropState.fill(update, paintColor, (int) brushPaint.getStrokeWidth(), isPolygonFill());
		if (canvas != null) {// 如果传入canvas就直接画预览
			int width = pixels.length, height = pixels[0].length;
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			int[] pixelArray = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Only cells the tool touched are written, so the rest of this overlay stays
					// transparent over the base image.
					Integer index = update[x][y];
					if (index != null) {
						Integer color = index >= 0 && index < palette.size() ? palette.get(index) : null;
						int drawX = x;
						int drawY = y;
						pixelArray[drawY * width + drawX] = color != null ? color : 0x00000000;
					}
				}
			}
			bitmap.setPixels(pixelArray, 0, width, 0, 0, width, height);
			canvas.drawBitmap(bitmap, imageMatrix, null);
		}
		return update;// 由调用方据此更新像素与历史
	}

	// 非撤销回退，更新新像素并压入操作栈
	@Override
	public void applyEditTemp() {
		Integer[][] update = applyToolPreview(null);// 再次生成（注意不要传入canvas），此时不预览
		if (update == null) {// 判断是否有绘制内容
			postInvalidate();
			return;
		}
		Bitmap bitmap = getBitmap();
		if (bitmap == null) return;
		commitGrid(update, null);// 调色板不变
	}

	@Override
	public void floodFill() {
		// The search compares ARGB colors read from the displayed bitmap, so anchorPoint is in
		// screen rows, like the resulting grid.
		if (anchorPoint == null) return;
		Bitmap oroginBitmap = getBitmap();
		if (oroginBitmap == null || !BitmapUtils.isPointInside(oroginBitmap, anchorPoint)) return;
		int targetColor = oroginBitmap.getPixel(anchorPoint.x, anchorPoint.y);
		Bitmap copyBitmap = oroginBitmap.copy(Bitmap.Config.ARGB_8888, true);
		int width = oroginBitmap.getWidth(), height = oroginBitmap.getHeight();
		Integer[][] update = new Integer[width][height];
		Set<Point> temp = new HashSet<>();
		Queue<Point> queue = new LinkedList<>();
		queue.add(anchorPoint);
		// This is a breadth-first search over four neighbours. Off-canvas points, points with a
		// different color and points already visited are skipped before being expanded, so each
		// pixel is filled at most once.
		while (!queue.isEmpty()) {
			Point point = queue.poll();
			if (point == null) break;
			int x = point.x, y = point.y;
			if (x < 0 || x >= width || y < 0 || y >= height) continue;
			if (copyBitmap.getPixel(x, y) != targetColor || temp.contains(point)) continue;
			update[x][y] = paintColor;
			temp.add(point);
			queue.add(new Point(x - 1, y));
			queue.add(new Point(x + 1, y));
			queue.add(new Point(x, y - 1));
			queue.add(new Point(x, y + 1));
		}
		// 提交填充结果并记录历史
		commitGrid(update, null);
	}

	// update 中为 null 的位置保留原像素；写入时垂直翻转坐标
	public final void commitGrid(Integer[][] update, List<Integer> copyPalette) {
		int width = update.length, height = update[0].length;
		int[][] newPixels = new int[width][height];
		boolean pixelChanged = false; // 是否有像素变动
		// The loop runs in storage order and reads update at height - 1 - y, so a screen-row grid
		// lands on the correct bottom-up storage row.
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				int y2 = height - 1 - y; // 坐标转换
				Integer v = update[x][y2];
				if (v == null) v = pixels[x][y];
				// v is unboxed here, so the comparison is numeric.
				if (v != pixels[x][y]) pixelChanged = true;
				newPixels[x][y] = v;
			}
		}
		// 判断是否真正“无改动”
		if (!pixelChanged && (copyPalette == null || Objects.equals(copyPalette, this.palette))) return;
		pushState(newPixels, copyPalette);
	}

	public IndexedImageView(Context context) {
		this(context, null);
	}

	public IndexedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IndexedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void clearPreview() {
		previewPalette = null;
		invalidate();
	}

	/**
	 * Reports the palette just loaded to the listener and redraws with it.
	 */
	public final void refreshPalette() {
		if (paletteListener != null)
			paletteListener.onPaletteChanged(palette);
		invalidate();
	}

	/**
	 * The corner radius only changes the shape being drawn, so the preview is redrawn.
	 */
	@Override
	public void onRoundSizeChanged() {
		postInvalidate();
	}
}
