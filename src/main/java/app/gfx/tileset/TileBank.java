/*
 * Reads and writes back a fixed-layout record at offset: four 16-bit tags, 16-bit width and
 * height, two flag bytes, then five 32-bit words from +0x10. Before parsing, construction fills a
 * static cache shared by every instance that maps tile tags to colors decoded from a table.
 * getTile answers lookups from that cache. clearCache drops it so the next construction rebuilds
 * it.
 */
package app.gfx.tileset;

import java.util.HashMap;
import java.util.Map;

import app.codec.lz77.FileScanTask;
import app.cache.codec.gba.color.GbaColor;
import app.codec.gfx.util.lz77.TileCodec;
import app.gba.editor.core.rom.RomAccessor;

public class TileBank {
	
	public final RomAccessor rom;

	public final int offset;
	
	/** 图片集合的tag */
	public int tileTag;
	
	/** 调色板的tag */
	public int paletteTag;
	
	public int paletteTag2;
	
	public int paletteTag3;
	
	/** 精灵的宽 */
	public int width;
	
	/** 精灵的高 */
	public int height;
	
	public int flagA;
	
	public int flagB;
	
	public int ptrA;
	
	public int ptrB;
	
	public int ptrC;
	
	/** 指向图片序列 */
	public int images;
	
	public int ptrD;
	
	/** 记录了所有已经抽取出来的图片 */
	public static Map<Integer, FileScanTask> tileCache;
	
	// 默认key
	public static Integer firstKey;
	
	public TileBank(RomAccessor rom, int offset) {
		super();
		this.rom = rom;
		this.offset = offset;
		// Runs before the field reads and uses only rom, which is already set.
		loadTiles();
		this.tileTag = rom.readShort(offset);
		this.paletteTag = rom.readShort(offset + 2);
		this.paletteTag2 = rom.readShort(offset + 4);
		this.paletteTag3 = rom.readShort(offset + 6);
		this.width = rom.readShort(offset + 8);
		this.height = rom.readShort(offset + 10);
		this.flagA = rom.readByte(offset + 12);
		this.flagB = rom.readByte(offset + 13);
		this.ptrA = rom.readInt(offset + 0x10);
		this.ptrB = rom.readInt(offset + 0x10 + 0x4);
		this.ptrC = rom.readInt(offset + 0x10 + 0x8);
		this.images = rom.readInt(offset + 0x10 + 0xc);
		this.ptrD = rom.readInt(offset + 0x10 + 0x10);
	}
	
	/** 缓存数量 */
	public static int cacheSize() {
		// Needs a cache built since the last clearCache, since tileCache is null otherwise.
		return tileCache.size();
	}
	
	public static void clearCache() {
		if(tileCache == null) return;
		tileCache.clear();
		firstKey = null;
		tileCache = null;
	}
	
	public static FileScanTask getTile(int tile) {
		FileScanTask t = tileCache.get(tile);
		// Unknown tags fall back to the first tag stored.
		return t == null ? tileCache.get(firstKey) : t;
	}
	
	@Override
	public String toString() {
		return "offset=0x" + Integer.toHexString(offset) + ", tileTag=0x" + Integer.toHexString(tileTag) + 
				", paletteTag=0x" + Integer.toHexString(paletteTag) + ", paletteTag2=0x" + Integer.toHexString(paletteTag2)
				+ ", 宽=" + width  + ", 高=" + height + ", images=0x" + Integer.toHexString(images);
	}

	public int getOffset() {
		return offset;
	}

	public void write() {
		rom.setPosition(offset);
		rom.writeShortNext(tileTag);
		rom.writeShortNext(paletteTag);
		rom.writeShortNext(paletteTag2);
		rom.writeShortNext(paletteTag3);
		rom.writeShortNext(width);
		rom.writeShortNext(height);
		rom.writeNext(flagA);
		rom.writeNext(flagB);
		// Leaves bytes 14 and 15 untouched so the ints start at 0x10, matching the constructor.
		rom.skip(2);
		rom.writeIntNext(ptrA);
		rom.writeIntNext(ptrB);
		rom.writeIntNext(ptrC);
		rom.writeIntNext(images);
		rom.writeIntNext(ptrD);
	}
	
	public final void loadTiles() {
		if(tileCache == null) {
			tileCache = new HashMap<>();
			int tableBase = rom.getActionList().objectEventSpritePalettes();
			// Entries are 8 bytes: pointer at +0, tag at +4; entry 2 starts at tableBase + 16.
			for(int i = 0 ; i < 255; i++) {
				byte[] tbytes = new byte[32];
				int tileTableOffset = tableBase + i * 8; // 起始地址
				int tileTag = rom.readShort(tileTableOffset + 4);
				// 遇到结束标记就放弃
				if(tileTag == 0 || tileTag == 0x11FF) return;
				int dataOffset = rom.readIntPointer(tileTableOffset);
				// Copies 32 bytes from the pointed data for unpackColors to decode.
				System.arraycopy(rom.getBytes(), dataOffset, tbytes, 0, tbytes.length);
				GbaColor[] bgBuffer = TileCodec.unpackColors(tbytes);
				
				FileScanTask ct = new FileScanTask(bgBuffer);
				ct.dataOffset = dataOffset;
				
				tileCache.put(tileTag, ct);
				if(firstKey == null) firstKey = tileTag;
			}
		}
	}

}
