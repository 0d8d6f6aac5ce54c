package app.cache.codec.image;

import app.gba.editor.core.rom.RomAccessor;

/**
 * Groups of tiles on a map grid. Holds the nested types the editors name as TileGroup.X.
 */
public class TileGroup {

    public static class Grid {

        /**
         * An area of the grid: its top-left tile (x, y) and its size in tiles.
         */
        public static class Rect2 {
            public int x;
            public int y;
            public int width;
            public int height;

            public Rect2(int x, int y, int width, int height) {
                this.x = x;
                this.y = y;
                this.width = width;
                this.height = height;
            }
        }
    }

    /**
     * An entry of the fly point table, where the entries are 8 bytes apart: the map (group and
     * number) and the player's x and y on it. The world map editor's save log reads x as getValue
     * and y as getOffset. Two entries are equal when all four values are.
     */
    public static class TileEntry {
        public int group;
        public int number;
        public int x;
        public int y;

        public TileEntry(int group, int number, int x, int y) {
            this.group = group;
            this.number = number;
            this.x = x;
            this.y = y;
        }

        /** Reads the entry at offset: group, number, then x and y as shorts. */
        public TileEntry(RomAccessor rom, int offset) {
            this(rom.readUnsignedByte(offset), rom.readUnsignedByte(offset + 1),
                    rom.readShort(offset + 2), rom.readShort(offset + 4));
        }

        public int getValue() {
            return x;
        }

        public int getOffset() {
            return y;
        }

        /** Writes the entry at offset, in the layout the constructor reads. */
        public void setPosition(RomAccessor rom, int offset) {
            rom.writeByte(offset, group);
            rom.writeByte(offset + 1, number);
            rom.writeShortLE(offset + 2, x);
            rom.writeShortLE(offset + 4, y);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof TileEntry)) return false;
            TileEntry that = (TileEntry) o;
            return group == that.group && number == that.number && x == that.x && y == that.y;
        }

        @Override
        public int hashCode() {
            return ((group * 31 + number) * 31 + x) * 31 + y;
        }
    }
}
