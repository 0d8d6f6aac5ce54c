/*
 * Renders a primary and a secondary GBA tileset into one bitmap, 128 pixels wide, with 8 blocks of
 * 16x16 pixels per row, reading tile pixels, palettes and block entries from the ROM through a
 * RomAccessor. decode joins both tile slices into one buffer, builds palettes with buildPalettes,
 * and draws each block from eight 8x8 tile entries split into a bottom and a top layer. The bitmap
 * field is filled lazily by ensureBitmap through load. getTileOrigin reads that field directly, so
 * it needs ensureBitmap or setBitmap to have run first. decode returns the bitmap together with
 * the buffers and palettes it used, in an EmptyStub.
 */
package app.cache.codec.image.pairs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;

import androidx.annotation.NonNull;

import com.bralerex.tools.utils.rom.RomMapping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.util.codec.lz77.TileSet;
import app.codec.lz77.CoverSection;
import app.codec.lz77.Lz77Codec;
import app.cache.codec.gba.color.GbaColor;
import app.cache.codec.image.pairs.tile.TileFormat;
import app.gba.editor.core.rom.RomAccessor;
import app.util.BitmapUtils;
import app.data.numeric.NumericValue;

public class Tileset {

    public final TileFormat primaryFormat;
    public final TileFormat secondaryFormat;
    public final RomAccessor romReader;
    /**
     * Cached rendering; it stays null until ensureBitmap or setBitmap fills it.
     */
    public Bitmap bitmap = null;

    public Tileset(RomAccessor romReader, TileFormat primary, TileFormat secondary) {
        this.romReader = romReader;
        this.primaryFormat = primary;
        this.secondaryFormat = secondary;
    }

    /**
     * Returns the primary palettes first and then the secondary ones, so a list index matches the
     * palette id stored in block entries. A subtype above 1 makes that range be read as
     * LZ77-compressed.
     */
    public static List<GbaColor[]> buildPalettes(RomAccessor reader, TileFormat primaryFormat, TileFormat secondaryFormat) {
        final RomMapping mapping = reader.getActionList().getMapping();
        final int numPrimaryPals = mapping.NUM_PALS_IN_PRIMARY();
        final int numTotalPals = mapping.NUM_PALS_TOTAL();

        final int primaryOffset = primaryFormat.getColorSpinner();
        // Secondary palettes are stored after all primary palette data
        final int secondaryOffset = secondaryFormat.getColorSpinner() + numPrimaryPals * 0x20;

        List<GbaColor[]> primaryPalettes = buildPaletteRange(
                reader, primaryOffset, numPrimaryPals,
                primaryFormat.getSubtype() > 1
        );
        List<GbaColor[]> secondaryPalettes = buildPaletteRange(
                reader, secondaryOffset, numTotalPals - numPrimaryPals,
                secondaryFormat.getSubtype() > 1
        );

        List<GbaColor[]> allPalettes = new ArrayList<>();
        allPalettes.addAll(primaryPalettes);
        allPalettes.addAll(secondaryPalettes);
        return allPalettes;
    }

    /**
     * Splits the flat colour array into 16-colour palettes. A palette is added only when index i %
     * 16 reaches 15, so trailing colours short of a full 16 are dropped: 40 colours give 2
     * palettes. An empty read gives an empty list.
     */
    public static List<GbaColor[]> buildPaletteRange(RomAccessor reader, int offset, int count, boolean lzCompressed) {
        GbaColor[] subBlockColors = reader.readPalette(offset,
                count * 16, lzCompressed
        );
        List<GbaColor[]> palettes = new ArrayList<>();
        GbaColor[] palette = new GbaColor[16];
        Arrays.fill(palette, GbaColor.BLACK);
        for (int i = 0; i < subBlockColors.length; i++) {
            palette[i % 16] = subBlockColors[i];
            if (i % 16 == 15) {
                palettes.add(palette);
                palette = new GbaColor[16];
                Arrays.fill(palette, GbaColor.BLACK);
            }
        }
        return palettes;
    }

