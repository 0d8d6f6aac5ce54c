package app.cache.codec.image.bitmap.entries;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.annotation.Nullable;

import app.cache.bitmap.TerrainGrid;
import app.cache.core.map.bitmap.MapInfo;
import app.cache.codec.image.pairs.Tileset;
import app.gba.editor.core.rom.RomAccessor;
import app.util.BitmapUtils;

/**
 * Describes a connection from a map to another map block.
 */
public class BlockHeader {

    /**
     * Byte describing which direction the connection data is overlapping.
     */
    public int direction;

    /**
     * Byte describing the map group of the block to connect to.
     */
    public int blockGroup;

    /**
     * Byte describing the map number of the block to connect to.
     */
    public int blockNumber;

    /**
     * Four bytes read at offset 4 of the header.
     */
    public int cPointer;


    /**
     * Half word read at offset 10 of the header.
     */
    public int extra;

    /**
     * If the block to connect to has been loaded, then it will be
     * associated to this header, to allow its data to be rendered.
     * Otherwise, it will be null.
     */
    public MapInfo block = null;

    /**
     * Tileset used to render the connected block; null if no block
     * has been loaded.
     */
    public Tileset tileset = null;


    /**
     * Allows the BlockHeader to internally cache the bitmap generated
     * the first time that it is needed.
     */
    public Bitmap cachedBitmap;


    /**
     * Byte read at offset 1 of the header.
     */
    public int group = 0;

    /**
     * Half word read at offset 2 of the header.
     */
    public int number = 0;

    /**
     * Empty constructor used to create headers in memory
     * which have not been read directly from the ROM.
     */
    public BlockHeader(){}

    /**
     * Parse a block header from ROM
     *
     * @param reader ROM reader
     * @param offset Offset of the header in the ROM
     */
    public BlockHeader(RomAccessor reader, int offset) {
        // The header is 12 bytes: byte 0, byte 1, half word at 2, word at 4, bytes 8 and 9, half
        // word at 10.
        direction   = reader.readByte(offset);
        group       = reader.readByte(offset + 1);
        number      = reader.readShort(offset + 2);
        cPointer    = reader.readInt(offset + 4);
        blockGroup  = reader.readByte(offset + 8);
        blockNumber = reader.readByte(offset + 9);
        extra       = reader.readShort(offset + 10);
    }

    public static BlockHeader create(
            @Nullable BlockHeader prev, int direction, int blockGroup, int blockNumber, int cPointer) {
        BlockHeader header = new BlockHeader();
        header.direction = direction;
        header.blockGroup = blockGroup;
        header.blockNumber = blockNumber;
        header.cPointer = cPointer;

        // The offset 1, 2 and 10 fields are carried over from prev; with a null prev they stay 0.
        // The block, tileset and bitmap are never copied, so load() or setData() is needed before
        // rendering.
        if (prev != null) {
            header.group = prev.group;
            header.number = prev.number;
            header.extra = prev.extra;
        }

        return header;
    }

    public int getDirection() {
        return direction;
    }

    public void setData(MapInfo block, Tileset tileset) {
        this.block = block;
        this.tileset = tileset;

        // Invalidate cache
        BitmapUtils.recycleBitmaps(cachedBitmap);
        // Clearing the field makes the next getBitmap() redraw from the new block instead of
        // returning the old image.
        cachedBitmap = null;
    }

    /**
     * Obtain the map number of the target block.
     *
     * @return Block number
     */
    public int getBlockNumber() {
        return blockNumber;
    }

    public int getNumber() {
        return number;
    }

    /**
     * Retrieves the map group of the target block.
     *
     * @return Block group
     */
    public int getBlockGroup() {
        return blockGroup;
    }

