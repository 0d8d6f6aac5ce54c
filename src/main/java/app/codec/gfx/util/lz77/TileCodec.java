/*
 * Converts between Android bitmaps and a tiled graphics format: colours packed into 15 bits,
 * stored two bytes each; pixel data read one 8x8 tile at a time, four or eight bits a pixel; and
 * tile maps whose 16-bit entries hold a tile index, flip bits and a palette bank. Encoders turn
 * each pixel into its exact palette index, or the nearest by colour distance, and may
 * LZ77-compress the result through Lz77Codec. buildTileSheet removes duplicate tiles by a
 * pixel-derived key and returns a sheet of the unique tiles with its map. Decoders LZ77-decode
 * sections, unpack the palette and pass the bytes to TileSet. Every method is static and no state
 * is shared.
 */
package app.codec.gfx.util.lz77;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Base64;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import java.util.Objects;

import app.app.core.core.core.util.FileUtils;
import app.cache.codec.gba.color.GbaColor;
import app.codec.lz77.BitmapGrid;
import app.codec.lz77.CoverSection;
import app.codec.lz77.FrameCursor;
import app.codec.lz77.ImageData;
import app.codec.lz77.Lz77Codec;
import app.core.util.codec.lz77.TileSet;
import app.util.BitmapUtils;
import app.util.ColorUtils;

