package app.rom.tools.model.map;

import android.graphics.Bitmap;

import java.util.List;

import app.cache.bitmap.TileSet;
import app.cache.core.map.bitmap.MapInfo;
import app.cache.entries.EntryList;
import app.gba.editor.core.rom.RomAccessor;
import app.input.codec.RichTextItem;
import app.rom.tools.util.name.MapName;

/**
 * A 28-byte map header as AdvanceMapActivity edits it, over the fields MapInfo reads: layout
 * pointer at +0, events at +4, scripts at +8, connections at +12, music at +16, layout id at +18,
 * name id at +20, cave +21, weather +22, type +23, the kind-dependent bytes +24..+26 and battle
 * type at +27. x and y of MapInfo are the bank and the map number.
 */
public class MapHeader extends MapInfo {
    public MapLayout layout;
    public MapEvents events;
    public MapName pendingName;

    public MapHeader(RomAccessor reader, int offset, RichTextItem name, int bank, int map) {
        super(reader, offset, name, bank, map);
    }

    /**
     * Reads header (bank, map) through the map group table; null when the ROM has none.
     */
    public static MapHeader read(RomAccessor rom, int bank, int map, int headerOffset, RichTextItem name) {
        if (headerOffset <= 0) {
            return null;
        }
        return new MapHeader(rom, headerOffset, name, bank, map);
    }

    /**
     * The copy starts unloaded, as MapInfo.copy does.
     */
    @Override
    public MapHeader copy() {
        return new MapHeader(reader, offset, richText, x, y);
    }

    public int getId() {
        return x;
    }

    public int getIndex() {
        return y;
    }

    public String getName() {
        return describe();
    }

    public int getHeaderIndex() {
        return offset;
    }

    public void setMapName(MapName name) {
        setRichText(name);
    }

    public MapName getPendingName() {
        return pendingName;
    }

    public void setPendingName(MapName pendingName) {
        this.pendingName = pendingName;
        setPendingText(pendingName);
    }

    public MapLayout getLayout() {
        if (layout == null) {
            layout = loadLayout();
        }
        return layout;
    }

    /**
     * The map pages draw blocks and permissions into getTileSet() and the save writes
     * getLayout(): both are the one layout, so what the pages change is what is saved.
     */
    @Override
    public app.cache.bitmap.TerrainGrid getTileSet() {
        return getLayout();
    }

    /**
     * A fresh layout read from the pointer at +0, not kept on this header.
     */
    public MapLayout loadLayout() {
        return new MapLayout(reader, reader.readIntPointer(offset));
    }

    /**
     * The layout, so that loading it reads the header of the map data.
     */
    public MapLayout getData() {
        return getLayout();
    }

    public MapEvents getEvents() {
        if (events == null) {
            events = new MapEvents(reader, reader.readIntPointer(offset + 4));
        }
        return events;
    }

    /**
     * The events as the map-event panels reach them (getJournal): a TileSet whose lists are those
     * of getEvents(), so what a panel edits is what the save writes.
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public TileSet getTiles() {
        MapEvents current = getEvents();
        if (current.journal == null) {
            current.journal = new TileSet(reader, 0);
            current.journal.objectList = (List) current.getPersons();
            current.journal.warpList = (List) current.getWarps();
            current.journal.triggerList = (List) current.getTriggers();
            current.journal.mapEvents = (List) current.getSigns();
        }
        return current.journal;
    }

    public int getScriptsPointer() {
        return reader.readIntPointer(offset + 8);
    }

    /**
     * The number of 5-byte entries of the script list, up to its 0 terminator.
     */
    public int getScriptsLength() {
        int start = getScriptsPointer();
        if (start <= 0) {
            return 0;
        }
        int count = 0;
        while (start + count * 5 < reader.size() && reader.readUnsignedByte(start + count * 5) != 0) {
            count++;
        }
        return count;
    }

    public int getConnectionsPointer() {
        return reader.readIntPointer(offset + 12);
    }

    public ConnectionHeader getConnectionHeader() {
        return new ConnectionHeader(reader, getConnectionsPointer());
    }

    public int getConnectionCount() {
        return getConnectionHeader().count;
    }

    public int getLayoutId() {
        return getSecondaryId();
    }

    public int getNameId() {
        return richText.getIndex();
    }

    public int getCave() {
        return getScrollMode();
    }

    public int getMapType() {
        load();
        return musicIndex;
    }

    public boolean isBikeAllowed() {
        return isAnimated();
    }

    public boolean isEscapeAllowed() {
        return isFlashEnabled();
    }

    public boolean isRunningAllowed() {
        return isWrap();
    }

    public boolean isShowMapName() {
        return isShowGrid();
    }

    public int getFloorNumber() {
        return getFlashLevel();
    }

    public int getExtraData() {
        load();
        return getAmbientRaw();
    }

    /**
     * The border is what MapInfo keeps as its battle bitmap (drawn by drawBattleTile).
     */
    public void setBorderBitmap(Bitmap bitmap) {
        setBattleBitmap(bitmap);
    }

    public Bitmap getBorderBitmap() {
        return getBattleBitmap();
    }

    /**
     * The connection header at +12: a count and a pointer to the 12-byte records.
     */
    public static class ConnectionHeader extends EntryList {
        public ConnectionHeader(RomAccessor rom, int offset) {
            super(rom, offset);
        }

        public int getPointer() {
            return firstEntryOffset;
        }
    }
}
