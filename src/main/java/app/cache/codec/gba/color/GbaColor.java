/*
 * Represents one color as 8-bit red, green and blue components plus a packed opaque ARGB int, and
 * converts between that form and the 15-bit BGR555 value that GBA hardware uses (5 bits per
 * channel, red lowest). Static helpers split flat color lists into 16-entry palettes, build
 * mirrored gradients by rendering onto a one-pixel-high bitmap, read JASC-PAL text files and hand
 * lists to palette writers. Equality and hashing use only the packed value, so two instances that
 * share r, g and b compare equal.
 */
package app.cache.codec.gba.color;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import app.util.io.FileUtils;
import app.io.file.palette.ActWriter;
import app.io.file.palette.PaletteWriter;
import app.tiles.editor.util.image.ElementConsumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Extends Number so a color can be passed where a number is expected; every numeric conversion
 * returns the Android ARGB int.
 */
public class GbaColor extends Number implements Cloneable{
    /**
     * Packed ARGB with alpha always forced to 0xff by both constructors; it is not recomputed if
     * r, g or b are later assigned directly.
     */
    public int value;
    public int r,g,b;
    @NonNull
    @Override
    public GbaColor clone() {
        return new GbaColor(r, g, b);
    }

    /**
     * Splits the BGR555 value into little-endian bytes. For example, r=255, g=128, b=0 gives 31 +
     * 16*32 = 543, so low is 31 and high is 2.
     */
    public int[] toGbaColor() {
        int i = (this.r / 8) + (this.g / 8 * 32) + (this.b / 8 * 1024);
        int low = i % 0x100;
        int high = i / 0x100;
        return new int[]{low, high};
    }

    public int toGBAValue() {
        return (this.r / 8) + (this.g / 8 * 32) + (this.b / 8 * 1024);
    }

    public static GbaColor[] ColorList2Colors(ArrayList<GbaColor> c) {
        GbaColor[] colors = new GbaColor[c.size()];
        for (int i = 0; i < colors.length; i++) {
            GbaColor gbaColor = c.get(i);
            colors[i] = gbaColor;
        }
        return colors;
    }
    public static ArrayList<GbaColor> Colors2ColorList(GbaColor[] c) {
        return new ArrayList<>(Arrays.asList(c));
    }

