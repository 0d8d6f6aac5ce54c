/*
 * Builds a byte blob from a base array followed by appended bytes, and writes little-endian
 * integers into it at recorded offsets. Offsets and values are collected, usually through the
 * Builder; applyPatches then adds a base offset to each value and writes it through
 * writeOffsetInt, and toBytes joins the base and extra bytes.
 */
package app.firmware.patch.codegen;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.cache.io.ByteUtils;
import app.gba.editor.core.rom.RomAccessor;

public class BinaryPatch {
	public final byte[] baseBytes;
	public final List<Integer> offsets;
	public final List<Integer> values;

	/**
	 * These bytes follow baseBytes, so an offset at or past baseBytes.length addresses this list.
	 */
	public final List<Byte> extraBytes = new ArrayList<>();

	public void appendBytes(byte[] bytes) {
		for (byte b : bytes)
			extraBytes.add(b);
	}

	public BinaryPatch(List<Integer> offsets, List<Integer> values, byte[] baseBytes) {
		this.offsets = offsets;
		this.values = values;
		this.baseBytes = baseBytes;
	}

	public void addPatch(int offset, int value) {
		offsets.add(offset);
		values.add(value);
	}

	/**
	 * Little-endian: 0x12345678 at offset 4 puts 0x78, 0x56, 0x34, 0x12 into offsets 4 to 7. The
	 * sign bits left by the last shift are dropped by the byte cast.
	 */
	public void writeInt(int offset, int value) {
		writeByte(offset, value & 0xFF);
		writeByte(offset + 1, (value >> 8) & 0xFF);
		writeByte(offset + 2, (value >> 16) & 0xFF);
		writeByte(offset + 3, value >> 24);
	}

	public int size() {
		return baseBytes.length + extraBytes.size();
	}

	public void writeOffsetInt(int offset, int value) {
		// Values up to 0x2000000 are offsets and get converted before writing
		if (value <= 33554432) {
			// The check is inclusive, so exactly 0x2000000 is converted too, and so is any
			// negative value.
			value = RomAccessor.setFlag(value);
		}
		writeInt(offset, value);
	}

	public void writeShort(int offset, int value) {
		writeByte(offset, value & 0xFF);
		writeByte(offset + 1, value >> 8);
	}

	public void applyPatches(int rideOffset) {
		for (int i = 0; i < offsets.size(); i++) {
			int offset = offsets.get(i);
			// Stored values are relative: a value of 0x10 with rideOffset 0x800000 is written as
			// 0x800010 before conversion.
			int value = values.get(i) + rideOffset;
			writeOffsetInt(offset, value);
		}
	}

	public byte[] toBytes() {
		byte[] bytes = new byte[baseBytes.length + extraBytes.size()];
		int i = 0;
		int length = baseBytes.length;
		for (int len = length, index = 0; index < len; ++index) {
			byte b = baseBytes[index];
			bytes[i++] = b;
		}

		for (Iterator<Byte> iterator = extraBytes.iterator(); iterator.hasNext();) {
			byte b = (iterator.next()).byteValue();
			bytes[i++] = b;
		}
		return bytes;
	}

	public void setByte(int offset, byte value) {
		// An offset beyond both regions writes nothing, so setByte never grows extraBytes.
		if (offset < baseBytes.length) {
			baseBytes[offset] = value;
		} else {
			int appendedOffset = offset - baseBytes.length;
			if (appendedOffset < extraBytes.size()) {
				extraBytes.set(appendedOffset, value);
			}
		}
	}

	public void writeByte(int offset, int value) {
		setByte(offset, (byte) value);
	}

	public static class Builder {
		public final List<Integer> offsets;
		public final List<Integer> values;
		public byte[] baseBytes;

		public Builder addPatch(int offset, int value) {
			offsets.add(offset);
			values.add(value);
			return this;
		}

		/**
		 * build hands over these same list objects, so patches added to the Builder after build
		 * also appear in the built patch.
		 */
		public Builder() {
			offsets = new ArrayList<>();
			values = new ArrayList<>();
			baseBytes = new byte[0];
		}

		public BinaryPatch build() {
			return new BinaryPatch(offsets, values, baseBytes);
		}

		public Builder setBytes(byte[] bytes) {
			baseBytes = bytes;
			return this;
		}

		public Builder setBytes(String bytes) {
			return setBytes(ByteUtils.hexToBytes(bytes));
		}
	}
}