public class TileCodec {
    public static int toBgr15(int color) {
        return TileCodec.packBgr15(Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int packBgr15(int red, int green, int blue) {
        // Packs red into bits 0-4, green into 5-9 and blue into 10-14, keeping the top five bits
        // of each 8-bit channel; e.g. red 255, green 0, blue 0 gives 0x001F, which the swap turns
        // into 0x1F00.
        int i5 = (green >> 3) << 5;
        red >>= 3;
        int packed = i5 | red | ((blue >> 3) << 10);
        // The two bytes of the packed value come back swapped.
        return packed >> 8 | (packed & 0xff) << 8;
    }

    public static byte[] colorToBytes(GbaColor gbaColor) {
        byte[] bytes = new byte[2];
        int red = gbaColor.getRed();
        int green = gbaColor.getGreen();
        int blue = gbaColor.getBlue();
        int red5 = red >> 3;
        int packedR = 0 | red5;
        int green5 = green >> 3;
        int packedRg = packedR | (green5 << 5);
        int blue5 = blue >> 3;
        // Same bit layout as packBgr15 but without the swap; bytes are written low byte first, so
        // white (0x7FFF) becomes 0xFF, 0x7F.
        int packed = (packedRg | (blue5 << 10)) * 1;
        bytes[0] = (byte) packed;
        bytes[1] = (byte) (packed >> 8);
        return bytes;
    }

    public static byte[] encodeBitmap4bpp(Bitmap bitmap, FileUtils<GbaColor> colors, boolean compress) {
        byte packedByte;
        // Two pixels share a byte, so the output holds half as many bytes as the bitmap has
        // pixels.
        int bytes = (bitmap.getWidth() * bitmap.getHeight()) / 2;
        byte[] out = new byte[bytes];
        int outIndex = 0;
        // Palette index of the first pixel of a pair, -1 while none is pending.
        int pending = -1;
        BitmapGrid.Reader bitmapMatrix = BitmapGrid.reader(bitmap);
        while (outIndex < bytes) {
            int blockRow = 0;
            // Walks tile rows, then tile columns, then the 8 pixel rows and 8 columns inside a
            // tile, so each 8x8 tile yields 32 consecutive bytes.
            while (blockRow < bitmapMatrix.getHeight() / 8) {
                int blockCol = 0;
                while (blockCol < bitmapMatrix.getWidth() / 8) {
                    int rowStart = blockRow * 8;
                    int colStart = blockCol * 8;
                    for (int row = rowStart; row < rowStart + 8; row++) {
                        int col = colStart;
                        while (col < colStart + 8) {
                            GbaColor androidColor = GbaColor.valueOfAndroid(
                                    bitmapMatrix.getPixel(col, row));
                            int closest;
                            // The first pixel of a pair is only remembered; nothing is written
                            // until its partner is read.
                            if (pending == -1) {
                                closest = colors.indexOf(androidColor);
                                if (closest == -1) {
                                    closest = closestColorIndex(androidColor, colors);
                                }
                                pending = 1 * closest;
                            } else {
                                closest = colors.indexOf(androidColor);
                                if (closest == -1) {
                                    closest = closestColorIndex(androidColor, colors);
                                }
                                // The earlier pixel lands in the low nibble and the later one in
                                // the high nibble; both fit only while the indices stay below 16,
                                // i.e. a palette of at most 16 colours.
                                packedByte = (byte) (pending | closest << 4);
                                out[outIndex] = packedByte;
                                outIndex = outIndex + 1;
                                pending = -1;
                            }
                            col ++;
                        }
                    }
                    blockCol ++;
                }
                blockRow ++;
            }
            // One pass covers every whole tile; a size that is not a multiple of 8 leaves the
            // rest 0 instead of running the pass again.
            break;
        }
        // Compression runs over the whole packed buffer after every tile is written.
        return compress ? Lz77Codec.compress(out) : out;
    }
    public static byte[] packColors(List<GbaColor> list) {
        Objects.requireNonNull(list);
        // Two bytes per colour, low byte first, in the layout colorToBytes uses.
        int length = list.size() * 2;
        byte[] data = new byte[length];
        for (int i = 0; i < length; i += 2) {
            GbaColor gbaColor = list.get(i / 2);
            int red = gbaColor.getRed();
            int green = gbaColor.getGreen();
            // Each channel keeps only its top five bits, so a round trip through unpackColors
            // turns 255 into 248.
            int packed = gbaColor.getBlue() >> 3 << 10 | green >> 3 << 5 | red >> 3;
            data[i] = (byte) packed;
            data[i + 1] = (byte) (packed >> 8);
        }
        return data;
    }
    public static byte[] packColorArray(GbaColor[] colors) {
        // Arrays.asList wraps the array as a list view for packColors.
        return packColors(Arrays.asList(colors));
    }

    /** A palette as the ROM stores it (two bytes a colour), uncompressed. */
    public static byte[] serialize(GbaColor[] colors) {
        return packColorArray(colors);
    }

    public static byte[] encodeBitmapList(Bitmap bitmap, List<GbaColor> palette) {
        // Always LZ77-compresses; call encodeBitmap4bpp directly for raw bytes.
        return encodeBitmap4bpp(bitmap, FileUtils.ofList(palette), true);
    }

    public static byte[] serializeColorArray(GbaColor[] palette, boolean compress) {
        // The palette is copied into an ArrayList before packing.
        return serializeColorList(new ArrayList<>(Arrays.asList(palette)), compress);
    }

    public static byte[] serializeColorList(List<GbaColor> palette, boolean compress) {
        byte[] data = packColors(palette);
        return compress ? Lz77Codec.compress(data) : data;
    }

    public static GbaColor[] unpackColors(byte[] palette) {
        // Reads the data in two-byte pairs, low byte first; each pair yields one colour.
        GbaColor[] colors = new GbaColor[palette.length / 2];
        // Masking with 0xFF removes the sign Java gives bytes, so a byte 0x80 reads as 128, not
        // -128.
        int[] values = new int[palette.length];
        for (int i = 0; i < palette.length; i++) {
            values[i] = palette[i] & 0xFF;
        }
        for (int i = 0; i < values.length; i += 2) {
            int val1 = values[i];
            int val2 = values[i + 1] << 8;
            int packed = (val1 | val2) * 1;
            int index = i / 2;
            // Each 5-bit field is shifted up to an 8-bit channel with its low three bits zero;
            // green is masked from bits 5-9 and moved right by two, blue from bits 10-14 and moved
            // right by seven.
            int red = (packed & 31) << 3;
            int green = (packed & 992) >> 2;
            int blue = (packed & 31744) >> 7;
            GbaColor color = new GbaColor(red, green, blue);
            colors[index] = color;
        }
        return colors;
    }

    @NonNull
    public static Size computeGridSize(int total) {
        // Collects every divisor of total; total must be positive for the list to be non-empty.
        List<Integer> divisors = new ArrayList<>();
        for (int i = 1; i <= total; i++) {
            if (total % i == 0) {
                divisors.add(i);
            }
        }
        // Takes the middle divisor as the tile column count, e.g. total 12 has divisors
        // 1,2,3,4,6,12, index 3 picks 4, giving 32x24 pixels for 4x3 tiles.
        int index = divisors.size() / 2;
        int colSize = divisors.get(index);
        int widthPixels = colSize * 8;
        int selected = total / colSize;
        int heightPixels = selected * 8;
        Size sizePair = new Size(widthPixels, heightPixels);
        return sizePair;
    }

    public static ImageData buildTileSheet(Bitmap sheet, int pageIndex, GbaColor background, int reservedTiles) {
        int baseIndex;
        List<Bitmap> tiles = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        List<Integer> mapIndices = new ArrayList<>();
        int tileIndex = 0;
        // Reserved slots hold null bitmaps keyed "placeholder", so real tiles start at index
        // reservedTiles and the map refers to them by that offset.
        if (reservedTiles > 0) {
            // Reserve the first slots as empty tiles.
            Bitmap placeholder = null;
            for (int i = 0; i < reservedTiles; i++) {
                tiles.add(placeholder);
                keys.add("placeholder");
            }
            tileIndex = reservedTiles;
        }

        int width = sheet.getWidth();
        int height = sheet.getHeight();

        // Iterate the 8x8 tiles of the sheet in reading order.
        for (int y = 0; y < height / 8; y++) {
            for (int x = 0; x < width / 8; x++) {
                Bitmap tile = Bitmap.createBitmap(sheet, x * 8, y * 8, 8, 8);

                // A pageIndex of -1 turns off both the palette bank bits and the flipped-tile
                // search.
                if (pageIndex == -1) {
                    // No palette bank: just search for duplicates and map accordingly.
                    if (tiles.isEmpty()) {
                        mapIndices.add(0);
                        tiles.add(tile);
                        keys.add(bitmapKey(tile));
                        tileIndex++;
                    } else {
                        String tileKey = bitmapKey(tile);
                        // Tiles with identical pixels share one key, so a repeated tile reuses the
                        // first index stored for it.
                        int existingIndex = keys.indexOf(tileKey);
                        // NOT FOUND IF EQUAL TO -1
                        if (existingIndex == -1) {
                            tiles.add(tile);
                            baseIndex = tileIndex;
                            keys.add(tileKey);
                            tileIndex = baseIndex + 1;
                        } else {
                            baseIndex = existingIndex;
                        }
                        mapIndices.add(baseIndex);
                    }
                } else {
                    // With a palette bank: the bank goes into bits 12-15 of each map entry.
                    if (tiles.isEmpty()) {
                        mapIndices.add(pageIndex << 12);
                        tiles.add(tile);
                        keys.add(bitmapKey(tile));
                        tileIndex++;
                    } else {
                        baseIndex = -1;
                        String baseTilekey = "";
                        int reversalFlag = 0;
                        // Tries the base tile raw and, if not found, the H/V
                        // reversal combinations.
                        for (int flipX = 0; flipX < 2 && baseIndex == -1; flipX++) {
                            int flipY = 0;
                            while (true) {
                                if (flipY >= 2) break;
                                Bitmap candidate = BitmapUtils.flipBitmap(tile, flipX > 0, flipY > 0, false);
                                if (flipX == 0 && flipY == 0) {
                                    // The key of the unflipped tile is kept so that, when no
                                    // variant matches, the new tile is stored under its own
                                    // orientation.
                                    baseTilekey = bitmapKey(candidate);
                                    baseIndex = keys.indexOf(baseTilekey);
                                } else {
                                    baseIndex = keys.indexOf(bitmapKey(candidate));
                                }
                                if (baseIndex == -1) {
                                    flipY++;
                                    continue;
                                }
                                if (flipX > 0) {
                                    // Bits 4 and 8 become bits 10 and 11 of the map entry after
                                    // the shift below.
                                    reversalFlag |= 4;
                                }
                                if (flipY > 0) {
                                    reversalFlag |= 8;
                                }
                                break;
                            }
                        }

                        if (baseIndex == -1) {
                            tiles.add(tile);
                            keys.add(baseTilekey);
                            tileIndex++;
                            baseIndex = tileIndex - 1;
                        }

                        // E.g. bank 2, flipX match and tile 5 give (4<<8)|(2<<12)|5 = 0x2405.
                        mapIndices.add((reversalFlag << 8) | ( pageIndex << 12 ) | baseIndex);
                    }
                }
            }
        }

        // Column count is the floor of the square root of the tile count and rows are rounded up,
        // e.g. 10 tiles give 3 columns and 4 rows, a 24x32 sheet.
        int columnCount = (int) Math.sqrt(tiles.size());
        double rowFactor = columnCount * 1.0D;
        int rowCount = (int) Math.ceil(tiles.size() / rowFactor);
        Bitmap output = Bitmap.createBitmap(columnCount * 8, rowCount * 8, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // Without an explicit background the top-left pixel of the first real tile fills the
        // sheet, so reserved slots and unused cells take that colour.
        canvas.drawColor(background == null
                ? firstTilePixel(tiles)
                : background.toAndroidARGB());
        for (tileIndex = 0; tileIndex < tiles.size(); tileIndex++) {
            int col = tileIndex % (columnCount * 1);
            int row = (tileIndex / (columnCount * 1));
            Bitmap current = tiles.get(tileIndex);
            // Reserved null slots are skipped and stay at the background colour.
            if (current != null)
                canvas.drawBitmap(current, 8 * col, 8 * row, null);
        }

        byte[] map = new byte[mapIndices.size() * 2];
        for (tileIndex = 0; tileIndex < mapIndices.size(); tileIndex++) {
            baseIndex = mapIndices.get(tileIndex);
            // Each map entry is written as two bytes, low byte first.
            map[tileIndex * 2] = (byte) (baseIndex & 255);
            map[(tileIndex * 2) + 1] = (byte) (baseIndex / 256);
        }

        return new ImageData(output, map);
    }

    /**
     * Falls back to transparent when every slot is a reserved null placeholder or the list is
     * empty.
     */
    private static int firstTilePixel(List<Bitmap> tiles) {
        for (Bitmap tile : tiles) {
            if (tile != null) {
                return tile.getPixel(0, 0);
            }
        }
        return Color.TRANSPARENT;
    }

    public static int closestColorIndex(GbaColor color, FileUtils<GbaColor> colors) {
        int selected = 0;
        // Compares in Android ARGB form so ColorUtils.colorDistance can measure both colours on
        // the same scale.
        int targetColor = color.toAndroidARGB();
        // getMin
        int minDistance = ColorUtils.colorDistance( colors.get(0).toAndroidARGB(), targetColor);
        for (int i = 1; i < colors.size(); i++) {
            int newDistance = ColorUtils.colorDistance( colors.get(i).toAndroidARGB(), targetColor);
            // The strict comparison keeps the lower index when two palette entries are equally
            // close.
            if (minDistance > newDistance) {
                selected = i;
                minDistance = newDistance;
            }
        }

        return selected;
    }

    /**
     * Same nearest-match search as closestColorIndex, but over raw Android colour ints.
     */
    public static int closestIndex(int color, FileUtils<Integer> elements) {
        int selected = 0;
        int minDistance = ColorUtils.colorDistance( elements.get(0), color);
        for (int i = 1; i < elements.size(); i++) {
            int newDistance = ColorUtils.colorDistance( elements.get(i), color);
            if (minDistance > newDistance) {
                selected = i;
                minDistance = newDistance;
            }
        }
        return selected;
    }

    public static FrameCursor decodePair(byte[] data, int tOffs, int eOffs, int tileB, int tileH) {
        // The -1 values remain when decoding fails, telling the caller that no section was read.
        int tSize = -1;
        int eSize = -1;
        int tOffset = -1;
        int eOffset = -1;

        TileSet sheet;
        try {
            // Both the tile data and the palette are LZ77 sections found at the given offsets in
            // the same buffer.
            CoverSection tSection = Lz77Codec.decodeSection(data, tOffs);
            byte[] tBytes = tSection.getBytes();

            CoverSection palSection = Lz77Codec.decodeSection(data, eOffs);
            byte[] eBytes = palSection.getBytes();

            GbaColor[] colors = TileCodec.unpackColors(eBytes);
            sheet = new TileSet(tileB, tileH, tBytes, colors);

            tOffset = tSection.getIndex();
            eOffset = palSection.getIndex();
            tSize = tBytes.length;
            eSize = eBytes.length;
        } catch (Exception err) {
            err.printStackTrace();
            sheet = TileSet.createBlank(tileB, tileH);
        }
        // The cursor keeps both the requested offsets and the indices reported by the decoded
        // sections.
        return new FrameCursor(sheet, tOffs, eOffs, tOffset, eOffset, tSize, eSize);
    }

    public static Bitmap decodeBitmap(byte[] data, GbaColor[] colors, int tileB, int tileH) {
        TileSet tileset = new TileSet(tileB, tileH, data, colors);
        // TileSet.toBytes must yield an encoded image that BitmapFactory can read; otherwise
        // BitmapFactory returns null.
        byte[] expanded = tileset.toBytes();
        return BitmapFactory.decodeByteArray(expanded, 0, expanded.length);
    }

    public static ImageData renderTileSheetFromBitmap(int widthTiles, int heightTiles, Bitmap bitmap, int pageIndex, GbaColor background, int reservedTiles) {
        // Places the bitmap on a black canvas of the given size in tiles.
        Bitmap scaledMap = Bitmap.createBitmap(8 * widthTiles, 8 * heightTiles, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledMap);
        // -16777216 is 0xFF000000, opaque black; any area the bitmap does not cover stays black,
        // and parts beyond the canvas are cut off.
        canvas.drawColor(-16777216);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
        return buildTileSheet(scaledMap, pageIndex, background, reservedTiles);
    }

    public static ImageData renderTileSheet(int widthTiles, int heightTiles, Bitmap bitmap, int pageIndex) {
        return renderTileSheetFromBitmap(widthTiles, heightTiles, bitmap, pageIndex, null, 0);
    }

    public static byte[] encodeBitmap4bppArray(Bitmap bitmap, GbaColor[] palette) {
        return encodeBitmap4bpp(bitmap, FileUtils.ofArray(palette), true);
    }

    public static byte[] encodeBitmapIndices(Bitmap bitmap, FileUtils<GbaColor> palette, boolean compress) {
        // One byte per pixel, in the same tile-by-tile order as encodeBitmap4bpp, for palettes of
        // up to 256 colours.
        byte[] out = new byte[bitmap.getWidth() * bitmap.getHeight()];
        int length = out.length;
        int outIndex = 0;
        BitmapGrid.Reader bitmapMatrix = BitmapGrid.reader(bitmap);
        while (outIndex < length) {
            int blockRow = 0;
            while (blockRow < bitmapMatrix.getHeight() / 8) {
                int blockCol = 0;
                while (blockCol < bitmapMatrix.getWidth() / 8) {
                    int rowStart = blockRow * 8;
                    int colStart = blockCol * 8;
                    for (int row = rowStart; row < rowStart + 8; row++) {
                        for (int col = colStart; col < colStart + 8; col++) {
                            GbaColor androidColor = GbaColor.valueOfAndroid(bitmapMatrix.getPixel(col, row));
                            int indexOf = palette.indexOf(androidColor);
                            if (indexOf == -1) {
                                indexOf = closestColorIndex(androidColor, palette);
                            }
                            out[outIndex] = (byte) indexOf;
                            outIndex = outIndex + 1;
                        }
                    }
                    blockCol = blockCol + 1;
                }
                blockRow = blockRow + 1;
            }
            // As in encodeBitmap4bpp, one pass only.
            break;
        }
        return compress ? Lz77Codec.compress(out) : out;
    }

    public static Bitmap decodeSheet(byte[] data, int tileDataOffset, int paletteOffset, boolean removeBackground) {
        byte[] image = Lz77Codec.decodeSection(data, tileDataOffset).getBytes();
        GbaColor[] colors = TileCodec.unpackColors(Lz77Codec.decodeSection(data, paletteOffset).getBytes());
        // At 4 bits a pixel the data holds twice its length in pixels; dividing by the 64-pixel
        // width gives the row count, e.g. 2048 bytes give 64 rows.
        int height = image.length * 2 / 64;
        TileSet sheet = new TileSet(64, height, image, colors);
        Bitmap bitmap = sheet.activity();
        if (!removeBackground) {
            Bitmap swapped = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas background = new Canvas(swapped);
            // Palette entry 0 fills the canvas behind the tiles, so any transparent pixels show
            // that colour.
            background.drawColor(colors[0].toAndroidARGB());
            background.drawBitmap(bitmap, 0, 0, null);
            // The first bitmap is released because its pixels have already been drawn into its
            // replacement.
            bitmap.recycle();
            bitmap = swapped;
        }
        // Keeps only the top-left 64x64 area, which needs at least 64 decoded rows, i.e. 2048
        // bytes of tile data.
        return Bitmap.createBitmap(bitmap, 0, 0, 64, 64);
    }

    public static Bitmap decodeTileSheet(byte[] data, int tOffs, int ePOffs) {
        return decodeSheet(data, tOffs, ePOffs, false);
    }

    public static Bitmap decodeTileSheetAt(byte[] eeset, int eepOffs, GbaColor[] colors, int width, int height) {
        // The data is read raw, not LZ77-decoded: width*height/2 bytes for 4 bits a pixel,
        // starting at eepOffs.
        int size = (width * height) / 2;
        byte[] dataArray = new byte[size];
        System.arraycopy(eeset, eepOffs, dataArray, 0, size);
        return decodeBitmap(dataArray, colors, width, height);
    }

    @NonNull
    public static String bitmapKey(@Nullable Bitmap tile) {
        // A random key never matches another tile.
        if (tile == null || tile.isRecycled())
            return Base64.encodeToString(
                    UUID.randomUUID().toString().getBytes(), Base64.DEFAULT);

        // Equal keys mean equal pixel arrays, which is what the duplicate search in buildTileSheet
        // depends on.
        int[] pixels = BitmapUtils.getPixelArray(tile);
        byte[] colorArray = new byte[pixels.length * 4];

        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            // Stores each 32-bit pixel as four bytes, lowest byte first.
            colorArray[4*i] = (byte) (pixel & 0xFF);
            colorArray[4*i + 1] = (byte) ((pixel >> 8) & 0xFF);
            colorArray[4*i + 2] = (byte) ((pixel >> 16) & 0xFF);
            colorArray[4*i + 3] = (byte) ((pixel >> 24) & 0xFF);
        }
        // We key the tile from its 32bit color data
        return Base64.encodeToString(colorArray, Base64.DEFAULT);
    }


}
