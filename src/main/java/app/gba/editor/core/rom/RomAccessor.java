/*
 * Holds a GBA ROM image as one byte array and offers reads, writes, searches and decoders over it;
 * the array is held through a SoftReference in EmptyHolder, which rereads it from the file at
 * Layer.getBytesPath() whenever the reference is empty. The write and fill methods pass each byte
 * through recordWrite, which fills oldValues and newValues only while trackWrites is set and
 * markDirty or beginLog has armed the log; logEntry hands the accessor to RomLogStore and then
 * disarms it. A shared cursor, position, backs the *Next readers and writers and the readPointer()
 * overload. Pointer helpers convert between file offsets and 0x8000000-flagged ROM pointers.
 * Free-space searches look for 4-byte-aligned runs of 0xFF or 0x00. Table lookups take their base
 * offsets from actionList and cache estimated entry strides in activity and colorSpinner.
 */
package app.gba.editor.core.rom;

import android.text.Html;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.tools.core.settings.AppContext;
import app.settings.AppPreferences;
import app.settings.Constants;
import app.util.HexFormat;
import app.util.RomLogStore;
import app.disasm.thumb.ElementConsumer;
import app.disasm.thumb.ThumbCpu;
import app.disasm.thumb.ThumbDecoder;
import app.cache.codec.gba.color.GbaColor;
import app.core.util.codec.lz77.TileSet;
import app.codec.lz77.FrameCursor;
import app.codec.lz77.Lz77Codec;
import app.codec.lz77.CoverSection;
import app.codec.gfx.util.lz77.TileCodec;
import codec.ups.EmptyStub;
import app.gba.core.assets.io.Layer;
import app.assets.io.FileUtils2;
import script.engine.ScriptEngine;
import app.input.codec.CodeMapper;
import app.input.codec.RichTextItem;
import app.cache.rom.tools.io.ActionListAdapter;
import app.input.codec.TagRecord;
import app.cache.core.map.bitmap.MapInfo;
import app.cache.index.TableNode;
import app.rom.error.InsufficientSpaceException;
import app.gba.editor.model.BytePattern;
import app.cache.ChoiceLimit;
import app.cache.ImportCallback;
import app.cache.Chunk;
import app.cache.QualifiedName;
import app.gba.editor.model.RomType;
import app.cache.SearchOptions;
import app.cache.io.ByteSink;
import app.cache.io.ByteUtils;

/**
 * GBA ROM缓存
 */
public class RomAccessor implements BackgroundTask, ByteSink {
    
    /**
     * 数据容器 - SoftReference 避免常驻内存
     */
    public final EmptyHolder holder = new EmptyHolder();
    
    /**
     * Created on first call to getScriptEngine and reused after that.
     */
    public ScriptEngine imagePtrCheck;
    /**
     * Cached result of maxStep; -1 means it has not been computed yet. Once it is set, later calls
     * return it whatever start they pass.
     */
    public int activity = -1;  // 为避免过多次的计算，所以预存一份
    /**
     * Cached result of maxGap, kept separately from activity, with the same rule that -1 means not
     * yet computed.
     */
    public int colorSpinner = -1;  // 同上
    /**
     * Arms write logging: isTracking needs both this and trackWrites, beginLog sets it and
     * logEntry clears it.
     */
    public boolean dirty = false;
    
    /**
     * Per offset, the byte value before the first logged write since the last clearLogs.
     */
    public final HashMap<Integer, Byte> oldValues = new HashMap<>();
    /**
     * Per offset, the value of the latest logged write, so together with oldValues it spans the
     * net change.
     */
    public final HashMap<Integer, Byte> newValues = new HashMap<>();
    
    /**
     * Shared by every *Next method, readPointer(), skip and append; each of these moves it by the
     * bytes it covers, even when the write or read itself was skipped as out of range.
     */
    public int position = 0;  // 维护的游标位置
    
    /**
     * Created on first call to getStub.
     */
    public ThumbCpu stub;
    /**
     * Supplies the game version and every table base offset that the lookup methods read.
     */
    public ActionListAdapter actionList = new ActionListAdapter(this);  // 版本信息
    public QualifiedName qualifiedName = new QualifiedName(Layer.defaultLayer());  // 命名
    public String layerName = Layer.getLayerName();  // 命名
    
    // 是否记录写入，默认取调试模式
    public boolean trackWrites = AppContext.getInstance().isRomLogEnable();
    
    public static RomAccessor create() {
        return new RomAccessor();
    }
    
    /**
     * 查找数组，返回偏移；模式无效返回 -1，未找到返回 0
     */
    public int findPattern(RichTextItem pattern, int start, int end, boolean advanced, boolean endWithFF) {
        // An invalid pattern returns -1, which differs from 0 for not found; findText relies on
        // both being <= 0.
        if (pattern == null || !pattern.isValid()) {
            return -1;
        }
        byte[] findBytes = pattern.getBytes();
        byte[] bytes = holder.getBytes();
        // An end of 0 or less means searching to the end of the ROM.
        if (end <= 0) {
            end = bytes.length;
        }
        // With endWithFF the pattern gets a trailing 0xFF, so a 3-byte pattern becomes 4 bytes and
        // a match must be followed directly by a terminator; the 3000-byte scan below is then
        // skipped because the last byte is 0xFF.
        if (endWithFF) {
            byte[] temp = new byte[findBytes.length + 1];
            System.arraycopy(findBytes, 0, temp, 0, findBytes.length);
            temp[findBytes.length] = (byte) 0xFF;
            findBytes = temp;
        }
        int retOffset = 0;
        int index;
        // Each round searches from start; a match that fails the terminator test moves start to
        // retOffset + index, where index is where the 0xFF scan stopped, so with no 0xFF the next
        // search begins 3000 bytes past the rejected match.
        for (; start < end; start = index + retOffset) {
            // A -1 from searchHorspool ends the search with 0, the not-found value of this method.
            retOffset = searchHorspool(findBytes, start, end, advanced);
            if (retOffset == -1) {
                return 0;
            }
            index = findBytes.length;
            boolean find = true;
            if (findBytes[findBytes.length - 1] != (byte) 0xFF) {
                // 模式本身不以 0xFF 结尾时，要求匹配后 3000 字节内出现 0xFF
                find = false;
                // The scan starts just past the pattern and looks at bytes up to 2999 from the
                // match start, also stopping at the end of the ROM.
                while (index < 3000 && retOffset + index < bytes.length) {
                    if (bytes[retOffset + index] == (byte) 0xFF) {
                        find = true;
                        break;
                    }
                    index++;
                }
            }
            if (find) {
                return retOffset;
            }
        }
        // Reached only after every match found was rejected, or when start >= end from the outset;
        // it returns the last rejected offset, or 0 when no search ran.
        if (retOffset >= bytes.length) {
            return 0;
        }
        return retOffset;
    }

    /**
     * 向ROM写入数据
     * @param offset 偏移
     * @param data 数据
     */
    @Override
    public void write(int offset, byte[] data) {
        // ByteSink's write takes the same logged path as writeAt.
        writeAt(offset, data);
    }

    public boolean isHeader(int i) {
        // Offset 0 and offsets past the end are rejected before any read.
        if (i > 0 && i < size()) {
            // Shifting the little-endian word right by 8 leaves its upper three bytes as a length;
            // for example the bytes 10 00 08 00 give 0x800, that is 2048, which lies in 64..65536,
            // so isTileAt decides.
            int j = readInt(i) >> 8;
            if (j >= 64 && j <= 65536) {
                return isTileAt(i);
            }
        }
        return false;
    }
    
    public boolean isWritten(int i) {
        // Same as isBlockIn with length 1, so it is true only for 0 < i < size().
        return isBlockIn(i, 1);
    }

    public HashMap<Integer, Byte> getOldValues() {
        return oldValues;
    }
    
    public HashMap<Integer, Byte> getNewValues() {
        return newValues;
    }

    public ActionListAdapter getActionList() {
        return actionList;
    }

    /** getActionList under the name the fly-point save uses. */
    public ActionListAdapter getRom() {
        return getActionList();
    }

    /** The version data of this ROM, under the name the patch screens use (getActionList). */
    public ActionListAdapter getSession() {
        return actionList;
    }

    /** The chunks that patches have placed in this ROM, in the order they were handed in. */
    public final List<app.cache.ChunkCache> addedChunks = new ArrayList<>();

    public void addChunk(app.cache.ChunkCache chunk) {
        // The list keeps insertion order; nothing in this class reads it.
        addedChunks.add(chunk);
    }

    public final void recordWrite(int offset, byte oldValue, byte newValue) {
        // Nothing is stored unless both trackWrites and dirty are set.
        if (!isTracking()) {
            return;
        }
        // Only the first old value is kept, so after writing 0x34 and then 0x56 over an original
        // 0x12 the maps hold 0x12 and 0x56.
        if (!oldValues.containsKey(offset)) {
            oldValues.put(offset, oldValue);
        }
        newValues.put(offset, newValue);
    }

    public boolean commitRange(int offset, int end) {
        // Without tracking it returns false and leaves both maps as they are.
        if (!isTracking()) {
            return false;
        }
        boolean areEqual = true;
        // The range is checked one offset at a time; an offset missing from either map, or a value
        // that changed, makes the range unequal. An empty range, where end <= offset, counts as
        // equal.
        for (int i = offset; i < end; i++) {
            Byte beforeValue = oldValues.get(i);
            Byte afterValue = newValues.get(i);
            if (!(beforeValue != null && afterValue != null && beforeValue.equals(afterValue))) {
                areEqual = false;
                break;
            }
        }
        // A range that ended with the bytes it started with is dropped from both logs and true is
        // returned.
        if (areEqual) {
            for (int i = offset; i < end; i++) {
                oldValues.remove(Integer.valueOf(i));
                newValues.remove(Integer.valueOf(i));
            }
        }
        return areEqual;
    }

