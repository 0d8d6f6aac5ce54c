/*
 * Static helpers that create, transform, inspect, decode and save Android Bitmaps, plus point
 * generators for brushes, paths and lines. Transforming methods return a new bitmap. When their
 * recycle flag is set, they recycle the source only after the result has been built, so callers
 * own the result and must stop using a source they asked to have recycled. Per-pixel passes read
 * through a BitmapGrid reader and write through a BitmapGrid writer, which is flushed once after
 * the loop. The class keeps no fields, so calls share no state and need no order beyond recycling
 * last.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Size;
import android.util.TypedValue;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import app.app.core.core.core.util.FileUtils;
import app.editor.callback.FileEntry;
import app.cache.codec.image.FlipType;
import app.codec.lz77.BitmapGrid;
import app.codec.gfx.util.lz77.TileCodec;
import app.util.fn.compare.TileSet;
import lib.io.IoUtils;

public class BitmapUtils {

    // ==================== 基础工具 ====================


    public static boolean isNullOrRecycled(@Nullable Bitmap bitmap) {
        // The || short-circuits, so isRecycled is only called on a non-null bitmap; isValid and
        // getNonOpaquePoints build on this test.
        return bitmap == null || bitmap.isRecycled();
    }

    /**
     * 判断 Bitmap 是否有效(非 null 且未回收)
     * 与 {@link #isNullOrRecycled} 相反。
     *

     * @param bitmap 待检查的 Bitmap，可以为 null
     * @return 如果 Bitmap 非 null 且未被回收，返回 true；否则返回 false
     */
    public static boolean isValid(@Nullable Bitmap bitmap) {
        return !isNullOrRecycled(bitmap);
    }

    /**
     * Null entries and bitmaps already recycled are skipped, so duplicates are recycled once and
     * gaps are passed over; the collection itself is left as it is.
     */
    public static void recycleAll(@NonNull Collection<Bitmap> bitmaps) {
        for (Bitmap bmp : bitmaps) {
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
    }


    /**
     * Varargs twin of recycleAll with the same skip rules; with no arguments it does nothing.
     */
    public static void recycleBitmaps(Bitmap... bitmaps) {
        for (Bitmap bmp : bitmaps) {
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
    }

    /** Releases the bitmap of one result; null is ignored (recycleAllResults). */
    public static void recycle(app.core.util.codec.lz77.TileSet result) {
        recycleAllResults(result);
    }

    /**
     * Each non-null result that does not already report isRecycled has recycleBitmap called on it;
     * null entries are passed over.
     */
    public static void recycleAllResults(app.core.util.codec.lz77.TileSet... results) {
        for (app.core.util.codec.lz77.TileSet result : results) {
            if (result != null && !result.isRecycled()) {
                result.recycleBitmap();
            }
        }
    }

    /**
     * 复制一份 Bitmap
     */
    public static Bitmap copyBitmap(Bitmap source) {
        if (source == null) return null;
        // The copy keeps the source config and is mutable (the true flag), so it can be drawn on
        // while the source stays untouched.
        return source.copy(source.getConfig(), true);
    }

    /**
     * 创建与原图大小相同的透明位图
     */
    public static Bitmap createBlankCopy(Bitmap source) {
        if (source == null) return null;
        // The new bitmap has the source's width, height and config but none of its pixels, giving
        // a blank bitmap of matching shape.
        return Bitmap.createBitmap(
                source.getWidth(),
                source.getHeight(),
                source.getConfig()
        );
    }

    /**
     * 按比例缩放图像
     *
     * @param scale 缩放比例
     * @return 返回新图像（autoRecycle 为 true 时原图被回收）
     */
    public static Bitmap preScaleBitmap(Bitmap source, float scale, boolean autoRecycle) {
        if (source == null) return null;
        int w = source.getWidth();
        int h = source.getHeight();
        Matrix matrix = new Matrix();
        // A uniform scale on both axes keeps the aspect ratio: a 200x100 source with scale 0.5
        // yields 100x50, and filter false means no bilinear smoothing.
        matrix.preScale(scale, scale);
        Bitmap result = Bitmap.createBitmap(source, 0, 0, w, h, matrix, false);
        // Recycling waits until createBitmap has produced the result, because the source pixels
        // are read during that call.
        if (autoRecycle) source.recycle();
        return result;
    }

    /**
     * Shorthand that always recycles the source, so callers must drop their reference to it.
     */
    public static Bitmap preScaleRecycled(Bitmap source, float scale) {
        return preScaleBitmap(source, scale, true);
    }

    /**
     * 缩放图像，可选择是否回收原图。
     *
     */
    public static Bitmap scaleBitmap(
            @Nullable Bitmap bitmap, int targetWidth, int targetHeight, boolean recycleOriginal
    ) {
        if (bitmap == null) return null;
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();

        // Same-size requests skip the matrix and make a mutable copy, so the result is still a
        // separate bitmap the caller can recycle on its own.
        if (srcWidth == targetWidth && srcHeight == targetHeight) {
            Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
            if (recycleOriginal) bitmap.recycle();
            return copy;
        }

        // Each axis scales independently, so the aspect ratio can change: 200x100 to 100x100 gives
        // scaleX 0.5 and scaleY 1.0; the 1.0f factor forces float division.
        float scaleX = targetWidth * 1.0f / srcWidth;
        float scaleY = targetHeight * 1.0f / srcHeight;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);

        Bitmap scaled = Bitmap.createBitmap(
                bitmap, 0, 0,
                srcWidth, srcHeight,
                matrix, false
        );
        if (recycleOriginal) bitmap.recycle();
        return scaled;
    }

    /**
     * 从左边缘裁剪一个 64x64 像素的瓦片。
     * 如果区域超出下边界，从边界回退裁剪。
     *
     * @param offsetY 裁剪区域左上角的 Y 坐标
     */
    public static Bitmap cropTile64(@NonNull Bitmap bitmap, int offsetY) {
        int bh = bitmap.getHeight();
        int tileSize = 64;
        // The offset is pulled back so the tile ends at the bottom edge: with height 100 and
        // offsetY 50 the tile starts at row 36 and covers rows 36 to 99. The tile always starts at
        // column 0.
        if (offsetY + tileSize > bh) offsetY = bh - tileSize;
        return cropRegion(bitmap, 0, offsetY, tileSize, tileSize);
    }

    /**
     * 裁剪或填充 Bitmap 到指定宽高
     * <p>
     * 1. 若目标尺寸小于或等于原图像，直接裁剪中心区域。
     * 2. 若目标尺寸大于原图像，用角落颜色填充到目标尺寸，原图居中绘制。
     *
     * @param src          原图像
     * @param targetWidth  目标宽度（像素）
     * @param targetHeight 目标高度（像素）
     * @return 裁剪或填充后的新 Bitmap
     */
    public static Bitmap cropOrPad(@NonNull Bitmap src, int targetWidth, int targetHeight) {
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();

        // The crop branch applies only when neither target side exceeds the source; if either side
        // is larger, the pad branch is taken.
        if (targetWidth <= srcWidth && targetHeight <= srcHeight) {
            // 直接裁剪中心
            int left = (targetWidth < srcWidth) ? (srcWidth - targetWidth) / 2 : 0;
            int top = (targetHeight < srcHeight) ? (srcHeight - targetHeight) / 2 : 0;
            return Bitmap.createBitmap(src, left, top, targetWidth, targetHeight);
        } else {
            // 填充颜色（采用四个角落像素得出的颜色）
            Bitmap padded = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(padded);
            // The background is the colour chosen from the four corners, so the padding matches
            // the image's edge.
            int fillColor = getCornerColor(src);
            canvas.drawColor(fillColor);

            // Offsets are centred only on axes where the target is larger; an axis where the
            // target is not larger starts at 0. For example, 100x50 into 80x70 gives left 0 and
            // top 10.
            int left = (targetWidth > srcWidth) ? (targetWidth - srcWidth) / 2 : 0;
            int top = (targetHeight > srcHeight) ? (targetHeight - srcHeight) / 2 : 0;
            canvas.drawBitmap(src, left, top, null);
            return padded;
        }
    }


    // ==================== 图片裁剪 ====================

    public static Bitmap cropRect(@NonNull Bitmap bitmap, @NonNull Rect rect) {
        // Converts the rect to origin plus size; Rect.width and height are right minus left and
        // bottom minus top, so the right and bottom edges are exclusive.
        return cropRegion(bitmap, rect.left, rect.top, rect.width(), rect.height());
    }

    public static Bitmap cropRegion(@NonNull Bitmap bitmap, int x, int y, int width, int height) {
        int bw = bitmap.getWidth(), bh = bitmap.getHeight();
        // 1. 全图请求走快车道 - 直接复制一份
        if (x == 0 && y == 0 && width == bw && height == bh) {
            return copyBitmap(bitmap);
        }
        // 2. 边界内走标准 API
        if (x + width <= bw && y + height <= bh) {
            return Bitmap.createBitmap(bitmap, x, y, width, height);
        }
        // 3. 越界走 Canvas 填透明
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(bitmap, -x, -y, null);
        return out;
    }

    // ==================== 图片翻转 ====================

    public static Bitmap flipBitmap(
            @NonNull Bitmap bitmap, @NonNull FlipType flip, boolean autoRecycle
    ) {
        // Unpacks the FlipType into its horizontal and vertical flags and delegates to the boolean
        // overload.
        return flipBitmap(bitmap, flip.isFlipX(), flip.isFlipY(), autoRecycle);
    }

    /**
     * 以指定方式翻转 Bitmap，并可选择是否自动回收原图。
     * 如果不需要翻转，则返回原图的一个克隆。
     *
     * @param bit         要翻转的源 Bitmap，如果 null 或已回收，返回原值。
     * @param flipH       是否沿 X 轴（水平）翻转。
     * @param flipV       是否沿 Y 轴（垂直）翻转。
     * @param autoRecycle 是否在翻转后回收原图。
     * @return 翻转后的新 Bitmap（如果未翻转则返回克隆）。
     */
    public static Bitmap flipBitmap(@Nullable Bitmap bit, final boolean flipH, final boolean flipV,
                                    final boolean autoRecycle) {
        // Null or recycled input is returned unchanged, and nothing is recycled in that case.
        if (isNullOrRecycled(bit)) return bit;

        final boolean needsFlip = flipH || flipV;

        if (!needsFlip) {
            // 不需要翻转，返回原图的一个快速克隆并处理回收
            // 这样调用者得到的是一个新图，但数据内容相同
            Bitmap clonedBit = Bitmap.createBitmap(bit.getWidth(), bit.getHeight(), bit.getConfig());
            Canvas canvas = new Canvas(clonedBit);
            // 绘制原始画面
            canvas.drawBitmap(bit, 0, 0, null);

            if (autoRecycle) {
                bit.recycle();
            }
            return clonedBit;
        }

        Matrix matrix = new Matrix();
        // A scale of -1 mirrors that axis, and createBitmap shifts the mirrored content back into
        // a bitmap of the same width and height. With both flags set, the result is a 180-degree
        // rotation.
        float sx = flipH ? -1 : 1;
        float sy = flipV ? -1 : 1;
        matrix.setScale(sx, sy);

        // 使用新的矩阵创建位图
        Bitmap flippedBit = Bitmap.createBitmap(
                bit,
                0, 0,
                bit.getWidth(), bit.getHeight(),
                matrix,
                false
        );

        if (autoRecycle) {
            bit.recycle();
        }

        return flippedBit;
    }

    // ==================== 图片翻转与颜色处理 ====================

    public static Bitmap flipInPlace(Bitmap src, boolean flipX, boolean flipY) {
        // The input is always recycled, so callers must switch to the returned bitmap.
        return flipBitmap(src, flipX, flipY, true);
    }

    /**
     * 将 Bitmap 的像素映射到调色板。
     *
     * @param img       需要处理的源 Bitmap
     * @param ApptPal   调色板颜色
     * @param idx2Index true: 结果为调色板索引；false: 结果为对应的调色板颜色
     * @param byRef     处理完成后是否回收源图
     * @return [宽][高] 格式的矩阵
     */
    @NonNull
    public static int[][] encodeColorIndices(@NonNull Bitmap img, @NonNull List<Integer> ApptPal, boolean idx2Index, boolean byRef) {
        // Wraps the palette list with FileUtils.ofList so that mapToIndexMatrix does the work;
        // byRef is passed on as its recycle flag.
        return mapToIndexMatrix(img, FileUtils.ofList(ApptPal), idx2Index, byRef);
    }

    /**
     * 将图像按调色板数组编码为矩阵
     *
     * @param testImage   测试图像
     * @param pal         调色板颜色数组
     * @param idx2Index   true: 结果为调色板索引；false: 结果为对应的调色板颜色
     * @param autoRecycle 处理完成后是否回收源图
     * @return [宽][高] 格式的矩阵
     */
    @NonNull
    public static int[][] encodeColorArray(@NonNull Bitmap testImage, @NonNull Integer[] pal, boolean idx2Index, boolean autoRecycle) {
        // Same as encodeColorIndices, but the palette comes from an array through
        // FileUtils.ofArray.
        return mapToIndexMatrix(testImage, FileUtils.ofArray(pal), idx2Index, autoRecycle);
    }

    /**
     * 批量映射函数
     *
     * <p>先用 HashMap 缓存调色板中已有颜色的索引，未命中的颜色再交给 {@link TileCodec} 查找最接近的索引。
     *
     * @param img              需要处理的源 Bitmap
     * @param pal              目标调色板
     * @param idx2Index        true: 结果为调色板索引；false: 结果为对应的调色板颜色
     * @param autoRecyclePixel 处理完成后是否回收源图
     * @return [宽][高] 格式的矩阵。调色板为空时直接返回像素矩阵。
     */
    @NonNull
    public static int[][] mapToIndexMatrix(@NonNull Bitmap img, @NonNull FileUtils<Integer> pal, boolean idx2Index, boolean autoRecyclePixel) {
        int w = img.getWidth(), h = img.getHeight();
        BitmapGrid.Reader identBr = BitmapGrid.reader(img);
        // With an empty palette there is nothing to map, so the raw pixels are returned from the
        // reader's matrix.
        if (pal.isEmpty()) return identBr.toMatrix(); // 空调色板，快速返回

        // The result is indexed [x][y], column first, so res.length is the image width.
        int[][] res = new int[w][h];
        // 调色板颜色 -> 索引
        Map<Integer, Integer> colorMap = new HashMap<>();
        // A colour listed twice maps to its last index, because later puts overwrite earlier ones.
        for (int i = 0; i < pal.size(); i++) {
            colorMap.put(pal.get(i), i);
        }

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int argb = identBr.getPixel(x, y);

                // Exact ARGB matches, alpha included, are found by hash lookup; only unmatched
                // colours go through TileCodec.closestIndex.
                Integer idx = colorMap.get(argb);
                if (idx == null) {
                    idx = TileCodec.closestIndex(argb, pal);
                }

                // idx is a palette position either way; with idx2Index false it is turned back
                // into that palette entry, so an off-palette pixel becomes the colour closestIndex
                // chose.
                res[x][y] = idx2Index ? idx : pal.get(idx);
            }
        }
        // Recycling happens only after every pixel has been read through the reader.
        if (autoRecyclePixel) img.recycle();
        return res;
    }

    // ==================== 图片颜色处理 ====================

    public static Bitmap removeColor(Bitmap src, int color) {
        // Turns every pixel equal to color transparent in a new bitmap and keeps src alive.
        return clearColorToTransparent(src, color, false);
    }

    public static Bitmap replaceColor(Bitmap src, int target, int replace, boolean recycleSrc) {
        // The output is always ARGB_8888 whatever the source config, so kept and replaced colours
        // retain their alpha.
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        BitmapGrid.Reader br = BitmapGrid.reader(src);
        BitmapGrid.Writer bw = BitmapGrid.writer(out);

        for (int y = 0; y < out.getHeight(); y++) {
            for (int x = 0; x < out.getWidth(); x++) {
                int c = br.getPixel(x, y);

                // Matching is exact on all 32 bits, so a pixel that differs only in alpha is left
                // alone: target 0xFF00FF00 does not match 0x8000FF00.
                int outColor = (c == target) ? replace : c;
                bw.setPixel(x, y, outColor);
            }
        }
        // flush runs once, after all setPixel calls and before src may be recycled.
        bw.flush();
        if (recycleSrc) src.recycle();
        return out;
    }

    public static Bitmap clearColorToTransparent(Bitmap src, int targetColor, boolean recycleSrc) {
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        BitmapGrid.Reader br = BitmapGrid.reader(src);
        BitmapGrid.Writer bw = BitmapGrid.writer(out);

        int w = out.getWidth(), h = out.getHeight();

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = br.getPixel(x, y);

                // Matching pixels are never written, so they keep the cleared, fully transparent
                // value of the new bitmap; every other pixel is copied exactly.
                if (c != targetColor) { // 非目标色才写入
                    bw.setPixel(x, y, c);
                }
            }
        }
        bw.flush();
        if (recycleSrc) {
            src.recycle();
        }
        return out;
    }


    // ==================== 边缘检测与透明处理 ====================

    public static int findFirstOpaqueRow(Drawable dr, int w, int h) {
        // Zero width or height returns 0 before any bitmap is created, because createBitmap
        // rejects zero sizes.
        if (dr == null || w == 0 || h == 0) return 0;
        Bitmap bit = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas cvs = new Canvas(bit);

        // setBounds makes the drawable fill the whole w x h bitmap before it is drawn.
        dr.setBounds(0, 0, w, h);
        dr.draw(cvs);
        // Only the centre column is tested (column 2 when w is 5), so opacity elsewhere in a row
        // is not seen.
        int cx = w / 2;
        int row = 0;
        // The scan runs top-down and stops at the first pixel with alpha 255. If none is found,
        // row stays 0, the same value returned when row 0 is opaque.
        for (int iy = 0; iy < h; iy++) {
            if (Color.alpha(bit.getPixel(cx, iy)) == 255) {
                row = iy;
                break;
            }
        }
        // 释放资源
        recycleBitmaps(bit);
        return row;
    }

    // ==================== 画笔算法 ====================

    /**
     * 根据画笔大小计算画笔点。
     *
     * @param pos       画笔中心点
     * @param brushSize 画笔大小
     * @return 画笔点
     */
    @NonNull
    public static List<PointF> getBrushPoints(@Nullable Point pos, float brushSize) {
        List<PointF> brushPoints = new ArrayList<>();
        if (pos == null) return brushPoints;
        // Sizes of 1 or less yield only the centre point.
        if (brushSize <= 1) {
            brushPoints.add(new PointF(pos)); // 单点
            return brushPoints;
        }

        // r is half the size, truncated. Odd sizes cover offsets -r to r and even sizes cover -r+1
        // to r. Size 3 gives offsets -1..1 (3x3), while size 4 gives -1..2 (4x4), so the extra row
        // and column fall on the positive side. A fractional size such as 2.5 is not even and
        // gives r 1, a 3x3 square.
        float s = brushSize / 2;
        int r = (int) s;
        boolean isEven = (brushSize % 2 == 0);
        // 画笔大小为偶数大小 (如 2, 4, 6..): 中心是多个像素的交界, 从 -r + 1 或 -r 开始。
        int start = isEven ? (-r + 1) : -r; // 确保偶数大小能够正确覆盖对称区域

        // Points are added column by column (i is the outer loop) and are not clipped to any
        // bitmap.
        for (int i = start; i <= r; i++) {
            for (int j = start; j <= r; j++) {
                int x = pos.x + i;
                int y = pos.y + j;

                brushPoints.add(new PointF(x, y));
            }
        }
        return brushPoints;
    }

    // ==================== 点获取 ====================

    public static int getCornerColor(@Nullable Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return Color.BLACK; // 默认颜色
        }
        List<Integer> list = new ArrayList<>();
        // Right and bottom are width-1 and height-1, so the four checkpoints are the last valid
        // pixels; for a 1x1 bitmap all four are (0, 0).
        Rect rect = new Rect(0, 0, bitmap.getWidth() - 1, bitmap.getHeight() - 1);
        Point[] checkpoints = new Point[]{new Point(0, 0), new Point(rect.right, 0), new Point(0, rect.bottom), new Point(rect.right, rect.bottom)};
        for (Point point : checkpoints) {
            Integer color = getColorAt(bitmap, point);
            if (color != null) list.add(color);
        }
        // TileSet.mode decides among the collected corner colours; if it yields null, black is
        // used.
        Integer result = TileSet.mode(list);
        return (result == null) ? Color.BLACK : result;
    }

    /**
     * 读取指定点的颜色，点为 null 或越界时返回 null。
     */
    @Nullable
    public static Integer getColorAt(Bitmap bitmap, Point point) {
        if (point == null) return null;
        return getPixelAt(bitmap, point.x, point.y);
    }

    /**
     * 读取指定坐标的颜色，Bitmap 为 null 或越界时返回 null。
     */
    @Nullable
    public static Integer getPixelAt(Bitmap bitmap, int x, int y) {
        // The check covers negative and too-large coordinates alike, so callers can probe outside
        // the bitmap and get null instead of an exception.
        if (bitmap != null && x >= 0 && y >= 0 && x < bitmap.getWidth() && y < bitmap.getHeight()) {
            return bitmap.getPixel(x, y);
        }
        return null;
    }

    public static int getColorAtOrDefault(Bitmap bitmap, Point point, int defaultColor) {
        Integer color = getColorAt(bitmap, point);
        if (color == null) return defaultColor;
        return color;
    }

    public static int getPixelAtOrDefault(Bitmap bitmap, int x, int y, int defaultColor) {
        Integer color = getPixelAt(bitmap, x, y);
        if (color == null) return defaultColor;
        return color;
    }

    public static Rect scaleRect(Rect rect, float scale) {
        // Each edge is scaled and truncated toward zero: Rect(10, 10, 15, 15) at scale 0.5 becomes
        // (5, 5, 7, 7).
        return new Rect((int) (rect.left * scale), (int) (rect.top * scale), (int) (rect.right * scale), (int) (rect.bottom * scale));
    }

    /**
     * 扫描 Bitmap 像素，查找第一个出现目标色 (targetColor) 的坐标。
     * 通常用于定位特殊标记点。
     *
     * @return 找到的第一个坐标 Point，如果图像为空或未找到，返回 Point(0, 0)。
     */
    @NonNull
    public static Point findColorPosition(@Nullable Bitmap bitmap, int targetColor) {
        if (bitmap == null || bitmap.isRecycled()) return new Point(0, 0);

        // Rows are scanned top to bottom and each row left to right, so the topmost, then leftmost
        // match wins; a match at the origin looks the same as no match.
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == targetColor) return new Point(x, y);
            }
        }
        return new Point(0, 0);
    }

    public static boolean isPointInside(@Nullable Bitmap bitmap, @Nullable Point point) {
        if (bitmap == null || point == null) return false;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Coordinates are tested against [0, width) and [0, height), so the right and bottom edges
        // are outside.
        return point.x >= 0 && point.x < w && point.y >= 0 && point.y < h;
    }

    /**
     * 获取 Bitmap 所有非完全不透明像素的坐标。
     *
     * @return 包含所有非完全不透明像素坐标的 Set 集合。
     */
    @NonNull
    public static LinkedHashSet<Point> getNonOpaquePoints(@Nullable Bitmap bitmap) {
        LinkedHashSet<Point> points = new LinkedHashSet<>();
        if (isNullOrRecycled(bitmap)) return points;

        BitmapGrid.Reader br = BitmapGrid.reader(bitmap);
        // The scan is row-major and LinkedHashSet keeps insertion order, so iteration yields the
        // top row first. Any alpha below 255 counts, including fully transparent pixels.
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int argb = br.getPixel(x, y);

                if (Color.alpha(argb) != 255) {
                    points.add(new Point(x, y));
                }
            }
        }
        return points;
    }

    /**
     * 将 Path 转换为点集合
     * 填充模式下枚举 Region 内的整数坐标；描边模式下沿路径采样。
     */
    @NonNull
    public static List<PointF> getPathPoints(Path path, float strokeWidth, boolean isFill) {
        List<PointF> list = new ArrayList<>();
        // A null or empty path gives an empty list.
        if (path == null || path.isEmpty()) return list;

        if (isFill) {
            return getPathPointsFilled(path);
        } else {
            return getPathPointsStroked(path, strokeWidth);
        }
    }

    /**
     * 填充模式：枚举路径边界内的整数坐标，保留 Region 包含的点。
     */
    @NonNull
    public static List<PointF> getPathPointsFilled(Path path) {
        List<PointF> list = new ArrayList<>();
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        // 以路径边界作为裁剪区域，Region 要求是 int
        Region region = new Region();
        // The clip region is the bounds with each edge cast to int, and setPath limits the region
        // to the path's interior within that clip.
        region.setPath(path, new Region(
                (int) bounds.left, (int) bounds.top,
                (int) bounds.right, (int) bounds.bottom));

        // Candidates run from the truncated left or top up to, but not including, the float right
        // or bottom, and only points the region contains are kept: bounds 2.7 to 5.2 test x 2, 3,
        // 4 and 5.
        for (int x = (int) bounds.left; x < bounds.right; x++) {
            for (int y = (int) bounds.top; y < bounds.bottom; y++) {
                if (region.contains(x, y)) {
                    list.add(new PointF(x, y));
                }
            }
        }
        return list;
    }

    /**
     * 描边模式：沿 PathMeasure 采样，在每个采样点周围以 0.5 像素步长扫描方形区域。
     */
    @NonNull
    public static List<PointF> getPathPointsStroked(Path path, float strokeWidth) {
        List<PointF> list = new ArrayList<>();
        // forceClosed false measures the path as drawn, without adding a closing segment;
        // getLength covers only the current contour.
        PathMeasure pm = new PathMeasure(path, false);
        float length = pm.getLength();

        float[] pos = new float[2]; // [x, y]
        // cw is the stroke width less one pixel and never negative, so a width of 1 or less
        // samples only the path line itself.
        float cw = Math.max(0.0f, strokeWidth - 1.0f);

        // 采样步长：cw 的 1/4，最小 0.5，保证曲线连续性
        float step = Math.max(0.5f, cw / 4f);

        // Sampling starts at distance 0 and stops before length. Width 3 gives cw 2 and step 0.5,
        // and width 9 gives cw 8 and step 2.
        for (float distance = 0; distance < length; distance += step) {
            // 获取路径上的坐标 (不需要 tan 角度)
            pm.getPosTan(distance, pos, null);
            float cx = pos[0];
            float cy = pos[1];

            // 生成以 cx, cy 为中心的描边矩形
            float offset = cw / 2f;
            // Offsets run from -cw/2 to cw/2 in half-pixel steps. Width 3 gives offset 1, five
            // values per axis and 25 points per sample, and points are not deduplicated across
            // samples.
            for (float x = -offset; x <= offset; x += 0.5f) {
                for (float y = -offset; y <= offset; y += 0.5f) {
                    // 不做越界判断，全部加入列表
                    list.add(new PointF(cx + x, cy + y));
                }
            }
        }
        return list;
    }


    @NonNull
    public static List<Point> getLinePoints(Point start, Point end) {
        List<Point> list = new java.util.ArrayList<>();
        if (start != null && end != null) {
            // Identical endpoints produce a single point; a null endpoint yields only the other
            // one, and two nulls yield an empty list.
            if (start.equals(end)) list.add(start);
            else {
                int x1 = start.x;
                int y1 = start.y;
                int x2 = end.x;
                int y2 = end.y;
                int dx = x2 - x1;
                int dy = y2 - y1;
                // When a delta is zero its step is -1 but is never applied, because the error term
                // on that axis never reaches the threshold.
                int stepX = dx > 0 ? 1 : -1;
                int stepY = dy > 0 ? 1 : -1;
                int absDx = Math.abs(dx);
                int absDy = Math.abs(dy);
                int oe = 0;
                int x = x1;
                int y = y1;
                // The longer axis advances every step, and the other axis advances when twice the
                // accumulated error reaches the major delta. Ties with |dx| equal to |dy| take the
                // y-major branch. From (0,0) to (4,2) the points are (0,0), (1,1), (2,1), (3,2)
                // and (4,2).
                if (absDx > absDy) {
                    while (x != x2) {
                        list.add(new Point(x, y));
                        oe += absDy;
                        if (oe << 1 >= absDx) {
                            y += stepY;
                            oe -= absDx;
                        }
                        x += stepX;
                    }
                } else {
                    while (y != y2) {
                        list.add(new Point(x, y));
                        oe += absDx;
                        if (oe << 1 >= absDy) {
                            x += stepX;
                            oe -= absDy;
                        }
                        y += stepY;
                    }
                }
                // The loops stop on reaching the end coordinate without adding it, so the end
                // point is appended here exactly once.
                list.add(new Point(x2, y2));

            }
        } else if (start != null) list.add(start);
        else if (end != null) list.add(end);
        return list;
    }

    // ==================== 文件 IO ====================

    public static Size readImageSize(InputStream is) {
        if (is == null) return new Size(0, 0);
        BitmapFactory.Options o = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the header, filling outWidth and outHeight without
        // allocating pixel memory.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, o);
        // The stream is closed here, so callers hand it over and must not reuse it.
        IoUtils.closeQuietly(is);
        return new Size(o.outWidth, o.outHeight);
    }

    public static boolean isMultipleOf8(FileEntry file) {
        // A 64x48 image passes, while 64x50 fails because 50 % 8 is 2.
        Size size = BitmapUtils.readImageSize(file.openStream());
        return size.getWidth() % 8 == 0 && size.getHeight() % 8 == 0;
    }

    public static boolean isMultipleOf8File(File file) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
        } catch (Exception e) {
            // 打开失败时按 0x0 尺寸处理
        }
        // A null stream from a failed open gives 0x0, and 0 % 8 is 0 on both sides, so that case
        // reports true.
        Size size = BitmapUtils.readImageSize(fis);
        return size.getWidth() % 8 == 0 && size.getHeight() % 8 == 0;
    }

    // ==================== 图片加载与解码 ====================

    public static Bitmap decodeFileSafe(@Nullable File imageFile) {
        // A missing file returns null without calling BitmapFactory; decodeFile itself returns
        // null when the content cannot be decoded.
        if (imageFile == null || !imageFile.exists()) return null;
        return BitmapFactory.decodeFile(imageFile.getAbsolutePath());
    }

    public static Bitmap loadEntryBitmap(FileEntry fe) {
        return decodeEntryBitmap(fe, true);
    }

    public static Bitmap decodeEntryBitmap(FileEntry fe, boolean autoRemapBlack) {
        InputStream in = fe.openStream();
        // The stream is closed right after decoding, before any pixel work.
        Bitmap orig = BitmapFactory.decodeStream(in);
        IoUtils.closeQuietly(in);
        if (!autoRemapBlack) return orig;
        int w = orig.getWidth(), h = orig.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        BitmapGrid.Reader br = BitmapGrid.reader(orig);
        BitmapGrid.Writer bw = BitmapGrid.writer(out);
        // 仅遍历一次，保持像素连续，纯内存操作
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Only exact opaque black 0xFF000000 becomes 0xFF080808; translucent black and
                // every other colour are copied unchanged, and orig is not recycled.
                int c = br.getPixel(x, y);

                // 纯黑替换为近黑色
                if (c == Color.BLACK) c = 0xFF080808;
                bw.setPixel(x, y, c);
            }
        }
        bw.flush();
        return out;
    }

    // ==================== Drawable / 资源 ====================

    public static Bitmap scaleDrawable(Drawable d, int w, int h) {
        // The intrinsic size is both the region taken from the rendered bitmap and the basis of
        // the scale: 24x24 to 48x36 gives sx 2 and sy 1.5. Filter true smooths the result.
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        Bitmap src = drawableToBitmap(d);
        Matrix mx = new Matrix();
        float sx = (float) w / dw;
        float sy = (float) h / dh;
        mx.postScale(sx, sy);
        return Bitmap.createBitmap(src, 0, 0, dw, dh, mx, true);
    }

    public static Bitmap drawableToBitmap(Drawable d) {
        return drawableToBitmapSized(d, -1, -1);
    }

    public static Bitmap drawableToBitmapSized(Drawable d, int w, int h) {
        // A BitmapDrawable hands back its own bitmap and ignores w and h, so the caller shares
        // that bitmap with the drawable.
        if (d instanceof BitmapDrawable) return ((BitmapDrawable) d).getBitmap();
        // A positive w or h overrides the intrinsic size; drawables with no intrinsic size report
        // -1 and fall back to 100.
        int iw = (w > 0) ? w : d.getIntrinsicWidth();
        int ih = (h > 0) ? h : d.getIntrinsicHeight();
        if (iw <= 0) iw = 100;
        if (ih <= 0) ih = 100;
        // Opaque drawables get RGB_565, which uses half the memory per pixel and has no alpha; all
        // others get ARGB_8888.
        Bitmap bit = Bitmap.createBitmap(
                iw, ih,
                d.getOpacity() != PixelFormat.OPAQUE
                        ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565
        );
        Canvas c = new Canvas(bit);
        d.setBounds(0, 0, iw, ih);
        d.draw(c);
        return bit;
    }

    public static Bitmap drawableResToBitmap(Context c, int rid, int w, int h) {
        // The drawable is resolved with the context's theme and then rendered at the requested
        // size by drawableToBitmapSized.
        Drawable d = ContextCompat.getDrawable(c, rid);
        return drawableToBitmapSized(d, w, h);
    }

    public static Bitmap decodeScaledFile(String path, int targetW, int targetH) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        // The first pass reads only the dimensions into op, so the sample size can be computed
        // before any pixels are decoded.
        BitmapFactory.decodeFile(path, op);

        // The pixel budget is target width times height, and maxSide -1 turns off the side limit.
        // A 4000x3000 file with target 800x600 gives a budget of 480000, a raw sample of 5 and a
        // final inSampleSize of 8, decoding at 500x375.
        int maxPixels = targetW * targetH;
        op.inSampleSize = calcPowerOfTwoSampleSize(op, -1, maxPixels);
        // Turning inJustDecodeBounds off makes the second decodeFile produce pixels; exceptions
        // there are printed and null is returned.
        op.inJustDecodeBounds = false;
        Bitmap bit = null;
        try {
            bit = BitmapFactory.decodeFile(path, op);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bit;

    }

    public static int calcPowerOfTwoSampleSize(
            BitmapFactory.Options op, int maxSize, int maxPixels
    ) {
        // Raw samples up to 8 are rounded up to a power of two, so 3 becomes 4, 5 becomes 8, and 0
        // or 1 give 1. Larger samples round up to a multiple of 8, so 11 becomes 16 and 17 becomes
        // 24.
        int sample = calcSampleSizeRaw(op, maxSize, maxPixels);
        if (sample <= 8) {
            int pow2 = 1;
            while (pow2 < sample) pow2 <<= 1;
            return pow2;
        } else return ((sample + 7) / 8) * 8;
    }

    public static int calcSampleSizeRaw(
            BitmapFactory.Options op, int maxSide, int maxPixels
    ) {
        double w = op.outWidth;
        double h = op.outHeight;
        int sideBasedSample;
        // The placeholder 128 is never returned: with maxSide -1 every path out of the method
        // yields pixBasedSample.
        if (maxSide == -1) {
            sideBasedSample = 128;
        } else {
            // The side sample is how many times maxSide fits into the shorter ratio: 2000x1500
            // with maxSide 500 gives min(4, 3) = 3.
            sideBasedSample = (int) Math.min(Math.floor(w / maxSide), Math.floor(h / maxSide));
        }

        // The pixel sample is the linear factor that brings w*h within maxPixels: 3000000 pixels
        // with a budget of 1000000 gives ceil(sqrt(3)) = 2.
        int pixBasedSample = (maxPixels == -1) ?
                1 :
                (int) Math.ceil(Math.sqrt(w * h / maxPixels));
        // With maxSide given, the result is the larger of the two samples (3 for the examples
        // above); without it, the result is pixBasedSample.
        if (sideBasedSample < pixBasedSample) return pixBasedSample;
        if (maxPixels == -1 && maxSide == -1) return 1;
        else if (maxSide == -1) return pixBasedSample;
        else return sideBasedSample;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public static Bitmap loadBitmapResource(Context c, @DrawableRes int resId) {
        Resources res = c.getResources();
        // BitmapFactory returns null for resources it cannot decode as bitmaps, such as XML
        // drawables, and those are rendered through the Drawable path instead.
        Bitmap bit = BitmapFactory.decodeResource(res, resId);
        // 如果解码失败，则尝试使用 Drawable 机制
        if (bit == null) {
            Drawable d = c.getResources().getDrawable(resId);
            bit = drawableToBitmap(d);
        }
        return bit;
    }

    public static Bitmap loadResourceAtDensity(Context c, int resId) {

        BitmapFactory.Options op = new BitmapFactory.Options();
        //1. 预读取资源，获取真实 target density
        TypedValue value = new TypedValue();
        // openRawResource with a TypedValue fills value.density from the resource's density
        // qualifier.
        c.getResources().openRawResource(resId, value);
        op.inTargetDensity = value.density;
        // inScaled false keeps the decoded pixels at the resource's own size instead of scaling
        // them for the screen.
        op.inScaled = false;
        // This 1x1 bitmap is used only to read the density a newly created bitmap receives, which
        // is then stamped onto the decoded bitmap.
        Bitmap screenBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        //2. 加载 bitmap
        Bitmap bit = BitmapFactory.decodeResource(c.getResources(), resId, op);
        //3. 将 Bitmap.density 设置为新建 Bitmap 的默认 density
        bit.setDensity(screenBitmap.getDensity());
        return bit;
    }


    /**
     * 获取 Bitmap 的像素阵列 (ARGB 格式)。
     *

     * @param bitmap 需要读取像素的 Bitmap。
     * @return 包含所有像素颜色值的 int 数组。如果 bitmap 为空或已回收，返回空数组。
     */
    @NonNull
    public static int[] getPixelArray(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) return new int[0];

        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();

        if (w <= 0 || h <= 0) return new int[0];
        // Pixels are row-major with stride w, so pixel (x, y) sits at y * w + x; in a 10-wide
        // bitmap, (3, 2) is index 23.
        int[] pixels = new int[w * h];        // 从原 Bitmap 读取所有像素
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return pixels;
    }

    /**
     * 静态保存方法（立即执行）
     */
    public static boolean saveBitmapPng(Bitmap bitmap, File file) {
        if (bitmap == null || bitmap.isRecycled() || file == null) return false;
        File parent = file.getParentFile();
        // Missing parent directories are created first so that the output stream can be opened.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            // An existing file is deleted before writing, and try-with-resources closes the stream
            // even if compress throws.
            if (file.exists()) file.delete();
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /** A flipped copy of the bitmap; the source stays usable (flipBitmap without autoRecycle). */
    public static Bitmap flipBitmap(@Nullable Bitmap bit, boolean flipH, boolean flipV) {
        // Delegates with autoRecycle false, so the caller keeps ownership of the source and must
        // recycle it.
        return flipBitmap(bit, flipH, flipV, false);
    }
}
