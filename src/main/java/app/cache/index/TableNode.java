/*
 * Decodes a fixed-layout record at a ROM offset into fields and lazily exposes up to six chained
 * child segments. The pointer read at 0x24 is the index of a SectionIndex that getTable creates on
 * first use. getChildren picks a start view from it by the first byte and walks forward with
 * advance(), caching the result.
 */
package app.cache.index;

import app.codec.segment.EmptyStub;
import app.input.codec.RichTextItem;
import app.gba.editor.core.rom.RomAccessor;

public class TableNode {

    public RomAccessor reader;

    public int offset;
    public int first;
    public int second;
    public int third;
    public int lowBits;
    public int highBits;
    public int count;
    public RichTextItem segment;
    public int[] shorts = new int[4];
    public boolean enabled;
    public int extra;
    public int childCount;
    public int size;

    public SectionIndex table = null;

    public EmptyStub[] children = null;

    public TableNode(RomAccessor reader, int offset) {
        this.reader = reader;
        this.offset = offset;

        this.first = reader.readByte(offset);
        this.second = reader.readByte(offset + 1);

        this.third = reader.readByte(offset + 2);
        // Splits the third byte: 0x85 gives lowBits 5 and highBits 1.
        this.lowBits = this.third & 0x7F;
        this.highBits = this.third >> 7;


        this.count = reader.readByte(offset + 3);
        // The text item starts at offset + 4, and the shorts begin at offset + 16.
        this.segment = new RichTextItem(reader, offset + 4, 11, true);

        for (int i = 0; i < 4; i++) {
            this.shorts[i] = reader.readShort(offset + 16 + i*2);
        }
        this.enabled = reader.readByte(offset + 24) != 0;
        // The int covers offsets 28 to 31, and the pointer comes from 0x24, which is offset + 36.
        this.extra = reader.readInt(offset + 28);
        this.childCount = reader.readByte(offset + 32);

        this.size = reader.readIntPointer(offset + 0x24);
    }

    public int getLowBits() {
        return lowBits;
    }

    public EmptyStub[] getChildren() {

        // The array is built only once, so later calls return the same array even if childCount or
        // size are changed afterwards.
        if (this.children != null) { return this.children; }

        SectionIndex table = getTable();

        // the first byte selects which kind of segment the children start with
        EmptyStub start = switch (this.first) {
            case 1 -> table.getTileFormat();
            case 2 -> table.getValueSegment();
            case 3 -> table.getNested();
            default -> table.getMapInfo();
        };

        // Slot i holds start advanced i times. A childCount of 3 gives start, start.advance(), its
        // advance() and then three nulls; a count over 6 fills just six slots.
        EmptyStub prev = null;
        EmptyStub[] sub = new EmptyStub[6];
        for (int i = 0; i < 6; i++) {
            if (i < this.childCount) {
                if (prev == null) {
                    prev = start;
                } else {
                    prev = prev.advance();
                }
                sub[i] = prev;
            } else {
                // only grab the child if there is one
                sub[i] = null;
            }
        }
        this.children = sub;
        return sub;
    }

    public RichTextItem getSegment() {
        return segment;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Returns the internal array, so a caller's writes change this node's values.
     */
    public int[] getShorts() {
        return shorts;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public final SectionIndex getTable() {
        if (this.table == null) {
            this.table = new SectionIndex(this.reader, this.size);
        }
        return this.table;
    }

    public int getCount() {
        return count;
    }

    /**
     * True only for a count from 1 to 6 and a positive pointer value; getChildren does not check
     * this itself.
     */
    public boolean hasChildren() {
        return (this.childCount > 0 && this.childCount <= 6) && this.size > 0;
    }

    public int getSize() {
        return size;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }

    public int getThird() {
        return third;
    }

    public int getHighBits() {
        return highBits;
    }

    public int getExtra() {
        return extra;
    }

    public int getChildCount() {
        return childCount;
    }
}
