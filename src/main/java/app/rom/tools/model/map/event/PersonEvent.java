package app.rom.tools.model.map.event;

import java.util.UUID;

import app.editor.core.cache.entries.types.MapInfo;
import app.gba.editor.core.rom.RomAccessor;

/**
 * A 24-byte person record of a map's events table: 4 single bytes (local id, graphics id, kind,
 * reserved), x and y, elevation, movement, range (x in the low nibble, y in the next), trainer
 * type, trainer range, script pointer and flag. It is the object the object panel
 * (ObjectEventPanel) edits: the fields are MapInfo's (x and y in low and high, reserved in
 * mapGroup, the script offset in scriptOffset, the flag in flagId), so what the panel sets is
 * what the save writes.
 */
public class PersonEvent extends MapInfo {

    public PersonEvent() {
        super(UUID.randomUUID().hashCode());
    }

    public PersonEvent(RomAccessor rom, int address) {
        super(address);
        localId = rom.readUnsignedByte(address);
        graphicsId = rom.readUnsignedByte(address + 1);
        kind = rom.readUnsignedByte(address + 2);
        mapGroup = rom.readUnsignedByte(address + 3);
        low = rom.readShort(address + 4);
        high = rom.readShort(address + 6);
        elevation = rom.readUnsignedByte(address + 8);
        movementType = rom.readUnsignedByte(address + 9);
        int range = rom.readShortValue(address + 10);
        movementRangeX = range & 0xF;
        movementRangeY = range >> 4 & 0xF;
        trainerType = rom.readShortValue(address + 12);
        trainerRange = rom.readShortValue(address + 14);
        scriptOffset = rom.readIntPointer(address + 16);
        flagId = rom.readShortValue(address + 20);
    }

    public int getReserved() { return mapGroup; }
    public int getX() { return low; }
    public int getY() { return high; }
    public int getRangeX() { return movementRangeX; }
    public int getRangeY() { return movementRangeY; }
    public int getScript() { return scriptOffset; }
    public int getFlag() { return flagId; }
}
