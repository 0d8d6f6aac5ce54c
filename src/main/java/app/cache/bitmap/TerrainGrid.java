/*
 * Reads one terrain grid from the ROM at offset: a header of width, height and four values read
 * with readIntPointer, plus two grid-size bytes on FireRed projects, then a width-by-height table
 * of 16-bit tile entries and a small 16-bit table at imagePtr. load fills the header once, and
 * ensureArrays then decodes both tables into [x][y] arrays, so the accessors and cell setters call
 * one of them first. Setters and the resize methods change only these arrays, the pack methods
 * flatten them back into row order, and the static helpers map values to labels and tile images.
 */
package app.cache.bitmap;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashMap;

import com.bralerex.tools.beta.R;

import app.activity.AppContext;
import app.util.BitmapUtils;
import app.gba.editor.core.rom.RomAccessor;

/**
 * Grid data read from the ROM at a fixed offset:
 * - Header: width, height, imagePtr, activity, colorSpinner, extra, grid size (FireRed only)
 * - Tile data (width*height u16)
 * - imagePtr grid (gridWidth*gridHeight u16)
 *
 * Header and grids are loaded lazily on first access.
 */
public class TerrainGrid {

    /**
     * Keys mostly come in pairs n and n+1, with n a multiple of 4 from 0 to 60; LinkedHashMap
     * keeps insertion order, so iteration lists them ascending.
     */
    public static final LinkedHashMap<Integer, String> terrainLabels = new LinkedHashMap<Integer, String>() {{
        put(0, "\u4e0d\u540c\u5c42\u6b21\u95f4\u901a\u8def"); // 不同层次间通路
        put(1, "\u969c\u788d\u7269\uff0c\u4e0d\u53ef\u901a\u8fc7"); // 障碍物，不可通过
        put(4, "\u53ef\u901a\u8fc7\uff0c\u9ad8\u5ea60\uff08\u51b2\u6d6a\uff09"); // 可通过，高度0（冲浪）
        put(5, "\u969c\u788d\u7269\uff0c\u9ad8\u5ea60"); // 障碍物，高度0
        put(8, "\u53ef\u901a\u8fc7\uff0c\u9ad8\u5ea61"); // 可通过，高度1
        put(9, "\u969c\u788d\u7269\uff0c\u9ad8\u5ea61"); // 障碍物，高度1
        put(12, "\u53ef\u901a\u8fc7\uff0c\u9ad8\u5ea62\uff08\u9ed8\u8ba4\uff09"); // 可通过，高度2（默认）
        put(13, "\u969c\u788d\u7269\uff0c\u9ad8\u5ea62"); // 障碍物，高度2
        put(16, "\u53ef\u901a\u8fc7\uff0c\u9ad8\u5ea63"); // 可通过，高度3
        put(17, "\u969c\u788d\u7269\uff0c\u9ad8\u5ea63"); // 障碍物，高度3
        put(20, "\u53ef\u901a\u8fc7\uff0c\u9ad8\u5ea64"); // 可通过，高度4
        put(21, "\u969c\u788d\u7269\uff0c\u9ad8\u5ea64"); // 障碍物，高度4
        put(24, "\u53ef\u901a\u8fc7\uff0c\u9ad8\u5ea65"); // 可通过，高度5
        put(25, "\u969c\u788d\u7269\uff0c\u9ad8\u5ea65"); // 障碍物，高度5
        put(28, "\u53ef\u901a\u8fc7\uff0c\u9ad8\u5ea66"); // 可通过，高度6
        put(29, "\u969c\u788d\u7269\uff0c\u9ad8\u5ea66"); // 障碍物，高度6
        put(32, "\u53ef\u901a\u8fc7\uff0c\u9ad8\u5ea67"); // 可通过，高度7
        put(33, "\u969c\u788d\u7269\uff0c\u9ad8\u5ea67"); // 障碍物，高度7
        put(36, "\u53ef\u901a\u8fc7\uff0c\u9ad8\u5ea68"); // 可通过，高度8
        put(37, "\u969c\u788d\u7269\uff0c\u9ad8\u5ea68"); // 障碍物，高度8
        put(40, "\u53ef\u901a\u8fc7\uff0c\u9ad8\u5ea69"); // 可通过，高度9
        put(41, "\u969c\u788d\u7269\uff0c\u9ad8\u5ea69"); // 障碍物，高度9
        put(44, "\u53ef\u901a\u8fc7\uff0c\u9ad8\u5ea610"); // 可通过，高度10
        put(45, "\u969c\u788d\u7269\uff0c\u9ad8\u5ea610"); // 障碍物，高度10
        put(48, "\u53ef\u901a\u8fc7\uff0c\u9ad8\u5ea611"); // 可通过，高度11
        put(49, "\u969c\u788d\u7269\uff0c\u9ad8\u5ea611"); // 障碍物，高度11
        put(52, "\u53ef\u901a\u8fc7\uff0c\u9ad8\u5ea612"); // 可通过，高度12
        put(53, "\u969c\u788d\u7269\uff0c\u9ad8\u5ea612"); // 障碍物，高度12
        put(56, "\u53ef\u901a\u8fc7\uff0c\u9ad8\u5ea613"); // 可通过，高度13
        put(57, "\u969c\u788d\u7269\uff0c\u9ad8\u5ea613"); // 障碍物，高度13
        put(60, "\u53ef\u901a\u8fc7\uff0c\u524d/\u4e0a\u65b9\u548c\u540e/\u4e0b\u65b9"); // 可通过，前/上方和后/下方
    }};

