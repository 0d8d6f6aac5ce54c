/*
 * Gathers bytes written at any offsets into a sorted map and flattens them into one array, leaving
 * unwritten positions zero.
 */
package app.cache.io;

import java.util.Map;
import java.util.TreeMap;

public class SparseByteBuffer implements ByteSink {
    public TreeMap<Integer, Byte> bytes = new TreeMap<>();
    public SparseByteBuffer() {
    }
    public byte[] toByteArray() {
        // The array length is the highest offset plus one, so write(2, {7, 9}) alone gives {0, 0,
        // 7, 9}. With no writes, lastKey throws.
        byte[] buf = new byte[bytes.lastKey()+1];
        for (Map.Entry<Integer, Byte> e : bytes.entrySet())
            buf[e.getKey()] = e.getValue();
        return buf;
    }
    @Override
    public void write(int offset, byte[] buf) {
        for (int i = 0; i < buf.length; i++) {
            // A later write to an offset replaces the earlier byte there.
            bytes.put(offset+i, buf[i]);
        }
    }
}
