package app.rom.tools.util.parser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.gba.editor.core.rom.RomAccessor;
import app.input.codec.RichTextItem;
import app.rom.tools.model.map.MapBank;
import app.rom.tools.model.map.MapHeader;
import app.rom.tools.util.name.MapName;

/**
 * Reads the map group table (a list of pointers to each group's list of header pointers) and the
 * map name table of the ROM.
 */
public class MapParser {
    public final RomAccessor rom;

    public MapParser(RomAccessor rom) {
        this.rom = rom;
    }

    /**
     * A group's list ends at the first word that is no pointer, or where another group's list or
     * the group table itself begins.
     */
    public List<MapBank> parseBanks() {
        List<MapBank> banks = new ArrayList<>();
        int table = rom.getActionList().mapGroupsOffset();
        if (table <= 0) {
            return banks;
        }
        List<Integer> starts = new ArrayList<>();
        Set<Integer> bounds = new HashSet<>();
        bounds.add(table);
        for (int i = table; !bounds.contains(i) || i == table; i += 4) {
            int list = rom.readIntPointer(i);
            if (list <= 0) {
                break;
            }
            starts.add(list);
            bounds.add(list);
        }
        for (int b = 0; b < starts.size(); b++) {
            int list = starts.get(b);
            MapBank bank = new MapBank(b, list);
            for (int i = list, map = 0; map == 0 || !bounds.contains(i); i += 4, map++) {
                int header = rom.readIntPointer(i);
                if (header <= 0) {
                    break;
                }
                int nameId = rom.readUnsignedByte(header + 20);
                RichTextItem name = readName(nameId);
                if (name == null) {
                    // MapInfo keeps the name id of its text, so a missing name still carries it.
                    name = new RichTextItem(nameId, "");
                }
                bank.addHeader(new MapHeader(rom, header, name, b, map));
            }
            banks.add(bank);
        }
        return banks;
    }

    /**
     * Every name of the table, in id order, up to the first entry without a pointer. FireRed
     * projects use 4-byte pointers starting at id 88, the others 8-byte entries with the pointer
     * at +4.
     */
    public List<MapName> parseMapNames() {
        List<MapName> names = new ArrayList<>();
        int first = rom.getGameVersion().isFireRedProject() ? 88 : 0;
        for (int id = first; id < 256; id++) {
            MapName name = readName(id);
            if (name == null) {
                break;
            }
            names.add(name);
        }
        return names;
    }

    public MapName readName(int id) {
        int base = rom.getActionList().mapNameDataOffset();
        if (base <= 0) {
            return null;
        }
        int position;
        if (rom.getGameVersion().isFireRedProject()) {
            position = id < 88 ? 0 : rom.readIntPointer(base + (id - 88) * 4);
        } else {
            position = rom.readIntPointer(base + id * 8 + 4);
        }
        if (position <= 0) {
            return null;
        }
        return new MapName(rom, position, id);
    }
}