    /**
     * Renders at most once; later calls reuse the cached bitmap until setBitmap replaces it.
     */
    public final void ensureBitmap() {
        if (bitmap != null) return;
        bitmap = load(true).bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public TileFormat getPrimaryFormat() {
        return this.primaryFormat;
    }

    public TileFormat getSecondaryFormat() {
        return this.secondaryFormat;
    }

    /** The primary tileset's header (getPrimaryFormat), as the map block editor names it. */
    public TileFormat getPrimary() {
        return getPrimaryFormat();
    }

    /** The secondary tileset's header (getSecondaryFormat), as the map block editor names it. */
    public TileFormat getSecondary() {
        return getSecondaryFormat();
    }

    /** The primary tileset's header (getPrimaryFormat). */
    public TileFormat primary() {
        return getPrimaryFormat();
    }

    /** The secondary tileset's header (getSecondaryFormat). */
    public TileFormat secondary() {
        return getSecondaryFormat();
    }

    public Bitmap getBitmap() {
        ensureBitmap();
        return bitmap;
    }

    @NonNull
    public Point getTileOrigin(int tile) {
        int maxTiles = romReader.getActionList().getMapping().NUM_TILES_TOTAL();
        if (tile >= maxTiles) tile = 0;
        final int size = 16;
        final int x = (tile % 8) * size;
        final int y = (tile / 8) * size;
        if (y + size > this.bitmap.getHeight()) return new Point(0, 0);
        if (x + size > this.bitmap.getWidth()) return new Point(0, 0);
        return new Point(x, y);
    }

    /**
     * @return the bitmap of the tile (16x16)
     */
    public Bitmap getTileBitmap(int tile) {
        ensureBitmap();
        final Point origin = getTileOrigin(tile);
        // Crops a 16x16 region out of the cached bitmap at the block's origin.
        return Bitmap.createBitmap(bitmap, origin.x, origin.y, 16, 16);
    }

    /**
     * How the tile picture at pictureOffset is stored: compressed when the tileset header at
     * headerOffset says so, and the bytes it takes in the ROM (the compressed length, or 32 bytes a
     * tile for numTile raw tiles).
     */
    public app.base.data.gba.codec.PixelMode buildPicture(int pictureOffset, int headerOffset, int numTile) {
        // The compression flag comes from a fresh TileFormat read at headerOffset, not from this
        // tileset's own formats.
        final boolean compressed = new TileFormat(romReader, headerOffset).isFlagEnabled();
        return new app.base.data.gba.codec.PixelMode(compressed, getTileSlice(pictureOffset, compressed, numTile).getIndex());
    }

    /**
     * Decompression happens only when the flag is set and the ROM reports a compression header at
     * that offset. Otherwise it reads numTile * 32 raw bytes, one 4bpp 8x8 tile per 32 bytes.
     */
    public CoverSection getTileSlice(int which, boolean lzCompressed, int numTile) {
        if (lzCompressed && romReader.isHeader(which)) {
            return Lz77Codec.decodeSection(romReader.getBytes(), which);
        }
        final byte[] data = romReader.readBytes(which, numTile * 32);
        return new CoverSection(data, data.length);
    }

    public int getPrimaryHeight() {
        // With 512 primary tiles this gives 64 rows of 16 pixels, 1024 pixels.
        return (romReader.getActionList().getMapping().NUM_TILES_IN_PRIMARY() / 8) * 16;
    }

    public EmptyStub load(boolean rendered) {
        // All nulls make decode read tile data, palettes and block entries from the ROM, with
        // bySpec set to true.
        return decode(null, null, null, null, rendered);
    }

    /**
     * A null primaryData, secondaryData or palettes is read from the ROM instead. indexedBlocks
     * replaces the block entries stored at the ROM offsets it is keyed by.
     */
    public EmptyStub decode(
            byte[] primaryData,
            byte[] secondaryData,
            List<GbaColor[]> palettes,
            Map<Integer, NumericValue> indexedBlocks,
            boolean bySpec) {
        final RomMapping mapping = romReader.getActionList().getMapping();
        final int numTiles = mapping.NUM_TILES_TOTAL();
        final int numPrimaryTiles = mapping.NUM_TILES_IN_PRIMARY();
        mapping.NUM_PALS_IN_PRIMARY();
        final int numTotalPals = mapping.NUM_PALS_TOTAL();
        if (primaryData == null) {
            primaryData = this.getTileSlice(primaryFormat.getActivity(), primaryFormat.isFlagEnabled(), numPrimaryTiles).getBytes();
        }
        if (secondaryData == null) {
            secondaryData = this.getTileSlice(secondaryFormat.getActivity(), secondaryFormat.isFlagEnabled(), numTiles - numPrimaryTiles).getBytes();
        }

        // Byte offset of the secondary tiles at 32 bytes per 4bpp tile: 512 primary tiles put them
        // at 16384.
        final int secondaryOffset = numPrimaryTiles * 8 * 8 / 2;
        // Rounds the secondary part up to a multiple of 512 bytes (8 tiles of 64). A length of
        // 1000 gives 1000 >> 6 = 15, then ceil(15 / 8) = 2, then 1024 bytes, plus secondaryOffset.
        final int size = (int) Math.ceil(
            (secondaryData.length >> 6) / 8.0F
        ) * 8 * 64 + secondaryOffset;
        byte[] tilesData = new byte[size];
        System.arraycopy(primaryData, 0, tilesData, 0, primaryData.length);
        System.arraycopy(secondaryData, 0, tilesData, secondaryOffset, secondaryData.length);
        // Caller-supplied palettes are used as given, without re-reading the ROM.
        final List<GbaColor[]> _palettes =
                palettes == null ? buildPalettes(
                romReader, primaryFormat, secondaryFormat
        ) : palettes;

        // Caches each rendered 8x8 tile by block entry and layer, so a repeated entry is decoded
        // and flipped only once.
        final Map<String, Bitmap> bitmapsList =
                new HashMap<>();

        final int primaryRows = numPrimaryTiles / 8;
        // Each block takes 16 bytes of entries, and a row holds 8 blocks, or 64 entries. A
        // 0x800-byte entry range is 0x400 entries, which gives 16 rows.
        final int secondaryRows = (int) Math.ceil(((secondaryFormat.getSecondaryValue() - secondaryFormat.getOctonaryState()) >> 1) / 64.0F);
        final Bitmap bitmap = Bitmap.createBitmap(
                128, primaryRows * 16 + secondaryRows * 16,
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        // Pass 0 draws the primary blocks and pass 1 the secondary blocks. Secondary numbering
        // starts at numPrimaryTiles, so those blocks land in the rows just below the primary ones.
        for (int l = 0; l < 2; l++) {
            final boolean isPrimary = l == 0;
            final TileFormat spec = isPrimary ? primaryFormat : secondaryFormat;
            final int height2 = isPrimary ? primaryRows : secondaryRows;
            // k is the ROM offset of the current 2-byte block entry and advances through the
            // header's entry range.
            int k = spec.getOctonaryState();
            final int end = spec.getSecondaryValue();
            int tile = isPrimary ? 0 : numPrimaryTiles;
            for (int y = 0; y < height2; y++) {
                for (int x = 0; x < 8; x++) {
                    final Bitmap bitmapBG = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
                    final Bitmap bitmapOB = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
                    final Canvas canvasBG = new Canvas(bitmapBG);
                    final Canvas canvasOB = new Canvas(bitmapOB);
                    // Each block has 8 entries: the first four go to the bottom layer, the rest to the top layer
                    for (int z = 0; z < 8; z++) {
                        // Without bySpec, entries at or past the range end are skipped. k still
                        // advances, which keeps later offsets aligned, and the skipped slot is
                        // left empty.
                        if (!bySpec && k >= end) {
                            k += 2;
                            continue;
                        }
                        // An override for offset k takes precedence over the ROM value.
                        Number data = indexedBlocks == null ? null : indexedBlocks.get(k);
                        if (data == null) {
                            data = romReader.readShortValue(k);
                        }
                        final MapBlockData subBlock = new MapBlockData(data.intValue());
                        k += 2;
                        int tileId = subBlock.blockId;
                        // Out-of-range tile ids fall back to tile 0. A palette id equal to the
                        // palette count passes the check below but still falls back to palette 0
                        // when the list is fetched.
                        if (tileId >= numTiles) tileId = 0;
                        if (subBlock.paletteId > numTotalPals)
                            subBlock.paletteId = 0;

                        final int offset = tileId * 32;
                        // An entry whose 32 tile bytes would run past the combined buffer is not
                        // drawn.
                        if (offset + 32 <= tilesData.length) {
                            // Top-layer entries (z at least 4) draw colour 0 as transparent, so
                            // the bottom layer shows through.
                            final boolean transparentFirstColor = z >= 4;
                            final String bkey = subBlock.toKey() + "_" + transparentFirstColor;
                            Bitmap tile1 = bitmapsList.get(bkey);
                            if (tile1 == null) {
                                final byte[] tileData = new byte[32];
                                System.arraycopy(tilesData, offset, tileData, 0, 32);
                                final TileSet result = new TileSet(
                                        8, 8,
                                        tileData,
                                        subBlock.paletteId >= _palettes.size() ? _palettes.get(0) : _palettes.get(subBlock.paletteId)
                                );
                                tile1 = result.getBitmap(transparentFirstColor);
                                if (subBlock.hFlip || subBlock.vFlip) {
                                    tile1 = BitmapUtils.flipBitmap(tile1, subBlock.hFlip, subBlock.vFlip, false);
                                }
                                bitmapsList.put(bkey, tile1);
                            }
                            if (z < 4) {
                                // Entries 0 to 3 fill the quadrants at (0,0), (8,0), (0,8) and
                                // (8,8). Entries 4 to 7 fill the same quadrants on the top layer.
                                canvasBG.drawBitmap(tile1, z % 2 == 0 ? 0 : 8, z < 2 ? 0 : 8, null);
                            } else {
                                canvasOB.drawBitmap(tile1, z % 2 == 0 ? 0 : 8, z < 6 ? 0 : 8, null);
                            }
                        }
                    }
                    // For the first secondary block, tile equals numPrimaryTiles, so halfY equals
                    // primaryRows * 16.
                    int halfX = (tile % 8) * 16;
                    int halfY = (tile / 8) * 16;
                    // The bottom layer is drawn before the top layer so the top covers it.
                    canvas.drawBitmap(bitmapBG, (float) halfX, (float) halfY, null);
                    canvas.drawBitmap(bitmapOB, (float) halfX, (float) halfY, null);
                    tile++;
                }
            }
        }
        // The cached tiles have already been drawn into the block bitmaps, so they are recycled
        // here.
        BitmapUtils.recycleAll(bitmapsList.values());
        return new EmptyStub(bitmap, tilesData, _palettes, primaryData, secondaryData);
    }

    /**
     * Holds what decode produced: the rendered bitmap, the combined tile buffer, the palettes
     * used, and the two tile slices as read.
     */
    public static class EmptyStub {
        public final Bitmap bitmap;
        public final byte[] data;
        public final List<GbaColor[]> palettes;
        public final byte[] primaryData;
        public final byte[] secondaryData;

        public EmptyStub(Bitmap bitmap, byte[] data, List<GbaColor[]> palettes, byte[] primaryData, byte[] secondaryData) {
            this.bitmap = bitmap;
            this.data = data;
            this.palettes = palettes;
            this.primaryData = primaryData;
            this.secondaryData = secondaryData;
        }
    }

}
