/*
 * Holds an array of records and its count; EMPTY is one shared zero-length instance.
 */
package app.cache.codec.image.raw;

public class EntryArray {
	public int size;
	public Record[] entries;
	public static final EntryArray EMPTY;
	
	static {
		EMPTY = new EntryArray();
	}
	
	public EntryArray() {
		this.size = 0;
		this.entries = new Record[0];
	}
	
	/**
	 * The size is copied once from entries.length.
	 */
	public EntryArray(final Record[] entries) {
		this.size = entries.length;
		this.entries = entries;
	}
}
