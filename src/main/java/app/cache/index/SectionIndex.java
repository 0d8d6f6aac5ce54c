package app.cache.index;

import app.cache.index.segment.MapInfo;
import app.cache.index.segment.NestedIndex;
import app.cache.index.segment.TileFormat;
import app.codec.segment.ValueSegment;
import app.cache.io.RomReader;

/**
 * Holds one instance of each segment kind, all read at the same index.
 */
public class SectionIndex {

    public RomReader reader;
    public int index;

    public MapInfo mapInfo = null;
    public TileFormat tileFormat = null;
    public ValueSegment valueSegment = null;
    public NestedIndex nested = null;


    /**
     * No segment is constructed here. Each getter builds its segment on the first call and returns
     * that same instance on every later call.
     */
    public SectionIndex(RomReader reader, int index) {
        this.reader = reader;
        this.index = index;
    }

    public TileFormat getTileFormat() {
        if (this.tileFormat == null) {
            this.tileFormat = new TileFormat(this.reader, this.index);
        }
        return this.tileFormat;
    }


    public NestedIndex getNested() {
        if (this.nested == null) {
            this.nested = new NestedIndex(this.reader, this.index);
        }
        return this.nested;
    }

    public ValueSegment getValueSegment() {
        if (this.valueSegment == null) {
            this.valueSegment = new ValueSegment(this.reader, this.index);
        }
        return this.valueSegment;
    }


    public MapInfo getMapInfo() {
        if (this.mapInfo == null) {
            this.mapInfo = new MapInfo(this.reader, this.index);
        }
        return this.mapInfo;
    }
}
