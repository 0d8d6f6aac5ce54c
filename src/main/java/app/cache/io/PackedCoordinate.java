/*
 * Decodes and encodes a group/index pair stored in the ROM in a two- or three-byte form. The width
 * comes from the ROM accessor's action list when reading and again when writing. An entry whose
 * first two bytes match and are zero or negative as signed bytes reads as invalid. The setters
 * track edits through the dirty flag, so callers can tell which entries to write back with
 * toBytes.
 */
package app.cache.io;

import app.gba.editor.core.rom.RomAccessor;

import java.util.Objects;

public class PackedCoordinate {

    /**
     * Each empty entry that is read overwrites this with its signed byte, so 0xFF is stored as -1.
     */
    public static int emptyMarker = 0xFF;

    public int group;
    public int index;
    public final boolean valid;
    public boolean dirty = false;

    public PackedCoordinate() {
        this.valid = true;
    }

    public PackedCoordinate(RomAccessor reader, int offset) {
        final int byteSize = reader.getActionList().larnDataByteSize();
        final byte[] pointer = reader.readBytes(offset, byteSize);
        // Two equal leading bytes below 1 (0x00 or 0xFF) mark an empty entry.
        if (pointer[0] == pointer[1] && pointer[0] < 1) {
            this.valid = false;
            emptyMarker = pointer[0];
            return;
        }
        this.valid = true;
        if (byteSize == 2) {
            // Two-byte form: upper bits hold the group, lower 9 bits the index.
            final int indexMask = ((1 << 9) - 1);
            final int value = ByteUtils.readUnsignedShort(pointer, 0);
            // For example, a stored value of 2565 gives group 2565 >> 9 = 5 and index 2565 & 511 =
            // 5.
            this.group = value >> 9;
            this.index = value & indexMask;
        }
        else {
            this.index = ByteUtils.readUnsignedShort(pointer, 0);
            this.group = pointer[2] & 0xFF;
        }
    }

    /**
     * Fields are set directly, not through the setters, so the new coordinate is valid and dirty
     * stays false.
     */
    public static PackedCoordinate of(final int group, int index) {
        final PackedCoordinate coordinate = new PackedCoordinate();
        coordinate.index = index;
        coordinate.group = group;
        return coordinate;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        // Only group and index are compared; valid and dirty affect neither equality nor the hash.
        if (object == null || PackedCoordinate.class != object.getClass()) return false;
        PackedCoordinate that = (PackedCoordinate) object;
        return index == that.index && group == that.group;
    }

    @Override
    public int hashCode() {
        return Objects.hash(index, group);
    }

    public byte[] toBytes(RomAccessor reader) {
        final int byteSize = reader.getActionList().larnDataByteSize();
        final byte[] pointer = new byte[byteSize];
        if (byteSize == 2) {
            // This round-trips only while index fits in 9 bits (0..511) and group in the remaining
            // 7 bits (0..127); a larger index overlaps the group bits.
            int value = group << 9 | index;
            ByteUtils.writeShort(pointer, 0, value);
        }
        else {
            ByteUtils.writeShort(pointer, 0, index);
            // The cast keeps only the low 8 bits of group.
            pointer[2] = (byte) group;
        }
        return pointer;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setIndex(int index) {
        // Dirty is set only when the value actually changes.
        if (this.index == index) return;
        this.index = index;
        setDirty(true);
    }

    public int getIndex() {
        return index;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        if (this.group == group) return;
        this.group = group;
        setDirty(true);
    }
}
