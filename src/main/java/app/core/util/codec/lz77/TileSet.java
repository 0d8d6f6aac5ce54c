/*
 * Holds a GBA tile sheet in two parallel forms: tile-ordered GBA data (activity), packed 4bpp for
 * 16 colours or 8bpp otherwise, and a linear one-byte-per-pixel array (pixelData) used as the
 * pixel block of an 8-bit BMP. Most constructors fill both from a BMP byte array, a bitmap, an
 * index grid or existing tile data, converting one into the other through ElementConsumer or
 * TileCodec. The palette is kept as GbaColor objects and mirrored into the BMP header and a colour
 * table by updateColors. That call must follow initHeader, because it writes into the header.
 * activity() joins header, colour table and pixels into a BMP and decodes it into a cached Bitmap.
 * Single 8x8 tiles are cut from that bitmap or rebuilt as small BMPs from 32-byte tile slices.
 */
package app.core.util.codec.lz77;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.util.BitmapUtils;
import app.assets.io.TileFormat;
import app.cache.io.ByteUtils;
import app.cache.codec.gba.color.GbaColor;
import app.app.core.core.core.util.FileUtils;
import app.codec.gfx.util.lz77.TileCodec;
import app.codec.lz77.PaletteQuantizer;
import app.codec.lz77.PixelFormat;
import app.tiles.editor.util.image.ElementConsumer;

public class TileSet {

    /**
     * 16 selects 4bpp tile data, and every check here treats any other value as 8bpp; constructors
     * that take a count store it unchanged unless they derive 16 or 256 themselves.
     */
    public final int colorCount;
    /**
     * Tile after tile; an 8x8 tile takes 32 bytes at 4bpp, the stride renderTile, buildBitmapBytes
     * and createTileSet use.
     */
    public final byte[] activity;
    /**
     * Appended after the colour table by toBytes to form the BMP pixel block.
     */
    public final byte[] pixelData;
    /**
     * Cache for activity(); null or recycled means it is rebuilt from toBytes on next use.
     */
    public Bitmap bitmap = null;
    public int width;//tile*8
    public int height;//tile*8
    /**
     * The 0x36-byte BMP file and info header; updateColors and setFileSize write into it, so it
     * must exist first.
     */
    public byte[] header;
    /**
     * BMP colour table: four bytes per palette entry, blue, green, red, then zero; a null entry
     * leaves all four bytes zero.
     */
    public byte[] colorSpinner;
    public GbaColor[] savedColors;
    public GbaColor[] colors;

    /**
     * Leaves header, colors and colorSpinner null and the data arrays empty, so isEmpty() is true.
     */
    public TileSet() {
        activity = new byte[0];
        pixelData = new byte[0];
        colorCount = 16;
    }

    public TileSet(int width, int height, byte[] activity, List<GbaColor> colorList) {
        this(width, height, activity, colorList.toArray(new GbaColor[0]));
    }

    public TileSet(int width, int height, byte[] activity, GbaColor[] colorArray) {
        this(width, height, activity, colorArray, paletteSizeFor(colorArray.length));
    }

    /**
     * Order matters: the header needs width and height, and encodeActivity reads width, height,
     * activity and colorCount, all set above it.
     */
    public TileSet(int width, int height, byte[] activity, GbaColor[] colorArray, int colorCount) {
        this.width = width;
        this.height = height;
        this.activity = activity;
        this.colorCount = colorCount;
        initHeader();
        pixelData = encodeActivity();
        updateColors(colorArray, false);
    }

