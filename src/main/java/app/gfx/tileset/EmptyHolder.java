/*
 * Reads two 32-bit tags from offset + 0x18 and offset + 0x1c, keeps a settable width and height
 * that start at 1, and reports through hasSize whether both tags are positive.
 */
package app.gfx.tileset;

import app.gba.editor.core.rom.RomAccessor;

/** 空图结构 */
public class EmptyHolder{
	
	public final int offset; // 头指针
	public final int tileTag;
	public final int paletteTag;
	/**
	 * Never read from the ROM; only setWidth changes it.
	 */
	public int width = 1; // 宽w
	public int height = 1; // 高h
	
	public EmptyHolder(RomAccessor rom, int offset) {
		super();
		this.offset = offset;
		tileTag = rom.readInt(offset + 0x18);
		paletteTag = rom.readInt(offset + 0x1c);
	}
	
	public int getWidth() {
		return this.width;
	}
	
	public int getHeight() {
		return this.height;
	}
	
	public void setHeight(int height) {
		this.height = height;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}
	

	
	public boolean hasSize() {
		return tileTag > 0 && paletteTag > 0;
	}
}
