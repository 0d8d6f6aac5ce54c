/*
 * Holds a three-byte ROM record of two unsigned bytes and one signed byte, with a factory for an
 * all-ones default and a lookup from terrain codes to labels.
 */
package app.cache.bitmap.game.map.tiles;

import app.gba.editor.core.rom.RomAccessor;

public class EmptyStub {
   public int terrain;
    public int variant;
    public int flag;

    public static EmptyStub createDefault() {
        EmptyStub emptyStub = new EmptyStub();
        emptyStub.flag = 1;
        emptyStub.terrain = 1;
        emptyStub.variant = 1;
        return emptyStub;
    }

    public EmptyStub() {
    }

    public EmptyStub(RomAccessor romAccessor, int offset) {
        this.terrain = romAccessor.readUnsignedByte(offset) ;
        this.variant = romAccessor.readUnsignedByte(offset + 1);
        // Read signed, so a stored 0xFF becomes -1 here while the same byte in the other two
        // fields reads as 255.
        this.flag = romAccessor.readByte(offset+2);
    }

    public static String  getTerrainName(int type) {
        switch (type) {
            case 0:
                return "草地";
            case 1:
                return "水面";
            case 2:
                return "碎岩/沙漠";
            case 3:
                return "钓鱼";
            // Codes outside 0 to 3 get an empty label.
            default:
                return "";
        }
    }
}
