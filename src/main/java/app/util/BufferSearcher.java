/*
 * Finds the offset of a byte pattern inside a ByteSource, scanning either forward or backward.
 * searchForward and searchBackward cut the source into windows of chunkSize bytes and slice each
 * window. They pass the array to indexOf or lastIndexOf, then add the window's start offset to
 * turn a buffer index into a source offset. Consecutive windows overlap by the pattern length, so
 * a match that straddles a window boundary is still found. When chunkSize is at least the source
 * length, a single window starting at 0 covers the whole source.
 */
package app.util;

import java.util.HashSet;

import app.cache.io.ByteSource;

public class BufferSearcher {

    public final ByteSource source;
    public final int chunkSize;

    public BufferSearcher(ByteSource source, int chunkSize) {
        this.source = source;
        this.chunkSize = chunkSize;
    }

    /**
     * Returns the first i in [start, end) where searchBuf begins, or -1. A candidate is compared
     * only when i + searchBuf.length < end; with end 10 and a 3-byte pattern, i goes no further
     * than 6. searchBuf must hold at least one byte.
     */
    public final int indexOf(byte[] buf, int start, int end, byte[] searchBuf) {

        final int MAX_INDEX = end ;
        final int INDEX_FIRST = searchBuf[0];
        final int SEARCH_SIZE = searchBuf.length;

        int i ;
        for(i = start ;i < MAX_INDEX ;i++) {
            if(buf[i] != INDEX_FIRST || //逐字节匹配第一个节点
                    //加SEARCH_SIZE 是考虑 startIndex i 为下面从1开始匹配，所以预留一个字节的余量
                    (i + SEARCH_SIZE) >= MAX_INDEX) continue;

            int j;
            boolean flag = true;
            for(j = 1 ;j < SEARCH_SIZE ;j++)
                if(!(flag = buf[i+j] == searchBuf[j])) break;
            if(flag && j == SEARCH_SIZE) return i;

        }

        return -1;
    }

    /**
     * Returns the highest position whose pattern ends at some i in [start, end), or -1. pos is
     * chosen so the pattern's last byte would sit at i, and the scan stops once pos falls below 0.
     */
    public final int lastIndexOf(byte[] buf, int start, int end, byte[] searchBuf) {

        final int INDEX_FIRST = searchBuf[0];
        final int SEARCH_SIZE = searchBuf.length;

        int i ;
        for(i = end - 1 ;i >= start ;i--) {
            int pos = i - (SEARCH_SIZE - 1) ;
            if (pos < 0) break;
            if(buf[pos] != INDEX_FIRST) continue;

            int j;
            boolean flag = true;
            for(j = 1 ;j < SEARCH_SIZE ;j++)
                if(!(flag = buf[pos+j] == searchBuf[j])) break;
            if(flag && j == SEARCH_SIZE) return pos;
        }

        return -1;
    }