    public final boolean checkRange(int offset, int length) {
        // Returns true for out of range. Here length is the count of bytes past offset, so 1
        // covers a short and 3 an int, and the last byte offset+length must be below size; with
        // size 0x100, (0xFC,3) passes and (0xFD,3) fails.
        int size = size();
        if (offset < 0 || offset >= size) {
            return true;
        }
        // A negative sum catches int overflow of offset+length; length 0 checks only offset.
        if (length != 0 && (offset + length < 0 || offset + length >= size)) {
            return true;
        }
        return false;
    }
    
    public void writeWithLog(int addr, int data) {
        // Out-of-range addresses are ignored without error; data is cut to its low 8 bits.
        if (isOutOfBounds(addr)) {
            return;
        }
        recordWrite(addr, holder.getBytes()[addr], (byte) data);
        holder.getBytes()[addr] = (byte) data;
    }
    
    public void writeByteAt(int addr, byte data) {
        // Same as writeWithLog but takes a byte already cut down.
        if (isOutOfBounds(addr)) {
            return;
        }
        recordWrite(addr, holder.getBytes()[addr], data);
        holder.getBytes()[addr] = data;
    }
    
    public void writeByte(int addr, int value) {
        writeByteAt(addr, (byte) value);
    }

    /** writeByte under the name the fly-point save uses. */
    public void setValue(int addr, int value) {
        writeByte(addr, value);
    }
    
    public void writeShortAt(int addr, int data) {
        // The whole short is skipped if either byte would fall past the end, so no partial write
        // happens.
        if (checkRange(addr, 1)) {
            return;
        }
        byte[] bytes = holder.getBytes();
        // Little-endian: the low byte goes to addr and bits 8 to 15 go to addr+1, so 0x1234 is
        // written as 34 12.
        byte data1 = (byte) (data & 0xFF);
        byte data2 = (byte) (data >> 8);
        // Both bytes are logged before either is changed, so the old values recorded are the bytes
        // before this call.
        recordWrite(addr, bytes[addr], data1);
        recordWrite(addr + 1, bytes[addr + 1], data2);
        bytes[addr] = data1;
        bytes[addr + 1] = data2;
    }
    
    public void writeShortLE(int addr, int data) {
        // Gives the same bytes as writeShortAt, computed through a little-endian ByteBuffer
        // instead of shifts.
        if (checkRange(addr, 1)) {
            return;
        }
        byte[] bytes = holder.getBytes();
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.asShortBuffer().put((short) data);
        byte[] b = buffer.array();
        recordWrite(addr, bytes[addr], b[0]);
        recordWrite(addr + 1, bytes[addr +1], b[1]);
        bytes[addr] = b[0];
        bytes[addr + 1] = b[1];
    }
    
    /**
     * 写入指针（自动加上 0x8000000 标志）
     */
    public void writePointer(int addr, int romAddr) {
        // For example romAddr 0x123456 goes through setFlag to 0x08123456 and is stored as 56 34
        // 12 08; an offset of 0 is written as 0.
        writeIntLE(addr, setFlag(romAddr));
    }
    
    public void writeIntLE(int addr, int data) {
        // All 4 bytes must fit, or nothing is written.
        if (checkRange(addr, 3)) {
            return;
        }
        byte[] bytes = holder.getBytes();
        // The bytes are taken least significant first, so 0x08001234 is laid out as 34 12 00 08.
        byte b0 = (byte) (data & 0xFF);
        byte b1 = (byte) (data >> 8 & 0xFF);
        byte b2 = (byte) (data >> 16 & 0xFF);
        byte b3 = (byte) (data >> 24 & 0xFF);
        recordWrite(addr, bytes[addr], b0);
        recordWrite(addr + 1, bytes[addr + 1], b1);
        recordWrite(addr + 2, bytes[addr + 2], b2);
        recordWrite(addr + 3, bytes[addr + 3], b3);
        bytes[addr] = b0;
        bytes[addr + 1] = b1;
        bytes[addr + 2] = b2;
        bytes[addr + 3] = b3;
    }
    
    public void writeBytes(int addr, byte[] data, int offset, int len) {
        // Nothing happens for len 0; a negative len leaves end below offset, so the loop never
        // runs.
        if (len == 0) {
            return;
        }
        byte[] bytes = holder.getBytes();
        // A negative source offset is clamped to 0, and end is clamped to data.length.
        if (offset < 0) {
            offset = 0;
        }
        int end = len + offset;
        if (end > data.length) {
            end = data.length;
        }
        // Copying stops quietly at the end of the ROM, so a write that runs past it is cut short.
        while (offset < end && addr < bytes.length) {
            recordWrite(addr, bytes[addr], data[offset]);
            bytes[addr] = data[offset];
            offset++;
            addr++;
        }
    }
    
    /**
     * 按补丁数据中的记录逐段写入 ROM，记录偏移为 0 时写入到 base
     */
    public void writeChunked(int base, byte[] data) {
        // {数据读取位置, 写入偏移, 长度}
        int[] record = {5, 0, 0};
        // record holds the read position in data, the destination and the length; the read
        // position starts at index 5 of data, EmptyStub.readRecord fills record from data, and
        // after each block the read position moves past the bytes copied.
        while (!EmptyStub.isEofAt(record[0], data)) {
            EmptyStub.readRecord(record, data);
            byte[] bytes = holder.getBytes();
            for (int i = 0; i < record[2]; i++) {
                // A destination of 0 is replaced by base on the first byte, and the bytes that
                // follow continue from base.
                if (record[1] == 0) {
                    record[1] = base;
                }
                int dest = record[1] + i;
                int src = record[0] + i;
                recordWrite(dest, bytes[dest], data[src]);
                bytes[dest] = data[src];
            }
            record[0] += record[2];
        }
    }
    
    /**
     * 复制一段数据
     */
    public void copyWithin(int srcPos, int destPos, int len) {
        byte[] bytes = holder.getBytes();
        // The copy runs forward one byte at a time, so when destPos is past srcPos and the ranges
        // overlap, bytes already written are read again; for example ABCD with src 0, dest 1, len
        // 3 becomes AAAA.
        for (int i = 0; i < len; i++) {
            recordWrite(destPos + i, bytes[destPos + i], bytes[srcPos + i]);
            bytes[destPos + i] = bytes[srcPos + i];
        }
    }
    
    /**
     * 写入Byte
     * @param data 数据
     */
    public void writeNext(int data) {
        // The cursor moves even when the address is out of range and the write was skipped.
        writeWithLog(position, data);
        position++;
    }
    
    /**
     * 写入Short
     * @param data 数据
     */
    public void writeShortNext(int data) {
        // Writes little-endian through writeShortLE and moves the cursor by 2.
        writeShortLE(position, data);
        position += 2;
    }
    
    public void putShort(int data) {
        // Gives the same result as writeShortNext, through writeShortAt.
        writeShortAt(position, data);
        position += 2;
    }
    
    /**
     * 写入Integer
     * @param data 数据
     */
    public void writeIntNext(int data) {
        // Writes little-endian and moves the cursor by 4, even when checkRange skipped the write.
        writeIntLE(position, data);
        position += 4;
    }
    
    /**
     * 写入指针
     * @param data 数据
     */
    public void writePointerNext(int data) {
        // The value goes through setFlag, and the cursor moves by 4.
        writePointer(position, data);
        position += 4;
    }
    
    /**
     * 批量写入一段数据
     */
    public void writeAll(int addr, byte[] data, int len) {
        // Copies from index 0 of data, with the clamping of writeBytes.
        writeBytes(addr, data, 0, len);
    }
    
    public void writeAt(int addr, byte[] data) {
        // Writes all of data, cut short at the end of the ROM.
        writeAll(addr, data, data.length);
    }

    /** writeAt under the name the fly-point save uses. */
    public void apply(int addr, byte[] data) {
        writeAt(addr, data);
    }

    /** Copies len bytes from src to dst, a table moved to free space (copyWithin). */
    public void copyRange(int src, int dst, int len) {
        copyWithin(src, dst, len);
    }

    /** Decodes game text bytes, as the fly-point save shows a name it wrote. */
    public String decode(byte[] bytes) {
        return RichTextItem.decode(bytes);
    }
    
    public void append(byte[] data) {
        // The cursor moves by data.length even if writeBytes stopped early at the end of the ROM.
        writeAt(position, data);
        position += data.length;
    }
    
    public void writeHex(int addr, String hex) {
        // A null or empty string writes nothing; an odd length is refused whole before any byte is
        // written.
        if (hex != null && !hex.isEmpty()) {
            byte[] bytes = holder.getBytes();
            if (hex.length() % 2 != 0) {
                return;
            }
            for (int i = 0; i < hex.length(); i += 2) {
                // Each pair of characters is parsed base 16, so "0AFF" writes 0x0A then 0xFF;
                // characters that are not hex make Integer.parseInt throw NumberFormatException,
                // after the earlier pairs have already been written.
                byte b = (byte) Integer.parseInt(hex.substring(i, i + 2), 16);
                // Writing stops at the end of the ROM, and the bytes before that point stay
                // written.
                if (addr >= bytes.length) {
                    return;
                }
                recordWrite(addr, bytes[addr], b);
                bytes[addr] = b;
                addr++;
            }
        }
    }
    
