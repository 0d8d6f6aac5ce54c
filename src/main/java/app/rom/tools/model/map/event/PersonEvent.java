package app.rom.tools.model.map.event;

import app.gba.editor.core.rom.RomAccessor;

/**
 * A 24-byte person record of a map's events table: 4 single bytes (local id, graphics id, kind,
 * reserved), x and y, elevation, movement, range (x in the low nibble, y in the next), trainer
 * type, trainer range, script pointer and flag.
 */
public class PersonEvent {
    public int localId, graphicsId, kind, reserved;
    public int x, y;
    public int elevation, movementType;
    public int rangeX, rangeY;
    public int trainerType, trainerRange;
    public int script;
    public int flag;

    public PersonEvent() {
    }

    public PersonEvent(RomAccessor rom, int address) {
        localId = rom.readUnsignedByte(address);
        graphicsId = rom.readUnsignedByte(address + 1);
        kind = rom.readUnsignedByte(address + 2);
        reserved = rom.readUnsignedByte(address + 3);
        x = rom.readShort(address + 4);
        y = rom.readShort(address + 6);
        elevation = rom.readUnsignedByte(address + 8);
        movementType = rom.readUnsignedByte(address + 9);
        int range = rom.readShortValue(address + 10);
        rangeX = range & 0xF;
        rangeY = range >> 4 & 0xF;
        trainerType = rom.readShortValue(address + 12);
        trainerRange = rom.readShortValue(address + 14);
        script = rom.readIntPointer(address + 16);
        flag = rom.readShortValue(address + 20);
    }

    public int getLocalId() { return localId; }
    public int getGraphicsId() { return graphicsId; }
    public int getKind() { return kind; }
    public int getReserved() { return reserved; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getElevation() { return elevation; }
    public int getMovementType() { return movementType; }
    public int getRangeX() { return rangeX; }
    public int getRangeY() { return rangeY; }
    public int getTrainerType() { return trainerType; }
    public int getTrainerRange() { return trainerRange; }
    public int getScript() { return script; }
    public int getFlag() { return flag; }
}
