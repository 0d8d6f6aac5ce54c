package app.rom.tools.model.map.script;

import java.util.ArrayList;
import java.util.List;

import app.gba.editor.core.rom.RomAccessor;

/**
 * One 5-byte entry of a map's script list: a type byte and a pointer. For types 2 and 4 the
 * pointer leads to a table of 8-byte entries (variable, value, script) ended by a zero halfword.
 */
public class MapScript {
    public int type;
    public int pointer;
    public int entriesOffset;
    public int originalCount;
    public final List<ScriptEntry> entries = new ArrayList<>();

    public MapScript(int type, int pointer) {
        this.type = type;
        this.pointer = pointer;
    }

    /**
     * Reads the entry at address; the table of a type 2 or 4 entry is read too.
     */
    public MapScript(RomAccessor rom, int address) {
        type = rom.readUnsignedByte(address);
        pointer = rom.readIntPointer(address + 1);
        if (hasTable() && pointer > 0) {
            entriesOffset = pointer;
            int entry = pointer;
            while (rom.readShortValue(entry) != 0 && entry + 8 <= rom.size()) {
                entries.add(new ScriptEntry(rom.readShortValue(entry), rom.readShortValue(entry + 2), rom.readIntPointer(entry + 4)));
                entry += 8;
            }
            originalCount = entries.size();
        }
    }

    public final boolean hasTable() {
        return type == 2 || type == 4;
    }

    public int getType() {
        return type;
    }

    public int getPointer() {
        return pointer;
    }

    public List<ScriptEntry> getEntries() {
        return entries;
    }

    public int getOriginalCount() {
        return originalCount;
    }

    public int getEntriesOffset() {
        return entriesOffset;
    }

    /**
     * Reads the list at offset up to its 0 type byte.
     */
    public static List<MapScript> readList(RomAccessor rom, int offset) {
        List<MapScript> list = new ArrayList<>();
        if (offset <= 0) {
            return list;
        }
        int address = offset;
        while (address < rom.size() && rom.readUnsignedByte(address) != 0) {
            list.add(new MapScript(rom, address));
            address += 5;
        }
        return list;
    }
}
