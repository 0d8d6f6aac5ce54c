/*
 * Converts tile graphics between packed byte formats, one-byte-per-pixel arrays, Android bitmaps
 * and PNG files, and derives palettes and 4-bit cell maps from bitmaps. readTileSet reads raw
 * bytes from a BackgroundTask, expands them to one value per pixel and wraps them in a TileSet;
 * writeBitmapData repacks a TileSet's data for NGP_2BPP, NDS_1BPP and SINGLE_1BPP and passes every
 * format to a ByteSink. The bit helpers come in inverse pairs (unpackBits/packBits,
 * bytesToBits/packBitsReversed, unpack2Bpp/unpack2BppReversed, convertTiles/packTiles), and the
 * palette helpers scan whole 8x8 tiles and move the corner colour to index 0. collectColorPairs
 * feeds a ColorPairSet that buildCellMaps turns into packed maps through packCellMap. Every method
 * is static and there are no fields, but several methods change the palettes, lists or BitPlane
 * passed to them.
 */
package app.tiles.editor.util.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import androidx.annotation.Nullable;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import app.activity.AppContext;
import lib.io.IoUtils;
import app.cache.codec.image.ImageTile;
import app.tiles.editor.model.MapCell;
import app.cache.BitPlane;
import app.util.BitmapUtils;
import app.util.MediaScanHelper;
import app.util.HexFormat;
import app.cache.io.ByteSink;
import app.gba.editor.core.rom.BackgroundTask;
import app.tiles.editor.util.io.FileUtils;
import app.cache.codec.gba.color.GbaColor;
import app.codec.lz77.BitmapGrid;
import app.codec.lz77.PixelFormat;
import app.core.util.codec.lz77.TileSet;
import ar.com.hjg.pngj.ImageInfo;
import ar.com.hjg.pngj.ImageLineByte;
import ar.com.hjg.pngj.PngReader;
import ar.com.hjg.pngj.PngWriter;
import ar.com.hjg.pngj.chunks.PngChunkPLTE;

public class ElementConsumer {

    /**
     * Reads byteSize(width, height) bytes at start and expands them to one value per pixel before
     * building the TileSet; 8bpp, 2bpp and both 1bpp formats are built with a 256-entry limit, and
     * 4bpp is built with 16. Any other format yields a blank 8x8 TileSet instead of null.
     */
    public static TileSet readTileSet(final BackgroundTask source, final int start, int width, int height, final GbaColor[] palette, final PixelFormat tileFormat) {
        TileSet tiles;
        byte[] data;
        data = source.readBytes(start, tileFormat.byteSize(width, height));
        switch (tileFormat) {
            default:
                tiles = null;
                break;
            case GBA_8BPP:
                tiles = new TileSet(width, height, data, palette, 256);
                break;
            case GBA_4BPP:
                tiles = new TileSet(width, height, data, palette, 16);
                break;
            case NGP_2BPP:
                // Each source byte becomes four pixel values, so the array grows by four times.
                data = unpack2Bpp(data);
                tiles = new TileSet(width, height, data, palette, 256);
                break;
            case NDS_1BPP:
                // Each source byte becomes eight pixel values, least significant bit first.
                data = unpackBits(data);
                tiles = new TileSet(width, height, data, palette, 256);
                break;
            case SINGLE_1BPP:
                // Each source byte becomes eight pixel values, most significant bit first, unlike
                // NDS_1BPP.
                data = bytesToBits(data);
                // Only the width is tested; when it is not a multiple of 8, padToTiles rounds both
                // dimensions up and returns the new ones through the BitPlane. For example, 10x5
                // becomes 16x8.
                boolean unpadded = width % 8 != 0;
                if (unpadded) {
                    BitPlane size = new BitPlane();
                    data = padToTiles(width, height, size, data);
                    width = size.width;
                    height = size.height;
                }
                tiles = new TileSet(width, height, data, palette, 256);
                break;
        }
        // Used when no case set tiles, so callers always get a TileSet.
        return tiles != null ? tiles : TileSet.createBlank(8, 8);
    }

    /**
     * For a 16-bit depth the byte count is doubled before dividing by the tile size. For example,
     * 64 bytes with tileSize 32 give 4 at depth 16 and 2 at any other depth.
     */
    public static int countTiles(final byte[] tiles, final int tileSize, final int bitDepth) {
        final int tileMapSize = (bitDepth == 16 ? tiles.length * 2 : tiles.length) / tileSize;
        return tileMapSize;
    }

    /**
     * Repacks the TileSet's per-pixel data into the format's storage layout and writes it at
     * index. GBA_8BPP, GBA_4BPP and any other format are written unchanged.
     */
    public static void writeBitmapData(ByteSink sink, int index, int tileMapSize, TileSet tiles, PixelFormat tileFormat) {
        byte[] data = tiles.getActivityData();
        switch (tileFormat) {
            case NGP_2BPP:
                data = unpack2BppReversed(data);
                break;
            case NDS_1BPP:
                data = packBits(data);
                break;
            case SINGLE_1BPP:
                // A positive tileMapSize that is not a multiple of 8 first sends the data through
                // untile, using tileMapSize as both output width and height and the TileSet width
                // as the source tile stride, before the bits are packed MSB first.
                final boolean tileIncomplete = tileMapSize > 0 && tileMapSize % 8 != 0;
                if (tileIncomplete) {
                    data = untile(tileMapSize, tileMapSize, tiles.getWidth(), data);
                }
                data = packBitsReversed(data);
                break;
        }
        // The bytes written here are the result of the chosen case, not the original activity
        // data.
        sink.write(index, data);
    }

