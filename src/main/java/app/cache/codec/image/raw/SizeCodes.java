/*
 * Maps sprite dimensions to and from two-bit activity and size codes through SIZE_MAP. Each key is
 * activity << 4 | size. readSize pulls the codes from the top two bits of two ROM bytes, and
 * lookupSize turns them into a Size. fromSize goes the other way, and toBytes packs all fields
 * into an eight-byte record with those codes in the same bit positions readSize reads.
 */
package app.cache.codec.image.raw;

import android.util.Size;

import androidx.annotation.NonNull;

import app.cache.codec.image.BiMap;
import app.gba.editor.core.rom.RomAccessor;

public class SizeCodes {
	public static final BiMap<Integer, Size> SIZE_MAP;
	public int version;
	public int flagged;
	public int mode;
	public int activity;
	public int flags;
	public int size;
	public int span;
	public int extra;
	public int imagePtrCheck;
	public int id;
	public int index;
	public int colorSpinner;
	public int offset;
	
	static {
		// Activity 0 holds square sizes, 1 holds wide sizes and 2 holds tall sizes, with size
		// codes 0–3 in each.
		SIZE_MAP = new BiMap<Integer, Size>() {{
			this.put(0, new Size(8, 8));
			this.put(1, new Size(16, 16));
			this.put(2, new Size(32, 32));
			this.put(3, new Size(64, 64));
			this.put(16, new Size(16, 8));
			this.put(17, new Size(32, 8));
			this.put(18, new Size(32, 16));
			this.put(19, new Size(64, 32));
			this.put(32, new Size(8, 16));
			this.put(33, new Size(8, 32));
			this.put(34, new Size(16, 32));
			this.put(35, new Size(32, 64));
		}};
	}
	
	@NonNull
	public static android.util.Size lookupSize(final int activity, final int size) {
		// Activity 1 with size 2 gives key 18, which is 32×16. Any pair not in the map falls back
		// to 8×8.
		final android.util.Size result = SizeCodes.SIZE_MAP.get(activity << 4 | size);
		return (result == null) ? new android.util.Size(8, 8) : result;
	}
	
	public static android.util.Size readSize(final RomAccessor data, final int baseOffset) {
		// These are bits 6–7 of byte 1 and byte 3, where toBytes writes activity and size.
		final int activity = (data.readByte(baseOffset + 1) & 0xC0) >> 6;
		final int size = (data.readByte(baseOffset + 3) & 0xC0) >> 6;
		return lookupSize(activity, size);
	}
	
	@NonNull
	public static SizeCodes fromSize(final int w, final int h) {
		final android.util.Size sourceSize = new android.util.Size(w, h);
		// If the dimensions are not in the map, activity and size both stay 0.
		final Integer id = SizeCodes.SIZE_MAP.getKey(sourceSize);
		int activity = 0;
		int size = 0;
		if (id != null) {
			// For 8×32 the key is 33, so activity is (33 & 0x30) >> 4 = 2 and size is 33 & 0xF =
			// 1.
			activity = (id & 0x30) >> 4;
			size = (id & 0xF);
		}
		final SizeCodes i = new SizeCodes();
		i.activity = activity;
		i.size = size;
		i.version = 2;
		return i;
	}
	
	/**
	 * Each field is masked to its bit width before it is shifted into place.
	 */
	public byte[] toBytes() {
		final byte[] raw = new byte[8];
		raw[0] = (byte)this.id;
		raw[1] = (byte)((this.index & 0x03) | ((this.mode & 0x03) << 2) | ((this.flagged & 0x01) << 4) | ((this.flags & 0x01) << 5) | ((this.activity & 0x03) << 6));
		raw[2] = (byte)(this.colorSpinner & 0xFF);
		raw[3] = (byte)((this.colorSpinner >> 8 & 0x01) | ((this.span & 0x1F) << 1) | ((this.size & 0x03) << 6));
		raw[4] = (byte)(this.offset & 0xFF);
		raw[5] = (byte)((this.offset >> 8 & 0x03) | ((this.version & 0x03) << 2) | ((this.extra & 0x0F) << 4));
		raw[6] = (byte)(this.imagePtrCheck & 0xFF);
		raw[7] = (byte)(this.imagePtrCheck >> 8 & 0xFF);
		return raw;
	}
}
