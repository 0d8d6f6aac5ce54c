package app.rom.tools.model.map.event;

import app.gba.editor.core.rom.RomAccessor;

/**
 * A 16-byte trigger record: x, y, elevation, padding, variable, value, reserved, script pointer.
 */
public class TriggerEvent {
    public int x, y;
    public int elevation, padding;
    public int variable, value, reserved;
    public int script;

    public TriggerEvent() {
    }

    public TriggerEvent(RomAccessor rom, int address) {
        x = rom.readShort(address);
        y = rom.readShort(address + 2);
        elevation = rom.readUnsignedByte(address + 4);
        padding = rom.readUnsignedByte(address + 5);
        variable = rom.readShortValue(address + 6);
        value = rom.readShortValue(address + 8);
        reserved = rom.readShortValue(address + 10);
        script = rom.readIntPointer(address + 12);
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getElevation() { return elevation; }
    public int getPadding() { return padding; }
    public int getVariable() { return variable; }
    public int getValue() { return value; }
    public int getReserved() { return reserved; }
    public int getScript() { return script; }
}
