/*
 * Exposes a file as a random-access byte source for a hex view, reading through a RandomAccessFile
 * and, when journaling is on, reporting reads, old and new bytes and page images to a MapInfo.
 * Writes made with recording on also become undo steps: entries holds one BaseListAdapter per step
 * and cursor marks the last applied one, so undo and redo move cursor and ask MapInfo for that
 * step's pages. open must run before any read or write, since it sets file, raf and mapInfo.
 * replaceFile and copyTo copy the file in five parallel ranges through EmptyStub and CopyTask,
 * passing each copied chunk to recordRead.
 */
package app.assets.io;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import lib.io.IoUtils;
import app.util.fn.compare.TileFormat;
import app.hex.editor.assets.ItemSelectedForwarder2;
import app.hex.editor.assets.source.ByteSource;
import app.cache.io.FlagChecks;
import app.cache.HexByte;
import app.hex.view.grid.HexSelection;

public class PagedFile implements ByteSource {

    /**
     * Used only as the leading text of toString.
     */
    public static final String PREFIX = "\u09f3\u0c33\u1889\u1872\u0f8e\u1849\u0fb0";

    public MapInfo mapInfo;
    public File file = null;
    public RandomAccessFile raf = null;
    public HexSelection source;
    /**
     * Index in entries of the last applied undo step; -1 means nothing can be undone, and any
     * entries above it are steps redo can reapply.
     */
    public int cursor = -1;
    public ItemSelectedForwarder2 forwarder;
    public List<BaseListAdapter> entries = new ArrayList<>();
    /**
     * When false, every record method, commit and pagesFor skip MapInfo, and isWriteEnabled turns
     * false, so writes add no undo step.
     */
    public boolean journaling = true;
    public boolean writeEnabled = true;

    public PagedFile() {

    }

    public PagedFile(boolean journaling) {
        this.journaling = journaling;
    }

    /**
     * Built lazily on first use, with 3 * 4 * 1024 * 1024 = 12,582,912 as its second argument.
     */
    public final ItemSelectedForwarder2 forwarder() {
        if (forwarder == null) {
            forwarder = new ItemSelectedForwarder2(this, 3 * 4 * 1024 * 1024);
        }
        return forwarder;
    }

    public void setSource(HexSelection source) {
        this.source = source;
    }

