/*
 * Keeps an ordered list of segments and derives two cached color lists from it, one from each
 * segment's first node and one from its second, optionally padded with black to 16 entries.
 * Reordering through swap clears both caches, so the next request rebuilds them.
 */
package app.codec.lz77;

import java.util.ArrayList;
import java.util.List;

import app.cache.codec.gba.color.GbaColor;
import app.util.fn.compare.TileSet;

public class PaletteTable {

    /**
     * Edits made through getSegments or by setting entries on this list do not clear the caches;
     * call invalidate afterwards.
     */
    public final List<SegmentSet> segments;
    public List<GbaColor> palette;
    public List<GbaColor> paddedPalette;

    public PaletteTable(List<SegmentSet> segments) {
        this.palette = null;
        this.paddedPalette = null;
        this.segments = segments;
    }

    public void invalidate() {
        palette = null;
        paddedPalette = null;
    }

    public void swap(int idx1, int idx2) {
        SegmentSet s1 = segments.get(idx1);
        segments.set(idx1, segments.get(idx2));
        segments.set(idx2, s1);
        invalidate();
    }

    public int size() {
        return segments.size();
    }

    public List<GbaColor> getPalette() {
        return buildPalette(true);
    }

    public List<GbaColor> getPaddedPalette() {
        return buildPaddedPalette(true);
    }

    /**
     * A cached list is reused unless padding is requested and it does not hold 16 entries, e.g.
     * after an unpadded build; more than 16 segments are never trimmed, so such a list is rebuilt
     * on each padded call.
     */
    public List<GbaColor> buildPaddedPalette(boolean fillTo16) {
        if (fillTo16 && TileSet.size(paddedPalette) != 16)
            paddedPalette = null;
        if (paddedPalette == null) {
            paddedPalette = new ArrayList<>();
            for (SegmentSet segment : segments) {
                paddedPalette.add(segment.getSecondNode());
            }
            // E.g. 5 segments give 5 colors followed by 11 blacks.
            if (fillTo16) {
                int currentSize = paddedPalette.size();
                for (int i = currentSize; i < 16; i++) {
                    paddedPalette.add(GbaColor.BLACK);
                }
            }
        }
        return paddedPalette;
    }

    public List<SegmentSet> getSegments() {
        return segments;
    }

    public SegmentSet getSegment(int idx) {
        return segments.get(idx);
    }

    public List<GbaColor> buildPalette(boolean fillTo16) {
        if (fillTo16 && TileSet.size(palette) != 16)
            palette = null;
        if (palette == null) {
            palette = new ArrayList<>();
            for (SegmentSet segment : segments) {
                palette.add(segment.getFirstNode());
            }
            if (fillTo16) {
                int currentSize = palette.size();
                for (int i = currentSize; i < 16; i++) {
                    palette.add(GbaColor.BLACK);
                }
            }
        }
        return palette;
    }
}
