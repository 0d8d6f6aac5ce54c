package app.rom.tools.model.map.wild;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import app.gba.editor.core.rom.RomAccessor;

/**
 * A 20-byte entry of the wild encounter table: bank, map, a zero halfword, then four table
 * pointers, one per encounter kind id (land, water, rock smash, fishing).
 */
public class WildData {
    public final int offset;
    public final int bank;
    public final int map;
    public final WildTable[] tables = new WildTable[4];

    public WildData(RomAccessor rom, int offset) {
        this.offset = offset;
        bank = rom.readUnsignedByte(offset);
        map = rom.readUnsignedByte(offset + 1);
        for (int id = 0; id < 4; id++) {
            int table = rom.readIntPointer(offset + 4 + id * 4);
            if (table > 0) {
                tables[id] = new WildTable(rom, table, id);
            }
        }
    }

    public int getOffset() {
        return offset;
    }

    public int getBank() {
        return bank;
    }

    public int getMap() {
        return map;
    }

    @Nullable
    public WildTable getTable(int id) {
        return id >= 0 && id < tables.length ? tables[id] : null;
    }

    /**
     * Every entry of the table at start, up to its terminator (bank 0xFF).
     */
    public static List<WildData> readAll(RomAccessor rom, int start) {
        List<WildData> list = new ArrayList<>();
        if (start <= 0) {
            return list;
        }
        for (int i = start; i + 20 <= rom.size() && rom.readUnsignedByte(i) != 0xFF; i += 20) {
            list.add(new WildData(rom, i));
        }
        return list;
    }
}
