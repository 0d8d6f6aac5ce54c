package com.bralerex.tools.activity;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;
import app.editor.callback.BlockEditorHelper;
import app.editor.callback.FileEntry;
import app.core.editor.callback.RomAccessor;
import app.core.editor.data.tile.SizeComparator;
import app.core.editor.data.tile.TileSet;
import app.data.numeric.NumericValue;

public class MapBlockEditorActivity extends RomBaseActivity implements RomAccessor {

    @Override
    public void setUpEditor() {
        BlockEditorHelper.attach(this);
    }

    public void applyTileSet(TileSet tileSet, boolean isCompact) {
        doApplyTileSet(tileSet, isCompact);
    }

    public void handleFileEntry(FileEntry entry) {
        doHandleFileEntry(entry);
    }

    public void applySizeComparator(SizeComparator comparator, boolean isCompact) {
        doApplySizeComparator(comparator, isCompact);
    }

    public void refreshFileEntry(FileEntry entry) {
        doRefreshFileEntry(entry);
    }

    public static class BlockInfo {
        public int columns;
        public int rows;
        public int layer;
        public boolean enabled;

        public BlockInfo(boolean enabled, int columns, int rows, int layer) {
            this.enabled = enabled;
            this.columns = columns;
            this.rows = rows;
            this.layer = layer;
        }
    }

    public static class BlockRange {
        public final int start;
        public int end;
        public final int size;
        public final boolean compact;
        public TreeMap<Integer, NumericValue> blocks = new TreeMap<>();

        public BlockRange(int start, int end, boolean compact) {
            this.start = start;
            this.compact = compact;
            this.end = end;
            // size is fixed here from the constructor's end, but end stays mutable, so getSize()
            // and trimBlocks() use the current end and can differ from size.
            this.size = computeSize(start, end, compact);
        }

        // Span plus one extra unit per 4 (compact) or 8 units.
        public static int computeSize(int start, int end, boolean compact) {
            int raw = end - start;
            // The extra units use integer division and drop the remainder: a span of 16 gives 18,
            // or 20 when compact, while a span of 7 gives 7 either way.
            return raw + (raw / (compact ? 4 : 8));
        }

        // Half the span, split into chunks of 64 and rounded up.
        public static int countChunks(int start, int end) {
            // The shift floors an odd span first: a span of 200 halves to 100, and 100/64 rounds
            // up to 2 chunks.
            return (int) Math.ceil(((end - start) >> 1) / 64.0F);
        }

        public int getSize() {
            return computeSize(start, end, compact);
        }

        public void addBlock(int id, NumericValue value) {
            // A repeated id replaces the earlier value.
            blocks.put(id, value);
        }

        public NumericValue getBlock(int id) {
            return blocks.get(id);
        }

        /**
         * Keeps only ids in [start, start + getSize()).
         */
        public void trimBlocks() {
            int rangeStart = start;
            int rangeEnd = start + getSize();

            // Keys are collected first because removing from the map inside the keySet loop would
            // throw ConcurrentModificationException.
            Set<Integer> toRemove = new HashSet<>();
            for (Integer k : blocks.keySet())
                if (k < rangeStart || k >= rangeEnd)
                    toRemove.add(k);

            for (Integer k : toRemove)
                blocks.remove(k);
        }

        public int getChunkCount() {
            return countChunks(start, end);
        }
    }
}
