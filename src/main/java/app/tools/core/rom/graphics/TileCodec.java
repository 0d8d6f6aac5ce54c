package app.tools.core.rom.graphics;

import app.cache.codec.gba.color.GbaColor;
import app.cache.io.ByteSink;
import app.codec.lz77.PixelFormat;
import app.core.util.codec.lz77.TileSet;
import app.gba.editor.core.rom.BackgroundTask;
import app.tiles.editor.util.image.ElementConsumer;

/**
 * Tile data to pictures and back, under the names the font finder uses; the work is
 * ElementConsumer's.
 */
public class TileCodec {

    /**
     * The width x height picture of the format's tile data at start in the source.
     */
    public static TileSet decode(BackgroundTask source, int start, int width, int height,
            GbaColor[] palette, PixelFormat format) {
        return ElementConsumer.readTileSet(source, start, width, height, palette, format);
    }

    /**
     * Writes the picture as tile data of the format at index of the sink; size is the glyph's
     * pixel size (see ElementConsumer.writeBitmapData).
     */
    public static void encode(ByteSink sink, int index, int size, TileSet tiles, PixelFormat format) {
        ElementConsumer.writeBitmapData(sink, index, size, tiles, format);
    }
}
