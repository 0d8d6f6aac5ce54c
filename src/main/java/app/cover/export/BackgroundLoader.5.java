package app.cover.export;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.widget.Spinner;

import com.bralerex.tools.activity.ActivityCoverTitle;
import com.bralerex.tools.widget.GbaLayerImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import app.about.ui.ActivityPresenter;
import app.editor.callback.FileEntry;
import app.cache.codec.image.ImageTile;
import app.rom.editor.image.PaletteSlot;
import app.db.callback.OpenCloseAction;
import app.rom.editor.util.BitmapUtils;
import app.codec.lz77.ImageDecoder;
import app.codec.lz77.PaletteColor;
import app.codec.lz77.PaletteQuantizer;

/**
 * 封面背景组件
 */
public class BackgroundLoader extends ActivityPresenter<ActivityCoverTitle> {

    public final Map<Integer, Bitmap> intervalLayout = new HashMap<>();
    public Spinner paletteSpinner;
    public GbaLayerImageView coordinateLabel;
    public PaletteSlot[] slots;

    public static class BackgroundParams {
        public int hue = 0;
        public int saturation = 0;
        public int gamma = 0;

        public int alpha = 0;
        public int blend = 0;
        public int enabled = 0;

        public int brightness = 0;
        public int contrast = 0;
        public int tint = 0;

        public BackgroundParams() {}
    }