    public void clearLogs() {
        // Drops both logs without changing dirty.
        oldValues.clear();
        newValues.clear();
    }
    
    public void beginLog() {
        // Clearing first means the log covers only writes made after this call; markDirty arms
        // tracking if trackWrites is on.
        clearLogs();
        markDirty();
    }
    
    public void logEntry(app.cache.io.CoverSection task, String name, String traceId) {
        // Without tracking nothing is stored and dirty stays as it is.
        if (!isTracking()) {
            return;
        }
        // Passes this accessor, whose oldValues and newValues hold the edits since beginLog;
        // clearDirty afterwards stops logging until the next beginLog.
        RomLogStore.add(task, name, traceId, this);
        clearDirty();
    }

    /** logEntry under the name the fly-point save uses. */
    public void showNotification(app.cache.io.CoverSection task, String name, String traceId) {
        logEntry(task, name, traceId);
    }
    
    /**
     * Writes the bytes held in memory back to the ROM file that getBytes loads them from, so the
     * edits outlive the SoftReference, and copies that file to the one 覆盖模式 names (the user's
     * ROM itself, or its "(patched)" copy). Returns false when the file could not be written.
     */
    public boolean save() {
        // holder.getBytes() rereads that same file if the soft reference was cleared, so only
        // bytes still held in memory can be written.
        boolean saved = FileUtils2.writeBytes(new File(Layer.getBytesPath()), holder.getBytes());
        if (saved) {
            // installRom is given null bytes here; the second argument is the overwrite-mode
            // preference.
            Layer.installRom(null, AppPreferences.isFugai());
        }
        return saved;
    }
    
    public int size() {
        // Loads the array when it is not held.
        return holder.getBytes().length;
    }

    /**
     * Points every word-aligned pointer to oldOffset at newOffset instead, for data that has been
     * moved. Returns how many pointers were rewritten.
     */
    public int repoint(int oldOffset, int newOffset) {
        // The target is the flagged form of oldOffset, so oldOffset 0x123400 matches words equal
        // to 0x08123400.
        int target = setFlag(oldOffset);
        int count = 0;
        // Only 4-byte-aligned words are checked, up to the last full word; each match is rewritten
        // through writePointer, so it is logged.
        int end = size() - 3;
        for (int addr = 0; addr < end; addr += 4) {
            if (readInt(addr) == target) {
                writePointer(addr, newOffset);
                count++;
            }
        }
        return count;
    }

    /**
     * A path in the folder of the ROM file, to be given a name and an extension.
     */
    public app.rom.tools.entity.FilePath newFilePath() {
        // Takes the parent folder of the ROM file path.
        return new app.rom.tools.entity.FilePath(new File(Layer.getBytesPath()).getParent());
    }
    
    public boolean isLargeRom() {
        // More than 0x1000000 bytes, that is 16 MiB.
        return size() > 0x1000000;
    }
    
    public RomType tableType() {
        return isLargeRom() ? RomType.TYPE_LARGE : RomType.TYPE_SMALL;
    }
    
    public byte[] getBytes() {
        return holder.getBytes();
    }
    
    @Override
    public int length() {
        return size();
    }
    
    @Override
    public boolean isActive() {
        // Unlike size(), this never triggers a load; it is true only while the array is held and
        // has not been collected.
        SoftReference<byte[]> ref = holder.reference;
        return ref != null && ref.get() != null;
    }
    
    public void releaseHolder() {
        // The next getBytes call rereads the file.
        EmptyHolder.release(holder);
    }

    public int countRun(int addr) {
        byte[] bytes = holder.getBytes();
        int len = bytes.length;
        int flag = 0;
        // Counts bytes up to the first 0xFF, capped at 3000 and at the end of the ROM; for example
        // 41 42 FF gives 2, and terminatedLength adds 1 for the 0xFF itself, giving 3.
        for (int i = 0; i < 3000 && addr + i < len && bytes[addr + i] != (byte) 255; i++) {
            flag++;
        }
        return flag;
    }
    
    public int terminatedLength(int addr) {
        return countRun(addr) + 1;
    }
    
    public int skipRun(int addr) {
        // Returns the first offset whose byte differs from the byte at addr; for example 00 00 00
        // 05 starting at addr gives addr+3. -1 means addr is out of range or the run reaches the
        // end of the ROM.
        if (isOutOfBounds(addr)) {
            return -1;
        }
        byte[] bytes = holder.getBytes();
        int len = bytes.length;
        byte first = bytes[addr];
        for (; addr < len; addr++) {
            if (bytes[addr] != first) {
                return addr;
            }
        }
        return -1;
    }
    
    public int getPosition() {
        return position;
    }
    
    /**
     * 设置指针位置
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public void clearDirty() {
        dirty = false;
    }
    
    public void markDirty() {
        dirty = true;
    }
    
    public void setTrack(boolean trackWrites) {
        this.trackWrites = trackWrites;
    }
    
    public boolean isTracking() {
        // Writes are logged only when both flags are set, so setTrack(true) alone does not record
        // anything.
        return trackWrites && dirty;
    }
    
    /**
     * 读取一段数据
     * @param start 起始偏移
     * @param len 要读取的长度
     * @return 返回读取到的数据，起始偏移为 0 且读取全部时返回原数组
     */
    @Override
    public byte[] readBytes(int start, int len) {
        byte[] bytes = holder.getBytes();
        // An invalid start is reset to 0 instead of failing, and an invalid len becomes the whole
        // size.
        if (start < 0 || start >= bytes.length) {
            start = 0;
        }
        if (len < 0 || len > bytes.length) {
            len = bytes.length;
        }
        // 需要全部
        if (start == 0 && len == bytes.length) {
            return bytes;
        }
        // Shorter reads are cut at the end of the ROM; with size 0x100, start 0xF0 and len 0x20
        // give 0x10 bytes.
        if (start + len >= bytes.length) {
            len = bytes.length - start;
        }
        byte[] data = new byte[len];
        System.arraycopy(bytes, start, data, 0, len);
        return data;
    }
    
    /**
     * 从 start 开始读取，直到遇到结束字节或读满 maxLength
     */
    public byte[] readUntil(int start, int maxLength, int terminator) {
        byte[] bytes = holder.getBytes();
        byte end = (byte) terminator;
        // A maxLength of 0 or less leaves only the end of the ROM as a limit.
        if (maxLength <= 0) {
            maxLength = bytes.length;
        }
        List<Byte> list = new ArrayList<>();
        int index = start;
        int count = 0;
        while (count < maxLength && index < bytes.length) {
            byte b = bytes[index];
            // The terminator is not included; with terminator 0xFF, the bytes 41 42 FF give {0x41,
            // 0x42}.
            if (b == end) {
                break;
            }
            list.add(b);
            count++;
            index++;
        }
        byte[] data = new byte[list.size()];
        for (int i = 0; i < list.size(); i++) {
            data[i] = list.get(i);
        }
        return data;
    }
    
    public String readString(int addr, int len) {
        // The raw bytes are decoded with the platform default charset, not the game text table
        // that decode(byte[]) uses.
        byte[] bytes = readBytes(addr, len);
        return new String(bytes);
    }
    
    public void writeString(int addr, String str, int length, int writeLength) {
        // length is the old text length used for padding, and writeLength is how many encoded
        // bytes to write.
        writeElement(addr, new RichTextItem(str), length, writeLength);
    }
    
    public void writeText(int addr, RichTextItem element) {
        // writeLength -1 makes writeElement write the element's full length.
        writeElement(addr, element, element.getLength(), -1);
    }
    
    public void writeLabel(int addr, String str) {
        // The text already at addr gives the old length, so a shorter new string has its leftover
        // old bytes set to 0xFF.
        writeString(addr, str, new RichTextItem(this, addr).getLength(), -1);
    }

    /**
     * 写入文本，原长度更长时剩余部分填充 0xFF，否则在末尾写入结束符
     */
    public void writeElement(int addr, RichTextItem element, int length, int writeLength) {
        // A writeLength of 0 or less writes element.getLength() bytes.
        writeAll(addr, element.getBytes(), writeLength <= 0 ? element.getLength() : writeLength);
        int len = element.getLength();
        // With an old length of 8 and a new length of 5, bytes 5 to 7 become 0xFF; otherwise,
        // including equal lengths, one 0xFF terminator goes right after the new text.
        if (length > len) {
            fillFF(addr + len, length - len);
        } else {
            writeWithLog(addr + len, 255);
        }
    }

    public int findString(String target, int start, int end) {
        // The target is first encoded into game text bytes, so it is matched against ROM text
        // rather than ASCII.
        return indexOfElement(new BytePattern(RichTextItem.encodeText(target)), start, end);
    }

    public int findFrom(String target, int start) {
        return indexOfElement(new BytePattern(RichTextItem.encodeText(target)), start, size());
    }
    
    public int indexOfBytes(byte[] data, int start) {
        return indexOfElement(new BytePattern(data), start, size());
    }
    
