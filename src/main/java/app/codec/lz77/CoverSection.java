/*
 * Holds a byte array with a position in it; isValid accepts only indexes strictly between 0 and
 * the array length.
 */
package app.codec.lz77;

public class CoverSection {
	public final byte[] bytes;
	public final int index;

	public CoverSection(byte[] bytes, int index) {
		this.bytes = bytes;
		this.index = index;
	}
	public int getIndex() {
		return index;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public boolean isValid() {
		return index > 0 && index < bytes.length;
	}

	public int length() {
		return bytes.length;
	}
}
