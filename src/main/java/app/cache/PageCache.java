package app.cache;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.bralerex.tools.beta.R;

import app.shared.core.rom.data.util.RomTimestamp;
import app.cache.io.ByteUtils;
import app.cache.io.CoverSection;
import lib.io.IoUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageCache {

    public String funcName;

    public String romPath;

    public String remarks;

    public RomTimestamp timestamp;

    public CoverSection tool = null;

    public HashMap<Integer, Byte> slots;

    public HashMap<Integer, Byte> secondSlots;

    public final Map<Integer, HexByte[]> buildSlotMap() {
        Map<Integer, HexByte[]> slotMap = new HashMap<Integer, HexByte[]>();
        for (Map.Entry<Integer, Byte> entry : slots.entrySet()) {
            HexByte hexByte = new HexByte(entry.getValue());
            hexByte.index = entry.getKey();

            // Bytes are grouped into rows of 8 keyed by the aligned start. For example, index 19
            // goes to row 16 at position 3.
            int start = hexByte.index / 8 * 8;
            HexByte[] hexes = slotMap.get(start);
            if (hexes == null) {
                hexes = new HexByte[8];
                slotMap.put(start, hexes);
            }
            hexes[hexByte.index % 8] = hexByte;
        }

        return slotMap;
    }

    public final Map<Integer, HexByte[]> buildSecondSlotMap() {
        Map<Integer, HexByte[]> slotMap = new HashMap<Integer, HexByte[]>();
        for (Map.Entry<Integer, Byte> entry : secondSlots.entrySet()) {
            HexByte hexByte = new HexByte(entry.getValue());
            hexByte.index = entry.getKey();

            int start = hexByte.index / 8 * 8;
            HexByte[] hexes = slotMap.get(start);
            if (hexes == null) {
                hexes = new HexByte[8];
                slotMap.put(start, hexes);
            }
            hexes[hexByte.index % 8] = hexByte;
        }

        return slotMap;
    }

    public static Map<Integer, HexByte[]> slotMapOf(PageCache item) {
        return item.buildSlotMap();
    }

    public static Map<Integer, HexByte[]> secondSlotMapOf(PageCache item) {
        return item.buildSecondSlotMap();
    }

    public static int groupCountOf(PageCache item) {
        return item.groupCount;
    }

    public static File fileOf(PageCache item) {
        return item.file;
    }

    public File file = null;

    public List<HexByte> entries = null;

    public int groupCount = 0;

    public boolean loaded = false;

    public PageCache(CoverSection tool, String funcName, String remarks, String romPath, RomTimestamp timestamp, HashMap<Integer, Byte> slots, HashMap<Integer, Byte> secondSlots) {
        this.tool = tool;
        this.funcName = funcName;
        this.remarks = remarks;
        this.romPath = romPath;
        this.timestamp = timestamp;
        this.slots = slots;
        this.secondSlots = secondSlots;
    }

    public PageCache(File file) {
        this.file = file;
    }

    // 仅在首次访问时从缓存文件读取头部信息
    public final synchronized void ensureLoaded() {
        if (loaded) return;
        // The flag is set before reading so that a missing or bad header is not retried. For an
        // in-memory item, file is null, readHeader returns null and the constructor's values stay.
        loaded = true;

        ExtensionFragment jsonMap = CacheReader.readHeader(this.file);
        if (jsonMap == null) {
            return;
        }

        tool = CoverSection.nameOf(jsonMap.getString("pageName"));
        funcName = jsonMap.getString("funcName");
        remarks = jsonMap.getString("remarks");
        romPath = jsonMap.getString("romPath");
        timestamp = RomTimestamp.of(jsonMap.getInt("timestamp", 0));
        groupCount = jsonMap.getInt("dataGroupCount", 0);
    }

    public File getFile() {
        return this.file;
    }

    public boolean delete() {
        // An item built in memory has no file, so deletion reports false.
        if (this.file != null) {
            return this.file.delete();
        }

        return false;
    }

    public void save(File file) {
        CacheWriter.write(file, this);
    }

    public long lastModified() {
        // An item built in memory has no file, so this returns 0.
        if (this.file != null) {
            return this.file.lastModified();
        }

        return 0;
    }

    public CoverSection getTool() {
        ensureLoaded();
        return tool;
    }

    public RomTimestamp getTimestamp() {
        ensureLoaded();
        return timestamp;
    }

    public String getRomPath() {
        ensureLoaded();
        return romPath;
    }

    public boolean isEmpty() {
        if (entries != null) {
            return entries.isEmpty();
        }

        return slots.isEmpty();
    }

    @NonNull
    public String getPageName() {
        ensureLoaded();
        if (tool == null) {
            // Returns an empty string when no tool is known, keeping the @NonNull contract.
            return "";
        }
        return tool.name;
    }

    public int getIcon() {
        ensureLoaded();
        if (tool == null) {
            // Falls back to the launcher icon when no tool is known.
            return R.mipmap.ic_launcher;
        }
        return tool.icon;
    }

    public String getRemarks() {
        ensureLoaded();
        return remarks;
    }

    public String getFuncName() {
        ensureLoaded();
        return funcName;
    }

    public int getGroupCount() {
        // Unlike the other getters this does not load the header, so it returns 0 until
        // ensureLoaded has run.
        return groupCount;
    }


    public static class CacheReader {

        public RandomAccessFile raf;

        public Integer dataOffset;

        public PageCache item;

        public CacheReader(PageCache item) throws FileNotFoundException {
            this.item = item;
            // Opens the file read-only; callers release it with close().
            this.raf = new RandomAccessFile(PageCache.fileOf(item), "r");
        }

        public static ExtensionFragment readHeader(File file) {
            RandomAccessFile raf = null;
            ExtensionFragment jsonMap = null;

            try {
                raf = new RandomAccessFile(file, "r");
                raf.seek(0);
                byte[] cache = new byte[CacheWriter.magic().length];
                raf.read(cache);
                if (!Arrays.equals(cache, CacheWriter.magic())) {
                    // Returns null when the magic bytes do not match.
                    return jsonMap;
                }
                raf.seek(4);
                byte[] bytes = new byte[4];
                raf.read(bytes);
                // The stored length counts the 8 leading bytes (3 magic, 1 version, 4 length), so
                // the JSON is that much shorter. For example, a 100-byte JSON is stored as 108.
                int jsonOffset = ByteUtils.readIntFromStart(bytes) - 8;
                byte[] jsonData = new byte[jsonOffset];
                raf.read(jsonData);
                // This decodes with the platform default charset, matching getBytes() in write;
                // change both together.
                String json = new String(jsonData);
                jsonMap = new ExtensionFragment(json);
            } catch (Exception ignored) {
            } finally {
                IoUtils.closeQuietly(raf);
            }
            return jsonMap;
        }

        public void close() {
            IoUtils.closeQuietly(this.raf);
        }

        public final int dataOffset() {
            if (dataOffset != null) return dataOffset;

            try {
                byte[] b = new byte[4];
                raf.seek(4);
                raf.read(b);
                // The header length doubles as the offset of the group index table. It is cached
                // after the first read.
                dataOffset = ByteUtils.readIntFromStart(b);
            } catch (Exception ignored) {
            }
            return dataOffset;
        }

        public int readInt(int groupIndex) {
            try {
                int offset = dataOffset();
                // Each index entry is the 4-byte start offset of one group. The method returns -1
                // if the read fails.
                raf.seek(offset + 4L * groupIndex);
                byte[] b = new byte[4];
                raf.read(b);
                return ByteUtils.readIntFromStart(b);
            } catch (Exception ignored) {
            }
            return -1;
        }

        public Pair<HexByte[], HexByte[]> readGroup(int groupIndex) {
            try {
                int offset = dataOffset();
                // The data area starts after the index table of groupCount 4-byte entries.
                // groupCount is 0 until ensureLoaded has run, so load the item before reading
                // groups.
                int groupOffset = offset + groupCountOf(item) * 4;

                // Each group holds 8 positions, each a 2-byte first-slot value followed by a
                // 2-byte second-slot value.
                final int OFFSET_PER_GROUP = 8 * 4;
                int group = groupIndex;

                HexByte[] slot1 = new HexByte[8];
                HexByte[] slot2 = new HexByte[8];

                raf.seek(groupOffset + OFFSET_PER_GROUP * group);
                byte[] shortBytes = new byte[2];
                for (int i = 0; i < 8; i++) {
                    raf.read(shortBytes);
                    int b = ByteUtils.readShortFromStart(shortBytes);
                    if (b != 256) {
                        // The cast keeps the low 8 bits of the stored short.
                        slot1[i] = new HexByte((byte) b);
                    }

                    raf.read(shortBytes);
                    b = ByteUtils.readShortFromStart(shortBytes);
                    if (b != 256) {
                        slot2[i] = new HexByte((byte) b);
                    }
                }

                return new Pair<HexByte[], HexByte[]>(slot1, slot2);
            } catch (Exception ignored) {
            }

            return null;
        }
    }

    public static class CacheWriter {
        public static final byte[] MAGIC = {'L', 'O', 'G'};
        private static final int VERSION = 1;

        public static byte[] magic() {
            return MAGIC;
        }

        /**
         * 格式：
         * <p>
         * 头部：< MAGIC + VERSION + 头部长度(4 字节，含前 8 字节) + JSON >
         * 组索引：< 4 * groupCount >
         * 数据区：< 32 * groupCount >
         */
        public static void write(File file, PageCache item) {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            Map<Integer, HexByte[]> slotMap = slotMapOf(item);
            // Groups are taken only from the first slot map, so second-slot bytes in a group with
            // no first-slot byte are not written.
            Map<Integer, HexByte[]> secondSlotMap = secondSlotMapOf(item);
            ArrayList<Integer> keys = new ArrayList<>(slotMap.keySet());
            // Sorting keeps the index table ascending, so readInt(i) returns the i-th smallest
            // group start.
            Collections.sort(keys);

            ExtensionFragment jsonMap = new ExtensionFragment();
            jsonMap.put("pageName", item.getPageName());
            jsonMap.put("funcName", item.getFuncName());
            jsonMap.put("remarks", item.getRemarks());
            jsonMap.put("romPath", item.getRomPath());
            jsonMap.put("timestamp", item.getTimestamp().value());
            jsonMap.put("dataGroupCount", keys.size());
            byte[] header = jsonMap.toString().getBytes();

            FileOutputStream os = null;

            try {
                os = new FileOutputStream(file);
                os.write(MAGIC);
                // write(int) emits only one byte, which keeps the length field at offset 4 where
                // the reader seeks.
                os.write(VERSION);
                os.write(ByteUtils.intToBytesLittleEndian(header.length + 8));
                os.write(header);

                for (int i = 0; i < keys.size(); i++) {
                    os.write(ByteUtils.intToBytesLittleEndian(keys.get(i)));
                }

                // 0x100 lies outside the range of a single byte, so it marks an empty position.
                // readGroup checks for 256 to leave that entry null.
                byte[] unknownBytes = ByteUtils.toShortBytes(0x100);

                for (int i = 0; i < keys.size(); i++) {
                    // 顺序写入组信息
                    int group = keys.get(i);

                    HexByte[] slot1 = slotMap.get(group);
                    HexByte[] slot2 = secondSlotMap.get(group);

                    for (int j = 0; j < 8; j++) {
                        HexByte h1 = slot1[j];
                        HexByte h2 = slot2[j];

                        if (h1 != null) {
                            os.write(ByteUtils.toShortBytes(h1.value));
                        } else {
                            os.write(unknownBytes);
                        }

                        if (h2 != null) {
                            os.write(ByteUtils.toShortBytes(h2.value));
                        } else {
                            os.write(unknownBytes);
                        }
                    }
                }
            } catch (Exception ignored) {
            } finally {
                IoUtils.closeQuietly(os);
            }

        }
    }
}