    /**
     * 在内存中搜索指定的二进制序列（模式匹配）
     * 用于查找特定的字节模式或结构
     * 
     * @param sub 要搜索的二进制子序列
     * @param offset 搜索起始位置
     * @param len 搜索结束位置（小于 0 或超出时搜索到末尾）
     * @return 找到的第一个匹配位置，未找到返回-1
     */
    public int indexOfElement(BytePattern sub, int offset, int len) {
        byte[] bytes = holder.getBytes();
        if (bytes == null || sub == null || bytes.length == 0 || sub.isEmpty()) {
            return -1;
        }
        // len is an exclusive end offset; a negative value, or one at or past the size, means the
        // end of the ROM.
        if (len < 0 || len >= bytes.length) {
            len = bytes.length;
        }
        int value = sub.getLength();
        int index = offset;
        while (index < len) {
            // A candidate must match the first pattern byte and have index + pattern length below
            // len.
            if (bytes[index] == sub.getByteAt(0) && index + value < len) {
                int matched = 1;
                while (true) {
                    // A 1-byte pattern is found as soon as its first byte matches.
                    if (matched >= value) {
                        return index;
                    }
                    Byte val = sub.getByteObject(matched);
                    // A null entry from getByteObject skips the comparison, so it matches any
                    // byte.
                    if (val != null && bytes[index + matched] != val.byteValue()) {
                        break;
                    }
                    matched++;
                }
            }
            index++;
        }
        return -1;
    }

    /**
     * Horspool 搜索算法实现，作为搜索的基础执行方法
     * 高效地在大字节数组中查找指定模式，时间复杂度O(n/m)
     * 
     * @param value 要查找的模式数组
     * @param offset 搜索起始位置
     * @param len 搜索结束位置  
     * @param flag 是否先按字符映射再比较
     * @return 找到的模式起始位置，未找到返回-1
     */
    public final int searchHorspool(byte[] value, int offset, int len, boolean flag) {
        byte[] bytes = holder.getBytes();
        if (bytes == null || value == null || bytes.length == 0 || value.length == 0) {
            return -1;
        }
        // intArray maps each byte value to its last position in the pattern, or -1 if it does not
        // occur; the table is filled after the optional CodeMapper.mask so lookups use the same
        // mapped values.
        int[] intArray = new int[256];
        Arrays.fill(intArray, -1);
        int patternLength = value.length;
        int[] values = new int[patternLength];
        for (int i = 0; i < patternLength; i++) {
            int val = value[i] & 255;
            if (flag) {
                val = CodeMapper.mask(val);
            }
            values[i] = val;
        }
        for (int i = 0; i < patternLength; i++) {
            intArray[values[i]] = i;
        }
        int pos = offset;
        // len is an exclusive end, so the last start tried is len - patternLength.
        while (pos <= len - patternLength) {
            int i2 = patternLength - 1;
            int i3 = 0;
            // The comparison runs from the last pattern byte backwards; i3 stays 0 only if every
            // byte matches.
            while (true) {
                if (i2 < 0) {
                    break;
                }
                int val = bytes[pos + i2] & 255;
                if (flag) {
                    val = CodeMapper.mask(val);
                }
                if (values[i2] != val) {
                    // On a mismatch at i2 the shift is i2 minus the last pattern position of the
                    // text byte, but at least 1; for pattern 41 42 43 and text byte 44 at i2 = 2,
                    // the shift is 2 - (-1) = 3.
                    i3 = Math.max(1, i2 - intArray[val]);
                    break;
                }
                i2--;
            }
            if (i3 == 0) {
                return pos;
            }
            pos += i3;
        }
        return -1;
    }
    
    public int findByteForward(int start, int value, boolean aligned) {
        int step = 4;
        // With aligned set, start is rounded up to a multiple of 4 and the step is 4, so start 5
        // checks 8, 12 and so on; otherwise every byte is checked.
        if (aligned) {
            int rem = start % 4;
            if (rem != 0) {
                start += 4 - rem;
            }
        }
        byte[] bytes = holder.getBytes();
        int length = bytes.length;
        if (!aligned) {
            step = 1;
        }
        for (; start < length; start += step) {
            // Bytes are compared unsigned, so value must be in 0..255 to match.
            if (ByteUtils.toUnsigned(bytes[start]) == value) {
                return start;
            }
        }
        return -1;
    }
    
    public int findByteBackward(int start, int value, boolean aligned) {
        int step = 4;
        // The rounding is upward here too, so start 5 checks 8, 4 and 0 when walking back.
        if (aligned) {
            int rem = start % 4;
            if (rem != 0) {
                start += 4 - rem;
            }
        }
        if (!aligned) {
            step = 1;
        }
        byte[] bytes = holder.getBytes();
        for (; start >= 0; start -= step) {
            if (ByteUtils.toUnsigned(bytes[start]) == value) {
                return start;
            }
        }
        return -1;
    }
    
    public boolean isBlockIn(int offset, int length) {
        int size = size();
        // Offset 0 is rejected here, unlike isOutOfBounds, where 0 is in range.
        if (offset <= 0 || offset >= size) {
            return false;
        }
        // For more than one byte, the last byte offset+length-1 must also lie inside; with size
        // 0x100, (0xFE,2) passes and (0xFF,2) fails.
        if (length > 1) {
            return offset + length - 1 > 0 && offset + length - 1 < size;
        }
        return true;
    }
    
    public boolean hasTerminator(int start, int maxLength) {
        byte[] bytes = holder.getBytes();
        // Looks for 0xFF, which is -1 as a signed byte, within at most 6000 bytes, or within
        // maxLength when it is positive and smaller.
        for (int i = 0; i < 6000 && (maxLength <= 0 || i < maxLength); i++) {
            int index = i + start;
            if (index >= bytes.length) {
                break;
            }
            if (bytes[index] == -1) {
                return true;
            }
        }
        return false;
    }
    
    public int findRun(int limit, int start) {
        // Needs a positive limit and a start where limit bytes fit, or it returns -1.
        if (limit <= 0) {
            return -1;
        }
        int size = size();
        if (start < 0 || start + limit > size) {
            return -1;
        }
        int[] fills = {255, 0};
        // The order is 0xFF runs from start to the end, then 0x00 runs, then both again from 0 up
        // to start; the first hit wins. searchFreeSpace raises any limit below 768 to 768.
        int found = searchSafe(limit, start, size, fills[0], -1);
        if (found == -1) {
            found = searchSafe(limit, start, size, fills[1], -1);
        }
        if (found == -1 && start != 0) {
            found = searchSafe(limit, 0, start, fills[0], -1);
            if (found == -1) {
                found = searchSafe(limit, 0, start, fills[1], -1);
            }
        }
        return found;
    }
    
    public int findFirstWord(int limit, int start) {
        if (limit <= 0) {
            return -1;
        }
        int size = size();
        if (start < 0 || start + limit > size) {
            return -1;
        }
        // Same as findRun, but 0x00 runs are tried before 0xFF runs in each range.
        int[] fills = {0, 255};
        int found = searchSafe(limit, start, size, fills[0], -1);
        if (found == -1) {
            found = searchSafe(limit, start, size, fills[1], -1);
        }
        if (found == -1 && start != 0) {
            found = searchSafe(limit, 0, start, fills[0], -1);
            if (found == -1) {
                found = searchSafe(limit, 0, start, fills[1], -1);
            }
        }
        return found;
    }
    
    public int searchSafe(int limit, int start, int end, int fillByte, int defaultValue) {
        // Turns the exception of searchFreeSpace into defaultValue, which is -1 for both callers
        // above.
        try {
            return searchFreeSpace(limit, start, end, fillByte);
        } catch (InsufficientSpaceException ignored) {
            return defaultValue;
        }
    }

    public boolean isRangeFree(int addr, int len, int start, int end) {
        // Passes 0 as the value a first byte must not hold, besides 0xFF.
        return isValidText(addr, len, start, end, 0);
    }

    public boolean isValidText(int addr, int len, int start, int end, int default_) {
        // start and end are compared only as numbers; callers pass a table index and a count, so
        // an index above the count returns true without reading.
        if (end < start) {
            return true;
        }
        int b = readUnsignedByte(addr);
        // A first byte of 0xFF or default_ is refused; readUnsignedByte gives 0..255, so a
        // default_ of -1 refuses only 0xFF.
        if (b != 255 && b != default_) {
            byte[] bytes = holder.getBytes();
            for (int i = 0; i < len; i++) {
                if (addr + i >= bytes.length) {
                    return false;
                }
                // At the first 0xFF within len bytes, the first two bytes are decoded, and the
                // entry is accepted unless the result is empty or starts with a backslash; no 0xFF
                // within len, or the end of the ROM, gives false.
                if (bytes[i + addr] == (byte) 255) {
                    String str1 = RichTextItem.decode(bytes[addr], bytes[addr + 1]);
                    return (str1.isEmpty() || str1.charAt(0) == '\\') ? false : true;
                }
            }
            return false;
        }
        return false;
    }
    
    public void fill(int start, int end, int value) {
        // end is exclusive, so fill(0x100, 0x110, v) sets 16 bytes.
        fillRange(start, end - start, value);
    }
    
    public void fillFF(int offset, int len) {
        fillRange(offset, len, 255);
    }
    
    public void fillZero(int offset, int len) {
        fillRange(offset, len, 0);
    }
    
    public void fillRange(int offset, int len, int fillByte) {
        // Offset 0 is never filled, and a len of 0 or less does nothing.
        if (offset <= 0) {
            return;
        }
        if (len <= 0) {
            return;
        }
        byte[] bytes = holder.getBytes();
        for (int i = 0; i < len; i++) {
            // Filling stops at the end of the ROM; each byte is logged before it is set.
            if (offset + i >= bytes.length) {
                return;
            }
            recordWrite(i + offset, bytes[i + offset], (byte) fillByte);
            bytes[i + offset] = (byte) fillByte;
        }
    }
    