    public final RomAccessor rom;
    public final int offset;

    // Header
    public int width;
    public int height;
    public int imagePtr;
    public int activity;       // tile table
    public int colorSpinner;
    public int extra;

    // Body
    public int[][] tiles;      // [width][height] — tile IDs
    public int[][] attributes; // [width][height] — collision/behavior attributes

    // Image pointer grid
    public int gridWidth = 2;
    public int gridHeight = 2;
    /**
     * Raw 16-bit values read from imagePtr, indexed [x][y] like tiles; null until ensureArrays
     * runs.
     */
    public int[][] imagePtrCheck;

    /**
     * Set once and never cleared, so the header is read from the ROM at most once per object.
     */
    public boolean loaded = false;

    public TerrainGrid(RomAccessor rom, int offset) {
        this.rom = rom;
        this.offset = offset;
    }


    /**
     * Works on the ROM directly without building an object: blank when the value at 0x10 or 0x14
     * is zero or negative, or when width, height or the value at 0xC is zero; width and height are
     * read only after both earlier checks pass.
     */
    public static boolean isBlank(RomAccessor rom, int offset) {
        // Check colorSpinner and extra — both must be > 0
        int colorSpinner = rom.readIntPointer(offset + 0x10);
        if (colorSpinner <= 0) return true;

        int extra = rom.readIntPointer(offset + 0x14);
        if (extra <= 0) return true;

        // Check width, height, activity — all must be non-zero
        int width    = rom.readInt(offset);
        int height   = rom.readInt(offset + 0x4);
        int activity = rom.readIntPointer(offset + 0xC);

        return width == 0 || height == 0 || activity == 0;
    }
    // ---- Lazy init ----
    public final void load() {
        // The flag is set before the reads, so if a read throws, later calls still skip loading
        // and keep whatever fields were filled.
        if (loaded) return;
        loaded = true;

        width = rom.readInt(offset);
        height = rom.readInt(offset + 0x4);
        imagePtr = rom.readIntPointer(offset + 0x8);
        activity = rom.readIntPointer(offset + 0xC);
        colorSpinner = rom.readIntPointer(offset + 0x10);
        extra = rom.readIntPointer(offset + 0x14);

        // Determine imagePtr grid size based on project
        if (rom.getGameVersion().isFireRedProject()) {
            gridWidth = rom.readByte(offset + 0x18);
            gridHeight = rom.readByte(offset + 0x19);
        }
    }

