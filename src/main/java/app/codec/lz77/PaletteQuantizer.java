/*
 * Reduces a Bitmap to a limited color count and can report the resulting palette. quantizeInternal
 * copies pixels into an opaque grid and notes those that are not fully opaque. It then runs
 * AppContext with any fixed colors and builds a new Bitmap that restores transparency while
 * counting colors. Those counts set the palette order: transparent color first, fixed colors next,
 * the rest by descending frequency.
 */
package app.codec.lz77;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import app.cache.codec.gba.color.GbaColor;
import app.util.fn.compare.TileSet;

public class PaletteQuantizer {

    /**
     * Yields a negative value when c1 is more frequent, so sorting puts higher counts first; e.g.
     * counts red=5, blue=2 give compare(red, blue) = 2 - 5 = -3. A color absent from the map
     * compares equal to anything.
     */
    public static int compareFrequency(LinkedHashMap<Integer, Integer> counts, Integer c1, Integer c2) {
        Integer n1 = counts.get(c1);
        Integer n2 = counts.get(c2);
        if (n1 == null || n2 == null) {
            return 0;
        }
        return n2 - n1;
    }

    /**
     * The color with the highest count; on a tie the first one in the map.
     */
    public static Integer dominantColor(LinkedHashMap<Integer, Integer> counts) {
        // max starts at -1 so the first entry always replaces it, and the strict > keeps the
        // earliest entry on ties; an empty map returns null.
        Integer dominant = null;
        int max = -1;
        for (java.util.Map.Entry<Integer, Integer> e : counts.entrySet()) {
            if (e.getValue() > max) {
                max = e.getValue();
                dominant = e.getKey();
            }
        }
        return dominant;
    }

    /**
     * By calling the method , you agree that the bitmap passed in can be arbitrarily modified or recycled.
     */
    @NonNull
    public static Bitmap quantize(int colorNum, @NonNull Bitmap bitmap) {
        // No fixed colors and no palette output; the input is recycled.
        return quantizeInternal(colorNum, bitmap, null, null, true);
    }

    /**
     * By calling the method , you agree that the bitmap passed in can be arbitrarily modified or recycled.
     */
    @NonNull
    public static Bitmap quantizeWithColors(int colorNum, @NonNull Bitmap bitmap,
                                            @Nullable int[] fixedColors, @Nullable List<GbaColor> outputColors,
                                            boolean quantizeIfColorSatisfied, int limitHex) {
        List<Integer> intOutputColors = outputColors == null ? null : new ArrayList<>();
        Bitmap result = quantizeInternal(
                colorNum,
                bitmap,
                fixedColors,
                intOutputColors,
                quantizeIfColorSatisfied);
        if (outputColors != null) {
            outputColors.clear();
            // The output list ends up with exactly limitHex entries: extra colors are dropped and
            // missing ones padded with black, e.g. 5 colors and limitHex 16 give 5 converted
            // colors plus 11 blacks.
            for (int i = 0; i < limitHex; i++) {
                if (i >= intOutputColors.size()) {
                    outputColors.add(GbaColor.BLACK);
                } else {
                    outputColors.add(GbaColor.valueOfAndroid(intOutputColors.get(i)));
                }
            }
        }
        return result;
    }

    /**
     * By calling the method , you may complete bitmap recycling if param recycleWhenFinish = true.
     */
    @NonNull
    public static Bitmap quantizeInternal(int colorNum, @NonNull Bitmap bitmap,
                                         @Nullable int[] fixedColors,
                                         @Nullable List<Integer> outputColors,
                                         boolean recycleWhenFinish) {
        BitmapGrid.Reader reader = BitmapGrid.reader(bitmap);
        int width = reader.getWidth();
        int height = reader.getHeight();
        int[][] array = new int[width][height];
        Set<Point> transparentPixels = new HashSet<>();
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                int color = reader.getPixel(i, j);
                // Any pixel with alpha below 255, even one that is partly opaque, is treated as
                // fully transparent.
                if (Color.alpha(color) != 255) {
                    transparentPixels.add(new Point(i, j));
                    color = 0;
                }
                // Forces alpha to 255 so the quantizer sees only opaque colors; a transparent
                // pixel enters as opaque black.
                array[i][j] = color | 0xFF000000;
            }
        }
        AppContext colorQuantizer = new AppContext(colorNum);
        colorQuantizer.setFixedColors(fixedColors);
        int[][] out = colorQuantizer.quantize(array);
        // Without a requested palette nothing is counted, so frequencyMap stays empty and the
        // ordering block is skipped.
        boolean retrieveColorFrequencies = outputColors != null;
        LinkedHashMap<Integer, Integer> frequencyMap = new LinkedHashMap<>();
        BitmapGrid.Writer writer = BitmapGrid.writer(width, height);
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                int color = out[i][j];
                // Transparent positions are written as 0 whatever the quantizer produced, so they
                // come out fully transparent and are counted under color 0.
                if (transparentPixels.contains(new Point(i, j)))
                    color = 0;
                writer.setPixel(i, j, color);
                if (retrieveColorFrequencies) {
                    Integer n = frequencyMap.get(color);
                    if (n == null)
                        n = 0;
                    frequencyMap.put(color, n + 1);
                }
            }
        }
        writer.flush();
        Bitmap ret = writer.build();
        // sort colors by frequency descending
        if (!frequencyMap.isEmpty()) {
            List<Integer> listOfColors = new ArrayList<>(frequencyMap.keySet());
            outputColors.clear();
            if (!transparentPixels.isEmpty()) {
                outputColors.add(0);
                // The cast makes remove match by value rather than by index.
                listOfColors.remove((Integer) 0);
            }
            if (fixedColors != null) {
                // Fixed colors keep their given order and are listed even if no pixel uses them.
                for (int val : fixedColors) {
                    outputColors.add(val);
                    listOfColors.remove((Integer) val);
                }
            }
            TileSet.sort(listOfColors, new FrequencyComparator(frequencyMap));
            outputColors.addAll(listOfColors);
        }
        // With no transparency and no fixed colors, slot 0 goes to the most frequent color, which
        // is moved there if it is not already first.
        if (transparentPixels.isEmpty()) {
            // make color0 to be the dominant color
            if (outputColors != null && fixedColors == null) {
                Integer dominant = dominantColor(frequencyMap);
                if (!dominant.equals(outputColors.get(0))) {
                    outputColors.remove(dominant);
                    outputColors.add(0, dominant);
                }
            }
        }
        // The input is recycled only after the new bitmap is built, once its pixels are no longer
        // read.
        if (recycleWhenFinish) {
            bitmap.recycle();
        }
        return ret;
    }

    /**
     * By calling the method , you may complete bitmap recycling if param recycleWhenFinish = true.
     */
    @NonNull
    public static Bitmap quantize(int colorNum, @NonNull Bitmap bitmap, boolean recycleWhenFinish) {
        return quantizeInternal(colorNum, bitmap, null, null, recycleWhenFinish);
    }

    @Deprecated
    public static Bitmap quantizeLegacy(
            int colorNum, @NonNull Bitmap bitmap,
            @Nullable int[] fixedColors,
            @Nullable List<Integer> outputColors, boolean recycleWhenFinish) {
        // Forwards every argument unchanged to quantizeInternal.
        return quantizeInternal(colorNum, bitmap, fixedColors, outputColors, recycleWhenFinish);
    }
}