    /**
     * Expands each 5-bit field back to 8 bits by shifting left 3. For example, 0x7fff gives 248
     * for each channel, since the low 3 bits are lost when encoding.
     */
    public static int GBAColor2Android(int gbaColor) {
        GbaColor color = new GbaColor(((gbaColor & 0x1f) << 3), ((gbaColor & 0x03e0) >> 2), ((gbaColor & 0x7c00) >> 7));
        return color.getValue();
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public Object tag = null;

    public GbaColor(int r, int g, int b) {
        this.r = r;
        this.g = g;
        this.b = b;
        // Masking with 0xff keeps out-of-range components inside one byte, so -1 becomes 0xff in
        // the packed value while r, g and b keep -1.
        this.value = 0xff000000 | ((r & 0xff) << 16) | ((g & 0xff) << 8) | (b & 0xff);
    }

    public GbaColor(int value) {
        // Any alpha in the argument is overridden to opaque before the channels are extracted.
        this.value = 0xff000000 | value;
        r = (this.value >> 16) & 0xff;
        g = (this.value >>  8) & 0xff;
        b = (this.value) & 0xff;
    }

    /**
     * Same result as toGBAValue for non-negative components: each channel is truncated to 5 bits
     * and placed at bit 0, 5 or 10.
     */
    public int toGbaColorValue() {
        return (r >> 3) | ((g >> 3) << 5) | ((b >> 3) << 10);
    }

    public GbaColor() {
        this(0, 0, 0);
    }

    public GbaColor(GbaColor color) {
        this(color.r, color.g, color.b);
    }

    /**
     * Same comparison as equals, but without the null or type checks.
     */
    public boolean equal(GbaColor color) {
        return this.value == color.value;
    }
    /**
     * Places each channel already shifted into its BGR555 position. For example, 0xFF102030 yields
     * the parts 2, 128 and 6144, and the three-argument overload decodes them to r=16, g=32, b=48.
     */
    public static GbaColor valueOfAndroid(int color) {
        return valueOfAndroid(Color.red(color) >> 3, Color.green(color) >> 3 << 5, Color.blue(color) >> 3 << 10);
    }
    public int getRed() {
        return r;
    }
    public int getGreen() {
        return g;
    }
    public int getBlue() {
        return b;
    }
    public int getValue() {
        return this.value;
    }
    /**
     * The -1 sentinel in any component marks the color as transparent; TRANSPARENT is built this
     * way.
     */
    public boolean alpha() {
        return r == -1 || g ==-1 || b == -1;
    }

    public int getRGB() {
        return this.value;
    }

    public int toAndroidARGB() {
        if (alpha()) return Color.TRANSPARENT;
        return Color.argb(255, r, g, b);
    }

    /**
     * Euclidean distance in RGB space: 0 for identical colors, about 441.67 for black against
     * white.
     */
    public static double getColorSemblance(GbaColor p1, GbaColor p2) {
        return Math.pow(Math.pow(p1.getRed() - p2.getRed(), 2) +
                Math.pow(p1.getGreen() - p2.getGreen(), 2) +
                Math.pow(p1.getBlue() - p2.getBlue(), 2), 0.5);
    }
    // BGR555
    public static GbaColor valueOfAndroid(int r, int g, int b) {
        // The caller must pass the three parts already shifted into disjoint bit ranges, so OR-ing
        // them rebuilds a single BGR555 value.
        int color = r | g | b;
        return new GbaColor(((color & 0x1f) << 3), ((color & 0x03e0) >> 2), ((color & 0x7c00) >> 7));
    }

    public static List<GbaColor> gradient(int color1, int color2, int length) {
        // Odd lengths lose one entry, so 7 yields 6 colors. A length below 2 gives width 0, which
        // Bitmap.createBitmap rejects with an exception.
        int half = length / 2;
        Paint paint = new Paint();
        LinearGradient gradient = new LinearGradient(0, 0, half, 0, color1, color2,Shader.TileMode.CLAMP);
        paint.setShader(gradient);
        Bitmap bitmap = Bitmap.createBitmap(half,1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRect(0,0, half, 1, paint);
        List<GbaColor> c = new ArrayList<>();
        for (int i = 0; i < half; i++)
            c.add(new GbaColor(bitmap.getPixel(i,0)));
        // Appends the first half in reverse, so the list runs color1 to color2 and back again.
        for (int i = half - 1; i >= 0; i--)
            c.add(c.get(i));
        return c;
    }

    public static GbaColor[][] parsePalettes(GbaColor[] colors) {
        colors = ElementConsumer.padColors(colors);
        // Rounds up so a partial final group still gets a row; for example, 20 colors give 2
        // palettes.
        GbaColor[][] palettes = new GbaColor[(int) Math.ceil(colors.length / 16.0f)][];
        for (int i = 0; i < palettes.length; i++) {
            palettes[i] = new GbaColor[16];
            for (int j = 0; j < 16; j++) {
                if (i * j >= colors.length) {
                    palettes[i][j] = BLACK;
                    continue;
                }
                palettes[i][j] = colors[i * 16 + j];
            }
        }
        return palettes;
    }
    public static GbaColor[][] parsePalettes(List<GbaColor> colors) {
        return parsePalettes(colors.toArray(new GbaColor[0]));
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GbaColor color = (GbaColor) o;
        return value == color.value;
    }

    @Override
    public int hashCode() {
        return Objects.hash(value);
    }

    @Override
    public int intValue() {
        return toAndroidARGB();
    }

    @Override
    public long longValue() {
        return intValue();
    }

    @Override
    public float floatValue() {
        return intValue();
    }

    @Override
    public double doubleValue() {
        return intValue();
    }

    public static ArrayList<GbaColor> colors2colorList(GbaColor[] color) {
        return new ArrayList<GbaColor>(Arrays.asList(color));
    }

    public static List<GbaColor> parseJascPalFile(File file) {
        List<GbaColor> colors = new ArrayList<>();
        List<String> list = FileUtils.readLines(file);
        // A JASC file needs the header, version and count lines before any color lines.
        if (list.size() < 4) return colors;
        if (!"JASC-PAL".equals(list.get(0))) return colors;
        // Starts at index 3 to skip the three header lines; lines that do not have exactly three
        // space-separated fields are skipped.
        for (int i = 3; i < list.size(); i++) {
            String[] cs = list.get(i).split(" ");
            if (cs.length != 3) continue;
            try {
                int r = Integer.parseInt(cs[0]);
                int g = Integer.parseInt(cs[1]);
                int b = Integer.parseInt(cs[2]);
                colors.add(new GbaColor(r, g, b));
            } catch (Exception ignored) {
                // Stops at the first line that fails to parse and returns the colors read so far.
                return colors;
            }
        }
        return colors;
    }
    public static boolean saveToActFile(List<GbaColor> colorList, File outputFile) {
        return ActWriter.writeAct(colorList, outputFile);
    }
    public static boolean saveToMicrosoftPalFile(List<GbaColor> colors, File outputFile) {
        return PaletteWriter.writeRiff(colors, outputFile);
    }
    public static boolean saveColorsToJascPalFile(app.app.core.core.core.util.FileUtils<GbaColor> gbaColors, File outputFile) {
        return PaletteWriter.writeJasc(gbaColors, outputFile);
    }


    public static final GbaColor BLACK = new GbaColor(0x000000);
    public static final GbaColor DKGRAY = new GbaColor(0x444444);
    public static final GbaColor GRAY = new GbaColor(0x888888);
    public static final GbaColor LTGRAY = new GbaColor(0xcccccc);
    public static final GbaColor WHITE = new GbaColor(0xffffff);
    public static final GbaColor RED = new GbaColor(0xff0000);
    public static final GbaColor GREEN = new GbaColor(0x00ff00);
    public static final GbaColor BLUE = new GbaColor(0x0000ff);
    public static final GbaColor YELLOW = new GbaColor(0xffff00);
    public static final GbaColor CYAN = new GbaColor(0x00ffff);
    public static final GbaColor MAGENTA = new GbaColor(0xff00ff);
    public static final GbaColor TRANSPARENT = new GbaColor(-1, -1, -1);
    public static final GbaColor BLACK_ALTERNATIVE = new GbaColor(0x080808);
}
