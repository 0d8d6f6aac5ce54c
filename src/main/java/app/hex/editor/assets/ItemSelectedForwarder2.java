package app.hex.editor.assets;

import app.assets.io.PagedFile;

/**
 * Byte pattern search over a PagedFile, read in slices of chunkSize bytes so no whole file is
 * loaded into memory. Slices come through PagedFile.slice, so unsaved edits are searched too.
 * Neighbouring slices overlap by pattern length - 1 bytes, so a match across a slice border is
 * still found. Results are absolute offsets, or -1.
 */
public class ItemSelectedForwarder2 {

    public final PagedFile owner;
    public final int chunkSize;

    public ItemSelectedForwarder2(PagedFile owner, int chunkSize) {
        this.owner = owner;
        this.chunkSize = chunkSize;
    }

    /**
     * First match of pattern lying wholly in [start, end), searched forward.
     */
    public int write(byte[] pattern, int start, int end) {
        if (pattern == null || pattern.length == 0) return -1;
        start = Math.max(0, start);
        end = Math.min(end, owner.length());
        int pos = start;
        while (end - pos >= pattern.length) {
            int len = Math.min(chunkSize, end - pos);
            byte[] buf = owner.slice(pos, len);
            for (int i = 0; i + pattern.length <= buf.length; i++) {
                if (matchesAt(buf, i, pattern)) {
                    return pos + i;
                }
            }
            if (pos + len >= end) break;
            // The next slice starts pattern.length - 1 bytes back, over the unfinished tail.
            pos += Math.max(1, len - pattern.length + 1);
        }
        return -1;
    }

    /**
     * Last match of pattern lying wholly in [start, end), searched backward.
     */
    public int read(byte[] pattern, int start, int end) {
        if (pattern == null || pattern.length == 0) return -1;
        start = Math.max(0, start);
        end = Math.min(end, owner.length());
        int limit = end;
        while (limit - start >= pattern.length) {
            int from = Math.max(start, limit - chunkSize);
            byte[] buf = owner.slice(from, limit - from);
            for (int i = buf.length - pattern.length; i >= 0; i--) {
                if (matchesAt(buf, i, pattern)) {
                    return from + i;
                }
            }
            if (from == start) break;
            // The next slice ends pattern.length - 1 bytes into this one.
            limit = Math.min(limit - 1, from + pattern.length - 1);
        }
        return -1;
    }

    public static boolean matchesAt(byte[] buf, int offset, byte[] pattern) {
        for (int j = 0; j < pattern.length; j++) {
            if (buf[offset + j] != pattern[j]) return false;
        }
        return true;
    }
}