    @Override
    public int readInt(int addr) {
        // Returns 0 when any of the 4 bytes is out of range, which callers cannot tell apart from
        // a stored 0.
        if (checkRange(addr, 3)) {
            return 0;
        }
        byte[] bytes = holder.getBytes();
        // Little-endian: the bytes 10 00 08 00 give 0x00080010.
        return (bytes[addr] & 255) | ((bytes[addr + 1] & 255) << 8) | ((bytes[addr + 2] & 255) << 16) | ((bytes[addr + 3] & 255) << 24);
    }
    
    public int readIntPointer(int addr) {
        if (checkRange(addr, 3)) {
            return 0;
        }
        // Only words whose top byte is 8 or 9 count as pointers; anything else reads as 0.
        byte b = holder.getBytes()[addr + 3];
        if (b != 8 && b != 9) {
            return 0;
        }
        // For example the bytes 34 12 00 08 give 0x08001234, and clearFlag makes that 0x1234; a
        // result outside the ROM also gives 0.
        int i = clearFlag(readInt(addr));
        if (isOutOfBounds(i)) {
            return 0;
        }
        return i;
    }
    
    /**
     * 读取游标处的指针并前移 4 字节
     */
    public int readPointer() {
        // The cursor moves by 4 whether or not a pointer was found.
        int pointer = readIntPointer(position);
        position += 4;
        return pointer;
    }
    
    /**
     * 读取 addr 处的指针（不移动游标）; the same check as readIntPointer, so a non-pointer reads as 0.
     */
    public int readPointer(int addr) {
        return readIntPointer(addr);
    }

    /**
     * ROM偏移转为类型
     */
    public static int clearFlag(int romAddr) {
        if (romAddr == 0) {
            return 0;
        }
        // Only the 0x8000000 bit is cleared, so 0x08123456 becomes 0x123456 and 0x09000010 becomes
        // 0x01000010; values below 0x8000000, negative ones included, are returned as they are.
        return romAddr >= 0x8000000 ? romAddr & ~0x8000000 : romAddr;
    }
    
    /**
     * ROM偏移转为指针
     */
    public static int setFlag(int romAddr) {
        if (romAddr == 0) {
            return 0;
        }
        // Values up to 0x2000000 get the 0x8000000 bit, so 0x123456 becomes 0x08123456; an already
        // flagged value is larger and stays the same, so calling this twice changes nothing.
        return (romAddr <= 0x2000000 ? (romAddr | 0x8000000) : romAddr);
    }
    
    /**
     * The key a text offset is filed under when pointers to it are looked for: the pointer to it
     * (setFlag) as its bytes read big-endian, the same key ImportCallback.addEntry files under;
     * Chunk.size holds the pointer itself, so toKey(chunk.size) gives its key.
     */
    public static int toKey(int offset) {
        return HexFormat.reverseBytes(setFlag(offset));
    }

    /**
     * The file offset of a ROM address (0x08000000-based, as a Thumb literal holds it); an offset
     * stays as it is.
     */
    public static int toAddress(int romAddress) {
        // Keeps the low 25 bits, so 0x08123456 gives 0x123456 and 0x09000010 gives 0x01000010.
        return romAddress & 0x1FFFFFF;
    }

    /** toAddress, as MapEditDialog's load scan names it. */
    public static int readOffset(int romAddress) {
        return toAddress(romAddress);
    }

    public static boolean isRomPointer(int value) {
        // Covers the values whose top byte is 8 or 9, the same test readIntPointer makes.
        return value >= 0x8000000 && value < 0xA000000;
    }

    public void noop() {}
    
    @Override
    public byte readByte(int offset) {
        // Signed: 0xFF reads as -1; out of range reads as 0.
        if (isOutOfBounds(offset)) {
            return 0;
        }
        return holder.getBytes()[offset];
    }
    
    public int getValueAt(int offset) {
        if (isOutOfBounds(offset)) {
            return 0;
        }
        // A signed byte widened to int, so 0xFF gives -1, where readUnsignedByte gives 255.
        return holder.getBytes()[offset];
    }
    
    @Override
    public int readUnsignedByte(int offset) {
        if (isOutOfBounds(offset)) {
            return 0;
        }
        return holder.getBytes()[offset] & 255;
    }
    
    public int readShortNext() {
        // Signed read at the cursor, which then moves by 2.
        int readShort = readShort(position);
        position += 2;
        return readShort;
    }
    
    public int readUnsignedShortNext() {
        // Unsigned read at the cursor, which then moves by 2.
        int value = readShortValue(position);
        position += 2;
        return value;
    }
    
    public int readShort(int addr) {
        if (checkRange(addr, 1)) {
            return 0;
        }
        byte[] bytes = holder.getBytes();
        // Signed little-endian: FF FF gives -1, while readShortValue gives 65535.
        ByteBuffer buffer = ByteBuffer.wrap(new byte[] {bytes[addr], bytes[addr + 1]});
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return buffer.getShort();
    }
    
    @Override
    public int readShortValue(int addr) {
        if (checkRange(addr, 1)) {
            return 0;
        }
        byte[] bytes = holder.getBytes();
        return (bytes[addr] & 0xFF) | ((bytes[addr + 1] & 0xFF) << 8);
    }
    
    public final boolean isOutOfBounds(int addr) {
        // Length 0 checks only that 0 <= addr < size.
        return checkRange(addr, 0);
    }

    public void setPositionValue(int value) {
        setPosition(value);
    }

    public void skip(int n) {
        // No bounds check; a negative n moves the cursor back.
        position += n;
    }
    
    public int readThumb(int addr) {
        return ThumbDecoder.readUnit(this, addr, 16);
    }
    
    @NonNull
    public ThumbDecoder.Instruction decodeOp(int addr) {
        ThumbDecoder.Instruction op = ThumbDecoder.decodeInstruction(this, addr);
        // Never returns null: a position the decoder cannot read becomes a raw 2-byte instruction.
        return op == null ? ThumbDecoder.Instruction.raw(addr, readBytes(addr, 2)) : op;
    }
    
    public List<ThumbDecoder.Instruction> decodeOps(int start, int length) {
        List<ThumbDecoder.Instruction> list = new ArrayList<>();
        int end = length + start;
        // Each decoded instruction moves start by its own byte length; decoding stops at the first
        // position that cannot be decoded, and the last instruction may run past start + length.
        while (start < end) {
            ThumbDecoder.Instruction op = ThumbDecoder.decodeInstruction(this, start);
            if (op == null) {
                break;
            }
            start += op.getByteLength();
            list.add(op);
        }
        return list;
    }
    
    @Nullable
    public RichTextItem getTextAt(int entityId, int subId) {
        // The map groups table holds a pointer per group; entityId picks the group, subId picks
        // the map header pointer inside it, and the byte at header+20 is the name id given to
        // readText. A failed pointer read gives 0, and the chain goes on from there.
        int base = actionList.mapGroupsOffset();
        if (base <= 0) {
            return null;
        }
        return readText(readUnsignedByte(readIntPointer(readIntPointer(base + (entityId * 4)) + (subId * 4)) + 20));
    }
    
    public String getTextStr(int entityId) {
        // entityId is used as an address here, through getElement.
        return getElement(entityId).getText();
    }
    
    @Nullable
    public RichTextItem getSlot(int index) {
        // A mapping value of -1 or less gives a base of 0 or less and so null.
        int base = actionList.getMapping().gDecorations() + 1;
        if (base <= 0) {
            return null;
        }
        // Entries are 32 bytes apart, and the name test covers their first 16 bytes.
        int i = base + (index * 32);
        RichTextItem element = null;
        if (isRangeFree(i, 16, index, 121)) {
            element = new RichTextItem(this, i);
        }
        if (element != null && !element.isEmpty()) {
            return element;
        }
        // Indexes below 121 fall back to a "-" placeholder placed at the entry's address, so an
        // edit can still be written there; higher indexes give null.
        if (index < 121) {
            element = new RichTextItem("-");
            element.withPosition(i);
            return element;
        }
        return null;
    }

    @Nullable
    public RichTextItem getChunk(int index) {
        int base = actionList.itemDataOffset();
        if (base <= 0) {
            return null;
        }
        // Entries are 44 bytes apart, checked over 14 bytes, with ActionListAdapter.itemUse as the
        // count.
        int i = base + (index * 44);
        RichTextItem element = null;
        if (isRangeFree(i, 14, index, ActionListAdapter.itemUse)) {
            element = new RichTextItem(this, i);
        }
        if (element != null && !element.isEmpty()) {
            return element;
        }
        if (index < ActionListAdapter.itemUse) {
            element = new RichTextItem("-");
            element.withPosition(i);
            return element;
        }
        return null;
    }

    @Nullable
    public RichTextItem getEntry(int index) {
        int base = actionList.moveNameOffset();
        if (base <= 0) {
            return null;
        }
        // The stride comes from maxStep and is cached after its first call; with -1 as default_,
        // only a first byte of 0xFF is refused.
        int step = maxStep(base);
        int i = base + step * index;
        RichTextItem element = null;
        if (isValidText(i, step, index, 354, -1)) {
            element = new RichTextItem(this, i);
        }
        if (element != null && !element.isEmpty()) {
            return element;
        }
        if (index < 354) {
            element = new RichTextItem("-");
            element.withPosition(i);
            return element;
        }
        return null;
    }

    @Nullable
    public RichTextItem getRowEntry(int index) {
        int base = actionList.speciesNamesOffset();
        if (base <= 0) {
            return null;
        }
        // Entries are 11 bytes apart; a first byte of 174 is refused as well as 0xFF.
        int i = base + (index * 11);
        RichTextItem element = null;
        if (isValidText(i, 11, index, ActionListAdapter.speciesCount, 174)) {
            element = new RichTextItem(this, i);
        }
        if (element != null && !element.isEmpty()) {
            return element;
        }
        if (index < ActionListAdapter.speciesCount) {
            element = new RichTextItem("-");
            element.withPosition(i);
            return element;
        }
        return null;
    }

