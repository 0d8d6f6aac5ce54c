/*
 * Cuts bitmaps into 8x8 tiles, removes duplicate tiles, and converts in both directions between
 * tile grids and tilemap bytes. An instance keeps an ordered list of EmptyStub sources; each stub
 * splits its bitmap into EmptyHolder tiles, and collectHolders merges them into one deduplicated
 * tile list. encodeTileIndices then maps a stub's tiles to positions in that list, while
 * readTiles, drawTileBytes and drawTileIndices decode stored entries back into TileCell lists or a
 * rendered bitmap. Entries are one byte per tile in 256-color mode; otherwise they are a 16-bit
 * value holding a 10-bit tile index, two flip bits and a 4-bit palette number.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.annotation.NonNull;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;

import app.cache.codec.image.FlipType;
import app.cache.BitmapTiles;
import app.cache.codec.gba.color.GbaColor;
import app.codec.gfx.util.lz77.TileCodec;
import app.core.util.codec.lz77.TileSet;
import app.cache.io.ByteUtils;
import app.activity.AppContext;
import app.util.BitmapUtils;
import lib.io.IoUtils;

public class TileLibrary {
    public static final Bitmap[] TILE_BITMAPS;

    static {
        // The drawable holds 16 tiles stacked vertically, so tile i is the 8x8 crop at y = i * 8.
        TILE_BITMAPS = new Bitmap[16];
        // drawable holding 16 stacked 8x8 tiles
        var bmp = BitmapUtils.loadResourceAtDensity(AppContext.getContext(), 2131165757);
        for (var i = 0; i < 16; i++)
            TILE_BITMAPS[i] = Bitmap.createBitmap(bmp, 0, i * 8, 8, 8);
    }

    /**
     * Describes one tilemap cell: which tile to draw, which palette it uses, and how it is
     * mirrored.
     */
    public static class TileCell {
        public int tileIndex;
        public int palette;
        public FlipType flip;

        public TileCell() { this(0); }

        public TileCell(int tileIndex) {
            this(tileIndex, 0, FlipType.NONE);
        }

        public TileCell copy() {
            return new TileCell(this.tileIndex, this.palette, this.flip);
        }

        public TileCell(int tileIndex, int palette, FlipType type) {
            this.tileIndex = tileIndex;
            this.palette = palette;
            this.flip = type;
        }
    }

    public static class EmptyStub {
        public List<EmptyHolder> tiles; public String hash, name; public Bitmap bitmap;

        /**
         * Every tile cut from this bitmap gets the whole bitmap's key as its source.
         */
        public EmptyStub(Bitmap b, String name) {
            this.bitmap = b;
            this.name = name;
            this.hash = TileCodec.bitmapKey(b);
            this.tiles = TileLibrary.splitTiles(b, this.hash);
        }

        public static List<EmptyHolder> getTiles(EmptyStub stub) {
            return stub.tiles;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        /**
         * Frees the source bitmap and each tile cut from it, so the stub is unusable afterwards.
         */
        public void recycle() {
            BitmapUtils.recycleBitmaps(this.bitmap);
            for (var tile : this.tiles)
                BitmapUtils.recycleBitmaps(tile.bitmap);
        }

        public String getName() {
            return this.name;
        }
    }

    /**
     * Equality and hashCode rest only on the key from TileCodec.bitmapKey, so two holders with
     * different bitmap objects but the same key count as one tile in sets and indexOf.
     */
    public static class EmptyHolder {
        public final Bitmap bitmap;
        public String hash, source;

        public EmptyHolder(Bitmap b, String source) {
            this.bitmap = b;
            this.source = source;
            this.hash = TileCodec.bitmapKey(b);
        }

        public static String getSource(EmptyHolder holder) {
            return holder.source;
        }

        @Override
        public boolean equals(Object o) {
            return
                    this == o
                    ||
                    (o != null && EmptyHolder.class == o.getClass() && this.hash.equals(((EmptyHolder)o).hash));
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.hash);
        }

        public void recycle() {
            BitmapUtils.recycleBitmaps(this.bitmap);
        }
    }

    public static List<EmptyHolder> splitTiles(Bitmap b, String source) {
        return cutTiles(b, source);
    }

    /**
     * When columns is -1, it uses floor(sqrt(n)) columns; for example, 10 tiles give 3 columns and
     * ceil(10/3) = 4 rows, which is a 24x32 sheet filled left to right, top to bottom. An empty
     * list leads to zero columns and a zero-size bitmap, which createBitmap rejects.
     */
    public static Bitmap buildSheet(List<EmptyHolder> tiles, int columns) {
        if (columns == -1)
            columns = (int) Math.sqrt(tiles.size());
        var rows = (int) Math.ceil((1.0 * tiles.size()) / (1.0 * columns));

        var w = 8 * columns;
        var h = 8 * rows;
        var bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        var canvas = new Canvas(bmp);
        int x = 0, y = 0;
        for (var tile : tiles) {
            canvas.drawBitmap(tile.bitmap, x, y, null);
            x += 8;
            if (x >= w) {
                y += 8;
                x = 0;
            }
        }
        return bmp;
    }

    public static Bitmap buildSheet(List<EmptyHolder> tiles) {
        return buildSheet(tiles, -1);
    }

    /**
     * A negative palette produces one byte per stub tile, which is its position in tiles, with
     * positions of 256 or more and misses mapped to 0. Otherwise it produces two bytes per tile,
     * low byte first.
     */
    public static byte[] encodeTileIndices(EmptyStub stub, List<EmptyHolder> tiles, int palette) {
        byte[] arr;
        if (palette < 0) {
            var list = EmptyStub.getTiles(stub);
            arr = new byte[list.size()];
            for (int idx = 0; idx < list.size(); idx++) {
                var t = list.get(idx);
                var i = tiles.indexOf(t);
                if (i < 0 || i >= 256)
                    i = 0;
                arr[idx] = (byte) i;
            }
        } else {
            var list = new ArrayList<Integer>();
            var flips = FlipType.flipTypes();
            for (var t : EmptyStub.getTiles(stub)) {
                var i = tiles.indexOf(t);
                var flip = FlipType.NONE;
                // If the tile is not in the list as-is, each flip of it is tried in turn, and the
                // first flip that matches is recorded; each temporary holder is recycled right
                // away.
                for (var f : flips) {
                    if (i >= 0)
                        break;
                    var flipped = BitmapUtils.flipBitmap(t.bitmap, f, false);
                    var h = new EmptyHolder(flipped, EmptyHolder.getSource(t));
                    i = tiles.indexOf(h);
                    if (i >= 0)
                        flip = f;
                    h.recycle();
                }
                if (i < 0 || i >= 1024)
                    i = 0;
                var j = i;
                // For example, index 5 with an X flip and palette 3 gives 5 | 0x400 | 0x3000 =
                // 0x3405, which is stored as bytes 0x05, 0x34.
                j |= ((flip.isFlipX() ? 1 : 0) | ((flip.isFlipY() ? 1 : 0) << 1)) << 10;
                j |= (palette << 12);
                list.add(j);
            }
            arr = new byte[list.size() * 2];
            for (int idx = 0; idx < list.size(); idx++) {
                var i = list.get(idx);
                arr[idx * 2] = (byte) (i & 0x00FF);
                arr[(idx * 2) + 1] = (byte) ((i / 256) & 0xFF);
            }
        }
        return arr;
    }

    /**
     * Cuts the tiles sheet into 8x8 tiles in row-major order, then draws a w x h cell grid from
     * tileIndex, also in row-major order. The palette field of each cell is ignored here.
     */
    public static Bitmap renderTiles(Bitmap tiles, List<TileCell> tileIndex, List<TileCell> updateIndices, int w, int h) {
        // perform rendering
        var bmp = Bitmap.createBitmap(w * 8, h * 8, Bitmap.Config.ARGB_8888);
        var canvas = new Canvas(bmp);
        // When updateIndices is given, it receives copies of the cells with their indices clamped,
        // so the caller can see which tile was actually drawn.
        if (updateIndices != null)
            updateIndices.clear();

        // cut up the tiles
        var tArr = new ArrayList<Bitmap>();
        for (var y = 0; y < tiles.getHeight(); y += 8)
            for (var x = 0; x < tiles.getWidth(); x += 8) {
                var btmp = Bitmap.createBitmap(tiles, x, y, 8, 8);
                tArr.add(btmp);
            }

        // render
        for (var y = 0; y < h; y++)
            for (var x = 0; x < w; x++) {
                var idx = (y * w) + x;
                // This stops the current row; every later cell also falls past the list, so the
                // rest of the grid stays transparent.
                if (idx >= tileIndex.size())
                    break;
                var i = tileIndex.get(idx);
                var index = i.tileIndex;
                if (index < 0 || index >= tArr.size())
                    index = 0;

                if (updateIndices != null) {
                    i = i.copy();
                    i.tileIndex = index;
                    updateIndices.add(i);
                }

                var tile = tArr.get(index);
                var btmp = BitmapUtils.flipBitmap(tile, i.flip, false);
                canvas.drawBitmap(btmp, x * 8, y * 8, null);
                BitmapUtils.recycleBitmaps(btmp);
            }

        // recycle
        for (var t : tArr) {
            // createBitmap can return the source itself when the crop covers all of it, so the
            // caller's bitmap is not recycled.
            if (tiles == t)
                continue;
            BitmapUtils.recycleBitmaps(t);
        }

        // return the bitmap
        return bmp;
    }

    /**
     * The palette argument only picks the format: 256 writes the low 8 bits of each index, and any
     * other value writes 16-bit entries that use each cell's own palette field.
     */
    public static byte[] encodeTiles(List<TileCell> indices, int palette) {
        byte[] data;
        if (palette == 256) {
            data = new byte[indices.size()];
            for (int i = 0; i < indices.size(); i++)
                data[i] = (byte) (indices.get(i).tileIndex & 0xFF);
        } else {
            var convert = new ArrayList<Integer>();
            for (var ui : indices) {
                var tileNum = ui.tileIndex;
                var flip = 0;
                if (ui.flip.isFlipX())
                    flip |= 1;
                if (ui.flip.isFlipY())
                    flip |= 2;
                var paletteNum = ui.palette;
                // For example, tile 7 with both flips and palette 2 gives 7 | (3 << 10) | (2 <<
                // 12) = 0x2C07.
                var value = tileNum |
                        (flip << 10) |
                        (paletteNum << 12);
                convert.add(value);
            }
            data = new byte[convert.size() * 2];
            for (int i = 0; i < convert.size(); i++) {
                var value = convert.get(i);
                data[i * 2] = (byte) ((value) & 0xFF);
                data[(i * 2) + 1] = (byte) ((value / 256) & 0xFF);
            }
        }
        return data;
    }

    public void addStub(Bitmap b, String name) {
        this.stubs.add(new EmptyStub(b, name));
    }

    /**
     * Indices out of range are ignored; a removed stub has its bitmaps recycled, so references to
     * it must not be used afterwards.
     */
    public void removeStub(int idx) {
        if (idx < 0 || idx >= this.stubs.size())
            return;
        var b = this.stubs.remove(idx);
        b.recycle();
    }

    public EmptyStub getStub(int idx) {
        return (idx < 0 || idx >= this.stubs.size()) ? null : this.stubs.get(idx);
    }

    /**
     * Indices out of range fall back to tile 0, so the result is never null.
     */
    public static @NonNull Bitmap getTileBitmap(int index) {
        if (index < 0 || index >= TILE_BITMAPS.length)
            index = 0;
        return TILE_BITMAPS[index];
    }

    @NonNull
    public List<EmptyHolder> collectHolders(int palette) {
        var set = new LinkedHashSet<EmptyHolder>();
        var flips = FlipType.flipTypes();
        if (palette == 256) {
            for (var stub : this.stubs)
                set.addAll(EmptyStub.getTiles(stub));
        } else {
            for (var stub : this.stubs) {
                for (var t : EmptyStub.getTiles(stub)) {
                    var contains = set.contains(t);
                    for (var flip : flips) {
                        if (contains)
                            break;
                        var b = BitmapUtils.flipBitmap(t.bitmap, flip, false);
                        var h = new EmptyHolder(b, EmptyHolder.getSource(t));
                        contains = set.contains(h);
                        h.recycle();
                    }
                    if (!contains)
                        set.add(t);
                }
            }
        }
        // Removing and re-adding the blank holder moves it to the end of the insertion order,
        // leaving the positions of the other tiles unchanged.
        if (set.contains(this.holder)) {
            set.remove(this.holder);
            set.add(this.holder);
        }
        var list = new ArrayList<>(set);
        return list;
    }

    /**
     * Lays tiles out 32 per row, so entry 33 lands at pixel (8, 8). The background is filled with
     * palette[0], and tiles that fall outside width or height are skipped, so their palette is not
     * counted as used.
     */
    public static BitmapTiles drawTileIndices(TileSet set, int[] tileData, GbaColor[] palette, int width, int height, int palCount) {
        var bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        var usedPaletteIndices = new HashSet<Integer>();
        var palettes = GbaColor.parsePalettes(palette);
        var canvas = new Canvas(bitmap);
        canvas.drawColor(palette[0].toAndroidARGB());
        for (int i = 0; i < tileData.length; i++) {
            var x = i % 32;
            var y = i / 32;
            Bitmap b;
            var pal = 0;
            if (palCount == 256)
                b = set.cropTile(tileData[i]);
            else {
                var next = tileData[i];
                pal = next >> 12;
                // Bits 10 and 11 shifted right by 8 give 4 for an X flip, 8 for a Y flip and 12
                // for both, which the switch below matches.
                var flip = (next & 0x0C00) >> 8;
                // Palette numbers beyond the parsed palettes fall back to the first palette.
                b = set.renderTile(next & 0x3FF, pal < palettes.length ? palettes[pal] : palettes[0]);
                b = switch (flip) {
                    case 4 -> BitmapUtils.flipBitmap(b, true, false, false);
                    case 8 -> BitmapUtils.flipBitmap(b, false, true, false);
                    case 12 -> BitmapUtils.flipBitmap(b, true, true, false);
                    default -> b;
                };
            }
            if (x * 8 <= width - 8 && y * 8 <= height - 8) {
                usedPaletteIndices.add(pal);
                canvas.drawBitmap(b, x * 8, y * 8, null);
            }
        }
        return new BitmapTiles(bitmap, usedPaletteIndices);
    }

    public static BitmapTiles drawTileBytes(TileSet set, byte[] tileDataBytes, GbaColor[] palette, int width, int height, int tstride, int palCount) {
        int[] tileData;
        // A stride of 16 reads pairs of bytes as unsigned shorts; any other value treats each byte
        // as an unsigned index.
        if (tstride == 16) {
            tileData = new int[tileDataBytes.length / 2];
            for (int i = 0, idx = 0; i < tileDataBytes.length; i += 2, idx++) {
                tileData[idx] = ByteUtils.readUnsignedShort(tileDataBytes, i);
            }
        } else {
            tileData = new int[tileDataBytes.length];
            for (int i = 0; i < tileDataBytes.length; i++)
                tileData[i] = tileDataBytes[i] & 0xFF;
        }
        return TileLibrary.drawTileIndices(set, tileData, palette, width, height, palCount);
    }

    /**
     * Always closes the stream. If reading fails, the stack trace is printed and the cells read so
     * far are returned. Exactly 608 cells are cut down to the first 600 as a view of the list.
     */
    public static @NonNull List<TileCell> readTiles(InputStream is, int palCount) {
        List<TileCell> defaults = new ArrayList<>();
        try {
            var tstride = palCount == 16 ? 2 : 1;
            var tileIndexBytes = new byte[tstride];
            try {
                while (is.read(tileIndexBytes) > 0) {
                    if (palCount == 256) {
                        var value = tileIndexBytes[0] & 0xFF;
                        defaults.add(new TileCell(value));
                    } else {
                        var value = ByteUtils.readUnsignedShort(tileIndexBytes, 0);
                        var palette = value >> 12;
                        var index = value & 0x3FF;
                        // This uses the same flip decoding as drawTileIndices, but yields FlipType
                        // values, and entries with no flip bits keep NONE.
                        var flip = (value & 0x0C00) >> 8;
                        var flipType = FlipType.NONE;
                        switch (flip) {
                            case 4 -> flipType = FlipType.FLIP_X;
                            case 8 -> flipType = FlipType.FLIP_Y;
                            case 12 -> flipType = FlipType.FLIP_XY;
                        }
                        defaults.add(new TileCell(index, palette, flipType));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } finally {
            IoUtils.closeQuietly(is);
        }
        if (defaults.size() == 608)
            defaults = defaults.subList(0, 600);
        return defaults;
    }

    /**
     * A null or recycled bitmap yields an empty list. Width and height need to be multiples of 8,
     * because a partial edge tile would reach outside the bitmap, and createBitmap throws in that
     * case.
     */
    public static List<EmptyHolder> cutTiles(Bitmap bitmap, String source) {
        if (bitmap == null || bitmap.isRecycled()) return new ArrayList<>();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        List<EmptyHolder> tiles = new ArrayList<>();

        for (int y = 0; y < height; y += 8) {
            for (int x = 0; x < width; x += 8) {
                Bitmap tile = Bitmap.createBitmap(bitmap, x, y, 8, 8);
                tiles.add(new EmptyHolder(tile, source));
            }
        }


        return tiles;
    }

    /**
     * Kept in insertion order, which sets the order of tiles in collectHolders.
     */
    public List<EmptyStub> stubs = new ArrayList<>();
    public EmptyStub getLastTileset() {
        return stubs.isEmpty() ? null : stubs.get(stubs.size() - 1);
    }

    /* blank tile, moved to the end of collected lists */
    public final EmptyHolder holder;
    /**
     * Creates the blank 8x8 tile, whose source is its own key. collectHolders moves this tile to
     * the end of its list whenever a stub contains a tile with the same key.
     */
    public TileLibrary() {
        var bBitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        this.holder = new EmptyHolder(bBitmap, TileCodec.bitmapKey(bBitmap));
    }

    /* call to release resources */
    public void recycleAll() {
        for (var stub : this.stubs)
            stub.recycle();
        this.holder.recycle();
    }

    public int size() { return stubs.size(); }
}
