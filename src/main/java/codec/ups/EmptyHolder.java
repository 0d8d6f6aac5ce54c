/*
 * Builds a byte patch that turns original into modified. The constructor writes the five header
 * bytes, then encode walks both arrays and, for each run of differing bytes, emits a three-byte
 * offset, a two-byte length and the modified bytes, ending with the footer. Lengths start as zero
 * placeholders from writeOffset and are filled in by writeAt once the run ends. toBytes packs the
 * list into a byte array.
 */
package codec.ups;

import java.util.ArrayList;
import java.util.List;

import app.app.core.core.core.util.StringUtils;
import app.cache.io.ByteUtils;

public class EmptyHolder {

	public final List<Integer> output = new ArrayList<>();

	public EmptyHolder(final byte[] original, final byte[] modified) {
		// "PATCH" header
		output.add(80);
		output.add(65);
		output.add(84);
		output.add(67);
		output.add(72);
		encode(original, modified);
	}

	public final void encode(final byte[] original, final byte[] modified) {
		for (var i = 0; i < modified.length; i++) {
			// Bytes past the end of original compare as 0, so trailing zero bytes in modified
			// produce no record.
			var o = i < original.length ? ByteUtils.toUnsigned(original[i]) : 0;
			var m = ByteUtils.toUnsigned(modified[i]);
			if (o != m) {
				// Offsets take three bytes, so the highest is 16777215. Past that, every record
				// and the header are dropped and only the footer is added.
				if (i >= 16777216) {
					output.clear();
					break;
				}
				// An offset equal to the "EOF" footer bytes would read as the footer, so that
				// record starts one byte earlier, with the byte there.
				var shift = i == 0x454F46 ? 1 : 0;
				i -= shift;
				writeOffset(i);
				// Index of the length placeholder just written by writeOffset.
				var pos = output.size() - 2;
				var len = 0;
				if (shift == 1) {
					output.add(ByteUtils.toUnsigned(modified[i]));
					len++;
					i++;
				}
				while (o != m) {
					output.add(m);
					len++;
					// Length must fit in two bytes, so a longer run stops here. After its own
					// increment, the outer loop starts a new record at the next differing byte.
					if (len == 65535) {
						break;
					}
					i++;
					if (i >= modified.length) {
						break;
					}
					o = i >= original.length ? 0 : ByteUtils.toUnsigned(original[i]);
					m = ByteUtils.toUnsigned(modified[i]);
				}
				if (pos > 0) {
					writeAt(pos, len);
				}
			}
		}
		// "EOF" footer
		output.add(69);
		output.add(79);
		output.add(70);
	}

	public byte[] toBytes() {
		var bytes = new byte[output.size()];
		for (var x = 0; x < bytes.length; x++) {
			bytes[x] = (byte) (int) output.get(x);
		}
		return bytes;
	}

	// three-byte offset followed by a two-byte length placeholder
	public final void writeOffset(final int offset) {
		// Splits six hex digits into three pairs, most significant first, so 0x01022C yields 1, 2,
		// 44.
		var hex = StringUtils.padToLength(Integer.toHexString(offset), 6);
		for (int i = 0; i <= 4; i += 2) {
			output.add(Integer.parseInt(hex.substring(i, i + 2), 16));
		}
		output.add(0);
		output.add(0);
	}

	public final void writeAt(int index, final int value) {
		var hex = StringUtils.padToLength(Integer.toHexString(value), 4);
		for (int i = 0; i <= 2; i += 2) {
			output.set(index, Integer.parseInt(hex.substring(i, i + 2), 16));
			index++;
		}
	}

}
