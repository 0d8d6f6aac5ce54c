package app.disasm.thumb;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import app.gba.editor.core.rom.BackgroundTask;
import app.gba.editor.core.rom.RomAccessor;

/**
 * Writable memory view over a ROM. Addresses below 0x8000000 live in a sparse
 * low memory map; higher addresses are an overlay that falls back to the ROM.
 */
public class OverlayMemory implements BackgroundTask {
    public final RomAccessor rom;
    public final HashMap<Integer, Integer> lowMemory = new HashMap<>();
    public final HashMap<Integer, Integer> overlayMemory = new HashMap<>();
    public final TreeMap<Integer, Integer> allocations = new TreeMap<>();
    public OverlayMemory(RomAccessor rom){
        this.rom = rom;
    }

    public boolean isEmpty2() {
        return true;
    }

    @Override
    public boolean isActive() {
        return rom.isActive();
    }

    @Override
    public int length() {
        // Covers every address up to the last ROM byte seen through the 0x8000000 window.
        return rom.length() + 0x8000000;
    }

    @Override
    public int readShortValue(int offset) {
        return (readUnsigned(offset) | (readUnsigned(offset + 1) << 8)) & 0xFFFF;
    }

    @Override
    public int readUnsignedByte(int offset) {
        return readUnsigned(offset);
    }

    public int readUnsigned(int offset) {
        if(offset < 0x8000000){
            Integer i = lowMemory.get(offset);
            if(i == null) return 0;
            return i;
        } else {
            Integer i = overlayMemory.get(offset);
            if(i == null) {
                // Clearing bit 27 maps 0x8000000 onto ROM offset 0, so 0x8000010 reads ROM byte
                // 0x10. Negative offsets compare below 0x8000000 and read low memory.
                return rom.readUnsignedByte((offset & 0xF7FFFFFF));
            }
            return i;
        }

    }

    public void writeHalf(int offset, int value){
        // Misaligned writes are dropped without any error.
        if((offset & 0x01) != 0) return;
        HashMap<Integer,Integer> map = offset < 0x8000000 ? lowMemory : overlayMemory;
        // Each byte is stored masked to 0..255, so readUnsigned never sees a sign.
        map.put(offset, value & 0xFF);
        map.put(offset + 1, (value >> 8) & 0xFF);
    }

    public void writeWord(int offset, int value){
        if((offset & 0x03) != 0) return;
        HashMap<Integer,Integer> map = offset < 0x8000000 ? lowMemory : overlayMemory;
        map.put(offset, value & 0xFF);
        map.put(offset + 1, (value >> 8) & 0xFF);
        map.put(offset + 2, (value >> 16) & 0xFF);
        map.put(offset + 3, (value >> 24) & 0xFF);
    }


    @Override
    public int readInt(int offset) {
        // Reads the aligned word and rotates it by the misalignment
        int aligned = offset & 0xFFFFFFFC;
        int a = readUnsigned(aligned);
        int b = readUnsigned(aligned + 1);
        int c = readUnsigned(aligned + 2);
        int d = readUnsigned(aligned + 3);
        // Loads the word-aligned word and rotates right by 8 bits per byte of misalignment, so
        // 0x8000002 returns the word at 0x8000000 rotated by 16.
        return Integer.rotateRight((a | b << 8 | c << 16 | d << 24), (offset & 0x3) * 8);
    }

    // First-fit allocation of a free range starting at 0x2000000
    public int allocate(int len){
        // First fit: each gap runs from the end of the previous range to the next start. With
        // {0x2000000:0x10, 0x2000020:4}, allocate(8) returns 0x2000010. Ranges are only recorded
        // and are freed only by clear().
        int lastAddress = 0x2000000;
        for(Map.Entry<Integer, Integer> entry : allocations.entrySet()){
            int start = entry.getKey();
            int length = entry.getValue();
            if(start - lastAddress >= len){
                allocations.put(lastAddress, len);
                return lastAddress;
            } else {
                lastAddress = start + length;
            }
        }
        allocations.put(lastAddress, len);
        return lastAddress;
    }

    public void writeByte(int offset, int byteVal){
        HashMap<Integer,Integer> map = offset < 0x8000000 ? lowMemory : overlayMemory;
        map.put(offset, byteVal & 0xFF);
    }

    public void writeInts(int offset, int[] bytes){
        for(int i = 0; i < bytes.length; i++){
            writeByte(offset + i, bytes[i]);
        }
    }


    @Override
    public byte readByte(int offset) {
        if(offset < 0x8000000){
            Integer i = lowMemory.get(offset);
            if(i == null) return 0;
            return i.byteValue();
        } else {
            Integer i = overlayMemory.get(offset);
            if(i == null) {
                return rom.readByte((offset & 0xF7FFFFFF));
            }
            return i.byteValue();
        }
    }

    @Override
    public byte[] readBytes(int offset, int length) {
        byte[] data = new byte[length];
        for(int i = 0; i < data.length; i++){
            data[i] = readByte(offset + i);
        }
        return data;
    }

    public void clearOverlays() {
        // The ROM is left as is, and allocation starts again at 0x2000000.
        lowMemory.clear();
        overlayMemory.clear();
        allocations.clear();
    }
}
