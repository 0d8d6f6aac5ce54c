/*
 * Holds a TileSet built from a decoded section together with a few counters. The first constructor
 * builds the tiles from the section's bytes, the given width and height and the starting palette,
 * and pins position and mark at zero; the second takes every value as given. Of the fields, only
 * startIndex and index can be reassigned after construction.
 */
package app.codec.lz77;

import app.cache.codec.gba.color.GbaColor;
import app.core.util.codec.lz77.TileSet;
import android.graphics.Bitmap;

/**
 * 游标
 */
public class FrameCursor {
	public final TileSet tiles;
	public int startIndex;
	public int index;
	public final int consumed;
	public final int position;
	public final int size;
	public final int mark;
	
	public FrameCursor(CoverSection result, int width, int height, GbaColor[] startingPalette) {
		this.tiles = new TileSet(width, height, result.getBytes(), startingPalette);
		this.consumed = result.getIndex();
		this.position = 0;
		this.size = result.getBytes().length;
		this.mark = 0;
	}
	
	
	public Bitmap getBitmap() {
		return tiles.activity();
	}
	
	public int getPosition() {
		return position;
	}
	
	public boolean isValid() {
		return !tiles.isEmpty();
	}
	
	public int getIndex() {
		return index;
	}
	
	/**
	 * Under the first constructor position and mark are both zero, so this returns false.
	 */
	public boolean hasAdvanced() {
		return position != mark;
	}
	
	/**
	 * Compares the section index taken at construction with the decoded byte-array length; both
	 * are fixed once built.
	 */
	public boolean isNotFullyConsumed() {
		return consumed != size;
	}
	
	public TileSet getTiles() {
		return tiles;
	}
	
	public int getConsumed() {
		return consumed;
	}
	
	public int getStartIndex() {
		return startIndex;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}
	
	public FrameCursor(TileSet tiles, int startIndex, int index, int consumed, int position, int size, int mark) {
		this.tiles = tiles;
		this.startIndex = startIndex;
		this.index = index;
		this.consumed = consumed;
		this.position = position;
		this.size = size;
		this.mark = mark;
	}
}