    @Nullable
    public RichTextItem getTableEntry(int index) {
        int base = actionList.abilityNameOffset();
        if (base <= 0) {
            return null;
        }
        // The stride comes from maxGap, cached separately from maxStep.
        int step = maxGap(base);
        int extBase;
        // BPEE 中该处被改写时，后半部分表项移到另一张表
        if (getGameVersion() == Constants.BPEE && readShortValue(1847296) == 18953) {
            extBase = readIntPointer(clearFlag(ElementConsumer.decodeBranchTarget(readBytes(1847298, 4), 136065026)) + 20);
        } else {
            extBase = -1;
        }
        int addr;
        RichTextItem element;
        if (extBase != -1) {
            // With the second table, indexes up to 77 read the first table without a terminator
            // check; higher ones use extBase + step * index, still using the full index.
            if (index <= 77) {
                addr = base + step * index;
                element = getElement(addr);
            } else {
                addr = extBase + step * index;
                if (hasTerminator(addr, step)) {
                    element = getElement(addr);
                } else {
                    element = null;
                }
            }
        } else {
            addr = step * index + base;
            // Without the second table, an entry is read only if a 0xFF lies within one stride of
            // its start.
            if (hasTerminator(addr, step)) {
                element = getElement(addr);
            } else {
                element = null;
            }
        }
        if (element != null && !element.isEmpty()) {
            return element;
        }
        // Only indexes below 77 get a "-" placeholder at the computed address.
        if (index < 77) {
            RichTextItem placeholder = new RichTextItem("-");
            placeholder.withPosition(addr);
            return placeholder;
        }
        return null;
    }

    @Nullable
    public app.editor.core.game.map.event.EmptyHolder getRecord(int index) {
        // Indexes at or past monIconPaletteCount give null before any base is read.
        if (index >= actionList.monIconPaletteCount()) {
            return null;
        }
        int tableBaseAlt = actionList.monIconPaletteOffset();
        if (tableBaseAlt <= 0) {
            return null;
        }
        // Records are 5 bytes apart.
        return new app.editor.core.game.map.event.EmptyHolder(this, tableBaseAlt + (index * 5));
    }

    public TagRecord getTextEntry(int addr) {
        // An out-of-range address gives an empty TagRecord rather than null.
        if (isOutOfBounds(addr)) {
            return new TagRecord();
        }
        return new TagRecord(this, addr);
    }
    
    @Nullable
    public TableNode getTableNode(int offset) {
        int base = actionList.trainersOffset();
        if (base <= 0) {
            return null;
        }
        // Entries are 40 bytes apart; an entry whose node has no children gives null.
        TableNode node = new TableNode(this, base + (offset * 40));
        if (!node.hasChildren()) {
            return null;
        }
        return node;
    }

    @NonNull
    public RichTextItem getElement(int addr) {
        // The empty string becomes the text of the placeholder used for addresses out of range.
        return getElementAt(addr, "");
    }

    /**
     * 根据偏移取字符串，无效的偏移返回元素带提示内容
     */
    @NonNull
    public RichTextItem getElementAt(int addr, String str) {
        // The placeholder keeps addr as its position, so callers still know where the text was
        // meant to be.
        if (isOutOfBounds(addr)) {
            RichTextItem element = new RichTextItem(str);
            element.withPosition(addr);
            return element;
        }
        return new RichTextItem(this, addr);
    }
    
    @Nullable
    public RichTextItem getTableRow(int offset) {
        int base = actionList.trainerClassNames();
        if (base <= 0) {
            return null;
        }
        // Entries are 13 bytes apart but checked over 14 bytes against ActionListAdapter.itemUse;
        // text that is blank after trimming gives null.
        int i = base + (offset * 13);
        if (!isRangeFree(i, 14, offset, ActionListAdapter.itemUse)) {
            return null;
        }
        RichTextItem element = new RichTextItem(this, i);
        if (element.getText().trim().isEmpty()) {
            return null;
        }
        return element;
    }

    public int getNodeCount() {
        // Returns the cached stride of the move-name table from maxStep, not a count of entries.
        return maxStep(actionList.moveNameOffset());
    }

    public int getTableCount() {
        // Returns the cached stride of the ability-name table from maxGap.
        return maxGap(actionList.abilityNameOffset());
    }
    
    /**
     * 在整个 ROM 中查找空位
     */
    public int searchSecond(int size, int start, int fillByte) throws InsufficientSpaceException {
        // The end is the whole ROM, and size is raised to at least 768 by searchFreeSpace.
        return searchFreeSpace(size, start, size(), fillByte);
    }

    /**
     * 估算表项步长：取起始处前几个非空数据块起点间距的最大值（至少为 13）
     */
    public int maxStep(int start) {
        if (activity == -1) {
            byte[] bytes = getBytes();
            int length = bytes.length;
            List<Integer> starts = new ArrayList<>();
            int index = start;
            // Gathers up to 6 start offsets of blocks whose first byte is neither 0xFF nor 0x00;
            // each block is skipped up to its 0xFF or 100 bytes, and index++ then steps over that
            // 0xFF.
            while (starts.size() < 6 && index < length) {
                if (bytes[index] != -1 && bytes[index] != 0) {
                    starts.add(index);
                    int end = index;
                    while (true) {
                        if (end >= index + 100 || end >= length || bytes[end] == -1) {
                            break;
                        }
                        end++;
                    }
                    index = end;
                }
                index++;
            }
            List<Integer> gaps = new ArrayList<>();
            // 13 is always among the gaps, so the result is at least 13; blocks starting at 0x100,
            // 0x10D and 0x11A give gaps of 13 and a stride of 13.
            gaps.add(13);
            int i3 = 0;
            while (true) {
                if (i3 >= starts.size() - 1) {
                    break;
                }
                gaps.add(starts.get(i3 + 1) - starts.get(i3));
                i3++;
            }
            // Cached with no reset in this class, so a second call with another start still
            // returns the first result.
            activity = Collections.max(gaps);
        }
        return activity;
    }

    /**
     * 同 maxStep，结果单独缓存
     */
    public int maxGap(int start) {
        // Same steps and lower bound of 13 as maxStep, with the result cached in colorSpinner.
        if (colorSpinner == -1) {
            byte[] bytes = getBytes();
            int length = bytes.length;
            List<Integer> starts = new ArrayList<>();
            int index = start;
            while (starts.size() < 6 && index < length) {
                if (bytes[index] != -1 && bytes[index] != 0) {
                    starts.add(index);
                    int end = index;
                    while (true) {
                        if (end >= index + 100 || end >= length || bytes[end] == -1) {
                            break;
                        }
                        end++;
                    }
                    index = end;
                }
                index++;
            }
            List<Integer> gaps = new ArrayList<>();
            gaps.add(13);
            int i3 = 0;
            while (true) {
                if (i3 >= starts.size() - 1) {
                    break;
                }
                gaps.add(starts.get(i3 + 1) - starts.get(i3));
                i3++;
            }
            colorSpinner = Collections.max(gaps);
        }
        return colorSpinner;
    }
    
    @Nullable
    public RichTextItem readText(int offset) {
        int base = actionList.mapNameDataOffset();
        if (base <= 0) {
            return null;
        }
        RichTextItem element;
        // FireRed projects use a table of 4-byte pointers indexed from offset - 88; other versions
        // use 8-byte entries with the pointer at +4.
        if (actionList.version.isFireRedProject()) {
            element = new RichTextItem(this, readIntPointer(base + ((offset - 88) * 4)), 32, true);
        } else {
            element = new RichTextItem(this, readIntPointer(base + (offset * 8) + 4), 32, true);
        }
        // A name that is blank after trimming gives null.
        if (element.loadFromReader().getText().trim().isEmpty()) {
            return null;
        }
        return element;
    }
    
    public CoverSection getPaletteColor(int addr) {
        // LZ77-decodes the data starting at addr.
        return Lz77Codec.decodeSection(holder.getBytes(), addr);
    }
    
    public GbaColor[] readPalette(int offset, int count, boolean compressed) {
        // A fresh AtomicInteger only selects the compressed path; the compressed size it receives
        // is thrown away.
        return decodeTile(offset, count, compressed ? new AtomicInteger() : null);
    }
    
    public GbaColor[] decodeTile(int offset, int count, AtomicInteger compressedSize) {
        byte[] data;
        // On the compressed path count is ignored and the whole LZ77 block is decoded, with
        // result.getIndex() stored in compressedSize.
        if (compressedSize != null) {
            CoverSection result = Lz77Codec.decodeSection(holder.getBytes(), offset);
            data = result.getBytes();
            compressedSize.set(result.getIndex());
        } else {
            // Uncompressed colours take 2 bytes each, so 16 colours read 32 bytes.
            int length = count * 2;
            data = new byte[length];
            System.arraycopy(holder.getBytes(), offset, data, 0, length);
        }
        return TileCodec.unpackColors(data);
    }
    
    public GbaColor[] decodeColors(int offset, int count) {
        // Compression is decided by isCompressedAt, which checks for an LZ77 header at offset.
        return readPalette(offset, count, isCompressedAt(offset, count));
    }
    
    public GbaColor[] getPaletteColors() {
        // Reads 16 colours from the message box palette offset.
        return decodeColors(actionList.messageBoxPal(), 16);
    }
    
