package app.romhack.core.buffer.model;

import app.gba.editor.core.rom.RomAccessor;

/**
 * The sHealLocations table: where the player lands after flying to (or whiting out at) a heal
 * location. Each entry is 6 bytes: map group and map number (one byte each), then the x/y tile on
 * that map (two bytes each).
 */
public class HealLocations {

    public static final int ENTRY_SIZE = 6;

    public static class Location {
        public final int group;
        public final int number;
        public final int x;
        public final int y;

        public Location(int group, int number, int x, int y) {
            this.group = group;
            this.number = number;
            this.x = x;
            this.y = y;
        }

        /** Reads the entry at offset. */
        public Location(RomAccessor rom, int offset) {
            this(rom.readUnsignedByte(offset), rom.readUnsignedByte(offset + 1),
                    rom.readShort(offset + 2), rom.readShort(offset + 4));
        }

        public byte[] toBytes() {
            return new byte[]{(byte) group, (byte) number,
                    (byte) x, (byte) (x >> 8), (byte) y, (byte) (y >> 8)};
        }

        /** Writes the entry at offset. */
        public void writeTo(RomAccessor rom, int offset) {
            rom.writeAt(offset, toBytes());
        }

        /** The map the entry lands on, as "(group,number)". */
        public String label() {
            return "(" + group + "," + number + ")";
        }

        /** The tile on that map, as "(x,y)". */
        public String value() {
            return "(" + x + "," + y + ")";
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Location)) return false;
            Location that = (Location) o;
            return group == that.group && number == that.number && x == that.x && y == that.y;
        }

        @Override
        public int hashCode() {
            return ((group * 31 + number) * 31 + x) * 31 + y;
        }
    }
}
