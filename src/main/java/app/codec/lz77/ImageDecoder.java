/*
 * Turns a PNG stream into an ARGB bitmap plus a GbaColor palette, then fits that palette to a
 * size. decodeTile does the pixel work: indexed images use the PLTE table trimmed to the highest
 * index used, with a fully transparent tRNS entry moved to slot 0; other images collect distinct
 * colours with the corner colour moved to slot 0. decodeWithOptions then picks a 16-colour bank or
 * quantizes when there are too many colours, and the other entry points fill in its arguments.
 */
package app.codec.lz77;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashSet;

import ar.com.hjg.pngj.IImageLine;
import ar.com.hjg.pngj.ImageInfo;
import ar.com.hjg.pngj.ImageLineByte;
import ar.com.hjg.pngj.ImageLineInt;
import ar.com.hjg.pngj.PngReader;
import ar.com.hjg.pngj.chunks.PngChunkPLTE;
import ar.com.hjg.pngj.chunks.PngChunkTRNS;

import app.cache.codec.gba.color.GbaColor;
import app.cache.codec.image.ImageTile;
import app.core.util.codec.lz77.TileSet;
import app.tiles.editor.util.image.ElementConsumer;
import app.util.BitmapUtils;

public class ImageDecoder {
	public static TileSet decode(InputStream is) {
		// With -1, decodeWithOptions chooses 16 or 256 from the palette it finds.
		return decodeWithPaletteSize(is, -1);
	}

	public static TileSet decodeWithPaletteSize(InputStream is, int expectedPaletteSize) {
		// One size serves as both target and limit, and sizeTarget -1 disables bank selection, so
		// excess colours are quantized away.
		return decodeWithOptions(is, expectedPaletteSize, expectedPaletteSize, -1);
	}

	public static ImageTile decodeTile(InputStream is) {
		PngReader reader = new PngReader(is);
		ImageInfo header = reader.imgInfo;

		int width = header.cols;
		int height = header.rows;
		int bpp = header.channels;
		boolean transparent = header.alpha;
		boolean indexed = header.indexed;
		// Minimum samples per pixel for the direct-colour loops; grey images have fewer, so those
		// loops draw nothing for them.
		int channels = transparent ? 4 : 3;

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		GbaColor[] palette = new GbaColor[0];
		// Distinct direct colours in first-seen order; they become the palette when there is no
		// PLTE.
		LinkedHashSet<GbaColor> colors = new LinkedHashSet<>();

		if (indexed) {
			PngChunkPLTE table = reader.getMetadata().getPLTE();
			palette = new GbaColor[table.getNentries()];

			for (int i = 0; i < palette.length; i++) {
				palette[i] = GbaColor.valueOfAndroid(table.getEntry(i));
			}
		}

		// Highest index used, for trimming unused trailing palette entries; stays -1 if no pixel
		// used one.
		int maxIndex = -1;

		for (int y = 0; y < height; y++) {
			IImageLine data = reader.readRow();

			if (data instanceof ImageLineInt) {
				int[] row = ((ImageLineInt) data).getScanline();

				if (indexed) {
					for (int x = 0; x < row.length && x < width; x++) {
						int val = row[x];

						if (val < 0 || val >= palette.length) {
							continue;
						}

						maxIndex = Math.max(maxIndex, val);
						setPixelColor(bitmap, x, y, palette[val]);
					}
				}

				else {
					// channels is the stride through the scanline, so x / bpp is the column; with
					// RGBA (bpp 4), x = 8 reads samples 8 to 11 for column 2.
					for (int x = 0; bpp >= channels && x + channels <= row.length && x / bpp < width; x += bpp) {
						int r = row[x];
						int g = row[x + 1];
						int b = row[x + 2];

						if (transparent) {
							// Any pixel not fully opaque is stored as the colour built from -1
							// components instead of its RGB.
							if (row[x + 3] != 0xFF) {
								r = -1;
								g = -1;
								b = -1;
							}
						}

						GbaColor color = new GbaColor(r, g, b);
						colors.add(color);
						setPixelColor(bitmap, x / bpp, y, color);
					}
				}
			} else if (data instanceof ImageLineByte) {
				byte[] row = ((ImageLineByte) data).getScanline();

				if (indexed) {
					for (int x = 0; x < row.length && x < width; x++) {
						int val = 0xFF & row[x];

						if (val >= palette.length) {
							continue;
						}

						maxIndex = Math.max(maxIndex, val);
						setPixelColor(bitmap, x, y, palette[val]);
					}
				}

				else {
					for (int x = 0; bpp >= channels && x + channels <= row.length && x / bpp < width; x += bpp) {
						int r = 0xFF & row[x];
						int g = 0xFF & row[x + 1];
						int b = 0xFF & row[x + 2];
						if (transparent) {
							int a = 0xFF & row[x + 3];

							if (a != 0xFF) {
								r = -1;
								g = -1;
								b = -1;
							}
						}

						GbaColor color = new GbaColor(r, g, b);
						colors.add(color);
						setPixelColor(bitmap, x / bpp, y, color);
					}
				}
			}
		}

		if (maxIndex >= 0 && maxIndex < palette.length) {
			// Example: a 256-entry PLTE whose pixels reach at most index 5 keeps 6 entries.
			palette = Arrays.copyOfRange(palette, 0, maxIndex + 1);
		}

		int transIndex = -1;

		if (palette.length == 0) {
			// The corner colour, if present among the distinct colours, is swapped into slot 0.
			palette = colors.toArray(new GbaColor[0]);
			GbaColor bgColor = GbaColor.valueOfAndroid(BitmapUtils.getCornerColor(bitmap));

			if (palette[0].value != bgColor.value) {
				int idx = -1;

				for (int i = 1; i < palette.length; i++) {
					if (palette[i].value == bgColor.value) {
						idx = i;
						break;
					}
				}

				if (idx != -1) {
					GbaColor temp = palette[0];
					palette[0] = palette[idx];
					palette[idx] = temp;
				}
			}
		} else {
			PngChunkTRNS table = reader.getMetadata().getTRNS();

			if (table != null) {
				int[] pal = table.getPalletteAlpha();
				int idx = -1;

				for (int i = 0; i < pal.length; i++) {
					if (pal[i] == 0) {
						idx = i;
						break;
					}
				}

				// Stays -1 when tRNS has no fully transparent entry; index 0 needs no swap.
				// Swapping after drawing is harmless because the bitmap holds colours, not
				// indexes.
				transIndex = idx;

				if (idx > 0 && idx < palette.length) {
					GbaColor temp = palette[0];
					palette[0] = palette[idx];
					palette[idx] = temp;
				}
			}
		}

		// Pure black is replaced by a near-black colour
		for (int i = 0; i < palette.length; i++) {
			// Matches setPixelColor, so palette entries and bitmap pixels hold the same values.
			if (palette[i].toAndroidARGB() == 0xFF000000) {
				palette[i] = GbaColor.valueOfAndroid(0xFF080808);
			}
		}

		ImageTile imageTile = ImageTile.fromColors(bitmap, palette);
		// Slot 0 is flagged only when tRNS named a fully transparent entry.
		imageTile.setIndex(transIndex == -1 ? -1 : 0);
		return imageTile;
	}

