/*
 * Encodes and decodes LZ77 data behind a four-byte header: type byte 0x10, then the uncompressed
 * size as a 24-bit little-endian number. Each following flag byte governs up to eight tokens,
 * highest bit first; a clear bit means one literal byte, a set bit a two-byte back-reference
 * holding length minus 3 and distance minus 1. compress builds this stream with findMatch,
 * decompress reads it through a BackgroundTask and returns an empty array on failure,
 * decodeSection reads a byte array, throws on failure and reports the input bytes used, and
 * isLz77Header tests whether an offset looks like a header.
 */
package app.codec.lz77;

import app.gba.editor.core.rom.RomAccessor;
import app.gba.editor.core.rom.BackgroundTask;
import app.cache.io.ByteUtils;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Lz77 压缩编解码器
 */
public class Lz77Codec {


    /**
     * 压缩 lz77（在压缩完之后，不会补齐空出来的字节为4的倍数）
     * @param data 要压缩的信息
     * @return 压缩后的数据
     */
    public static byte[] compress(byte[] data) {
        return compress(data,false);
    }

    /**
     * 压缩
     * @param data 要压缩的信息
     * @param alight 是否将长度向上对齐，增加零至字节大小为4的倍数
     * @return 压缩后的数据
     */
    public static byte[] compress(byte[] data,boolean alight){
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int uncompressedSize = data.length;
        // 16777215 is the largest size the 24-bit header field can hold; larger input yields an
        // empty array, not even a header.
        if (uncompressedSize > 16777215) {
            return new byte[0];
        } else {
            byteArrayOutputStream.write(16);
            byteArrayOutputStream.write((byte)(uncompressedSize & 255));
            byteArrayOutputStream.write((byte)(uncompressedSize >> 8 & 255));
            byteArrayOutputStream.write((byte)(uncompressedSize >> 16 & 255));
            // buf holds one group: the flag byte at index 0 and up to eight tokens of at most two
            // bytes each, hence 17 bytes; bufPos is the next free slot and bufNum counts tokens in
            // the group.
            int bufPos = 1;
            int compressedSize = 4;
            int bufNum = 0;
            int[] matchOffset = new int[1];
            byte[] buf = new byte[17];
            buf[0] = 0;

            for(int i = 0; i < uncompressedSize; ++bufNum) {
                if (bufNum == 8) {
                    byteArrayOutputStream.write(buf, 0, bufPos);
                    compressedSize += bufPos;
                    bufNum = 0;
                    bufPos = 1;
                    buf[0] = 0;
                }

                int matchLength = 0;
                // The window reaches back at most 4096 bytes and a match is at most 18 bytes, the
                // limits of the 12-bit distance and of the 4-bit length plus 3.
                int searchSize = Math.min(i, 4096);
                int matchSize = Math.min(uncompressedSize - i, 18);
                int searchOffset = i - searchSize;
                matchLength = findMatch(data, i, matchSize, searchOffset, searchSize, matchOffset);
                int offset = matchOffset[0];
                // Matches shorter than 3 cannot be encoded because the length field stores length
                // minus 3, so a literal is written instead.
                if (matchLength < 3) {
                    buf[bufPos++] = data[i++];
                } else {
                    i = i + matchLength;
                    // Marks token bufNum as a reference, using bit 7 for the first token and bit 0
                    // for the eighth.
                    buf[0] = (byte)(buf[0] | 1 << 7 - bufNum);
                    // Example: length 5 at distance 0x123 stores distance minus 1 = 0x122 as the
                    // bytes 0x21 and 0x22, with length minus 3 in the high nibble of the first.
                    buf[bufPos++] = (byte)((matchLength - 3 & 15) << 4);
                    buf[bufPos - 1] = (byte)(buf[bufPos - 1] | (byte)((offset - 1 >> 8 & 15) << 0));
                    buf[bufPos++] = (byte)(offset - 1 & 255);
                }
            }

            // bufNum is positive whenever any token was written, including a just-filled group of
            // eight; empty input yields only the 4-byte header and no padding.
            if (bufNum > 0) {
                byteArrayOutputStream.write(buf, 0, bufPos);
                compressedSize += bufPos;
                if(alight) {
                    // Zero bytes are appended until the total is a multiple of 4; the decoders
                    // stop once the declared size is reached, so they never read this padding.
                    while (compressedSize % 4 != 0) {
                        byteArrayOutputStream.write((byte) 0);
                        compressedSize+=1;
                    }
                }
            }

            byte[] rs = byteArrayOutputStream.toByteArray();

            try {
                byteArrayOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            String debug = "compressedSize=0x" + Integer.toHexString(rs.length);
            return rs;
        }
    }

    /**
     * 匹配查找，即查找数据中是否存在点[offset，offset+size-1]，如果存在返回最长公共子串的长度。
     * @param data 数据
     * @param offset 要查找的项偏移
     * @param size 要查找的项的长度
     * @param fbOffset 缓冲区偏移
     * @param fbSize 缓冲区大小
     * @param match 匹配项offset
     * @return 最长公共子串的长度
     */
    public static int findMatch(byte[] data, int offset, int size, int fbOffset, int fbSize, int[] match) {
        // Resets match so a zero result carries distance 0; a window of 0 or 1 bytes also returns
        // 0, forcing a literal.
        match[0] = 0;
        if (0 == size) {
            return 0;
        } else {
            int k;
            int length = 0;

            for(int i = 0; i < fbSize - 1; ++i) {
                k = 0;

                int j;
                // The comparison may run past offset into the bytes being matched, giving an
                // overlapping match that the decoders rebuild by copying one byte at a time.
                for(j = fbOffset + i; k < size && data[j + k] == data[offset + k]; ++k) {
                }

                // Candidates run from distance fbSize down to distance 2, and only a strictly
                // longer match replaces the best, so among equal lengths the farthest wins.
                // Example: in abcabc at offset 3 with a 3-byte window, i = 0 matches 3 bytes,
                // giving distance 3.
                if (k > length) {
                    match[0] = fbSize - i;
                    length = k;
                    if (k == size) {
                        break;
                    }
                }
            }

            return length;
        }
    }

    /**
     * 解压从 offset 开始的 lz77 数据，不是 lz77 数据或无法解完时返回空数组
     */
    public static byte[] decompress(BackgroundTask src, int offset){
        if(offset >= 0 && offset + 4 <= src.length() && src.readUnsignedByte(offset)==0x10) {
            int uncompressedSize = src.readInt(offset) >>> 8;
            // A group of one flag byte and eight references yields at most 144 bytes from 17,
            // under 9 per byte, so a larger claimed size is rejected before allocating; the long
            // casts keep the product from overflowing.
            if ((long) uncompressedSize > (long) (src.length() - offset - 4) * 9) {
                return new byte[0];
            }
            byte[] rs = new byte[uncompressedSize];//解压文件大小
            if (uncompressedSize == 0) {
                return new byte[0];
            } else {
                boolean running = true;
                int readOffset = offset + 4;
                int destOffset = 0;
                while (running) {
                    if (readOffset >= src.length()) {
                        break;
                    }
                    int srcOffset = readOffset + 1;
                    int bufNum = src.readUnsignedByte(readOffset);
                    for (int i = 0; i < 8; ++i) {
                        if ((bufNum & 128) > 0) {
                            if (srcOffset + 1 >= src.length()) {
                                break;
                            }

                            int length = (src.readUnsignedByte(srcOffset) >> 4) + 3;
                            int distance = ((src.readUnsignedByte(srcOffset) & 15) << 8 | src.readUnsignedByte(srcOffset + 1)) + 1;
                            srcOffset += 2;
                            int start = destOffset - distance;
                            // Clamps the copy to the space left in rs so a reference near the end
                            // cannot overrun it.
                            if (destOffset + length > uncompressedSize) {
                                length = uncompressedSize - destOffset;
                            }

                            // 引用超出已解出的数据时，转到下一组
                            if (start < 0) {
                                break;
                            }

                            // Copying one byte at a time lets a reference overlap its own output:
                            // distance 1 with length 4 repeats the previous byte four times.
                            for (int l = 0; l < length; ++destOffset) {
                                rs[destOffset] = rs[start + l];
                                ++l;
                            }
                        } else {
                            if (srcOffset >= src.length() || destOffset >= uncompressedSize) {
                                running = false;
                                break;
                            }

                            rs[destOffset] = src.readByte(srcOffset);
                            ++destOffset;
                            ++srcOffset;
                        }

                        // Success is reported only once exactly uncompressedSize bytes exist; any
                        // input after that point is ignored.
                        if (destOffset == uncompressedSize) {
                            return rs;
                        }

                        bufNum <<= 1;
                    }
                    readOffset = srcOffset;
                }
                return new byte[0];
            }
        } else {
            return new byte[0];
        }
    }

    /**
     * Runs the same loop as decompress over a byte array, throwing RuntimeException where
     * decompress returns an empty array. The result carries the decoded bytes and the input bytes
     * used from start, header included; a header, one flag byte and eight literals give 13.
     */
    public static CoverSection decodeSection(byte[] bytes, int start) {
        if(start >= 0 && start + 4 <= bytes.length && ByteUtils.getUnsignedByte(bytes,start)==0x10) {
            int uncompressedSize = ByteUtils.readBytesLittleEndian(bytes,start+1,3);
            if ((long) uncompressedSize > (long) (bytes.length - start - 4) * 9) {
                throw new RuntimeException("lz77解压缩失败");
            }
            byte[] rs = new byte[uncompressedSize];//解压文件大小
            if (uncompressedSize == 0) {
                return new CoverSection(new byte[0],4);//只占用开头4字节的头
            } else {
                boolean running = true;
                int readOffset = start + 4;
                int destOffset = 0;
                while (running) {
                    if (readOffset >= bytes.length) {
                        break;
                    }
                    int srcOffset = readOffset + 1;
                    int bufNum = ByteUtils.getUnsignedByte(bytes,readOffset);
                    for (int i = 0; i < 8; ++i) {
                        if ((bufNum & 128) > 0) {
                            if (srcOffset + 1 >= bytes.length) {
                                break;
                            }

                            int length = (ByteUtils.getUnsignedByte(bytes,srcOffset) >> 4) + 3;
                            int distance = ((ByteUtils.getUnsignedByte(bytes,srcOffset) & 15) << 8 | ByteUtils.getUnsignedByte(bytes,srcOffset + 1)) + 1;
                            srcOffset += 2;
                            int st = destOffset - distance;
                            if (destOffset + length > uncompressedSize) {
                                length = uncompressedSize - destOffset;
                            }

                            // 引用超出已解出的数据时，转到下一组
                            if (st < 0) {
                                break;
                            }

                            for (int l = 0; l < length; ++destOffset) {
                                rs[destOffset] = rs[st + l];
                                ++l;
                            }
                        } else {
                            if (srcOffset >= bytes.length || destOffset >= uncompressedSize) {
                                running = false;
                                break;
                            }

                            rs[destOffset] = bytes[srcOffset];
                            ++destOffset;
                            ++srcOffset;
                        }

                        if (destOffset == uncompressedSize) {
                            // srcOffset - start counts bytes read up to the final token, so
                            // alignment padding after it is not included.
                            return new CoverSection(rs,srcOffset-start);
                        }

                        bufNum <<= 1;
                    }
                    readOffset = srcOffset;
                }
                throw new RuntimeException("lz77解压缩失败");
            }
        } else {
            throw new RuntimeException("lz77解压缩失败，不是lz77压缩数据");
        }
    }

    /**
     * 检测当前偏移位置能否成为一个lz77压缩数据的开始
     */
    public static boolean isLz77Header(byte[] bytes,int offset){
        // The header takes four bytes from offset.
        if(offset>bytes.length-4){
            return false;
        }
        if(offset<=0||offset>=bytes.length){
            return false;
        }else{
            int header = ByteUtils.readIntAt(bytes,offset);
            //读取到的是小端存储的
            if((header&0xFF)!=0x10){
                return false;
            }
            // The shift is arithmetic, so a header whose top byte is 0x80 or more gives a negative
            // size and fails the next test.
            int dataSize = (header>>8);//数据压缩之前的大小
            // Accepts sizes from 8 to 4194296 in steps of 8, for example 0x20 but not 0x21.
            return dataSize>0&&dataSize<4194304&&dataSize%8==0;
        }
    }

}
