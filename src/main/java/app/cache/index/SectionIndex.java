/*
 * Builds up to four segment views over one RomAccessor position, each only when asked for. Every
 * getter creates its view from reader and index on the first call, stores it in its field and
 * returns that same instance afterwards.
 */
package app.cache.index;

import app.codec.segment.EmptyHolder;
import app.codec.segment.MapInfo;
import app.codec.segment.TextChangedDefaults;
import app.codec.segment.TileFormat;
import app.gba.editor.core.rom.RomAccessor;

public class SectionIndex {

    public RomAccessor reader;
    public int index;

    /**
     * Null means not yet built; because the fields are public, setting one back to null makes the
     * next getter call build a fresh view.
     */
    public MapInfo mapInfo = null;
    public TileFormat tileFormat = null;
    public TextChangedDefaults valueSegment = null;
    public EmptyHolder nested = null;


    /**
     * The index is passed unchanged to each view's constructor.
     */
    public SectionIndex(RomAccessor reader, int index) {
        this.reader = reader;
        this.index = index;
    }

    public TileFormat getTileFormat() {
        if (this.tileFormat == null) {
            this.tileFormat = new TileFormat(this.reader, this.index);
        }
        return this.tileFormat;
    }


    public EmptyHolder getNested() {
        if (this.nested == null) {
            this.nested = new EmptyHolder(this.reader, this.index);
        }
        return this.nested;
    }

    public TextChangedDefaults getValueSegment() {
        if (this.valueSegment == null) {
            this.valueSegment = new TextChangedDefaults(this.reader, this.index);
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
