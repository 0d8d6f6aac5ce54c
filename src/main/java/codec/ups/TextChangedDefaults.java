/*
 * Builds a patch made of the four magic bytes and the source and target lengths as variable-length
 * numbers. Then, for each run of differing bytes, it writes a skip count, the XOR of each byte
 * pair and a zero terminator. Three little-endian CRC-32 values end it. computeDiff finds the runs
 * and both file CRCs, and the constructor serialises them. The last CRC covers everything written
 * before it, so it must be computed after the target CRC is written and appended last.
 */
package codec.ups;

import java.util.ArrayList;
import java.util.List;

import app.app.core.core.core.util.StringUtils;
import app.cache.io.ByteUtils;

public class TextChangedDefaults {

	public List<Integer> output = new ArrayList<>();
    public final int[] crcTable;

    public static class Chunk {

		public int skip;

		public List<Integer> diffBytes;

	}

	public static class PatchInfo {

		public List<Chunk> chunks = new ArrayList<>();

		public int sourceLength = 0, targetLength = 0, sourceCrc = 0, targetCrc = 0;

	}

	public TextChangedDefaults(final byte[] original, final byte[] modified) {
        this.crcTable = makeCrcTable();
        // "UPS1" magic
        output.add(85);
        output.add(80);
        output.add(83);
        output.add(49);
        var patch = computeDiff(original, modified);
        writeVlq(patch.sourceLength);
        writeVlq(patch.targetLength);
        for (var i = 0; i < patch.chunks.size(); i++) {
            writeVlq(patch.chunks.get(i).skip);
            output.addAll(patch.chunks.get(i).diffBytes);
            output.add(0);
        }
        writeUint32(patch.sourceCrc);
        writeUint32(patch.targetCrc);
        var patchCrc = outputCrc();
        writeUint32(patchCrc);
    }

	public final int outputCrc() {
        // Register starts at all ones and is complemented at the end, as in standard CRC-32.
        // Output values are already in 0 to 255.
        var mCrc = -1;
        var mSize = output.size();
        for (var j = 0; j < mSize; j++) {
            mCrc = crcTable[(mCrc ^ output.get(j)) & 0xff] ^ (mCrc >>> 8);
        }
        return ~mCrc;
    }

	public final int crc(final byte[] data) {
        var mCrc = -1;
        for (var mByte : data) {
            mCrc = crcTable[(mCrc ^ ByteUtils.toUnsigned(mByte)) & 0xff] ^ (mCrc >>> 8);
        }
        return ~mCrc;
    }

	public byte[] toBytes() {
        var bytes = new byte[output.size()];
        for (var x = 0; x < bytes.length; x++) {
            bytes[x] = (byte) (int) output.get(x);
        }
        return bytes;
    }

	public final void writeVlq(int number) {
        while (true) {
            var x = number & 0x7F;
            number = (number >> 7);
            if (number == 0) {
                output.add(x | 0x80);
                break;
            }
            output.add(x);
            // Subtracting one after each continued group gives every number exactly one encoding.
            // 127 becomes 0xFF, while 128 becomes 0x00 then 0x80, with the high bit marking the
            // last byte.
            number--;
        }
    }

	public final int[] makeCrcTable() {
        var table = new int[256];
        for (var i = 0; i < 256; i++) {
            var crc = i;
            for (var j = 0; j < 8; j++) {
                if ((crc & 1) > 0) {
                    crc = ((crc >>> 1) ^ 0xEDB88320);
                } else {
                    crc = crc >>> 1;
                }
            }
            table[i] = crc;
        }
        return table;
    }

	public final PatchInfo computeDiff(final byte[] original, final byte[] modified) {
		var patch = new PatchInfo();
		patch.sourceLength = original.length;
		patch.targetLength = modified.length;

		// Holds the index one past the last byte a previous entry covered, counting its
		// terminator, so each entry's skip is the number of unchanged bytes since then.
		var skip = 1;
		var i = 0;
		while (i < modified.length) {
			var o = i < original.length ? ByteUtils.toUnsigned(original[i]) : 0;
			var m = ByteUtils.toUnsigned(modified[i]);
			if (o != m) {
				var currentSkip = i + 1;
				var diffBytes = new ArrayList<Integer>();
				while (o != m) {
					diffBytes.add(o ^ m);
					i++;
					if (i >= modified.length) {
						break;
					}
					o = i >= original.length ? 0 : ByteUtils.toUnsigned(original[i]);
					m = ByteUtils.toUnsigned(modified[i]);
				}
				var chunk = new Chunk();
				// Example: a first run at indices 3 and 4 gives skip 3, and skip then becomes 7
				// because the zero terminator stands for the equal byte at index 5. A next run at
				// index 8 gives skip 2.
				chunk.skip = currentSkip - skip;
				chunk.diffBytes = diffBytes;
				patch.chunks.add(chunk);
				skip = currentSkip + diffBytes.size() + 1;
			}
			i++;
		}
		patch.sourceCrc = crc(original);
		patch.targetCrc = crc(modified);
		return patch;
	}

	public final void writeUint32(final int value) {
        var hex = StringUtils.padToLength(Integer.toHexString(value), 8);
        // little-endian byte order
        for (int i = 6; i >= 0; i -= 2) {
            output.add(Integer.parseInt(hex.substring(i, i + 2), 16));
        }
    }

}