    // ---- Tile data access ----
    public final void ensureArrays() {
        load();
        // tiles doubles as the decoded flag; a negative width or height makes the allocations
        // throw.
        if (tiles != null) return;

        // Parse tile data
        tiles = new int[width][height];
        attributes = new int[width][height];
        // Entries are read row by row with x varying fastest, two bytes each, but stored [x][y];
        // for example 0x3005 gives tile 0x3005 & 0x3FF = 5 and attribute 0x3005 >> 10 = 12.
        int offsetPtr = activity;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int tileData = rom.readShort(offsetPtr);
                int tileId = tileData & 0x3FF;
                int attr = tileData >> 10;
                tiles[x][y] = tileId;
                attributes[x][y] = attr;
                offsetPtr += 2;
            }
        }

        // Parse image pointer grid
        imagePtrCheck = new int[gridWidth][gridHeight];
        int checkOffset = imagePtr;
        for (int y = 0; y < gridHeight; y++) {
            for (int x = 0; x < gridWidth; x++) {
                imagePtrCheck[x][y] = rom.readShort(checkOffset);
                checkOffset += 2;
            }
        }
    }

    // ---- Getters ----
    public int getWidth() { load(); return width; }
    public int getHeight() { load(); return height; }
    /**
     * Coordinates outside the grid return 0 instead of throwing, for attributes and tiles alike.
     */
    public int getAttribute(int x, int y) { ensureArrays(); return (x >= 0 && x < width && y >= 0 && y < height) ? attributes[x][y] : 0; }
    public int getTile(int x, int y) { ensureArrays(); return (x >= 0 && x < width && y >= 0 && y < height) ? tiles[x][y] : 0; }
    public int getExtra() { load(); return extra; }
    public int getColorSpinner() { load(); return colorSpinner; }
    public int getActivity() { load(); return activity; }
    public int getImagePtr() { load(); return gridWidth; }
    public int getHeightValue() { load(); return imagePtr; }
    public int[][] getTiles() { ensureArrays(); return tiles; }
    public int[][] getAttributes() { ensureArrays(); return attributes; }
    public int[][] getImagePtrCheck() { ensureArrays(); return imagePtrCheck; }
    public int getGridHeight() { load(); return gridHeight; }

    /**
     * Pack all tiles as int array: (attr << 10) | tile.
     */
    public int[] packTiles() {
        ensureArrays();
        int[] packed = new int[width * height];
        int i = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                packed[i++] = (attributes[x][y] << 10) | tiles[x][y];
            }
        }
        return packed;
    }

    /** Pack all imagePtr values as int array. */
    public int[] packImagePtrs() {
        ensureArrays();
        int[] packed = new int[gridWidth * gridHeight];
        int i = 0;
        for (int y = 0; y < gridHeight; y++) {
            for (int x = 0; x < gridWidth; x++) {
                packed[i++] = imagePtrCheck[x][y];
            }
        }
        return packed;
    }

    // ---- Setters (mutate + report delta) ----
    @Nullable
    public Integer setTile(int x, int y, int value) {
        ensureArrays();
        if (x >= 0 && x < width && y >= 0 && y < height && tiles[x][y] != value) {
            int old = tiles[x][y];
            tiles[x][y] = value;
            return old;
        }
        return null;
    }

    @Nullable
    public Integer setImagePtr(int x, int y, int value) {
        ensureArrays();
        if (x >= 0 && x < gridWidth && y >= 0 && y < gridHeight && imagePtrCheck[x][y] != value) {
            int old = imagePtrCheck[x][y];
            imagePtrCheck[x][y] = value;
            return old;
        }
        return null;
    }
    /**
     * Same contract as setTile; the value is stored as given, whatever its bit width.
     */
    public Integer setAttribute(int x, int y, int value)
    {
        ensureArrays();
        if (x >= 0 && x < width && y >= 0 && y < height && attributes[x][y] != value) {
            int old = attributes[x][y];
            attributes[x][y] = value;
            return old;
        }
        return null;
    }
    /**
     * Only overwrites the cached fields; if load has not run yet, the next lazy getter rereads
     * both from the ROM and replaces these values.
     */
    public void setColorAndExtra(int colorSpinner, int extra) {
        this.colorSpinner = colorSpinner;
        this.extra = extra;
    }

    // ---- Resize ----

    /** Resize tile grid, keeping existing values and filling new cells with 0. */
    public void resize(int newWidth, int newHeight) {
        ensureArrays();
        int[][] newTiles = new int[newWidth][newHeight];
        int[][] newAttributes = new int[newWidth][newHeight];

        for (int y = 0; y < newHeight; y++) {
            for (int x = 0; x < newWidth; x++) {
                if (x < width && y < height) {
                    newTiles[x][y] = tiles[x][y];
                    newAttributes[x][y] = attributes[x][y];
                } else {
                    newTiles[x][y] = 0;
                    newAttributes[x][y] = 0;
                }
            }
        }

        width = newWidth;
        height = newHeight;
        tiles = newTiles;
        attributes = newAttributes;
    }

    /** Resize imagePtr grid. */
    public void resizeGrid(int newGridWidth, int newGridHeight) {
        ensureArrays();
        int[][] newImagePtrCheck = new int[newGridWidth][newGridHeight];

        for (int y = 0; y < newGridHeight; y++) {
            for (int x = 0; x < newGridWidth; x++) {
                int val = 0;
                if (x < gridWidth && y < gridHeight) {
                    val = imagePtrCheck[x][y];
                }
                newImagePtrCheck[x][y] = val;
            }
        }

        gridWidth = newGridWidth;
        gridHeight = newGridHeight;
        imagePtrCheck = newImagePtrCheck;
    }

    // ---- Label helpers ----
    @Nullable
    public static String getLabel(int value) {
        return terrainLabels.get(value);
    }

    @NonNull
    public static Bitmap getTileBitmap(int value) {
        Bitmap src = defaultBitmap;
        final int tileSize = 16;

        int tilesCount = src.getHeight() / tileSize;
        if (value < 0 || value >= tilesCount)
            value = 0;

        return Bitmap.createBitmap(
                src,
                0,
                value * tileSize,
                tileSize,
                tileSize
        );
    }


    /**
     * Read the header from the ROM at the same offsets load uses, bypassing the cached fields, so
     * they ignore edits made through setters or resize; grid sizes are 2 off FireRed projects.
     */
    public int readWidth() { return rom.readInt(offset); }
    public int readHeight() { return rom.readInt(offset + 4); }
    public int readColorSpinner() { return rom.readIntPointer(offset + 16); }
    public int readExtra() { return rom.readIntPointer(offset + 20); }
    public int readGridWidth() { return rom.getGameVersion().isFireRedProject() ? rom.readByte(offset + 24) : 2; }
    public int readGridHeight() { return rom.getGameVersion().isFireRedProject() ? rom.readByte(offset + 25) : 2; }

    public int getOffset() { return offset; }
    /**
     * Loaded during class initialization, so the first use of TerrainGrid, even a constructor or
     * isBlank call, needs AppContext to already supply a context.
     */
    public static final Bitmap defaultBitmap =
     BitmapUtils.loadResourceAtDensity(AppContext.getContext(), R.drawable.tiles4bpp);
}
