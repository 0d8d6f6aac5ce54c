package app.cover.export;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.bralerex.tools.activity.ActivityCoverTitle;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.app.rom.rom.rom.palette.PaletteIndex;
import app.codec.lz77.ImageData;
import app.codec.lz77.Lz77Codec;
import app.codec.lz77.PaletteColor;
import app.tools.rom.codec.image.TileCodec;
import app.cache.codec.image.ByteChunk;
import app.cache.codec.image.LayerImage;
import app.cache.codec.image.LayerMap;
import app.cache.codec.image.SpriteDataCache;
import app.about.ui.ActivityPresenter;

public class CoverTitleEditor extends ActivityPresenter<ActivityCoverTitle>  {

    public int bgMode = 0x10;

    public final Map<Integer, Bitmap> bitmapCache = new HashMap<>();
    public byte[] lastPalBytes;

    public ImportOptions importOptions = new ImportOptions(null);

    public List<PaletteColor> groupMap;
    public List<PaletteColor> frameTiles;
    public List<PaletteColor> topRowColors;

    public boolean markingDone = false;
    public LinearLayout paletteLayout;
    public ImageView startColorView;
    public ImageView endColorView;
    public PaletteColor startOverride = null;
    public PaletteColor endOverride = null;
    public LayerImage[] customQuantityEdit;

    @NonNull
    @Override
    public LayerMap buildLayers() {
        LayerMap layers = super.buildLayers();

        // Layers 3 and 4 share one output and are written only once
        boolean readmeSaved = false;
        // HashMap order is not fixed, so key 3 or key 4 may come first; only layers whose key is
        // present get written.
        for (Map.Entry<Integer, Bitmap> entry : bitmapCache.entrySet()) {
            int idx = entry.getKey();
            Bitmap bitmap = entry.getValue();

            switch (idx) {
                case 3:
                case 4:
                    // Whichever of keys 3 and 4 comes first writes both, so customQuantityEdit[3]
                    // and [4] must both be set even if only one key is cached.
                    if (!readmeSaved) {
                        readmeSaved = true;
                        // Combine the two strips of layers 3 and 4 into one 384x8 image
                        final Bitmap readmeTemp = Bitmap.createBitmap(384, 8, Bitmap.Config.ARGB_8888);
                        final Canvas readmeCanvas = new Canvas(readmeTemp);
                        // Pixels left uncovered by the two strips keep this fill colour: columns 0
                        // to 7 and everything from the right strip's end out to 384.
                        readmeCanvas.drawColor(-9398176);

                        Bitmap leftHalf = customQuantityEdit[3].rawPixels;
                        Bitmap rightHalf = customQuantityEdit[4].rawPixels;
                        readmeCanvas.drawBitmap(leftHalf, 8, 0, null);
                        readmeCanvas.drawBitmap(rightHalf, 168, 0, null);

                        // This changes topRowColors itself, so the override stays in place for
                        // later builds.
                        if(startOverride != null) {
                            topRowColors.set(0, startOverride);
                        }

                        byte[] pixelData = TileCodec.encodeIndexed(readmeTemp, topRowColors);


                        layers.put("t3PicData", new ByteChunk(getImageWidth(), pixelData, importOptions.t3PicSize, true));
                    }
                    break;

                case 2:
                    // The 128x32 source is folded into a 64x64 square. Source x 0 to 63 stays on
                    // top, and x 64 to 127 moves to y 32 to 63.
                    final Bitmap redraw0 = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
                    final Canvas redrawCanvas0 = new Canvas(redraw0);
                    redrawCanvas0.drawColor(groupMap.get(0).toAndroidARGB());
                    redrawCanvas0.drawBitmap(Bitmap.createBitmap(bitmap, 0, 0, 64, 32), 0f, 0f, null);
                    redrawCanvas0.drawBitmap(Bitmap.createBitmap(bitmap, 64, 0, 64, 32), 0f, 32f, null);

                    int t2Tiles = getFrameCountOrLayer();
                    byte[] pixelData0 = TileCodec.encodeTiles(redraw0, PaletteIndex.build(groupMap), true);
                    layers.put("t2PicData", new ByteChunk(t2Tiles, pixelData0, importOptions.t2PicSize, true));

                    // This runs after the pixels are encoded, so the pixels keep their original
                    // indices and only palette entry 0 changes.
                    if(endOverride != null) {
                        groupMap.set(0, endOverride);
                    }

                    byte[] t2Palette = TileCodec.serializeColorList(groupMap,false);
                    int colorsPerRow = getColorsPerRow();
                    // Two bytes per colour, so a limit of 16 reserves 32 bytes.
                    layers.put("t2PalData", new ByteChunk(colorsPerRow, t2Palette, importOptions.limit << 1, true));
                    break;

                case 1:
                    byte[] pixelData = TileCodec.encodeTiles(bitmap, PaletteIndex.build(frameTiles), true);
                    layers.put("t1PicData", new ByteChunk(getTileCount(), pixelData, importOptions.t1PicSize, true));
                    break;

                case 0:
                    if (bgMode == 0x10) {
                        // Mode 0x10 uses palette row 14. The sublist is colours 224 to 239, so
                        // frameTiles needs at least 240 entries.
                        ImageData data0 = TileCodec.splitTiles(32, 32, bitmap, 14);
                        layers.put("bgPicData", new ByteChunk(getBgPicOffset(), TileCodec.encodeIndexed(data0.tiles,
                                frameTiles.subList(0x0e << 4, 0x0f << 4)), importOptions.bgPicSize, true));
                        byte[] rawBytes0 = Lz77Codec.compress(data0.tileMap);
                        layers.put("bgRawData", new ByteChunk(getPaletteCount(), rawBytes0, importOptions.bgRawSize, true));
                    } else {
                        byte[] pixelData1 = TileCodec.encodeTiles(bitmap, PaletteIndex.build(frameTiles), true);
                        layers.put("bgPicData", new ByteChunk(getBgPicOffset(), pixelData1, importOptions.bgPicSize, true));

                        // Only write the raw background data when it changed
                        byte[] rawBytes = SpriteDataCache.getRawData();
                        // lastPalBytes is not updated here. When both arrays are null they count
                        // as equal and nothing is written.
                        if (!Arrays.equals(rawBytes, lastPalBytes)) {
                            byte[] compressed = Lz77Codec.compress(rawBytes);
                            layers.put("bgRawData", new ByteChunk(getPaletteCount(), compressed, importOptions.bgRawSize, true));
                        }
                    }
                    break;
            }
        }
        if(!markingDone) {
            PaletteColor start = new PaletteColor((Integer)startColorView.getTag());
            PaletteColor end = new PaletteColor((Integer)endColorView.getTag());
            PaletteColor[] originals = getDefaultColors();
            // The 256-step gradient is emitted only when either end differs from its default.
            if(originals[0].getValue() != start.getValue() || originals[1].getValue() != end.getValue()) {
                byte[] markingData = TileCodec.encodeColors(PaletteColor.gradient(start.getValue(), end.getValue(), 256));
                ByteChunk chunk = new ByteChunk(getTitleId(), markingData, 0, true);
                chunk.setStopOnEnd(true);
                layers.put("markingPalData", chunk);
            }
        }
        return layers;

    }

}