    /**
     * Map is indexed [x][y], so its outer length is the width; each value is cut to its low byte.
     * Example: width 16 puts Map[3][2] at pixelData[3 + 16*2] = 35. paletteSize holds raw colour
     * values wrapped into GbaColor.
     */
    public TileSet(int[][] Map, Integer[] paletteSize, int colorCount) {
        width = Map.length;
        height = Map[0].length;
        this.colorCount = colorCount;

        pixelData = new byte[width * height];
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                pixelData[j + width * i] = (byte) (Map[j][i] & 0xFF);
            }
        }
        activity = ElementConsumer.convertTiles(width, height, pixelData, colorCount == 16
                ? PixelFormat.GBA_4BPP
                : PixelFormat.GBA_8BPP);
        initHeader();
        GbaColor[] c = new GbaColor[paletteSize.length];
        for (int i = 0; i < paletteSize.length; i++) {
            c[i] = new GbaColor(paletteSize[i]);
        }
        updateColors(c, false);
    }

    /**
     * Parses a BMP as toBytes or buildBitmapBytes lay it out: width at 0x12, height at 0x16,
     * colour count at 0x2e. Pixels are taken to start right after the 54-byte header and n
     * four-byte colour entries, not at the offset field 0x0a; n = 16 puts them at 0x36 + 64 = 118.
     */
    public TileSet(byte[] Map, GbaColor[] paletteSize) {
        width = ByteUtils.readIntAt(Map, 0x12);
        height = ByteUtils.readIntAt(Map, 0x16);
        initHeader();
        int n = ByteUtils.readIntAt(Map, 0x2e);
        pixelData = new byte[Map.length - 0x36 - 4 * n];
        System.arraycopy(Map, 0x36 + 4 * n, pixelData, 0, pixelData.length);

        int m = 0x36;

        // With no palette given, one is sized 16 when n <= 16, else 256; entries from n onward are
        // filled with black, and only the first 16 colours read are stored.
        if (paletteSize == null) {
            paletteSize = new GbaColor[paletteSizeFor(n)];
            for (int i = 0; i < n; i++) {
                // The table stores blue, green, red, so r here holds the blue byte and b the red
                // one; GbaColor receives byte m+2 first.
                int r = Map[m] & 0xff;
                int g = Map[m + 1] & 0xff;
                int b = Map[m + 2] & 0xff;

                if (r == 0 && g == 0 && b == 0) {
                    r = 255;
                    g = 255;
                    b = 255;
                }
                if (i < 16) {
                    paletteSize[i] = new GbaColor(b, g, r);
                }
                m += 4;
            }
            if (n < paletteSize.length) {
                for (int i = n; i < paletteSize.length; i++) {
                    paletteSize[i] = GbaColor.BLACK;
                }
            }
        }
        updateColors(paletteSize, false);
        // Set from the palette length after updateColors, so a palette of more than 16 entries
        // selects 8bpp.
        colorCount = paletteSize.length <= 16 ? 16 : 256;
        activity = ElementConsumer.convertTiles(width, height,
                pixelData,
                colorCount == 16
                        ? PixelFormat.GBA_4BPP
                        : PixelFormat.GBA_8BPP);
    }

    /**
     * A colorCount of -1 means choose 16 or 256 from the palette length. The palette is cut or
     * padded with black to exactly colorCount entries, the bitmap is encoded against it into tile
     * data, and pixelData is derived from that.
     */
    public TileSet(Bitmap bitmap, GbaColor[] paletteSize, int colorCount) {
        this.bitmap = bitmap;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        if (colorCount == -1) {
            colorCount = (paletteSize.length <= 16 ? 16 : 256);
        }
        this.colorCount = colorCount;
        initHeader();
        GbaColor[] colors = new GbaColor[colorCount];
        Arrays.fill(colors, GbaColor.BLACK);
        for (int i = 0; i < colorCount && i < paletteSize.length; i++)
            colors[i] = paletteSize[i];
        updateColors(colors, false);
        if (colorCount == 16) {
            activity = TileCodec.encodeBitmap4bpp(bitmap, FileUtils.ofArray(colors), false);
        } else {
            activity = TileCodec.encodeBitmapIndices(bitmap, FileUtils.ofArray(colors), false);
        }
        pixelData = encodeActivity();

    }

    public TileSet(Bitmap bitmap, List<GbaColor> paletteSize, int colorCount) {
        this(bitmap, paletteSize.toArray(new GbaColor[0]), colorCount);
    }

    /**
     * Quantizes to colorCount colours and takes the palette from the result. A count not divisible
     * by 16 is raised before choosing a format: 20 gives 20 % 16 = 4, then 20 + 16 = 36, above 16
     * so 8bpp; 10 gives 10 + 0 = 10 and stays 4bpp.
     */
    public TileSet(Bitmap bitmap, int colorCount) {
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        initHeader();
        Bitmap quantized = PaletteQuantizer.quantize(colorCount, bitmap, false);
        if (colorCount % 16 != 0) {
            colorCount += colorCount - colorCount % 16;

        }
        colorCount = Math.min(colorCount, 256);
        List<GbaColor> colors = ElementConsumer.getColors(quantized, true);
        this.updateColors(colors.toArray(new GbaColor[0]), false);

        if (colorCount <= 16) {
            this.colorCount = 16;
            activity = TileCodec.encodeBitmap4bpp(quantized, FileUtils.ofList(colors), false);
        } else {
            this.colorCount = 256;
            activity = TileCodec.encodeBitmapIndices(quantized, FileUtils.ofList(colors), false);
        }
        pixelData = encodeActivity();

    }

    /**
     * Any count up to 16, including 0, gives 16; anything larger gives 256.
     */
    public static int paletteSizeFor(int count) {
        return (count > 16 ? 256 : 16);
    }

    public static Bitmap decodeBitmap(byte[] bitmapData) {
        return BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
    }

    /**
     * For sz 16 only the first 32 bytes are kept, 16 entries of two bytes each; any other sz
     * returns every entry in the asset.
     */
    @NonNull
    public static GbaColor[] loadPalette(int sz) {
        byte[] paletteData = TileFormat.readAssetBytes("p256_black.bin");
        if (sz == 16) {
            paletteData = Arrays.copyOfRange(paletteData, 0, 32);
        }
        return TileCodec.unpackColors(paletteData);
    }

    /**
     * Placeholder with a light grey bitmap and no tile data; createTileSet returns it for tile
     * indexes out of range.
     */
    public static TileSet createBlank(int bw, int bh) {
        Bitmap b = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.drawColor(0xfff5f5f5);
        TileSet a = new TileSet();
        a.bitmap = b;
        a.width = bw;
        a.height = bh;
        return a;
    }

    public void setSavedColors(GbaColor[] savedColors) {
        this.savedColors = savedColors;
    }

    public void setColorList(@NonNull List<GbaColor> colorList) {
        this.setColorArray(colorList.toArray(new GbaColor[0]));
    }

    public GbaColor[] getColors() {
        return colors;
    }

    public byte[] getActivityData() {
        return activity;
    }

    public final void writeHeaderInt(int offset, int value) {
        ByteUtils.writeInt(header, offset, value);
    }

    /**
     * Starts at row*16, falling back to row 0 when that index is past the palette's end. Example:
     * row 2 of a 256-colour palette starts at entry 32.
     */
    public GbaColor[] getPaletteRow(int row) {
        int rowIndex = row * 16;
        int startIndex = rowIndex > colors.length ? 0 : rowIndex;
        GbaColor[] result = new GbaColor[16];
        System.arraycopy(this.colors, startIndex, result, 0, 16);

        return result;
    }

    /**
     * With the current palette the tile is cut from the cached sheet; otherwise it is rebuilt
     * alone as an 8x8 BMP. Tile a occupies bytes a*32 to a*32+31, so a transparent empty tile is
     * returned when those run past the data.
     */
    public Bitmap renderTile(int a, GbaColor[] colors) {
        if (Arrays.equals(colors, this.colors)) {
            return cropTile(a);
        }
        if (a * 32 > activity.length - 32) {
            return Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);

        }
        return decodeBitmap(buildBitmapBytes(a, colors));
    }

    /**
     * Template for an 8x8, 8-bit, single-plane BMP with a 40-byte info header; other fields stay
     * zero until initHeader, updateColors, buildBitmapBytes or setFileSize fill them.
     */
    public final byte[] buildHeader() {
        byte[] header = new byte[0x36];
        header[0] = 'B';
        header[1] = 'M';
        ByteUtils.writeInt(header, 0x0e, 0x28);
        ByteUtils.writeInt(header, 0x12, 8);
        ByteUtils.writeInt(header, 0x16, 8);
        ByteUtils.writeShort(header, 0x1a, 1);
        ByteUtils.writeShort(header, 0x1c, 8);
        return header;
    }

    public TileSet getTileSet(int a) {
        return createTileSet(a, this.colors);
    }

    /**
     * Keeps palette entries 0 up to the highest index found in pixelData. Example: pixels using
     * indexes 0, 3 and 7 give 8 colours.
     */
    public GbaColor[] buildPalette() {
        int max = 0;
        for (byte b : pixelData) {
            int c = b & 0xff;
            if (c > max) {
                max = c;
            }
        }
        return Arrays.copyOfRange(colors, 0, max + 1);
    }

    /**
     * Sorts a copy; the palette keeps its order, so pixel indexes still match it.
     */
    public GbaColor[] extractColors() {
        List<GbaColor> colorList = new ArrayList<>();
        for (int i = 0; i < colors.length; i++) {
            colorList.add(colors[i]);
        }
        // Ordered by color value.
        Collections.sort(colorList, (c1, c2) -> Integer.compare(c1.getValue(), c2.getValue()));
        return colorList.toArray(new GbaColor[0]);
    }

    /**
     * true gives the sheet with colour 0 made transparent, false the cached opaque sheet.
     */
    public Bitmap getBitmap(boolean colorized) {
        if (colorized) {
            return buildColorBitmap();
        } else {
            return activity();
        }
    }

    /**
     * The picture with its palette's own colours (getBitmap(false)).
     */
    public Bitmap toPixels() {
        return getBitmap(false);
    }

    /**
     * Builds a 182-byte BMP: 54-byte header, 64 bytes of colour table (16 four-byte entries) and
     * 64 one-byte pixels. The pixel offset is fixed at 0x36 + 0x40 = 118, so colors must hold at
     * most 16 entries. Tile a is read as 4bpp, 32 bytes from a*32.
     */
    public final byte[] buildBitmapBytes(int a, GbaColor[] colors) {
        int dragon = 0x36;
        int count = 0x40;
        a *= 32;
        byte[] header = buildHeader();
        byte[] mtile = new byte[count];
        byte[] htile = new byte[count];
        ByteUtils.writeInt(header, 0x0a, count + dragon);
        ByteUtils.writeInt(header, 0x2e, colors.length);
        ByteUtils.writeInt(header, 0x32, colors.length);
        for (int j = 0, i = 0; i < colors.length; i++) {
            GbaColor c = colors[i];
            mtile[j] = (byte) c.getBlue();
            mtile[j + 1] = (byte) c.getGreen();
            mtile[j + 2] = (byte) c.getRed();
            j += 4;
        }

        byte[] tile = new byte[32];
        System.arraycopy(activity, a, tile, 0, 32);
        int it, it2, j;
        // one pixel per nibble, rows written bottom-up as BMP expects
        for (it = 0, it2 = 0, j = 0; j < count; j++) {
            // Source row r (j = 8r) lands at 64 - 8r - 8, so row 0 goes to offset 56 and row 7 to
            // 0.
            if (j % 8 == 0) {
                it = count - j - 8;
            }
            it2 = j / 2;//0,0,1,1,2,2,...
            int details = ByteUtils.toUnsigned(tile[it2]);
            // Even pixels take the low nibble, odd the high one: tile byte 0x21 yields pixel 1,
            // then pixel 2.
            if (j % 2 == 0) {
                htile[it] = (byte) ((details & 0x0f) );
            } else {
                htile[it] = (byte) (details / 16);
            }
            it++;
        }
        byte[] bLevel = new byte[dragon + count + count];
        int fileSize = bLevel.length;
        ByteUtils.writeShort(header, 2, fileSize);
        System.arraycopy(header, 0, bLevel, 0, dragon);
        System.arraycopy(mtile, 0, bLevel, dragon, count);
        // header.length + mtile.length is 54 + 64, where the colour table copy ended.
        System.arraycopy(htile, 0, bLevel, header.length + mtile.length, htile.length);
        return bLevel;
    }

    /**
     * In range, the one-off BMP is parsed back through the byte-array constructor, which rebuilds
     * tile data from its pixels.
     */
    public TileSet createTileSet(int a, GbaColor[] colors) {
        if (a * 32 > activity.length - 32)
            return createBlank(8, 8);
        return new TileSet(buildBitmapBytes(a, colors), colors);
    }

    /**
     * Example: 16 colours and a 128x64 sheet give 54 + 64 + 8192 = 8310 bytes; the size goes into
     * the header before it is copied.
     */
    public byte[] toBytes() {
        int dragon = 0x36;
        int count = dragon + colorSpinner.length + pixelData.length;
        byte[] arrBMP = new byte[count];
        setFileSize(count);
        System.arraycopy(header, 0, arrBMP, 0, dragon);
        System.arraycopy(colorSpinner, 0, arrBMP, dragon, colorSpinner.length);
        System.arraycopy(pixelData, 0, arrBMP, dragon + colorSpinner.length, pixelData.length);
        return arrBMP;
    }

    public int getHeight() {
        return height;
    }

    public void recycleBitmap() {
        if (bitmap == null) {
            return;
        }
        bitmap.recycle();
    }

    /**
     * Makes colour 0 transparent by colour value. If another entry shares that value, clearing by
     * value would also clear its pixels, so colour 0 is swapped for an unused colour, the sheet is
     * decoded and that colour cleared, then colour 0 is restored.
     */
    public Bitmap buildColorBitmap() {
        GbaColor temColor = colors[0];
        boolean done = false;
        int c = temColor.getValue();
        for (int i = 1; i < colors.length; i++) {
            if (colors[i].getValue() == c) {
                done = true;
                break;
            }
        }
        if (done) {
            GbaColor randomColor = ElementConsumer.findUnusedColor(colors);
            setFirstColor(randomColor);
            Bitmap bitmap = BitmapUtils.clearColorToTransparent(activity(), randomColor.getValue(), true);
            setFirstColor(temColor);

            return bitmap;
        } else {
            return BitmapUtils.removeColor(activity(), colors[0].getValue());

        }

    }

    /**
     * Tiles are numbered row by row across width / 8 columns. Example: width 128 has 16 columns,
     * so tile 18 starts at x = 16, y = 8. A tile outside the bitmap, or a failed cut, yields an
     * empty 8x8 bitmap.
     */
    public Bitmap cropTile(int a) {
        Bitmap bitmap = activity();
        int tileCount = width / 8;
        int x = 8 * (a % tileCount);
        int y = 8 * (a / tileCount);
        int width = 8;
        int height = 8;
        Bitmap __bmp = null;
        try {
            if (x >= 0 && x + width <= bitmap.getWidth() && y >= 0 && y + height <= bitmap.getHeight()) {
                __bmp = Bitmap.createBitmap(bitmap, x, y, width, height);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (__bmp == null)
            __bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        return __bmp;
    }

    /**
     * Builds the BMP header and writes the image size into it.
     */
    public final void initHeader() {
        header = buildHeader();
        writeHeaderInt(0x12, width);
        writeHeaderInt(0x16, height);
    }

    /**
     * An index past the palette is ignored, and an equal colour is skipped so the cached bitmap
     * survives.
     */
    public void setColor(int a, GbaColor color) {
        if (a >= colors.length) {
            return;
        }
        if (!colors[a].equal(color)) {
            colors[a] = color;
            this.updateColors(colors, false);

        }

    }

    /**
     * Writes pixel offset 0x36 + 4 per entry at 0x0a and the colour count at 0x2e and 0x32; 16
     * entries give offset 118 and a 64-byte table. With chk true, an identical palette returns
     * early while a usable bitmap is cached; otherwise the cache is dropped so activity()
     * re-decodes.
     */
    public void updateColors(@NonNull GbaColor[] colorArray, boolean chk) {

        if (BitmapUtils.isValid(bitmap)) {
            if (!chk || !Arrays.equals(colorArray, colors)) {
                bitmap = null;
            } else return;
        }

        // Cloned so later edits to the caller's array cannot change the palette without refreshing
        // header and table.
        colors = colorArray.clone();
        writeHeaderInt(0x0a, 0x36 + colorArray.length * 4);
        writeHeaderInt(0x2e, colorArray.length);
        writeHeaderInt(0x32, colorArray.length);

        colorSpinner = new byte[colorArray.length * 4];
        for (int i = 0, j = 0; i < colorArray.length; i++) {
            GbaColor c = colorArray[i];
            if (c != null) {
                colorSpinner[j] = (byte) (c.getBlue());
                colorSpinner[j + 1] = (byte) (c.getGreen());
                colorSpinner[j + 2] = (byte) (c.getRed());
            }
            j += 4;
        }

    }

    public void setFirstColor(GbaColor color) {
        if (!colors[0].equal(color)) {
            colors[0] = color;
            this.updateColors(colors, false);
        }

    }

    /**
     * Tile data and palette are cloned and pixelData re-derived; no bitmap is shared, one is
     * decoded on first use.
     */
    public TileSet copy() {
        return new TileSet(getWidth(), this.getHeight(), getActivityData().clone(), this.getColors().clone(), colorCount);
    }

    /**
     * width goes to PaletteQuantizer.quantize where the bitmap constructor passes a colour count;
     * paletteSize becomes colorCount, with -1 letting the constructor choose 16 or 256.
     */
    public TileSet resize(int width, int paletteSize) {
        Bitmap bitmap = PaletteQuantizer.quantize(width, activity(), false);
        List<GbaColor> colors = ElementConsumer.getColors(bitmap, true);
        return new TileSet(bitmap, colors, paletteSize);
    }

    public boolean isRecycled() {
        return bitmap == null ? true : bitmap.isRecycled();
    }

    public GbaColor[] getSavedColors() {
        return savedColors;
    }

    /**
     * The new set holds the very Bitmap recycled on the next line, so its first activity() call
     * decodes a fresh one.
     */
    public TileSet withColors(GbaColor[] colorArray) {
        TileSet ts = copy();
        ts.setColor(0, colorArray[0]);
        TileSet rs = new TileSet(ts.activity(), colorArray, colorArray.length > 16 ? 256 : 16);
        ts.recycleBitmap();
        return rs;
    }

    /**
     * Reads 4bpp or 8bpp tiles by colorCount; width, height and activity must already be set.
     */
    public final byte[] encodeActivity() {
        return ElementConsumer.packTiles(width, height, activity, colorCount == 16
                ? PixelFormat.GBA_4BPP
                : PixelFormat.GBA_8BPP);
    }

    /**
     * Decodes with BitmapFactory; the result stays cached until recycled or cleared by
     * updateColors.
     */
    public Bitmap activity() {
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = decodeBitmap(toBytes());
        }
        return bitmap;
    }

    public byte[] getPixelData() {
        return pixelData;
    }

    /**
     * An index past the palette returns colour 0 instead of throwing.
     */
    public GbaColor getColor(int index) {
        return colors[index >= colors.length ? 0 : index];
    }

    public boolean isEmpty() {
        return activity.length == 0;
    }

    /**
     * Passes chk true, so an identical palette leaves the cached bitmap in place.
     */
    public void setColorArray(@NonNull GbaColor[] colorArray) {
        this.updateColors(colorArray, true);
    }

    public int getWidth() {
        return width;
    }


    /**
     * Depends on the palette length, not on colorCount.
     */
    public int getPaletteSize() {
        return paletteSizeFor(colors.length);
    }

    /**
     * Only bytes 2 and 3 are written, low byte first; bytes 4 and 5 stay as buildHeader left them,
     * zero.
     */
    public final void setFileSize(int fileSize) {
        header[2] = (byte) (fileSize & 0xff);
        header[3] = (byte) (fileSize >> 8);
    }

    /**
     * The GBA tile data, as written to the ROM.
     */
    public byte[] encode() {
        return getActivityData();
    }

    /**
     * The opaque bitmap in the current palette (color 0 kept).
     */
    public Bitmap getBitmap() {
        return activity();
    }

    public void recycle() {
        recycleBitmap();
    }

    // Names the map block editor (MapBlockEditorActivity) uses.

    /** The 4bpp tile data (getActivityData). */
    public byte[] getTileBytes() {
        return getActivityData();
    }

    /** The 4bpp tile data (getActivityData). */
    public byte[] getData() {
        return getActivityData();
    }

    /** The colours the tiles are drawn with (getColors). */
    public GbaColor[] getPalette() {
        return getColors();
    }

    /** Releases the bitmap (recycle). */
    public void clear() {
        recycle();
    }

    /** The sheet's width in pixels (getWidth); 8 pixels per tile column. */
    public int size() {
        return getWidth();
    }

    /** The 8x8 tile at index, counted row by row (getTileSet). */
    public TileSet get(int index) {
        return getTileSet(index);
    }

    /** The bitmap for the top layer of a block, colour 0 see-through (getBitmap(true)). */
    public Bitmap getAltBitmap() {
        return getBitmap(true);
    }

    public void setPalettes(@NonNull GbaColor[] colorArray) {
        setColorArray(colorArray);
    }

    public GbaColor[] getPalettes() {
        return getColors();
    }


    /** Draws the tiles with the given palette from now on (setColorArray). */
    public void customQuantityEdit(@NonNull GbaColor[] colorArray) {
        setColorArray(colorArray);
    }
}
