package app.editor.core.util;

import java.util.Arrays;

import app.cache.io.ByteUtils;

/**
 * A piece of hook code read from the assets, with named slots (EventFlag) that are filled in
 * before it is written into the ROM: an address or value (setSymbol) or a run of instruction
 * bytes (setBytes). The slots lie inside the code, so size never changes.
 */
public class BitPlane {
    public final byte[] data;
    public final EventFlag[] flags;
    public final int size;

    public BitPlane(byte[] data, EventFlag... flags) {
        this.data = Arrays.copyOf(data, data.length);
        this.flags = flags;
        this.size = data.length;
    }

    /** The code given as hex text. */
    public BitPlane(String hex, EventFlag... flags) {
        this(ByteUtils.hexToBytes(hex), flags);
    }

    /** setSymbol under the name the fly-point save uses. */
    public void put(String name, int value) {
        setSymbol(name, value);
    }

    /** getData under the name the fly-point save uses. */
    public byte[] value() {
        return getData();
    }

    /**
     * The slot with this name, or null when the code has none.
     */
    public EventFlag getFlag(String name) {
        for (EventFlag flag : flags) {
            if (flag.name.equals(name)) {
                return flag;
            }
        }
        return null;
    }

    /**
     * Writes value little-endian over the slot's length (2 or 4 bytes; a slot without a fixed
     * length takes 4). A name the code has no slot for is ignored.
     */
    public void setSymbol(String name, int value) {
        EventFlag flag = getFlag(name);
        if (flag == null) {
            return;
        }
        int length = flag.length > 0 ? flag.length : 4;
        for (int i = 0; i < length && flag.offset + i < data.length; i++) {
            data[flag.offset + i] = (byte) (value >> (8 * i));
        }
    }

    /**
     * Copies bytes into the code at the slot's offset; bytes past the end of the code are cut.
     */
    public void setBytes(String name, byte[] bytes) {
        EventFlag flag = getFlag(name);
        if (flag == null || bytes == null) {
            return;
        }
        int length = Math.min(bytes.length, data.length - flag.offset);
        if (flag.length > 0) {
            length = Math.min(length, flag.length);
        }
        System.arraycopy(bytes, 0, data, flag.offset, Math.max(length, 0));
    }

    public byte[] getData() {
        return data;
    }

    /** setSymbol under the name the world map editor uses. */
    public void writeBytes(String name, int value) {
        setSymbol(name, value);
    }

    /** getData under the name the world map editor uses. */
    public byte[] getBytes() {
        return getData();
    }

    /**
     * A named slot: its offset in the code and its length in bytes (-1 for a run of any length).
     */
    public static class EventFlag {
        public final String name;
        public final int offset;
        public final int length;

        public EventFlag(String name, int offset, int length) {
            this.name = name;
            this.offset = offset;
            this.length = length;
        }
    }
}