    /**
     * Retrieve a bitmap drawing for the particular edge
     * piece described by this connecting header.
     * This method will internally go through the tile data
     * of the block and draw only the appropriate edge pieces
     * of said block.
     *
     * @return Connecting header bitmap
     */
    public Bitmap getBitmap() {
        // Returns null while no block is attached. The result stays cached until setData() is
        // called again. The tileset must be non-null whenever the block is.
        if (cachedBitmap == null && block != null) {
            // First, obtain the layout data of the connected block.
            TerrainGrid source = block.getTileSet();
            Tileset tileset = this.tileset;

            // We will create a bitmap with dimensions of
            // either b x 1 or 1 x b tiles of 16 pixels, depending
            // on the direction specified by this connecting header.
            // Then, we will request the appropriate edge pieces
            // off of the tileset, and draw them onto the canvas
            // given the direction / edge.
            Bitmap map;
            // Directions 1 and 2 give a strip one tile tall, e.g. a block 20 tiles wide gives 320
            // x 16 pixels. Every other direction gives a strip one tile wide, and for values
            // outside 1 to 4 it is left undrawn.
            if (direction == 1 || direction == 2) {
                map = Bitmap.createBitmap(
                        16 * source.getWidth(),
                        16,
                        Bitmap.Config.ARGB_8888);
            } else {
                map = Bitmap.createBitmap(
                        16,
                        16 * source.getHeight(),
                        Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(map);
            // The tile grid is indexed as pixels[x][y].
            int[][] pixels = source.getTiles();

            // Given the direction received, we do different computations.
            switch (this.direction) {
                // Draws the connected block's top row (y = 0).
                case 1:
                    for (int i = 0; i < source.getWidth(); i++) {
                        canvas.drawBitmap(tileset.getTileBitmap(pixels[i][0]), 16 * i, 0, null);
                    }
                    break;
                // Draws the connected block's bottom row.
                case 2:
                    for (int i = 0; i < source.getWidth(); i++) {
                        canvas.drawBitmap(tileset.getTileBitmap(pixels[i][source.getHeight() - 1]), 16 * i, 0, null);
                    }
                    break;
                // Draws the connected block's rightmost column.
                case 3:
                    for (int i = 0; i < source.getHeight(); i++) {
                        canvas.drawBitmap(tileset.getTileBitmap(pixels[source.getWidth() - 1][i]), 0, 16 * i, null);
                    }
                    break;
                // Draws the connected block's leftmost column.
                case 4:
                    for (int i = 0; i < source.getHeight(); i++) {
                        canvas.drawBitmap(tileset.getTileBitmap(pixels[0][i]), 0, 16 * i, null);
                    }
            }
            cachedBitmap = map;
        }
        return cachedBitmap;
    }

    /**
     * Getter
     *
     * @return Byte at offset 1 of the header
     */
    public int getGroup() {
        return group;
    }

    /**
     * Obtain a string representation of the current direction.
     *
     * @return Direction string e.g "下", "上", "左", "右"
     */
    public String getDirectionName() {
        // Any value outside 1 to 6, including 0, falls back to the default name.
        switch (this.direction) {
            case 1:
                return "下";
            case 2:
                return "上";
            case 3:
                return "左";
            case 4:
                return "右";
            case 5:
                return "潜水";
            case 6:
                return "浮出";
            default:
                return "无";
        }
    }

    /**
     * Getter
     *
     * @return Half word at offset 10 of the header
     */
    public int getExtra() {
        return extra;
    }


    /**
     * Obtain the four-byte value read at offset 4 of the header.
     *
     * @return Value at offset 4 of the header
     */
    public int getDistance() {
        return cPointer;
    }

    /**
     * Look up the target block and its tileset through the activity
     * and attach them to this header.
     *
     * @param activity Activity providing blocks and tilesets
     */
    public void load(MapLookup activity) {
        // Look up the target block.
        MapInfo block = activity.getMapInfoAt(blockGroup, blockNumber);
        // If the target block is not found, the tileset stays null. setData() is still called, so
        // any earlier block and its cached bitmap are cleared.
        Tileset tileset = null;
        if (block != null) {
            TerrainGrid blockFile = block.getTileSet();
            // The tileset is chosen by the target layout's primary and secondary tileset offsets.
            tileset = activity.getMapBlock(blockFile.getColorSpinner(), blockFile.getExtra());
        }

        setData(block, tileset);
    }

    /**
     * What load() needs from the map editor (AdvanceMapActivity): a map by its group and number,
     * and the tileset built from a layout's primary and secondary tileset offsets. Kept as an
     * interface so this model class does not depend on the activity.
     */
    public interface MapLookup {
        @Nullable
        MapInfo getMapInfoAt(int group, int number);

        Tileset getMapBlock(int primary, int secondary);
    }
}