    /**
     * Writes the bitmap as an 8-bit indexed PNG whose palette is the given ARGB colours, capped at
     * 256 entries. It returns false only when the bitmap or file is null; exceptions from the PNG
     * writer are not caught.
     */
    public static boolean writeIndexed(final Bitmap bmp, final List<Integer> colors, final File file, final int selected) {
        boolean result = false;
        if (bmp != null && file != null) {
            FileUtils.prepareFile(file);
            FileUtils.createFileIfMissing(file);
            result = true;
        }
        if (result) {
            final int width = bmp.getWidth();
            final int height = bmp.getHeight();
            // The arguments are width, height, 8 bits per channel, no alpha, not grayscale, and
            // indexed.
            final ImageInfo header = new ImageInfo(width, height, 8, false, false, true);
            PngWriter writer = new PngWriter(file, header);
            List<Integer> palette = colors;
            // subList gives a view of the first 256 entries, so colours past 256 can never be
            // matched by indexOf below.
            if (palette.size() > 256) {
                palette = palette.subList(0, 256);
            }
            PngChunkPLTE table = writer.getMetadata().createPLTEChunk();
            table.setNentries(palette.size());
            for (int x = 0; x < palette.size(); x++) {
                int entry = palette.get(x);
                int red = Color.red(entry);
                int green = Color.green(entry);
                int blue = Color.blue(entry);
                table.setEntry(x, red, green, blue);
            }
            // Marks the selected palette index as transparent with a tRNS chunk; a negative or
            // out-of-range index writes no tRNS chunk.
            if (selected >= 0 && selected < palette.size()) {
                writer.getMetadata().createTRNSChunk().setIndexEntryAsTransparent(selected);
            }
            final ImageLineByte pixels = new ImageLineByte(header);
            BitmapGrid.Reader reader = BitmapGrid.reader(bmp);
            for (int y = 0; y < height; y++) {
                byte[] bytes = pixels.getScanline();
                for (int x = 0; x < width; x++) {
                    // Alpha is forced to opaque before the lookup, so a palette entry only matches
                    // if it also has full alpha, as Color ints from toAndroidARGB or opaque
                    // bitmaps do.
                    final int pixel = 0xFF000000 | reader.getPixel(x, y);
                    int color = palette.indexOf(pixel);
                    // A pixel whose colour is not in the palette is written as index 0.
                    if (color == -1) {
                        color = 0;
                    }
                    bytes[x] = (byte) color;
                }
                writer.writeRow(pixels);
            }
            writer.end();
            // The media scan runs after end() so the scanner sees the finished file.
            MediaScanHelper.scanFile(AppContext.getContext(), file);
        }
        return result;
    }

    /**
     * Writes a TileSet as an 8-bit indexed PNG using its own colours as the palette, with the same
     * null handling, tRNS rule and media scan as writeIndexed.
     */
    public static boolean writeTileSet(final TileSet tileSet, final File file, final int selected) {
        boolean result = false;
        if (tileSet != null && file != null) {
            FileUtils.prepareFile(file);
            FileUtils.createFileIfMissing(file);
            result = true;
        }
        if (result) {
            final int width = tileSet.getWidth();
            final int height = tileSet.getHeight();
            final ImageInfo header = new ImageInfo(width, height, 8, false, false, true);
            PngWriter writer = new PngWriter(file, header);
            List<GbaColor> palette = new ArrayList<>(Arrays.asList(tileSet.getColors()));
            // The palette is padded with black to a multiple of 16 entries, so for example 20 tile
            // colours produce a 32-entry PLTE chunk.
            padPalette(palette);
            PngChunkPLTE table = writer.getMetadata().createPLTEChunk();
            table.setNentries(palette.size());
            for (int x = 0; x < palette.size(); x++) {
                GbaColor entry = palette.get(x);
                final int red = entry.getRed();
                final int green = entry.getGreen();
                final int blue = entry.getBlue();
                table.setEntry(x, red, green, blue);
            }
            if (selected >= 0 && selected < palette.size()) {
                writer.getMetadata().createTRNSChunk().setIndexEntryAsTransparent(selected);
            }
            final ImageLineByte pixels = new ImageLineByte(header);
            byte[] data = tileSet.getPixelData();
            // Rows are written bottom-up
            for (int y = height - 1; y >= 0; y--) {
                // Each pixel-data row is width bytes of palette indices; data row height - 1
                // becomes the first PNG row, so the data is treated as bottom row first.
                System.arraycopy(data, y * width, pixels.getScanline(), 0, width);
                writer.writeRow(pixels);
            }
            writer.end();
            MediaScanHelper.scanFile(AppContext.getContext(), file);
        }
        return result;
    }