    /**
     * close runs first so the old raf and MapInfo are released and openMapInfo builds a fresh
     * MapInfo for the new path; the undo history is reset too. Failures are only printed, leaving
     * raf null so length reports 0.
     */
    public void open(File target) {
        close();
        try {
            file = target;
            raf = new RandomAccessFile(target, "rw");
            openMapInfo();
            cursor = -1;
            entries.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * An existing MapInfo is kept; a new one is built only after close has set the field to null.
     */
    public final void openMapInfo() {
        if (mapInfo != null) {
            return;
        }
        mapInfo = new MapInfo(file.getAbsolutePath());
    }

    public final IntPairMap pagesFor(int offset) {
        if (!isJournaling()) {
            return new IntPairMap();
        }
        return mapInfo.pagesFor(offset);
    }

    public void close() {
        IoUtils.closeQuietly(raf);
        raf = null;
        if (mapInfo != null) {
            mapInfo.close();
            mapInfo = null;
        }
    }

    public int writeBuffer(byte[] buf, int offset, int length) {
        return forwarder().write(buf, offset, length);
    }

    public int readStored(byte[] buf, int offset, int readlen) {
        return forwarder().read(buf, offset, readlen);
    }

    @Override
    public int length() {
        // The field is read once into a local so a concurrent close cannot null it between the
        // check and the call; the size is cast to int and any error yields 0.
        RandomAccessFile raf = this.raf;
        if (raf == null) return 0;
        int len = 0;
        try {
            len = (int) raf.length();
        } catch (Exception ignored) {
        }
        return len;
    }

    public boolean isEmpty() {
        if (raf == null) {
            return true;
        }
        return length() == 0;
    }

    @Override
    public boolean isEmpty2() {
        return FlagChecks.check(this);
    }


    public boolean isNotEmpty() {
        return !isEmpty();
    }


    public File getFile() {
        return file;
    }

    public void writeByte(int offset, byte b) {
        writeBytes(offset, new byte[]{b});
    }

    // high 为 true 时替换高四位，否则替换低四位
    public void writeNibble(int offset, int value, boolean high) {
        HexByte before = readHexByte(offset);
        int[] nibbles = new int[2];
        if (high) {
            nibbles[0] = value & 0xf;
            nibbles[1] = before.value & 0xf;
        } else {
            nibbles[0] = before.value >> 4;
            nibbles[1] = value & 0xf;
        }
        // Example: with the old byte 0x3A and value 7, high=true gives nibbles {7, 0xA} and writes
        // 0x7A, while high=false gives {3, 7} and writes 0x37.
        byte after = (byte) (nibbles[0] << 4 | nibbles[1]);
        writeByte(offset, after);
    }

    public void writeAll(List<Integer> offsets, List<byte[]> bufs) {
        writeBatch(offsets, bufs, isWriteEnabled());
    }

    public void writeBytes(int offset, byte[] buf) {
        writeWithHistory(offset, buf, isWriteEnabled());
    }

    public HexByte readHexByte(int offset) {
        return readHexBytes(offset, 1)[0];
    }

    /**
     * The bytes are converted to HexByte values and also passed to recordEntries, which hands them
     * to MapInfo.recordSlots when journaling.
     */
    public HexByte[] readHexBytes(int offset, int length) {
        byte[] bytes = readRaw(offset, length);
        HexByte[] entries = HexByte.fromBytes(bytes);
        recordEntries(offset, entries);
        return entries;
    }

    @Override
    public int readShort(int offset) {
        // Little-endian: bytes 0x34, 0x12 give 0x1234.
        byte[] read = slice(offset, 2);
        int v;
        v = (read[0] & 0xff);
        v |= (read[1] & 0xff) << 8;
        return v;
    }

    @Override
    public int readInt(int pos) {
        // Little-endian: bytes 0x78, 0x56, 0x34, 0x12 give 0x12345678; a top byte of 0x80 or more
        // makes the result negative.
        byte[] read = slice(pos, 4);
        int i;
        i = (read[0] & 0xff);
        i |= (read[1] & 0xff) << 8;
        i |= (read[2] & 0xff) << 16;
        i |= (read[3] & 0xff) << 24;
        return i;
    }

    @Override
    public int readUnsignedByte(int pos) {
        return readByte(pos) & 0xff;
    }

    @Override
    public byte readByte(int pos) {
        return slice(pos, 1)[0];
    }

    @Override
    public byte[] slice(int pos, int length) {
        // Only the start is clamped to 0 and the length to the file size here; readRaw then trims
        // to what lies past pos. Example: in a 100-byte file, slice(90, 20) keeps length 20 and
        // readRaw returns 10 bytes, which are then journaled by recordRead.
        pos = Math.max(0, pos);
        length = Math.min(length(), length);
        byte[] bytes = readRaw(pos, length);
        recordRead(pos, bytes);
        return bytes;
    }

    public boolean isWriteEnabled() {
        return isJournaling() && writeEnabled;
    }

    public final void writeWithHistory(int offset, byte[] buf, boolean record) {
        // buf passes through TileFormat.copyRange with the room left after offset as its limit,
        // and the old bytes are read over dirty's length before recordPair, so the pair holds the
        // contents as they were before this write.
        byte[] dirty = TileFormat.copyRange(
                buf, 0, length() - offset);
        byte[] old = readRaw(offset, dirty.length);
        if (record) {
            // Recording a new step drops any redo tail: with 5 entries and cursor 2, entries 3 and
            // 4 are discarded, the new step lands at index 3 and cursor becomes 3.
            if (entries.size() > cursor + 1) {
                entries = entries.subList(0, cursor + 1);
            }
            entries.add(new BaseListAdapter(source.getStartIndex(), source.getEndIndex(), offset, dirty.length));
            cursor = entries.size() - 1;
            HexByte[] oldEntries = HexByte.fromBytes(old);
            recordEntries(offset, oldEntries);
            recordSlots(cursor, offset, dirty, oldEntries, true);
        }
        // recordPair and commit run whether or not the step is recorded for undo.
        recordPair(offset, dirty, old);
        commit();
    }

    // 批量写入；record 为 true 时整批记为一条历史记录
    public final void writeBatch(List<Integer> offsets, List<byte[]> bufs, boolean record) {
        // Every old range is read in a first pass, before any recordPair, and the file length is
        // taken once, so each range is measured against the same state.
        List<byte[]> dirties = new ArrayList<>();
        List<byte[]> olds = new ArrayList<>();
        int len = length();
        for (int i = 0; i < offsets.size(); i++) {
            int offset = offsets.get(i);
            byte[] dirty = TileFormat.copyRange(bufs.get(i), 0, len - offset);
            byte[] old = readRaw(offset, dirty.length);
            dirties.add(dirty);
            olds.add(old);
        }
        BaseListAdapter entry = null;
        // The whole batch becomes one entry; each range is added to it with entry.record inside
        // the second loop.
        if (record) {
            if (entries.size() > cursor + 1) {
                entries = entries.subList(0, cursor + 1);
            }
            entry = new BaseListAdapter(source.getStartIndex(), source.getEndIndex());
            entries.add(entry);
            cursor = entries.size() - 1;
        }
        for (int i = 0; i < offsets.size(); i++) {
            int offset = offsets.get(i);
            byte[] dirty = dirties.get(i);
            byte[] old = olds.get(i);
            if (entry != null) {
                entry.record(offset, dirty.length);
                HexByte[] oldEntries = HexByte.fromBytes(old);
                recordEntries(offset, oldEntries);
                // The last argument is true only for the first range, matching writeWithHistory,
                // which passes true for its single range.
                recordSlots(cursor, offset, dirty, oldEntries, i == 0);
            }
            recordPair(offset, dirty, old);
        }
        commit();
    }

    public final byte[] readRaw(int offset, int count) {
        // Example: in a 100-byte file, offset 95 with count 10 trims count to 5; a count of zero
        // or less, or an offset at or past the end, gives an empty array, as does any exception.
        if (count <= 0) return new byte[0];
        int fileLen = length();
        if (offset + count > fileLen) count = fileLen - offset;
        if (count <= 0) return new byte[0];
        byte[] bytes;
        try {
            bytes = new byte[count];
            raf.seek(offset);
            raf.read(bytes);
        } catch (Exception e) {
            bytes = new byte[0];
        }
        return bytes;
    }

    public final byte readRawByte(int offset) {
        // Returns 0 if seek or read throws, including when raf is null.
        byte res = 0;
        try {
            raf.seek(offset);
            res = raf.readByte();
        } catch (Exception ignore) {
        }
        return res;
    }

    public final void recordRead(int offset, byte[] bytes) {
        if (!isJournaling()) return;
        mapInfo.recordBytes(offset, bytes);
    }

    public final void recordPair(int offset, byte[] data, byte[] old) {
        if (!isJournaling()) return;
        mapInfo.recordPair(offset, data, old);
    }

    // 记录各页当前的字节
    public final void recordPageMap(IntPairMap pageMap, boolean after) {
        if (pageMap == null || pageMap.isEmpty() || !isJournaling()) return;
        // Keys of pageMap are used directly as file offsets and only the one byte at each is read;
        // the map goes to MapInfo with the after flag, which undo passes as true and redo as
        // false.
        Map<Integer, Integer> imageBytes = new HashMap<>();
        for (Integer page : pageMap.keys()) {
            int read = readRawByte(page);
            imageBytes.put(page, read);
        }
        mapInfo.recordPages(pageMap, imageBytes, after);
    }

    public final void recordEntries(int offset, HexByte[] bytes) {
        if (!isJournaling()) return;
        mapInfo.recordSlots(offset, bytes);
    }

    public final void recordSlots(int undoPosition, int writeStart, byte[] dirty,
                             HexByte[] before, boolean markOnly) {
        if (!isJournaling()) return;
        mapInfo.recordWrite(undoPosition, writeStart, dirty, before, markOnly);
    }

    public final void commit() {
        if (!isJournaling()) return;
        mapInfo.commit();
    }

    public boolean canUndo() {
        return cursor >= 0;
    }

    public boolean canRedo() {
        // Redo is possible only while entries exist above cursor, which a new recorded write
        // removes.
        return entries.size() - 1 > cursor;
    }

    public boolean isJournaling() {
        return journaling;
    }

    public BaseListAdapter undo() {
        if (!canUndo()) return null;
        // The pages are fetched for the step being undone before cursor is decremented, so
        // pagesFor receives that step's index.
        BaseListAdapter item = entries.get(cursor);
        recordPageMap(pagesFor(cursor), true);
        cursor--;
        commit();
        return item;
    }

    public BaseListAdapter redo() {
        if (!canRedo()) return null;
        // cursor is moved up first, so the pages and the returned entry belong to the step being
        // reapplied.
        cursor++;
        BaseListAdapter item = entries.get(cursor);
        recordPageMap(pagesFor(cursor), false);
        commit();
        return item;
    }


    public void replaceFile() {
        try {
            // raf is closed before the move so the file is not held open; the original is moved to
            // a temporary file and then copied back to the original path.
            IoUtils.closeQuietly(raf);
            raf = null;
            File tempFile = FileUtils2.createTempFile();
            FileUtils2.moveFile(file, tempFile);
            EmptyStub cpTask = new EmptyStub(tempFile, file, this);
            EmptyStub.start(cpTask);
            if (cpTask.cancelled.get()) {
                // A failed copy leaves file partly written: the original goes back in its place.
                FileUtils2.moveFile(tempFile, file);
                raf = new RandomAccessFile(file, "rw");
                throw new IOException(file.getAbsolutePath() + " copy fail !");
            }
            // On success the temporary directory is emptied and raf reopened on the new copy; any
            // IOException, including the one thrown after a cancelled copy, is only printed.
            FileUtils2.clearTempDir();
            raf = new RandomAccessFile(file, "rw");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void copyTo(File targetFile) {
        // A null target means copying the file onto itself through replaceFile; otherwise the file
        // is copied to targetFile while raf stays open.
        if (targetFile == null) {
            replaceFile();
        } else {
            try {
                EmptyStub cpTask = new EmptyStub(file, targetFile, this);
                EmptyStub.start(cpTask);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @NonNull
    @Override
    public String toString() {
        return PREFIX + "{ " + (file == null ? "null" : file.getName()) + "}";
    }

    // 多线程分段复制文件的类

    public static class EmptyStub {

        public final File source;
        public final File dest;
        public final PagedFile owner;
        /**
         * Shared with every CopyTask of a run: a failing task sets it, which ends the other tasks'
         * loops, and replaceFile reads it afterwards.
         */
        public final AtomicBoolean cancelled = new AtomicBoolean();

        public EmptyStub(File source, File dest, PagedFile owner) throws IOException {
            this.source = source;
            this.dest = dest;
            this.owner = owner;
            // dest is left as a new empty file, deleting any existing one; failure of either step
            // throws IOException.
            if (dest.exists() && !dest.delete()) {
                throw new IOException(dest.getAbsolutePath() + " delete fail !");
            }
            if (!dest.createNewFile()) {
                throw new IOException(dest.getAbsolutePath() + " create fail !");
            }
        }

        public ExecutorService executor;

        public CountDownLatch latch;

        public final void cancel() {
            cancelled.set(true);
        }

        public final void execute() {
            cancel();
            if (executor != null && !executor.isShutdown()) {
                executor.shutdown();
            }
            executor = Executors.newFixedThreadPool(5);
            if (executor != null && !executor.isShutdown()) {
                executor.shutdown();
            }
            // Waits for any earlier run whose latch is still counting before starting a new one
            // with five threads, a cleared cancelled flag and a latch of five.
            if (latch != null && latch.getCount() > 0) {
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            executor = Executors.newFixedThreadPool(5);
            cancelled.set(false);
            latch = new CountDownLatch(5);
            // The length is split into five ranges, the last taking the remainder. Example: 23
            // bytes gives p = 4 and ranges [0,4), [4,8), [8,12), [12,16), [16,23).
            int l = (int) source.length();
            int p = l / 5;
            int[] ptr = new int[5];
            for (int i = 0; i < 4; i++) {
                ptr[i] = p;
            }
            ptr[4] = p + l % 5;
            int start = 0;
            for (int i = 0; i < 5; i++) {
                int end = start + ptr[i];
                CopyTask task = new CopyTask(start, end, latch, source, dest, owner, cancelled);
                executor.execute(task);
                start = end;
            }
            try {
                // Blocks until all five tasks count down, so execute returns only after the copy
                // has finished or stopped.
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            executor.shutdown();
        }

        public static void start(EmptyStub task) {
            task.execute();
        }

    }

    public static void recordCopy(PagedFile owner, int offset, byte[] buf) {
        // Goes through recordRead, so nothing is recorded when the owner is not journaling.
        owner.recordRead(offset, buf);
    }

    /**
     * Copies bytes [start, end) of src to the same positions in dst, each task opening its own
     * file handles.
     */
    public static class CopyTask implements Runnable {

        public final int start;
        public final int end;
        public final CountDownLatch latch;
        public final File src;
        public final File dst;
        public final PagedFile owner;
        public final AtomicBoolean cancelled;

        public CopyTask(
                int start,
                int end,
                CountDownLatch latch, File src, File dst, PagedFile owner, AtomicBoolean cancelled) {
            this.start = start;
            this.end = end;
            this.latch = latch;
            this.owner = owner;
            this.cancelled = cancelled;
            this.src = src;
            this.dst = dst;
        }

        @Override
        public void run() {
            // An empty range, for example the first four when the file is under 5 bytes long,
            // still counts the latch down so the wait in execute can end.
            if (start == end) {
                finish();
                return;
            }
            RandomAccessFile raf1 = null;
            RandomAccessFile raf2 = null;
            try {
                raf1 = new RandomAccessFile(src, "r");
                raf2 = new RandomAccessFile(dst, "rw");
                int size = 1024 * 1024;
                byte[] cache = new byte[size];
                int p1 = start;
                raf1.seek(p1);
                raf2.seek(p1);
                // Reads in 1 MiB chunks, shortening the last one to end - p1, and stops on cancel,
                // interrupt or a negative len. Example: start 0, end 10 copies 10 bytes, then p1
                // becomes 1048576 and the next len is negative, ending the loop.
                while (!cancelled.get() && !Thread.interrupted()) {
                    int next = p1 + size;
                    int len = next > end ? end - p1 : size;
                    if (len < 0) break;
                    raf1.read(cache, 0, len);
                    recordCopy(owner, p1, cache);
                    raf2.write(cache, 0, len);
                    p1 = next;
                }
            } catch (Exception e) {
                // Setting the shared flag stops the other tasks and signals replaceFile to put the
                // original file back.
                cancelled.set(true);
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(raf1, raf2);
            }
            // Runs after the finally block on both normal and failing paths, so each task counts
            // the latch down exactly once.
            finish();
        }

        public final void finish() {
            latch.countDown();
        }
    }

}
