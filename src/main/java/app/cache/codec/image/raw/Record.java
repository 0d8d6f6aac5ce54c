/*
 * Builds a fixed-size binary entry from a record's ids, dimensions, flags and activity. The width
 * and height go through SizeCodes.fromSize to become the two-bit group and size codes. sizeFor
 * chooses the buffer length, and toBytes fills it.
 */
package app.cache.codec.image.raw;

import app.settings.Constants;

public class Record {
	public int recordIndex;
	public int recordId;
	public int group;
	public int flags;
	public int activity;
	public int size;
	/** ROM offset the record was last written at; 0 until then. */
	public int offset;
	
	public Record(final int recordId, final int recordIndex, final int width, final int height, final int flags, final int activity) {
		this.offset = 0;
		this.recordId = recordId;
		this.recordIndex = recordIndex;
		// An unlisted width and height gives group 0 and size 0.
		final SizeCodes dBSize = SizeCodes.fromSize(width, height);
		this.group = dBSize.activity;
		this.size = dBSize.size;
		this.flags = flags;
		this.activity = activity;
	}
	
	public static int sizeFor(final Constants version) {
		return version.isRuby()? 8 : 4;
	}
	
	public byte[] toBytes(final Constants version) {
		final byte[] buff = new byte[sizeFor(version)];
		// In the eight-byte layout, both ids take two little-endian bytes, and bytes 6 and 7 stay
		// zero.
		if (version.isRuby()) {
			buff[0] = (byte)(this.recordId & 0xFF);
			buff[1] = (byte)(this.recordId >> 8 & 0xFF);
			buff[2] = (byte)(this.recordIndex & 0xFF);
			buff[3] = (byte)(this.recordIndex >> 8 & 0xFF);
			// Group fills bits 0–1 and size bits 2–3. Because of the byte cast, only the low four
			// bits of flags reach bits 4–7, and the next byte holds flags bits 8–9.
			buff[4] = (byte)((this.group | this.size << 2) | ((this.flags & 0xFF) << 4));
			buff[5] = (byte)((this.flags >> 8 & 0x03) | (this.activity << 2));
		} else {
			// Here each id is cut to its low eight bits.
			buff[0] = (byte)this.recordId;
			buff[1] = (byte)this.recordIndex;
			buff[2] = (byte)((this.group | this.size << 2) | ((this.flags & 0xFF) << 4));
			buff[3] = (byte)((this.flags >> 8 & 0x03) | (this.activity << 2));
		}
		return buff;
	}
}
