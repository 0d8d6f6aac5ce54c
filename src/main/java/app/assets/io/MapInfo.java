package app.assets.io;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.cache.HexByte;

/**
 * Edit journal of one PagedFile. The file on disk is not written while editing: the unsaved
 * byte values are kept here by offset and laid over every read (recordBytes / recordSlots), and
 * over the chunks copied out when the file is saved. Each undo position keeps, per offset, the
 * value before the step and the value after it.
 * Changes from recordPair and recordPages are staged and only seen by reads after commit().
 */
public class MapInfo {

    public final String path;
    // offset -> unsaved byte value (only offsets that differ from the file)
    public final Map<Integer, Byte> values = new HashMap<>();
    // offset -> {new value, file value}, waiting for commit()
    public final Map<Integer, byte[]> pending = new HashMap<>();
    // undo position -> offset -> (value before, value after)
    public final List<IntPairMap> steps = new ArrayList<>();

    public MapInfo(String path) {
        this.path = path;
    }

    /**
     * The offsets an undo step touched, with the value before (first) and after (second) it.
     */
    public synchronized IntPairMap pagesFor(int undoPosition) {
        if (undoPosition < 0 || undoPosition >= steps.size()) {
            return new IntPairMap();
        }
        return steps.get(undoPosition);
    }

    // 把未保存的字节覆盖到读出的数据上
    public synchronized void recordBytes(int offset, byte[] bytes) {
        if (bytes == null || values.isEmpty()) return;
        int end = offset + bytes.length;
        if (values.size() < bytes.length) {
            for (Map.Entry<Integer, Byte> e : values.entrySet()) {
                int pos = e.getKey();
                if (pos >= offset && pos < end) {
                    bytes[pos - offset] = e.getValue();
                }
            }
        } else {
            for (int i = 0; i < bytes.length; i++) {
                Byte v = values.get(offset + i);
                if (v != null) bytes[i] = v;
            }
        }
    }

    /**
     * Sets index to the offset of each byte, lays the unsaved value over it and flags it as
     * changed.
     */
    public synchronized void recordSlots(int offset, HexByte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            HexByte b = bytes[i];
            if (b == null) continue;
            b.index = offset + i;
            Byte v = values.get(offset + i);
            if (v != null) {
                b.value = v;
                b.flag = true;
            } else {
                b.flag = false;
            }
        }
    }

    /**
     * New bytes written at offset; old holds the bytes of the file there.
     */
    public synchronized void recordPair(int offset, byte[] data, byte[] old) {
        int n = Math.min(data.length, old.length);
        for (int i = 0; i < n; i++) {
            pending.put(offset + i, new byte[]{data[i], old[i]});
        }
    }

    /**
     * Puts back the values of an undo step: the values before it when before is true (undo),
     * the values after it otherwise (redo). fileBytes holds the file's byte at each offset.
     */
    public synchronized void recordPages(IntPairMap pages, Map<Integer, Integer> fileBytes, boolean before) {
        Map<Integer, Integer> source = before ? pages.getFirstMap() : pages.getSecondMap();
        for (Map.Entry<Integer, Integer> e : source.entrySet()) {
            Integer fileByte = fileBytes.get(e.getKey());
            byte file = fileByte == null ? 0 : (byte) (int) fileByte;
            pending.put(e.getKey(), new byte[]{(byte) (int) e.getValue(), file});
        }
    }

    /**
     * Records a write into the undo step at undoPosition. newStep starts the step there (dropping
     * that position and every later one); otherwise the write joins the step, and an offset it
     * already holds keeps its first before-value.
     */
    public synchronized void recordWrite(int undoPosition, int writeStart, byte[] dirty,
                                         HexByte[] before, boolean newStep) {
        if (undoPosition < 0) return;
        if (newStep) {
            while (steps.size() > undoPosition) {
                steps.remove(steps.size() - 1);
            }
        }
        while (steps.size() <= undoPosition) {
            steps.add(new IntPairMap());
        }
        IntPairMap step = steps.get(undoPosition);
        int n = Math.min(dirty.length, before.length);
        for (int i = 0; i < n; i++) {
            int pos = writeStart + i;
            Integer first = step.getFirstMap().get(pos);
            step.put(pos, first != null ? first : before[i].value, dirty[i]);
        }
    }

    /**
     * Makes the staged changes visible to reads. A byte equal to the file's own byte is no
     * longer an unsaved change.
     */
    public synchronized void commit() {
        for (Map.Entry<Integer, byte[]> e : pending.entrySet()) {
            byte[] pair = e.getValue();
            if (pair[0] == pair[1]) {
                values.remove(e.getKey());
            } else {
                values.put(e.getKey(), pair[0]);
            }
        }
        pending.clear();
    }

    public synchronized void close() {
        values.clear();
        pending.clear();
        steps.clear();
    }
}
