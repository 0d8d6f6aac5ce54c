/*
 * Wraps a byte array, given directly or as a hex string, with a table of named fields, each an
 * offset and byte width. setField writes an integer through ByteUtils by width, and setBytes
 * copies raw bytes at a field's offset. Both edit the array in place, and getData returns that
 * array.
 */
package app.util;

import java.util.HashMap;
import java.util.Map;

import app.cache.io.ByteUtils;

public class PackedBuffer
{
	public byte[] data;
	
	public Map<String,Integer> offsets = new HashMap<>();
	public Map<String,Integer> sizes = new HashMap<>();

	public final int size;

	public PackedBuffer(String dir, FieldSpec ... entries)
	{
		this(ByteUtils.hexToBytes(dir), entries);
	}
	
	public PackedBuffer(byte[] data, FieldSpec ... entries)
	{
			this.data = data;
			this.size = data.length;

			// A repeated name keeps the last spec's offset and size.
			for(FieldSpec e : entries)
			{
				offsets.put(e.name, e.offset);
				sizes.put(e.name, e.size);
			}
	}
  
	public byte[] getData()
	{
		return data;
	}

	public void setField(String name, int value)
	{
		Integer off = offsets.get(name);
		Integer siz = sizes.get(name);
		
		// Unknown names are ignored, as are widths other than 1, 2 or 4 in the switch below.
		if(off == null || siz == null) return;
		
		switch(siz)
		{
			case 1: ByteUtils.setByte(data, off, value); break;
			case 2: ByteUtils.writeShort(data, off, value); break;
			case 4: ByteUtils.writeInt(data, off, value); break;
		}
	}
	
	public void setBytes(String name, byte[]  value)
	{
		Integer off = offsets.get(name);
		if(off == null) return;
		// Only the offset is looked up, so the recorded width does not limit how many bytes are
		// copied.
		ByteUtils.arraycopyAt(data, off, value);
	}
	
	public static class FieldSpec
	{
		public final String name;
		public final int offset;
		public final int size;
		
		public FieldSpec(String name, int offset, int size)
		{
			this.name = name;
			this.offset = offset;
			this.size = size;
		}
	}
	
	
}