    public TileSet readImage(int offset, int paletteOffset, int width, int height, int colorCount) {
        TileSet image;
        try {
            // Pixels are 4 bits each, so a 64x64 image reads 2048 bytes.
            int length = width * height / 2;
            byte[] data = new byte[length];
            System.arraycopy(holder.getBytes(), offset, data, 0, length);
            GbaColor[] colors = decodeColors(paletteOffset, colorCount);
            image = new TileSet(width, height, data, colors);
        } catch (Exception e) {
            e.printStackTrace();
            image = TileSet.createBlank(width, height);
        }
        return image;
    }
    
    public FrameCursor readCompressedImage(int offset, int paletteOffset, int width, int colorCount) {
        int compressedSize = -1;
        int paletteSize = -1;
        int dataLength = -1;
        int paletteLength = -1;
        TileSet image;
        // Decoding is attempted only when offset holds an LZ77 header that isHeader accepts;
        // otherwise the result is a blank 8x8 image with all four sizes left at -1.
        if (isHeader(offset)) {
            try {
                byte[] bytes = holder.getBytes();
                boolean compressed = isCompressedAt(paletteOffset, colorCount);
                CoverSection result = Lz77Codec.decodeSection(bytes, offset);
                CoverSection paletteResult = null;
                if (compressed) {
                    paletteResult = Lz77Codec.decodeSection(bytes, paletteOffset);
                }
                int length = result.length();
                // With 16 colours each byte holds two pixels, so 2048 decoded bytes at width 64
                // give 64 rows; with 256 colours they give 32.
                int height = (colorCount == 16 ? length * 2 : length) / width;
                GbaColor[] colors = readPalette(paletteOffset, colorCount, compressed);
                image = new TileSet(width, height, result.getBytes(), colors);
                compressedSize = result.getIndex();
                // An uncompressed palette takes 2 bytes per colour.
                paletteSize = paletteResult == null ? colorCount * 2 : paletteResult.getIndex();
                dataLength = result.length();
                paletteLength = paletteResult == null ? colorCount * 2 : paletteResult.length();
            } catch (Exception e) {
                e.printStackTrace();
                image = TileSet.createBlank(8, 8);
            }
        } else {
            image = TileSet.createBlank(8, 8);
        }
        return new FrameCursor(image, offset, paletteOffset, compressedSize, paletteSize, dataLength, paletteLength);
    }
    
    @Nullable
    public MapInfo readMapInfo(int group, int index) {
        int base = actionList.mapGroupsOffset();
        if (base <= 0) {
            return null;
        }
        // The same group and map pointer chain as getTextAt; the name id is the byte at header+20.
        int header = readIntPointer(readIntPointer(base + (group * 4)) + (index * 4));
        int nameId = readUnsignedByte(header + 20);
        int baseValue = actionList.mapNameDataOffset();
        if (baseValue <= 0) {
            return null;
        }
        // Uses the same version-dependent name table layout as readText, and the name id is set as
        // the element's index.
        RichTextItem element = actionList.version.isFireRedProject()
                ? new RichTextItem(this, readIntPointer(baseValue + ((nameId - 88) * 4)), 32, true)
                : new RichTextItem(this, readIntPointer(baseValue + (nameId * 8) + 4), 32, true);
        element.setIndex(nameId);
        return new MapInfo(this, header, element, group, index);
    }

    public int readByteSafe(int value) throws InsufficientSpaceException {
        // Searches for a 0x00 run from offset 0 first, then a 0xFF run through searchSecond, which
        // throws InsufficientSpaceException when no space is found.
        int findFreeSpace = safeFindFree(value, 0, 0, -1);
        if (findFreeSpace == -1) {
            findFreeSpace = searchSecond(value, 0, 255);
        }
        if (findFreeSpace == -1) {
            return 0;
        }
        return findFreeSpace;
    }

    public int readByteFallback(int value) throws InsufficientSpaceException {
        // The same as readByteSafe, but the 0xFF run is tried before the 0x00 run.
        int findFreeSpace = safeFindFree(value, 0, 255, -1);
        if (findFreeSpace == -1) {
            findFreeSpace = searchSecond(value, 0, 0);
        }
        if (findFreeSpace == -1) {
            return 0;
        }
        return findFreeSpace;
    }

    @Deprecated
    public int countTableEntries(int type1, int type2) {
        // Despite its name, it replaces every 4-byte-aligned little-endian occurrence of type1
        // with type2, logged through writeAt, and returns how many were replaced.
        if (type1 < 1 || type2 < 1) {
            return 0;
        }
        byte[] type1Bytes = ByteUtils.intToBytesLittleEndian(type1);
        byte[] type2Bytes = ByteUtils.intToBytesLittleEndian(type2);
        int i3 = 0;
        int indexOfBytes = 0;
        while (true) {
            indexOfBytes = indexOfBytes(type1Bytes, indexOfBytes);
            if (indexOfBytes == -1) {
                return i3;
            }
            // Matches that are not aligned are left as they are; the search always resumes 4 bytes
            // past the match.
            if (indexOfBytes % 4 == 0) {
                writeAt(indexOfBytes, type2Bytes);
                i3++;
            }
            indexOfBytes += 4;
        }
    }

    /**
     * 在 [start, end) 中按 4 字节对齐查找长度至少为 size（不小于 768）且全为 fillByte 的空位
     */
    public int searchFreeSpace(int size, int start, int end, int fillByte) throws InsufficientSpaceException {
        // Requests below 768 bytes are raised to 768.
        if (size < 768) {
            size = 768;
        }
        byte b = (byte) fillByte;
        // Candidates are kept 4-byte aligned: start 0x1001 becomes 0x1004.
        if (start % 4 != 0) {
            start += 4 - (start % 4);
        }
        byte[] bytes = holder.getBytes();
        int length = bytes.length;
        if (end < 0 || end > length) {
            end = length;
        }
        int found = -1;
        for (; start <= bytes.length - size; start += 4) {
            // A candidate must be at 0 or follow a fill byte, so a run that began before it is
            // never taken part way through.
            if (start <= 0 || bytes[start - 1] == b) {
                int flag = 0;
                for (int i = 0; i < size; i++) {
                    int index = start + i;
                    // flag counts matching bytes; the run stops at the first other byte, at end or
                    // at the end of the array, and reaching size accepts the candidate.
                    if (index >= bytes.length || index >= end || bytes[index] != b || ++flag >= size) {
                        break;
                    }
                }
                if (flag >= size) {
                    found = start;
                    break;
                }
                if (start >= end) {
                    break;
                }
                // On a short run, the search jumps past the bytes it counted and realigns, before
                // the loop adds another 4.
                start += flag;
                if (start % 4 != 0) {
                    start += 4 - (start % 4);
                }
            }
        }
        // A found offset of 0 is treated as failure, so 0 is never returned.
        if (found <= 0) {
            throw new InsufficientSpaceException("查找空位失败，空间不足");
        }
        return found;
    }

    public int safeFindFree(int size, int start, int fillByte, int defaultValue) {
        try {
            // Searches the whole ROM from start and returns defaultValue instead of throwing.
            return searchFreeSpace(size, start, size(), fillByte);
        } catch (InsufficientSpaceException ignored) {
            return defaultValue;
        }
    }

    @NonNull
    public String getTableNameAt(int index) {
        // Returns "" when the index has no entry.
        RichTextItem element = getRowEntry(index);
        return element == null ? "" : element.getText();
    }

    public boolean isSentinel(int addr) {
        // True when a 0xFF lies within 6000 bytes of addr.
        return hasTerminator(addr, -1);
    }

    public int expandBuffer() {
        // The size is capped at 33554432 bytes; a ROM already that large gains nothing and 0 is
        // returned.
        if (size() >= 33554432) {
            return 0;
        }
        byte[] bArr = new byte[33554432];
        byte[] bytes = holder.getBytes();
        // The new tail is filled with 0xFF before the old bytes are copied in; a 16 MiB ROM gains
        // 16777216 bytes.
        Arrays.fill(bArr, bytes.length, 33554432, (byte) -1);
        System.arraycopy(bytes, 0, bArr, 0, bytes.length);
        // The larger array is held only softly and its growth is not logged through recordWrite;
        // if the reference is cleared before save, getBytes rereads the file at its old size.
        holder.setBytes(bArr);
        return 33554432 - bytes.length;
    }
    
    public ScriptEngine getScriptEngine() {
        // Created on first use with this accessor and reused afterwards.
        if (imagePtrCheck == null) {
            imagePtrCheck = new ScriptEngine(this);
        }
        return imagePtrCheck;
    }
    
    public ThumbCpu getStub() {
        // Created on first use with this accessor and reused afterwards.
        if (stub == null) {
            stub = new ThumbCpu(this);
        }
        return stub;
    }
    
    public String getGbaCachePath(boolean choice) {
        // The current bytes and choice go to Layer.installRom, and its returned string is passed
        // on.
        return Layer.installRom(holder.getBytes(), choice);
    }
    
    public boolean areValid(int... addr) {
        // Null or no arguments give false, and each offset must satisfy 0 < i < size().
        if (addr == null || addr.length == 0) {
            return false;
        }
        for (int i : addr) {
            if (i <= 0) {
                return false;
            }
            if (i >= size()) {
                return false;
            }
        }
        return true;
    }
    
    public String getLayerNameValue() {
        // Installs the current bytes using the overwrite-mode preference and returns the resulting
        // path.
        return getGbaCachePath(AppPreferences.isFugai());
    }
    
