/*
 * Holds a four-byte record read from a RomAccessor (a byte, a byte, then a short) and can turn it
 * back into a list of bytes in that same order.
 */
package app.cache.index;

import java.util.ArrayList;
import java.util.List;

import app.cache.io.ByteUtils;
import app.gba.editor.core.rom.RomAccessor;

public class ByteTriple {

    public final int first;
    public final int second;
    public final int third;

    public ByteTriple(RomAccessor reader, int offset) {
        this.first = reader.readByte(offset);
        this.second = reader.readByte(offset + 1);
        // The short starts at offset + 2, so one record covers offset through offset + 3.
        this.third = reader.readShort(offset + 2);
    }

    public int getFirst() {
        return first;
    }

    public List<Byte> toList() {
        List<Byte> result = new ArrayList<>();
        // The append order matches the reading constructor, so a read record comes back in the
        // order it was read.
        ByteUtils.addByte(result,  first);
        ByteUtils.addByte(result,  second);
        ByteUtils.addShort(result,  third);
        return result;
    }
    public int getSecond() {return second;}

    public int getThird() {
        return third;
    }

    public ByteTriple(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
