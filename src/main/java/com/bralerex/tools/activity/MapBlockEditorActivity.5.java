package com.bralerex.tools.activity;

import com.bralerex.tools.utils.rom.RomMapping;
import com.bralerex.tools.widget.PokeMapTilesetView;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import app.editor.callback.ActivityDelegate;
import app.cache.codec.data.numbers.IntegerValue;
import app.data.numeric.NumericValue;
import app.data.numeric.ShortValue;
import app.codec.lz77.BackgroundResult;
import app.codec.lz77.PaletteColor;
import app.cache.codec.image.pairs.HeaderPair;
import app.cache.codec.image.ImageTile;
import app.cache.codec.image.pairs.MapBlockData;
import app.cache.codec.image.pairs.Tileset;
import app.core.util.common.arrays.ByteArrays;

/**
 * Activity for editing map blocks.
 * Handles both the FireRed project layout and the other ROM layouts.
 */
public class MapBlockEditorActivity extends RomBaseActivity implements ActivityDelegate {

    public Tileset tileset;
    public EditBuffer blockSelection;
    public PaletteColor[][] intervalLayout;
    public byte[] tileData;
    public EditBuffer currentBlock;
    public byte[] defaultBytesA;
    public BlockRange blockInfo;
    public PokeMapTilesetView tilesetView;
    public byte[] defaultBytesB;
    public boolean usingDefaults = false;
    public boolean loading = false;

    // ==================== Block Info Holder ====================

    public static class BlockRange {
        public boolean primary;
        public int index;
        public int address;
        public int position;

        public BlockRange(boolean primary, int index, int address, int position) {
            this.primary = primary;
            this.index = index;
            this.address = address;
            this.position = position;
        }
    }

    /**
     * Builds the eight 8x8 tiles of the block at the given position and stores
     * the block's attribute value in idx.
     */
    public final HeaderPair[] loadBlocks(int position, AtomicInteger idx) {
        int primaryCount = App.getSession().getMapping().NUM_TILES_IN_PRIMARY();
        boolean isPrimary = position < primaryCount;
        ImageTile dataSource = isPrimary ? tileset.getAddress() : tileset.getSecondary();
        int tilesOffset = dataSource.getOffset();
        RomMapping mapping = App.getSession().getMapping();
        boolean fireRedProject = App.getRomInfo().isFireRedProject();

        // secondary positions count from the start of the secondary tileset
        if (position >= primaryCount) {
            position -= primaryCount;
        }
        // Each block holds eight 2-byte tile entries, so block 3 starts 48 bytes past the tileset
        // offset.
        int startIndex = tilesOffset + position * 2 * 8;
        int blockWordSize = fireRedProject ? 4 : 2;
        // Attribute entries are 4 bytes in FireRed projects and 2 otherwise, so block 3 sits at
        // address + 12 or + 6.
        int metStart = dataSource.getAddress() + blockWordSize * position;

        // Pending edits in the buffers win over ROM contents; primary blocks use currentBlock,
        // secondary ones blockSelection.
        NumericValue blockNum = isPrimary ? currentBlock.readNumeric(metStart) : blockSelection.readNumeric(metStart);
        if (blockNum == null) {
            blockNum = fireRedProject ? IntegerValue.valueOf(App.readWord(metStart)) : ShortValue.valueOf(App.readNumeric(metStart));
        }

        this.blockInfo = new BlockRange(isPrimary, startIndex, metStart, position);
        idx.set(blockNum.intValue());

        HeaderPair[] list = new HeaderPair[8];
        final int TILESET_TILE_BYTES = 32;
        int tilesInSet = mapping.NUM_METATILES_TOTAL();
        Map<String, BackgroundResult> tileCache = new HashMap<>();

        for (int i = 0; i < 8; i++) {
            Number num = isPrimary ? currentBlock.readNumeric(startIndex) : blockSelection.readNumeric(startIndex);
            if (num == null) {
                num = App.readNumeric(startIndex);
            }

            MapBlockData data = new MapBlockData(num.intValue());
            // This advances before the bounds check so a skipped entry keeps the later entries
            // aligned.
            startIndex += 2;

            // Out-of-range tile or palette indices fall back to 0 rather than failing.
            int ti = data.tileId < tilesInSet ? data.tileId : 0;
            int base = ti * TILESET_TILE_BYTES;

            if (base + TILESET_TILE_BYTES > tileData.length) {
                // A skipped entry leaves a null in the returned array.
                continue;
            }

            int pli = data.paletteIndex < intervalLayout.length ? data.paletteIndex : 0;

            // Entries with the same palette and tile share one decoded tile within this call.
            BackgroundResult tile = tileCache.get(pli + "_" + ti);
            if (tile == null) {
                byte[] dest = new byte[32];
                System.arraycopy(tileData, base, dest, 0, 32);

                PaletteColor[] palette = intervalLayout[pli];
                tile = new BackgroundResult(8, 8, dest, palette);
                tileCache.put(pli + "_" + ti, tile);
            }

            list[i] = new HeaderPair(data, tile);
        }

        return list;
    }

    // ==================== Data Loading ====================

    public final void setBackgroundResult(BackgroundResult imBlock, boolean primary, boolean rebuild) {
        List<PaletteColor[]> palettes = Arrays.asList(intervalLayout);
        byte[] primaryData;
        byte[] secondaryData;

        if (primary) {
            primaryData = imBlock.getTileBytes();
            secondaryData = defaultBytesB;
            usingDefaults = true;
        }
        else {
            primaryData = defaultBytesA;
            byte[] data = imBlock.getTileBytes();
            // count the blank bytes at the end and drop them in whole 64-byte steps
            int blankTiles = 0;
            for (int i = data.length - 1; i >= 0; i--) {
                if (data[i] == 0) {
                    blankTiles++;
                }
                else {
                    break;
                }
            }

            // The trailing zero count stops at the first non-zero byte; 150 blank bytes drop 128.
            int nBlankTiles = (blankTiles / 64) * 64;
            // Keeps at least 64 bytes even when the whole secondary set is blank.
            secondaryData = nBlankTiles > 0 ? ByteArrays.copyOfRange(data, 0, Math.max(64, data.length - nBlankTiles)) : data;
            loading = true;
        }

        applyTilesetData(primaryData, secondaryData, palettes);

        // The refresh is queued on the view so it runs after the tileset data has been applied.
        tilesetView.post(() -> refreshAfterLoad(rebuild));
    }

    /**
     * Splits a block attribute value into its bit fields:
     * eight fields for FireRed projects, two otherwise.
     */
    public final int[] decodeFlags(int flags) {
        if (App.getRomInfo().isFireRedProject()) {
            // FireRed values pack eight fields of 9, 5, 4, 6, 3, 2, 2 and 1 bits, from bit 0
            // upward.
            return new int[]{
                    (flags & 0x000001FF) >> 0,
                    (flags & 0x00003E00) >> 9,
                    (flags & 0x0003C000) >> 14,
                    (flags & 0x00FC0000) >> 18,
                    (flags & 0x07000000) >> 24,
                    (flags & 0x18000000) >> 27,
                    (flags & 0x60000000) >> 29,
                    (flags & 0x80000000) >>> 31
            };
        } else {
            // Bits 8 to 11 are not returned; 0x3012 decodes to {0x12, 3}.
            return new int[]{
                    (flags & 0x00FF) >> 0,
                    (flags & 0xF000) >> 12,
            };
        }
    }
}