    /**
     * Counts distinct GbaColor values and stops with false as soon as more than max have been
     * seen. Only whole 8x8 tiles are scanned, so pixels past the last multiple of 8 in either
     * direction are ignored.
     */
    public static boolean hasAtMostColors(final Bitmap bmp, final int max) {
        final int heightTiles = bmp.getHeight();
        final int widthTiles = bmp.getWidth();
        BitmapGrid.Reader reader = BitmapGrid.reader(bmp);
        Set<GbaColor> temp = new HashSet<>();
        // With shifts by 3, a 20x12 bitmap gives 2x1 tiles and only its top-left 16x8 pixels are
        // examined.
        for (int y = 0; y < (heightTiles >> 3); y++) {
            for (int x = 0; x < (widthTiles >> 3); x++) {
                final int firstY = y << 3;
                final int firstX = x << 3;
                for (int yy = firstY; yy < firstY + 8; yy++) {
                    int pixel;
                    GbaColor rgb;
                    for (int xx = firstX; xx < firstX + 8; xx++) {
                        pixel = reader.getPixel(xx, yy);
                        rgb = GbaColor.valueOfAndroid(pixel);
                        if (!temp.contains(rgb)) {
                            temp.add(rgb);
                            if (temp.size() > max) {
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns false as soon as a second distinct GbaColor is found while scanning whole 8x8 tiles
     * in tile order.
     */
    public static boolean isSingleColor(@Nullable Bitmap image) {
        if (image == null) {
            // A null image counts as a single colour; a bitmap narrower or shorter than 8 pixels
            // also returns true, because no tile is scanned.
            return true;
        }
        final int height = image.getHeight();
        final int width = image.getWidth();
        List<GbaColor> colors = new ArrayList<>();
        for (int y = 0; y < (height >> 3); y++) {
            for (int x = 0; x < (width >> 3); x++) {
                final int yFirst = y << 3;
                final int xFirst = x << 3;
                for (int my = yFirst; my < yFirst + 8; my++) {
                    int pixel;
                    GbaColor c;
                    for (int mx = xFirst; mx < xFirst + 8; mx++) {
                        pixel = image.getPixel(mx, my);
                        c = GbaColor.valueOfAndroid(pixel);
                        if (!colors.contains(c)) {
                            colors.add(c);
                        }
                        if (colors.size() > 1) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Writes the bitmap as a full-quality PNG through a buffered file stream. Any exception during
     * compression makes the result false, and the media scan only runs after a successful write.
     */
    public static boolean writePng(final Bitmap map, final File file) {
        boolean result = false;
        if (map != null && file != null) {
            FileUtils.prepareFile(file);
            FileUtils.createFileIfMissing(file);
            result = true;
        }
        if (result) {
            FileOutputStream fos = null;
            BufferedOutputStream bos = null;
            try {
                fos = new FileOutputStream(file);
                bos = new BufferedOutputStream(fos);
                map.compress(Bitmap.CompressFormat.PNG, 100, bos);
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            } finally {
                // Closes the buffered stream and then the file stream without throwing, on success
                // and on failure.
                IoUtils.closeQuietly(bos, fos);
            }
        }
        if (result) {
            MediaScanHelper.scanFile(AppContext.getContext(), file);
        }
        return result;
    }

    /**
     * A tile with a background TileSet is written through writeTileSet; otherwise its bitmap is
     * written through writeIndexed with its colours converted to ARGB ints. In both cases the
     * tile's index selects the transparent palette entry.
     */
    public static boolean writeTileFormat(final ImageTile data, final File file) {
        if (data == null) {
            return false;
        }
        final TileSet tileSet = data.getBackground();
        boolean success;
        if (tileSet != null) {
            success = ElementConsumer.writeTileSet(tileSet, file, data.getIndex());
        } else {
            // writeIndexed matches pixels against ARGB ints, so each GbaColor is converted before
            // the lookup.
            final List<Integer> palette = new ArrayList<>();
            GbaColor[] colors = data.getColors();
            for (GbaColor color : colors) {
                palette.add(color.toAndroidARGB());
            }
            success = writeIndexed(data.getBitmap(), palette, file, data.getIndex());
        }
        return success;
    }

    // Packs two 4-bit cell values per byte, walking the map tile by tile
    public static byte[] packCellMap(final Map<String, MapCell> cells, final int width, final int height) {
        // Two 4-bit cells share one byte, so a 16x16 map needs 128 bytes.
        final int size = (width * height) >> 1;
        byte[] map = new byte[size];
        int x, y, first = -1;
        // The outer loop body always ends in break, so the map is walked once; when the size is
        // not a multiple of 8 the partial tiles are skipped and the trailing bytes stay zero.
        for (int i = 0; i < size; ) {
            final int cx = width >> 3;
            final int cy = height >> 3;
            for (y = 0; y < cy; y++) {
                for (x = 0; x < cx; x++) {
                    MapCell value;
                    final int yStart = (y << 3);
                    final int yEnd = (y << 3) + 8;
                    final int xStart = (x << 3);
                    final int xEnd = (x << 3) + 8;
                    for (int my = yStart; my < yEnd; my++) {
                        for (int mx = xStart; mx < xEnd; mx++) {
                            value = cells.get(mx + "_" + my);
                            // Cells are keyed by "x_y", and a missing cell counts as value 0.
                            int cell = value == null ? 0 : value.getValue();
                            if (first == -1) {
                                first = cell;
                            } else {
                                // The first cell of each pair goes in the low nibble and the
                                // second in the high nibble. For example, cells 3 then 5 pack to
                                // 0x53.
                                int second = first | cell << 4;
                                map[i] = (byte) second;
                                first = -1;
                                i++;
                            }
                        }
                    }
                }
            }
            break;
        }
        return map;
    }

    /**
     * Groups every pixel of the whole 8x8 tiles of primary by the pair of GbaColors at the same
     * point in primary and secondary. The cell is recorded on the matching pair with the isPrimary
     * flag. The secondary bitmap is read at primary's coordinates, so it must be at least as
     * large. Pairs already in the list are reused, so repeated calls add to the same list.
     */
    public static void collectColorPairs(final Bitmap primary, final Bitmap secondary, final boolean isPrimary, final List<ColorPair> pairs) {
        BitmapGrid.Reader primaryReader = BitmapGrid.reader(primary);
        BitmapGrid.Reader secondaryReader = BitmapGrid.reader(secondary);
        // Pixels are visited tile by tile, and within a tile row by row, so new pairs are appended
        // in first-seen order.
        for (int y = 0; y < (primary.getHeight() >> 3); y++) {
            for (int x = 0; x < (primary.getWidth() >> 3); x++) {
                final int yFirst = y << 3;
                final int xFirst = x << 3;
                for (int my = yFirst; my < yFirst + 8; my++) {
                    for (int mx = xFirst; mx < xFirst + 8; mx++) {
                        GbaColor first = GbaColor.valueOfAndroid(primaryReader.getPixel(mx, my));
                        GbaColor second = GbaColor.valueOfAndroid(secondaryReader.getPixel(mx, my));
                        ColorPair pair = new ColorPair(first, second);
                        pair.addCell(mx, my, isPrimary);
                        // indexOf relies on ColorPair.equals to find an existing pair. A new pair
                        // already holds its cell, while a match gets the cell added to the stored
                        // pair. The linear search makes this cost grow with pixels times pairs.
                        int index = pairs.indexOf(pair);
                        if (index == -1) {
                            pairs.add(pair);
                        } else {
                            pairs.get(index).addCell(mx, my, isPrimary);
                        }
                    }
                }
            }
        }
        if (isPrimary) {
            // Moves the pair holding the background colour to index 0
            GbaColor background = GbaColor.valueOfAndroid(BitmapUtils.getCornerColor(primary));
            // pairs.get(0) requires the list to be non-empty here, which holds once at least one
            // whole tile has been scanned or pairs were passed in.
            ColorPair head = pairs.get(0);
            if (head.getPrimaryColor().value != background.value) {
                int swapIndex = -1;
                for (int i = 1; i < pairs.size(); i++) {
                    if (pairs.get(i).getPrimaryColor().value == background.value) {
                        swapIndex = i;
                        break;
                    }
                }
                if (swapIndex != -1) {
                    pairs.set(0, pairs.get(swapIndex));
                    pairs.set(swapIndex, head);
                }
            }
        }
    }

    /**
     * Gives every cell of each pair that pair's list index as its value, then packs separate
     * primary and secondary maps sized from each bitmap.
     */
    public static CellMaps buildCellMaps(final ColorPairSet pairSet, final BitmapPair bitmaps) {
        List<ColorPair> pairs = pairSet.getPairs();
        Map<String, MapCell> primaryCells = new HashMap<>();
        Map<String, MapCell> secondaryCells = new HashMap<>();
        for (int i = 0; i < pairs.size(); i++) {
            ColorPair pair = pairs.get(i);
            List<MapCell> primary = pair.getPrimaryCells();
            List<MapCell> secondary = pair.getSecondaryCells();
            for (MapCell cell : primary) {
                // Each index becomes a 4-bit nibble in packCellMap. If one coordinate appears in
                // several pairs, the cell from the later pair replaces the earlier one in the map.
                cell.setValue(i);
                primaryCells.put(cell.x + "_" + cell.y, cell);
            }
            for (MapCell cell : secondary) {
                cell.setValue(i);
                secondaryCells.put(cell.x + "_" + cell.y, cell);
            }
        }
        // The primary and secondary maps are packed with their own bitmap dimensions, so the two
        // byte arrays can differ in length.
        byte[] primaryMap = packCellMap(primaryCells, bitmaps.primary.getWidth(),
                bitmaps.primary.getHeight());
        byte[] secondaryMap = packCellMap(secondaryCells, bitmaps.secondary.getWidth(),
                bitmaps.secondary.getHeight());
        return new CellMaps(primaryMap, secondaryMap);
    }

    /**
     * Returns true only when pngj can construct a reader and parse image info from the stream; any
     * exception gives false, and the reader is closed if it was created.
     */
    public static boolean isValidImage(final InputStream archiveStream) {
        boolean result = false;
        PngReader reader = null;
        try {
            reader = new PngReader(archiveStream);
            result = reader.imgInfo != null;
        } catch (Exception ignored) {
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return result;
    }

    /**
     * Converts a one-byte-per-pixel image, dataSize pixels wide and stored bottom row first, into
     * 8x8 tile order. 8bpp keeps one byte per pixel; 4bpp packs two pixels per byte, and any other
     * format throws IllegalArgumentException.
     */
    public static byte[] convertTiles(final int dataSize, final int height, final byte[] srcData, final PixelFormat format) {
        byte[] tiles = null;
        switch (format) {
            case GBA_8BPP:
                // The 4bpp output needs half a byte per pixel, so for example a 16x16 image needs
                // 128 bytes.
                tiles = new byte[dataSize * height];
                break;
            case GBA_4BPP:
                tiles = new byte[(dataSize * height) / 2];
                break;
            default:
                throw new IllegalArgumentException(format.name() + " not supported");
        }
        int index = 0;
        for (int tileY = 0; tileY < height / 8; tileY++) {
            for (int tileX = 0; tileX < dataSize / 8; tileX++) {
                for (int y = 0; y < 8; y++) {
                    // Source rows are stored bottom-up
                    int offset = srcData.length - (dataSize * (y + 1)) + (tileX * 8) - (dataSize * 8 * tileY);
                    for (int x = 0; x < 8; x++) {

                        int tempIndex = 0;
                        switch (format) {
                            case GBA_4BPP:
                                tempIndex = index / 2;
                                int originalByte = tiles[tempIndex] & 0xFF;
                                int high = 0;
                                int low = 0;

                                // An even output pixel sets the low nibble and keeps the high one,
                                // and an odd pixel sets the high nibble and keeps the low one.
                                // Only the source's low 4 bits are used.
                                if (index % 2 == 0) {
                                    high = originalByte & 0xF0;
                                    low = (srcData[offset + x] & 0xF);
                                } else {
                                    high = originalByte & 0x0F;

                                    low = (srcData[offset + x] & 0xF) << 4;
                                }

                                tiles[tempIndex] = (byte) (high | low);
                                break;
                            case GBA_8BPP:
                                final int sampletoconvertindex = offset + x;
                                final byte data = srcData[sampletoconvertindex];
                                tiles[(index)] = data;
                                break;
                        }
                        index++;
                    }
                }
            }
        }

        return tiles;
    }

    /**
     * Returns a new array rounded up to a multiple of 16 and filled with BLACK past the input. For
     * example, 17 colours give 32, and an empty array gives an empty array.
     */
    public static GbaColor[] padColors(GbaColor[] colors) {
        final int initialSize = (int) Math.ceil(colors.length / 16.0F) * 16;
        final GbaColor[] color = new GbaColor[initialSize];
        GbaColor fill;
        for (int x = 0; x < color.length; x++) {
            if (x < colors.length) {
                fill = colors[x];
            } else {
                fill = GbaColor.BLACK;
            }
            color[x] = fill;
        }
        return color;
    }

    /**
     * Returns null when no palette entry is transparent. Otherwise it picks a random colour absent
     * from the palette, puts it at index 0, and moves the old entry 0 into the transparent slot,
     * changing the caller's array. The bitmap is then drawn over that colour, so transparent
     * pixels take it.
     */
    @Nullable
    public static Bitmap fillTransparent(Bitmap bitmap, GbaColor[] palette) {
        GbaColor fill;
        int replaceIndex = -1;
        // Only the first transparent entry is replaced; later transparent entries stay in the
        // palette.
        for (int x = 0; x < palette.length; x++) {
            if (palette[x].alpha()) {
                replaceIndex = x;
                break;
            }
        }

        if (replaceIndex != -1) {
            fill = findUnusedColor(palette);
            // When the transparent entry is index 0, this move writes entry 0 onto itself, and the
            // next line overwrites it with the fill.
            final GbaColor temp = palette[0];
            palette[replaceIndex] = temp;
            palette[0] = fill;
        } else {
            return null;
        }

        Bitmap newImage = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(newImage);

        // Canvas.drawBitmap with a null paint blends source-over, so fully transparent pixels show
        // the fill and partly transparent ones mix with it.
        canvas.drawColor(fill.toAndroidARGB());
        canvas.drawBitmap(bitmap, 0, 0, null);

        return newImage;
    }

    /**
     * Replaces every BLACK palette entry in place with BLACK_ALTERNATIVE and returns a copy of the
     * image with black pixels recoloured. It returns null, leaving the palette untouched, when no
     * entry was black.
     */
    @Nullable
    public static Bitmap replaceBlack(Bitmap image, GbaColor[] palette) {
        int replaced = -1;

        // The loop does not stop at the first match, so all black entries are replaced.
        for (int i = 0; i < palette.length; i++) {
            GbaColor color = palette[i];
            if (GbaColor.BLACK.equal(color)) {
                palette[i] = GbaColor.BLACK_ALTERNATIVE;
                replaced = i;
            }
        }

        if (replaced == -1) {
            return null;
        }

        final int replacement = GbaColor.BLACK_ALTERNATIVE.toAndroidARGB();
        final int width = image.getWidth();
        final int height = image.getHeight();
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        BitmapGrid.Reader reader = BitmapGrid.reader(image);
        BitmapGrid.Writer writer = BitmapGrid.writer(bmp);
        int c;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                c = reader.getPixel(x, y);
                // Only pixels exactly equal to opaque Color.BLACK are recoloured; every other
                // pixel is copied as is.
                if (c == Color.BLACK) {
                    c = replacement;
                    writer.setPixel(x, y, c);
                } else {
                    writer.setPixel(x, y, c);
                }
            }
        }
        // flush commits the written pixels to the new bitmap before it is returned.
        writer.flush();
        image = bmp;

        return image;
    }

    /**
     * Same as getColors with padding to a multiple of 16.
     */
    public static List<GbaColor> getPalette(Bitmap image) {
        return getColors(image, true);
    }

    /**
     * Collects distinct GbaColors from whole 8x8 tiles in first-seen order, moves the corner
     * colour to index 0, and optionally pads with BLACK. For example, found colours [red, white,
     * blue] with a white corner become [white, red, blue] and then 16 entries.
     */
    public static List<GbaColor> getColors(final Bitmap image, final boolean pad) {
        List<GbaColor> colors = new ArrayList<>();
        final int height = image.getHeight();
        final int width = image.getWidth();
        BitmapGrid.Reader reader = BitmapGrid.reader(image);
        // Pixels outside the last whole tile in either direction are not sampled.
        for (int y = 0; y < (height >> 3); y++) {
            for (int x = 0; x < (width >> 3); x++) {

                final int yFirst = y << 3;
                final int xFirst = x << 3;

                for (int my = yFirst; my < yFirst + 8; my++) {
                    for (int mx = xFirst; mx < xFirst + 8; mx++) {

                        final int p = reader.getPixel(mx, my);
                        GbaColor c = GbaColor.valueOfAndroid(p);

                        if (!colors.contains(c)) {
                            colors.add(c);
                        }
                    }
                }
            }
        }
        if (!colors.isEmpty()) {
            // Moves the background colour to index 0
            final int background = BitmapUtils.getCornerColor(image);
            final int backgroundValue = GbaColor.valueOfAndroid(background).value;
            // Matching compares the GbaColor value fields. If the corner colour was never sampled,
            // the order is left as found.
            if (colors.get(0).value != backgroundValue) {
                int secondIndex = -1;
                for (int i = 1; i < colors.size(); i++) {
                    if (colors.get(i).value == backgroundValue) {
                        secondIndex = i;
                        break;
                    }
                }
                if (secondIndex != -1) {
                    GbaColor tmp = colors.get(0);
                    colors.set(0, colors.get(secondIndex));
                    colors.set(secondIndex, tmp);
                }
            }
        }
        if (pad) {
            ElementConsumer.padPalette(colors);
        }
        return colors;
    }

    /**
     * Returns the unpadded colours cut or extended with BLACK to exactly initialSize entries.
     */
    public static List<GbaColor> getPaletteSized(final Bitmap image, final int initialSize) {
        List<GbaColor> palette = getColors(image, false);
        if (palette.size() > initialSize) {
            // subList returns a view backed by the list from getColors, not a separate copy.
            palette = palette.subList(0, initialSize);
        } else {
            if (palette.size() < initialSize) {
                while (palette.size() < initialSize) {
                    palette.add(GbaColor.BLACK);
                }
            }
        }
        return palette;
    }

    // Pads the palette up to a multiple of 16 entries
    public static void padPalette(final List<GbaColor> list) {
        // For example, 17 entries round to 32, so 15 BLACK entries are appended; an empty list
        // rounds to 0 and stays empty.
        final int currentSize = (int) Math.ceil(list.size() / 16.0F) * 16;
        while (list.size() < currentSize) {
            list.add(GbaColor.BLACK);
        }
    }

    /**
     * Expands each byte into 8 values of 0 or 1, least significant bit first. For example, 0x05
     * gives 1,0,1,0,0,0,0,0. This is the inverse of packBits.
     */
    public static byte[] unpackBits(byte[] data) {
        byte[] bits = new byte[data.length * 8];
        int n;
        int bit;
        for (int i = 0; i < data.length; i++) {
            n = data[i] & 0xFF;
            for (int a = 0; a < 8; a++) {
                bit = n & 1;
                bits[(i * 8) + a] = (byte) bit;
                n >>= 1;
            }
        }
        return bits;
    }

    /**
     * Expands each byte into four 2-bit values, low bits first, but mirrors positions within each
     * group of 8 outputs. Byte 0 fills outputs 7, 6, 5, 4 and byte 1 fills 3, 2, 1, 0, so 0xE4
     * followed by 0x00 gives 0,0,0,0,3,2,1,0.
     */
    public static byte[] unpack2Bpp(byte[] data) {
        byte[] bits = new byte[data.length * 4];
        int n;
        int bit;
        for (int i = 0; i < data.length; i++) {
            n = data[i] & 0xFF;
            for (int a = 0; a < 4; a++) {
                final int offset = (i * 4) + a;
                bit = n & 3;
                // (offset / 8) * 8 + 7 - offset % 8 maps offset 0 to 7 and offset 9 to 14.
                bits[(((offset / 8) * 8) + (7 - (offset % 8)))] = (byte) bit;
                n >>= 2;
            }
        }
        return bits;
    }

    /**
     * Reverses unpack2Bpp: every 4 values, read from the same mirrored positions and masked to 2
     * bits, form one byte with the first value in the low bits. The input length should be a
     * multiple of 8, because the mirrored index can reach the end of its group of 8.
     */
    public static byte[] unpack2BppReversed(byte[] data) {
        int n;
        byte[] bits = new byte[data.length / 4];
        for (int i = 0; i < bits.length; i++) {
            int high = 0;
            for (int a = 0; a < 4; a++) {
                final int offset = (i * 4) + a;
                n = data[(((offset / 8) * 8) + (7 - (offset % 8)))] & 3;
                n <<= (a * 2);
                high |= n;
            }
            bits[i] = (byte) high;
        }
        return bits;
    }

    /**
     * Packs each 8 values into a byte, with the first value in the most significant bit. For
     * example, 1,0,0,0,0,0,0,1 gives 0x81. Leftover values past a multiple of 8 are dropped. This
     * is the inverse of bytesToBits.
     */
    public static byte[] packBitsReversed(byte[] bits) {
        byte[] data = new byte[bits.length / 8];
        int n, bit;
        for (int i = 0; i < data.length; i++) {
            int value = 0;
            for (int a = 0; a < 8; a++) {
                bit = 7 - a;
                n = bits[(i * 8) + a] & 1;
                n <<= bit;
                value |= n;
            }
            data[i] = (byte) value;
        }
        return data;
    }

    /**
     * Packs each 8 values into a byte, with the first value in the least significant bit. For
     * example, 1,0,1,0,0,0,0,0 gives 0x05. Leftover values past a multiple of 8 are dropped.
     */
    public static byte[] packBits(byte[] bits) {
        byte[] data = new byte[bits.length / 8];
        int n;
        for (int i = 0; i < data.length; i++) {
            int value = 0;
            for (int a = 0; a < 8; a++) {
                n = bits[(i * 8) + a] & 1;
                n <<= a;
                value |= n;
            }
            data[i] = (byte) value;
        }
        return data;
    }

    /**
     * Expands each byte into 8 values of 0 or 1, most significant bit first. The sign of the byte
     * does not matter, because each shifted value is masked with 1.
     */
    public static byte[] bytesToBits(final byte[] data) {
        final byte[] bits = new byte[data.length * 8];
        byte b;
        for (int i = 0; i < data.length; i++) {
            b = data[i];
            for (int a = 0; a < 8; a++) {
                byte bit = (byte) ((b >> (7 - a)) & 1);
                bits[(i * 8) + a] = bit;
            }
        }
        return bits;
    }

    // Picks random colours until one is found that is not in the palette
    public static GbaColor firstUnusedColor(final Collection<GbaColor> palette) {
        // The candidate comes from HexFormat.randomInt with these bounds and is compared with each
        // entry by GbaColor.equal.
        final int first = HexFormat.randomInt(526344, 16777215);
        GbaColor test = new GbaColor(first);
        boolean unused = true;
        for (GbaColor color : palette) {
            if (color != null && color.equal(test)) {
                unused = false;
                break;
            }
        }
        // On a collision the method calls itself with a fresh random candidate; null entries never
        // count as collisions.
        return !unused ? firstUnusedColor(palette) : test;
    }

    // Averages each channel over the entries that hold a colour; null and transparent entries are
    // skipped, and a palette with none gives black.
    public static GbaColor averageColor(final GbaColor[] palette) {
        int red = 0, green = 0, blue = 0, count = 0;
        for (GbaColor color : palette) {
            if (color == null || color.alpha()) {
                continue;
            }
            red += color.getRed();
            green += color.getGreen();
            blue += color.getBlue();
            count++;
        }
        if (count == 0) {
            return GbaColor.BLACK;
        }
        // Integer division truncates each channel. For example, (10, 20, 30) and (11, 21, 31)
        // average to (10, 20, 30).
        return new GbaColor(red / count, green / count, blue / count);
    }

    /**
     * Delegates to firstUnusedColor, which searches any collection.
     */
    @Deprecated
    public static GbaColor findUnusedColor(final List<GbaColor> palette) {
        return firstUnusedColor(palette);
    }

    /**
     * Same random retry search as firstUnusedColor, but over an array; fillTransparent uses it to
     * pick its fill colour.
     */
    public static GbaColor findUnusedColor(final GbaColor[] palette) {
        final int first = HexFormat.randomInt(526344, 16777215);
        GbaColor test = new GbaColor(first);
        boolean unused = true;
        for (GbaColor p : palette) {
            if (p != null && p.equal(test)) {
                unused = false;
                break;
            }
        }
        return !unused ? findUnusedColor(palette) : test;
    }

    /**
     * Trims or pads the list to size, padding with BLACK.
     */
    public static void resizeList(final List<GbaColor> list, int size) {
        fillList(list, size, GbaColor.BLACK);
    }

    /**
     * Removes entries from the end or appends replacement until the list has exactly size entries;
     * an equal size returns at once.
     */
    public static void fillList(final List<GbaColor> list, int size, GbaColor replacement) {
        if (list.size() == size) {
            return;
        }
        if (list.size() > size) {
            while (list.size() > size) {
                list.remove(list.size() - 1);
            }
        } else {
            while (list.size() < size) {
                if (replacement == null) {
                    // A null replacement appends a random colour missing from the list at that
                    // moment, including colours appended earlier in this loop, so the added
                    // entries differ from each other and from the list.
                    list.add(firstUnusedColor(list));
                } else {
                    list.add(replacement);
                }
            }
        }
    }

    // Rounds the size up to whole 8x8 tiles and reorders the pixels tile by tile
    public static byte[] padToTiles(int tileWidth, int tileHeight, BitPlane size, byte[] array) {
        // tileWidth and tileHeight are pixel sizes here. For example, 10x5 rounds up to 16x8,
        // which is two tiles.
        final int resizedWidth = (int) Math.ceil(tileWidth / 8D) * 8;
        final int resizedHeight = (int) Math.ceil(tileHeight / 8D) * 8;
        byte[] resized = new byte[resizedWidth * resizedHeight];
        int old;
        int rewrite;
        for (int tileline = 0; tileline < (resizedHeight / 8); tileline++) {
            for (int tile = 0; tile < (resizedWidth / 8); tile++) {
                for (int row = 0; row < 8; row++) {
                    for (int column = 0; column < 8; column++) {
                        final int x = (tile * 8) + column;
                        final int y = (tileline * 8) + row;
                        // Output is tile-major, with each tile as 64 row-major bytes. For 10x5,
                        // pixel (9, 4) lands in tile 1, row 4, column 1, which is index 64 + 33 =
                        // 97, and is read from source index 4 * 10 + 9 = 49.
                        rewrite = (tileline * (resizedWidth / 8) + tile) * (8 * 8);
                        rewrite += (row * 8) + column;
                        if (x < tileWidth && y < tileHeight) {
                            old = y * tileWidth + x;
                            final byte fill = array[old];
                            resized[rewrite] = fill;
                        } else {
                            resized[rewrite] = 0;
                        }
                    }
                }
            }
        }
        // The rounded dimensions are returned through the caller's BitPlane, as readTileSet uses
        // them.
        size.set(resizedWidth, resizedHeight);
        return resized;
    }

    /**
     * Converts tile-major data, whose tile rows are sourceWidth / 8 tiles wide, into a row-major
     * width x height array; source positions past the array end become 0.
     */
    public static byte[] untile(int width, int height, int sourceWidth, byte[] array) {
        final int tilesPerRow = sourceWidth / 8;
        byte[] result = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                final int tileX = x / 8;
                final int tileY = y / 8;
                final int column = x % 8;
                // With sourceWidth 16, pixel (9, 2) is in tile 1 of tile row 0, so its source
                // index is 64 + 16 + 1 = 81.
                final int source = (tileY * tilesPerRow + tileX) * 64 + y % 8 * 8 + column;
                final int target = y * width + x;
                if (source < array.length) {
                    result[target] = array[source];
                } else {
                    result[target] = 0;
                }
            }
        }
        return result;
    }

    // Maps tiled pixel data into a linear, bottom-up pixel order
    public static byte[] packTiles(int tileWidth, int tileHeight, byte[] array, final PixelFormat bitDepth) {
        // Writes the inverse of convertTiles, with one byte per pixel in the output: tiles are
        // taken in order and each tile row is placed at its bottom-up linear position.
        final int size = tileWidth * tileHeight;
        TreeMap<Integer, Byte> reordered = new TreeMap<>();
        int value;
        int p = 0;
        int x, y, offset;
        for (y = 0; y < tileHeight / 8; y++) {
            for (x = 0; x < tileWidth / 8; x++) {
                for (int tile = 0; tile < 8; tile++) {
                    // This is the same offset formula as convertTiles with size in place of the
                    // source length, so tile row 0 of tile 0 lands on the last image row.
                    offset = size - (tile + 1) * tileWidth + (x * 8) - (8 * tileWidth * y);
                    for (int column = 0; column < 8; column++) {
                        // Formats other than GBA_8BPP and GBA_4BPP put nothing into the map, so
                        // they produce an empty array.
                        switch (bitDepth) {
                            default:
                                break;
                            case GBA_8BPP:
                                reordered.put(offset + column, p < array.length ? array[p] : (byte) 0);
                                break;
                            case GBA_4BPP:
                                final int source = p / 2;
                                final int packed = source < array.length ? array[source] & 0xFF : 0;
                                // Even p takes the low nibble and odd p the high one, matching the
                                // nibble order convertTiles writes; a source index past the input
                                // reads as 0.
                                value = (p % 2 == 0) ? (packed & 0xF) : (packed >> 4);
                                byte q = (byte) value;
                                reordered.put(offset + column, q);
                                break;
                        }
                        p++;
                    }
                }
            }
        }
        // TreeMap values come out in ascending key order, which turns the scattered destination
        // offsets into a linear array; offsets never written are absent rather than zero.
        return app.util.fn.compare.TileSet.toByteArray(reordered.values());
    }
}