    public String getLayerName() {
        return layerName;
    }
    
    public QualifiedName getQualifiedName() {
        return qualifiedName.copy();
    }

    // Names the map block editor (MapBlockEditorActivity) uses for members above.

    /** The game this ROM is (getGameVersion). */
    public Constants getRomInfo() {
        return getGameVersion();
    }

    /** The version data that holds the table sizes (getMapping); the same as getActionList. */
    public ActionListAdapter getMappingHolder() {
        return getActionList();
    }

    /** A copy of this ROM's path name, to build an export file name from (getQualifiedName). */
    public QualifiedName getRootDir() {
        return getQualifiedName();
    }

    /** A 2-byte block entry (tile, palette and flips) at addr. */
    public int getTileValue(int addr) {
        return readShortValue(addr);
    }

    /** A 2-byte value of a block table at addr. */
    public int readTile(int addr) {
        return readShortValue(addr);
    }

    /** A 4-byte block attribute (FireRed layout) at addr. */
    public int getAttribute(int addr) {
        return readInt(addr);
    }

    /** A 4-byte value of a block table at addr. */
    public int readWideTile(int addr) {
        return readInt(addr);
    }

    /** Writes a 2-byte block value at addr. */
    public void writeBlock16(int addr, int value) {
        writeShortAt(addr, value);
    }

    /** Writes a 4-byte block value at addr. */
    public void writeBlock(int addr, int value) {
        writeIntLE(addr, value);
    }

    /** The colours of a tileset palette; a non-null holder reads it LZ77-compressed (decodeTile). */
    public GbaColor[] tilesetPaletteData(int offset, int count, AtomicInteger compressedSize) {
        return decodeTile(offset, count, compressedSize);
    }

    /** Starts a new edit log before a save (beginLog). */
    public void resetPending() {
        beginLog();
    }

    /** Writes the edited bytes back to the ROM file (save). */
    public boolean commit() {
        return save();
    }

    /** Logs the edits since resetPending under the given tool (logEntry). */
    public void logEdit(app.cache.io.CoverSection task, String name, String traceId) {
        logEntry(task, name, traceId);
    }

    // The world map editor's save step calls these under its own names.

    /** The version and mapping of this ROM (getActionList). */
    public ActionListAdapter getRomContext() {
        return getActionList();
    }

    /** A little-endian short at addr (writeShortLE). */
    public void writeShort(int addr, int data) {
        writeShortLE(addr, data);
    }

    /** All of data at addr (writeAt). */
    public void writeBytes(int addr, byte[] data) {
        writeAt(addr, data);
    }

    /** Copies len bytes from srcPos to destPos (copyWithin). */
    public void copy(int srcPos, int destPos, int len) {
        copyWithin(srcPos, destPos, len);
    }

    /** Marks len bytes at offset as free space (fillFF). */
    public void freeSpace(int offset, int len) {
        fillFF(offset, len);
    }

    /**
     * The values a script offset field of the map-event panels accepts: an offset into this ROM,
     * either as a file offset or as the ROM pointer to it (setFlag), since the event tables read
     * it in both forms. 0 means no script.
     */
    public app.cache.IntRange2 getScriptOffsetRange() {
        // For a ROM of size 0x1000000 the upper bound is 0x08FFFFFF, which lies above every file
        // offset, so both forms fall inside.
        return app.cache.IntRange2.of(0, setFlag(size() - 1));
    }
    
    public Constants getGameVersion() {
        return actionList.version;
    }

    /**
     * The game this ROM is (same as getGameVersion).
     */
    public Constants getProject() {
        return getGameVersion();
    }
    
    public String getVersionName() {
        return actionList.version.name();
    }
    
    public CharSequence getDisplayName() {
        // The version colour is written as 6 hex digits inside a font tag, and Html.fromHtml turns
        // the markup into a styled CharSequence.
        String color = HexFormat.toPaddedHex(actionList.version.getColor(), 6);
        String desc = actionList.version.getDesc();
        return Html.fromHtml(qualifiedName + "<font color='#" + color + "'> [" + desc + "]</font>");
    }
    
    /**
     * 判断是否为 LZ77 压缩数据头（类型 0x10，解压长度为 8 的倍数）
     */
    public boolean isTileAt(int addr) {
        boolean valid = false;
        if (addr > 0 && addr < size()) {
            int header = readInt(addr);
            // The low byte of the header must be 0x10; for example the bytes 10 00 02 00 give type
            // 0x10 and length 0x200, that is 512, so the header is valid.
            if ((header & 0xFF) != 16) {
                return false;
            }
            int len = header >> 8;
            // The length must be positive, below 4194304 and a multiple of 8.
            if (len > 0 && len < 4194304 && len % 8 == 0) {
                valid = true;
            }
        }
        return valid;
    }
    
    public boolean isCompressedAt(int addr, int count) {
        if (addr > 0 && addr < size()) {
            // An even length is checked before isTileAt, which also requires a multiple of 8.
            int len = readInt(addr) >> 8;
            if (len >= 0 && len % 2 == 0) {
                return isTileAt(addr);
            }
        }
        return false;
    }
    
    /**
     * ROM附带一个ID标签组，标签可以标记ROM的类型，带ID标签的ROM允许编辑器为其自动分配版本
     */
    public ChoiceLimit getChoiceLimit(int coordinateAddr) {
        byte[] hexBytes = ByteUtils.intToBytesLittleEndian(coordinateAddr);
        // Searches for the little-endian bytes of coordinateAddr: none found gives NONE, one gives
        // ONLY, and a second at or after the first + 4 gives MULTI.
        int offset = indexOfBytes(hexBytes, 0);
        if (offset == -1) {
            return ChoiceLimit.NONE;
        }
        offset += 4;
        if (indexOfBytes(hexBytes, offset) == -1) {
            return ChoiceLimit.ONLY;
        }
        return ChoiceLimit.MULTI;
    }
    
    public int findLabel(int addr) {
        // Returns the first offset of the little-endian bytes of addr, or -1.
        byte[] labelBytes = ByteUtils.intToBytesLittleEndian(addr);
        return indexOfBytes(labelBytes, 0);
    }
    
    /**
     * 查找并应用工程自带的补丁
     */
    public int applyChunks(ImportCallback layerId) {
        // Each chunk's data is written at its offset chunk.id through writeAt, so the writes are
        // logged; the count of chunks is returned.
        List<Chunk> chunks = findChunks(layerId);
        for (Chunk chunk : chunks) {
            writeAt(chunk.id, chunk.data);
        }
        return chunks.size();
    }
    
    /**
     * 查找工程自带的补丁
     */
    @NonNull
    public List<Chunk> findChunks(ImportCallback targetAddr) {
        List<Chunk> chunkOffsets = new ArrayList<>();
        // A null or empty callback gives an empty list without reading the ROM.
        if (targetAddr != null && !targetAddr.isEmpty()) {
            byte[] bodyBytes = holder.getBytes();
            int nextChunk = (bodyBytes[0] & 0xFF) << 24 | (bodyBytes[1] & 0xFF) << 16 | (bodyBytes[2] & 0xFF) << 8 | bodyBytes[3] & 0xFF;
            for (int i = 160; i < bodyBytes.length; i++) {
                // Each step shifts byte i into a 4-byte window; from i = 163 on, the window is the
                // bytes i-3..i read big-endian, the form toKey describes, and offset is where they
                // start.
                nextChunk = (nextChunk & 0xFFFFFF) << 8 | bodyBytes[i] & 0xFF;
                int offset = i - 3;
                // Any non-null result from getEntry becomes a Chunk with that offset and window
                // value.
                byte[] chunkBytes = targetAddr.getEntry(offset, nextChunk);
                if (chunkBytes != null) {
                    chunkOffsets.add(new Chunk(offset, nextChunk, chunkBytes));
                }
            }
        }
        return chunkOffsets;
    }
    
    public int findText(String targetStr, int start, SearchOptions options) {
        RichTextItem element = new RichTextItem(targetStr);
        if (!element.isValid()) {
            return -1;
        }
        // Searches from start to the end first; with wrap set and nothing found (0 or less), it
        // searches again from 0 to start.
        int found = findPattern(element, start, size(), options.advanced, options.endWithFF);
        return options.wrap && found <= 0
                ? findPattern(element, 0, start, options.advanced, options.endWithFF) : found;
    }
    
    /**
     * Keeps the ROM bytes through a SoftReference, so the garbage collector may drop them under
     * memory pressure.
     */
    public static class EmptyHolder {
        public SoftReference<byte[]> reference;
        
        public EmptyHolder() {}
    
        public static void release(EmptyHolder holder) {
            holder.clear();
        }
    
        // 每次获取都检查 SoftReference，被回收后重新读取
        public synchronized byte[] getBytes() {
            // Synchronized so that concurrent callers do not each reload the file; an empty or
            // cleared reference makes it read Layer.getBytesPath() again, dropping bytes that were
            // never saved.
            SoftReference<byte[]> ref = reference;
            if (ref == null || ref.get() == null) {
                byte[] data = FileUtils2.readBytes(Layer.getBytesPath());
                reference = new SoftReference<>(data);
            }
            return reference.get();
        }
        
        public void setBytes(byte[] data) {
            // The old reference is cleared before the new array is wrapped.
            clear();
            reference = new SoftReference<>(data);
        }
        
        public final void clear() {
            SoftReference<byte[]> ref = reference;
            if (ref != null) {
                // Clears the referent as well as the field, so isActive reads false at once.
                ref.clear();
            }
            reference = null;
        }
    }
}