	public static TileSet decodeWithOptions(InputStream is, int expectedSized, int actualSize, int sizeTarget) {
		ImageTile imageTile = decodeTile(is);
		Bitmap bitmap = imageTile.getBitmap();
		GbaColor[] palette = imageTile.getColors();

		if (expectedSized == -1) {
			// Example: 20 colours gives 256, 12 gives 16.
			expectedSized = palette.length > 16 ? 256 : 16;
		}

		else if (sizeTarget >= 0 && palette.length > expectedSized) {
			// sizeTarget picks a 16-colour bank: target 2 takes entries 32 to 47, then slot 0 is
			// replaced by the original slot 0 colour.
			if (palette.length >= 16 * (sizeTarget + 1)) {
				GbaColor transColor = palette[0];
				palette = Arrays.copyOfRange(palette, sizeTarget * 16, 16 * (sizeTarget + 1));
				palette[0] = transColor;
			}
		}

		if (actualSize == -1) {
			actualSize = expectedSized;
		}

		// The bitmap is reduced to actualSize colours and the palette rebuilt from its pixels; 40
		// colours with actualSize 16 become 16.
		if (palette.length > actualSize) {
			bitmap = PaletteQuantizer.quantize(actualSize, bitmap, true);
			palette = ElementConsumer.getPalette(bitmap).toArray(new GbaColor[0]);
		}

		return new TileSet(bitmap, palette, expectedSized);
	}

	public static TileSet decodeSized(InputStream is, int paletteSize, int actualSize) {
		// Separate size and limit, still without bank selection.
		return decodeWithOptions(is, paletteSize, actualSize, -1);
	}

	public static void setPixelColor(Bitmap bitmap, int x, int y, GbaColor color) {
		int val = color.toAndroidARGB();
		// Pure black is drawn as 0xFF080808, the same substitution decodeTile applies to the
		// palette.
		bitmap.setPixel(x, y, val == 0xFF000000 ? 0xFF080808 : val);
	}

	/** Decodes PNG file bytes (decodeWithPaletteSize), as the map block editor reads a chosen file. */
	public static TileSet decode(byte[] data, int expectedPaletteSize) {
		return decodeWithPaletteSize(new java.io.ByteArrayInputStream(data), expectedPaletteSize);
	}
}
