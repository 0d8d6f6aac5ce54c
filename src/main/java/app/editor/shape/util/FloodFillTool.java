package app.editor.shape.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Adjusts every colour of a palette at once. The hue offset is in degrees (0..360, wrapping), and
 * the other two amounts run from -1 to 1 with 0 leaving the colour unchanged. The adjustment
 * panel offers the methods by name; IndexedImageView previews or commits the palette it returns.
 */
public final class FloodFillTool {
    public static final FloodFillTool INSTANCE = new FloodFillTool();

    /**
     * How the second and third amounts are read. The name is what the method list shows.
     */
    public enum ShapeType {
        /**
         * Hue turn, saturation and value scaled by 1 + amount.
         */
        HSV("色相/饱和度/明度"),
        /**
         * Hue turn, then contrast around the middle grey and brightness added to each channel.
         */
        CONTRAST("色相/对比度/亮度");

        public final String label;

        ShapeType(String label) {
            this.label = label;
        }
    }

    /**
     * A palette together with the method chosen for it; computeFill reads both.
     */
    public static final class FillMap {
        public final List<Integer> colors;
        public final ShapeType method;

        public FillMap(List<Integer> colors, ShapeType method) {
            this.colors = colors;
            this.method = method;
        }
    }

    public List<String> getNames() {
        List<String> names = new ArrayList<>();
        for (ShapeType type : ShapeType.values()) {
            names.add(type.label);
        }
        return names;
    }

    /**
     * An unknown name gives the first method.
     */
    public ShapeType getMode(String name) {
        for (ShapeType type : ShapeType.values()) {
            if (type.label.equals(name)) {
                return type;
            }
        }
        return ShapeType.HSV;
    }

    public static FillMap buildFillMap(List<Integer> palette, ShapeType method) {
        return new FillMap(palette, method);
    }

    /**
     * Returns a new list the size of the palette; the palette itself is not changed. Every colour
     * comes back opaque.
     */
    public static List<Integer> computeFill(FillMap map, float hue, float second, float third) {
        List<Integer> result = new ArrayList<>(map.colors.size());
        float[] hsv = new float[3];
        for (Integer color : map.colors) {
            int c = color == null ? 0 : color;
            Color.colorToHSV(c, hsv);
            hsv[0] = (hsv[0] + hue) % 360f;
            if (map.method == ShapeType.HSV) {
                hsv[1] = clamp01(hsv[1] * (1f + second));
                hsv[2] = clamp01(hsv[2] * (1f + third));
                result.add(Color.HSVToColor(hsv));
            } else {
                int turned = Color.HSVToColor(hsv);
                int r = adjustChannel(Color.red(turned), second, third);
                int g = adjustChannel(Color.green(turned), second, third);
                int b = adjustChannel(Color.blue(turned), second, third);
                result.add(Color.rgb(r, g, b));
            }
        }
        return result;
    }

    /**
     * Contrast 1 doubles the distance from 128 and -1 flattens it; brightness 1 adds 255.
     */
    public static int adjustChannel(int value, float contrast, float brightness) {
        float v = (value - 128) * (1f + contrast) + 128 + brightness * 255f;
        return Math.max(0, Math.min(255, Math.round(v)));
    }

    /**
     * Which pixels of a full-colour image the adjustment touches (PixelImageView.drawTile). ALL
     * turns every pixel, so its result replaces the image; FOREGROUND leaves the background colour
     * (the top-left pixel, colour 0 of a GBA image) out, and its result is drawn over the image.
     */
    public enum FillScope {
        ALL,
        FOREGROUND
    }

    /**
     * The pixels of bitmap that scope takes, as a new ARGB_8888 bitmap; the others are
     * transparent. The bitmap itself is not changed.
     */
    public static Bitmap createTile(Bitmap bitmap, FillScope scope) {
        Bitmap tile = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (scope == FillScope.ALL) {
            return tile;
        }
        int w = tile.getWidth();
        int h = tile.getHeight();
        int[] pixels = new int[w * h];
        tile.getPixels(pixels, 0, w, 0, 0, w, h);
        int background = pixels.length > 0 ? pixels[0] : 0;
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == background) {
                pixels[i] = Color.TRANSPARENT;
            }
        }
        tile.setPixels(pixels, 0, w, 0, 0, w, h);
        return tile;
    }

    /**
     * Returns a new bitmap the size of tile with every opaque pixel adjusted the way computeFill
     * does with HSV: hue turned by hue degrees, saturation and value scaled by 1 + amount. Fully
     * transparent pixels stay transparent, so a FOREGROUND tile can be drawn over the image.
     */
    public static Bitmap applyTile(Bitmap tile, float hue, float saturation, float value) {
        int w = tile.getWidth();
        int h = tile.getHeight();
        int[] pixels = new int[w * h];
        tile.getPixels(pixels, 0, w, 0, 0, w, h);
        float[] hsv = new float[3];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            if (Color.alpha(c) == 0) {
                continue;
            }
            Color.colorToHSV(c, hsv);
            hsv[0] = (hsv[0] + hue) % 360f;
            hsv[1] = clamp01(hsv[1] * (1f + saturation));
            hsv[2] = clamp01(hsv[2] * (1f + value));
            pixels[i] = Color.HSVToColor(Color.alpha(c), hsv);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    public static float clamp01(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