    public int searchBackward(byte[] data, int start, int end) {

        int length = source.length();
        if (start < 0) start = 0;
        if (end < 0) end = length;

        // Before this point, a negative start becomes 0 and a negative end means the end of the
        // source.
        if (data == null || data.length == 0 || data.length > length || start == end)
            return -1;
        if (end >= length) end = length;

        //若搜索对象只有一个字节，且 暂停点 0 就是对象
        if (end - start < 2) {
            if (data.length > 1) return -1;//若对象大于1个字节，不可能匹配
            if (source.getByte(start) == data[0]) return start;
            return -1;
        }

        // Records each window start. If a start repeats, for example when clamping to 0 gives the
        // same start twice, the search returns -1 instead of looping forever.
        final var dataZone = new HashSet<Integer>();//搜索分区的起始点不能相同，以防搜索桎梏
        int samePreOff = data.length;//上次搜索的字节相同偏移，匹配对象的长度
        int searchStartPos;
        // Computed once because start never moves in this direction; the loop ends when the
        // shrinking end reaches start plus the pattern length.
        final int searchSize = start + data.length ;
        final boolean isLargeSearch = chunkSize >= length;
        int searchZoneSize, same = 0 ;

        do {
            if (searchSize >= length) break;
            if(searchSize >= end) break;//起始点20 + 3 到 结束点23 无效了

            if (isLargeSearch) searchZoneSize = length;
            else searchZoneSize = Math.min(end - start, chunkSize);
            // Example with a 100-byte source, chunkSize 16, a 4-byte pattern and range 0..100.
            // Round one starts at 84 and takes 16 bytes. On a miss, end becomes 88 and same
            // becomes 4, so round two starts at 68 and takes 20 bytes up to 88, rescanning 84..88.
            searchStartPos = end - searchZoneSize - same;
            if (searchStartPos < 0) searchStartPos = 0;

            if (!dataZone.contains(searchStartPos))
                dataZone.add(searchStartPos);//添加缓冲区搜索起始点
            else return -1;

            var buffer = source.slice(
              searchStartPos, searchZoneSize + same
            );
            var message = "开始反向搜索分片"
              + HexFormat.toHexUpper(searchStartPos) + "<->"
              + HexFormat.toHexUpper(searchStartPos + searchZoneSize + same);

            int index ;
            // In the large case the buffer begins at source offset 0, so start and end index it
            // directly; otherwise the whole chunk is scanned.
            if (isLargeSearch)
                index = this.lastIndexOf(buffer, start, end, data);
            else index = this.lastIndexOf(buffer, 0, buffer.length, data);//若数据过大，则取出的分块buffer始终从0开始匹配
            if (index != -1) return index + searchStartPos;
            // move the end back, keeping an overlap of the pattern length
            end -= (searchZoneSize - samePreOff);
            same = samePreOff;

        } while (true);

        return -1;
    }

    public int searchForward(byte[] data, int start, int end) {

        int length = source.length();
        if (start < 0) start = 0;
        if (end < 0) end = length;

        if (data == null || data.length == 0 || data.length > length || start >= end)
            return -1;
        if (end > length) end = length;

        //若搜索对象只有一个字节，且 暂停点 0 就是对象
        if (end - start < 2) {
            if (data.length > 1) return -1;//若对象大于1个字节，不可能匹配
            if (source.getByte(start) == data[0]) return start;
            return -1;
        }

        final var dataZone = new HashSet<Integer>();//搜索分区的起始点不能相同，以防搜索桎梏
        int samePreOff = data.length;//上次搜索的字节相同偏移，匹配对象的长度
        int searchStartPos;
        final boolean isLargeSearch = chunkSize >= length;
        int searchZoneSize, same = 0 ;

        do {
            // Recomputed each round because start moves forward here.
            int searchSize = start + data.length ;
            if (searchSize >= length) break;
            if (searchSize >= end) break;

            if (isLargeSearch) searchZoneSize = length;
            else searchZoneSize = Math.min(end - start, chunkSize);
            // Example with a 100-byte source, chunkSize 16 and a 4-byte pattern searched from 0.
            // Round one slices 16 bytes from 0; round two starts at 12 with 20 bytes, so 12..16 is
            // searched twice. In the large case the start is 0 every round, so a second round hits
            // the duplicate check and returns -1.
            if (isLargeSearch) searchStartPos = 0;
            else searchStartPos = start;

            if (!dataZone.contains(searchStartPos))
                dataZone.add(searchStartPos);//添加缓冲区搜索起始点
            else return -1;//缓冲区开始点又被匹配过，证明已经查找完毕

            var buffer = source.slice(
                    searchStartPos, searchZoneSize + same
            );
            var message = "开始搜索分片"
                    + HexFormat.toHexUpper(searchStartPos) + "<->"
                    + HexFormat.toHexUpper(searchStartPos + searchZoneSize + same);

            int index;
            if (isLargeSearch)
                index = this.indexOf(buffer, start, end, data);//buffer本身就是大块，有多大，就操作多大，因此整个chunk匹配
            else index = this.indexOf(buffer, 0, buffer.length, data);
            if (index != -1) return index + searchStartPos;
            // move the start forward, keeping an overlap of the pattern length
            start += searchZoneSize - samePreOff;
            same = samePreOff;

        } while (true);

        return -1;
    }
}