    /**
     * Does nothing when canApply rejects the file. Otherwise it decodes the file's slot off the UI
     * thread and stores the result for the layer that was selected when the call was made.
     */
    public final void applyFile(FileEntry file) {
        if (!canApply(file)) {
            return;
        }

        // Read before loadAsync so the background work uses this layer even if the selection
        // changes while it runs.
        int layerPos = coordinateLabel.getSelectedLayerPosition();
        loadAsync(new OpenCloseAction() {
            @Override
            public void doInBackground() {
                ImageTile tile = ImageDecoder.findTile(file.getSlot());
                // Only positions 0 to 4 do work here. Any other position skips decoding, but
                // onPostExecute still invalidates the view and reports success.
                switch (layerPos) {
                    case 0: {
                        List<PaletteColor> colors = new ArrayList<>();
                        Bitmap bitmap;
                        // Tiles with more than 16 colors are quantized down to 16. Smaller
                        // palettes are used unchanged.
                        if (tile.getColors().length > 16) {
                            List<Integer> quantize = new ArrayList<>();
                            bitmap = PaletteQuantizer.quantizeLegacy(16, tile.getBitmap(),
                                    null, quantize, true);
                            colors.addAll(quantize.stream().map(PaletteColor::valueOfAndroid)
                                    .collect(Collectors.toList()));
                        } else {
                            bitmap = tile.getBitmap();
                            colors.addAll(Arrays.asList(tile.getColors()));
                        }
                        // 装调色板
                        BackgroundLoader.applyPalette(BackgroundLoader.this, colors);
                        BackgroundLoader.getLayerBitmaps(BackgroundLoader.this).put(layerPos, bitmap);
                        // Layer 0 keeps the full bitmap as its thumbnail, while layers 2 to 4
                        // store a scaled copy.
                        BackgroundLoader.getSlots(BackgroundLoader.this)[layerPos].thumbnail = bitmap;
                    }
                    break;
                    case 1: {
                        List<PaletteColor> colors = new ArrayList<>();
                        tile.load();
                        Bitmap bitmap;
                        // Layer 1 allows 11 colors, plus one leading entry added below.
                        if (tile.getColors().length > 11) {
                            // Taken before quantizing, because quantizing changes the pixel
                            // colors. It records where the original first palette color appears.
                            Point point = BitmapUtils.findPoint(tile.getBitmap(), tile.getColors()[0].toAndroidARGB());
                            List<Integer> quantize = new ArrayList<>();
                            bitmap = PaletteQuantizer.quantizeLegacy(11, tile.getBitmap(),
                                    null, quantize, true);
                            // The quantized color at that spot becomes the first palette entry, or
                            // black if getColorOr cannot supply one. It is removed from the rest
                            // so it is not listed twice. If it is not among the quantized colors,
                            // nothing is removed and the list holds 12 entries.
                            int alphaColor = BitmapUtils.getColorOr(bitmap,
                                    point, Color.BLACK);
                            colors.add(PaletteColor.valueOfAndroid(alphaColor));
                            colors.addAll(quantize.stream().filter(e -> !e.equals(alphaColor)).map(PaletteColor::valueOfAndroid).collect(Collectors.toList()));
                        } else {
                            bitmap = tile.getBitmap();
                            colors.addAll(Arrays.asList(tile.getColors()));
                        }
                        // Copied into an effectively final local so the lambda can capture it.
                        // showPalette touches the image source, so it is posted to the UI thread.
                        Bitmap finalBitmap = bitmap;
                        ((ActivityCoverTitle) BackgroundLoader.getActivity(BackgroundLoader.this))
                                .runOnUiThread(() -> this.showPalette(finalBitmap, colors));
                    }
                    break;
                    case 2: {
                        PaletteColor[] colors = tile.getColors();
                        // Needs at least one color. It stays the original first color unless
                        // quantizing replaces it with the first quantized color, and it is passed
                        // to scaleBitmap for the thumbnail.
                        int firstColor = colors[0].toAndroidARGB();
                        List<PaletteColor> paletteColors = new ArrayList<>();
                        Bitmap bitmap;
                        if (colors.length > 16) {
                            List<Integer> colorList = new ArrayList<>();
                            bitmap = PaletteQuantizer.quantizeLegacy(16, tile.getBitmap(), null, colorList, true);
                            firstColor = colorList.get(0);
                            paletteColors.addAll(colorList.stream().map(PaletteColor::valueOfAndroid).collect(Collectors.toList()));
                        } else {
                            bitmap = tile.getBitmap();
                            paletteColors.addAll(Arrays.asList(colors));
                        }
                        BackgroundLoader.applyBitmaps(BackgroundLoader.this, paletteColors);
                        BackgroundLoader.getLayerBitmaps(BackgroundLoader.this).put(layerPos, bitmap);
                        BackgroundLoader.getSlots(BackgroundLoader.this)[layerPos].thumbnail = BitmapUtils.scaleBitmap(bitmap, firstColor, false);
                    }
                    break;
                    case 3: {
                        PaletteColor[] colors = tile.getColors();
                        int firstColor = colors[0].toAndroidARGB();
                        List<PaletteColor> paletteColors = new ArrayList<>();
                        Bitmap bitmap;
                        // This layer allows up to 208 colors, compared with 16 for layers 0, 2 and
                        // 4.
                        if (colors.length > 208) {
                            List<Integer> quantize = new ArrayList<>();
                            bitmap = PaletteQuantizer.quantizeLegacy(208, tile.getBitmap(),
                                    null, quantize, true);
                            firstColor = quantize.get(0);
                            paletteColors.addAll(quantize.stream().map(PaletteColor::valueOfAndroid).collect(Collectors.toList()));
                        } else {
                            bitmap = tile.getBitmap();
                            paletteColors.addAll(Arrays.asList(colors));
                        }
                        // 装图块
                        BackgroundLoader.applyTiles(BackgroundLoader.this, paletteColors);
                        BackgroundLoader.getLayerBitmaps(BackgroundLoader.this).put(layerPos, bitmap);
                        BackgroundLoader.getSlots(BackgroundLoader.this)[layerPos].thumbnail = BitmapUtils.scaleBitmap(bitmap, firstColor, false);
                    }
                    break;
                    case 4: {
                        PaletteColor[] colors = tile.getColors();
                        int firstColor = colors[0].toAndroidARGB();
                        List<PaletteColor> paletteColors = new ArrayList<>();
                        Bitmap bitmap;
                        if (colors.length > 16) {
                            List<Integer> quantize = new ArrayList<>();
                            bitmap = PaletteQuantizer.quantizeLegacy(16, tile.getBitmap(),
                                    null, quantize, true);
                            firstColor = quantize.get(0);
                            paletteColors.addAll(quantize.stream().map(PaletteColor::valueOfAndroid).collect(Collectors.toList()));
                        } else {
                            bitmap = tile.getBitmap();
                            paletteColors.addAll(Arrays.asList(colors));
                        }
                        BackgroundLoader.applyColors(BackgroundLoader.this, paletteColors);
                        BackgroundLoader.getLayerBitmaps(BackgroundLoader.this).put(layerPos, bitmap);
                        BackgroundLoader.getSlots(BackgroundLoader.this)[layerPos].thumbnail = BitmapUtils.scaleBitmap(bitmap, firstColor, false);
                    }
                    break;
                }
            }

            // Updates the image source in this order: bitmap, colors, then show.
            private void showPalette(Bitmap bitmap, List<PaletteColor> colors) {
                BackgroundLoader.getImageSource(BackgroundLoader.this).setBitmap(bitmap);
                BackgroundLoader.getImageSource(BackgroundLoader.this).setColors(colors);
                BackgroundLoader.getImageSource(BackgroundLoader.this).show();
            }

            @Override
            public void onPostExecute() {
                // layer 1 refreshes through the palette dialog instead
                if (layerPos == 1) {
                    return;
                }
                GbaLayerImageView imageView = BackgroundLoader.getLayerView(BackgroundLoader.this);
                // postInvalidate is used so the redraw is queued on the view's thread whichever
                // thread runs this callback.
                imageView.postInvalidate();
                BackgroundLoader.showMessage(BackgroundLoader.this, "导入成功");
            }
        });

    }

    public final int getSelectedSlot() {
        return this.presenter.getState().getSelectedSlot();
    }

}
