package app.cover.export;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.Spinner;

import com.bralerex.tools.activity.ActivityCoverTitle;
import com.bralerex.tools.activity.FileBrowserActivity;
import com.bralerex.tools.widget.GbaLayerImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.editor.callback.ActivityDelegate;
import app.editor.callback.FileEntry;
import app.about.ui.ActivityPresenter;
import app.cache.codec.image.ImageTile;
import app.db.callback.OpenCloseAction;
import app.rom.editor.util.BitmapUtils;
import app.rom.editor.util.image.GbaColor;
import app.codec.lz77.ImageDecoder;
import app.rom.editor.util.image.ImageLoader;
import app.rom.editor.util.image.PaletteUtils;

public class CoverTitleEditor extends ActivityPresenter<ActivityCoverTitle> {
   public static final String[] TAB_NAMES = {"", "背景", "主标题", "副标题", "按键提示", "版权声明"};
   public Spinner tabSpinner;
   public ImageView previewView;
   public GbaLayerImageView layerImage;
   public final Map<Integer, Bitmap> bitmaps = new HashMap<>();
   public GbaColor transparentColor = null;

   public final ActivityDelegate delegate = new PaletteQuantizer(this);
   public final int getTitleId() {
      return GameData.readValue(698724);
   }

   public final GbaColor[] getDefaultColors() {
      return new GbaColor[]{loadColor(128), loadColor(-129)};
   }

   public final int getPaletteCount() {
      return GameData.readValue(700260);
   }

   public final int getTileCount() {
      return GameData.readValue(698700);
   }

   /**
    * The shift by 8 and the division by 256 cancel exactly, so only the byte cast changes the
    * value. A low byte of 0xF0 gives -16 and then 16, and 0x10 gives 16. A low byte of 0x80 gives
    * 128, because Math.abs works on the widened int.
    */
   public final int getPreviewOffset() {
      // 取低字节按有符号数后的绝对值
      return Math.abs((byte) (((isAlternateLayout() ? GameData.readOffset(4756884)
            : GameData.readOffset(698914)) << 8) / 256));
   }

   public final int getLayerCount() {
      return GameData.readValue(5505096);
   }

   public final int getColorsPerRow() {
      return GameData.readValue(698764);
   }

   public final int getPreviewWidth() {
      return GameData.readOffset(699378) - 32;
   }

   public final int getPreviewHeight() {
      return GameData.readOffset(697392) - 16;
   }

   public final int getImageWidth() {
      return GameData.readValue(5505264);
   }

   public final int getTitleScreenPressStartPalette() {
      return GameData.getInstance().getResources().gTitleScreenPressStartPal();
   }

   public final void pickImage() {
      FileBrowserActivity.startWithType(activity, "导入" + TAB_NAMES[tabSpinner.getSelectedItemPosition()] + "图片", 1, delegate);
   }

   public final void importImage(FileEntry entry) {
      if (!isValid(entry)) return;

      // The layer is read once, before the task runs, so a selection changed during the import
      // does not redirect it.
      final int layer = layerImage.getSelectedLayerPosition();
      runTask(new OpenCloseAction() {
         public boolean succeeded = false;

         @Override
         public void run() {
            ImageTile tile = ImageLoader.load(entry.getPath());

            switch (layer) {
               // 背景
               case 0: {
                  List<GbaColor> paletteList = new ArrayList<>();
                  Bitmap bgBitmap;

                  // A value of 16 selects the 16-colour layout. Any other value takes the
                  // 256-colour branch, where background and title share one quantized image.
                  if (CoverTitleEditor.previewOffset(CoverTitleEditor.this) == 0x10) {
                     GbaColor[] colors = tile.getPalette();
                     List quantizedColors = new ArrayList<>();

                     // Fifteen colours are kept so that inserting black at the front brings the
                     // list back to 16.
                     if (colors.length > 15) {
                        bgBitmap = ImageDecoder.quantizeTiled(15, tile.getBitmap(), null, quantizedColors, true, 16);
                     } else {
                        bgBitmap = tile.getBitmap();
                        quantizedColors.addAll(Arrays.asList(colors));
                     }

                     // This removes by index, not by value, and the index is 15. The list must
                     // hold at least 16 entries here or the call throws.
                     quantizedColors.remove(CoverTitleEditor.previewOffset(CoverTitleEditor.this) - 1);
                     quantizedColors.add(0, GbaColor.BLACK);// 首位放上黑色

                     int tileCount = CoverTitleEditor.getTileCountValue(CoverTitleEditor.this);
                     List<GbaColor> subtitleColors = null;
                     // A main title with more than 224 colours would overlap slots 224 to 239,
                     // which hold the background. So the title is requantized to 224 colours and
                     // its new colours overwrite the start of the palette.
                     if (tileCount > 224) {
                        List<Integer> paletteSet = new ArrayList<>();
                        subtitleColors = new ArrayList<>();
                        Bitmap replace = ImageDecoder.quantizeLegacy(224,
                              CoverTitleEditor.transparentSlots(CoverTitleEditor.this)[1].thumbnail, null, paletteSet, false);
                        int backgroundColor = paletteSet.get(0);// 自适应后的透明色

                        for (Integer color : paletteSet) {
                           subtitleColors.add(GbaColor.valueOfAndroid(color.intValue()));
                        }
                        // 自适应后的主标题颜色数
                        CoverTitleEditor.setColorCount(CoverTitleEditor.this, subtitleColors.size());

                        CoverTitleEditor.getBitmaps(CoverTitleEditor.this).put(1, replace);
                        CoverTitleEditor.transparentSlots(CoverTitleEditor.this)[1].thumbnail = BitmapUtils.quantize(replace, backgroundColor, false);
                     }

                     List subtitleList;
                     if (CoverTitleEditor.getTitleOffsets(CoverTitleEditor.this) != null
                           && !CoverTitleEditor.getTitleOffsets(CoverTitleEditor.this).isEmpty()) {
                        subtitleList = CoverTitleEditor.getTitleOffsets(CoverTitleEditor.this);
                     } else {
                        subtitleList = Arrays.asList(CoverTitleEditor.getDefaultPalette(CoverTitleEditor.this));
                     }

                     // The palette layout is 224 title slots, then the 16 background colours, then
                     // everything from slot 240 on. The source list must have at least 240
                     // entries, or subList throws.
                     paletteList.addAll(subtitleList.subList(0, 224));
                     paletteList.addAll(quantizedColors);
                     paletteList.addAll(subtitleList.subList(240, subtitleList.size()));

                     if (subtitleColors != null) {
                        for (int i = 0; i < subtitleColors.size(); i++) {
                           paletteList.set(i, subtitleColors.get(i));
                        }
                     }

                  } else {
                     Bitmap titleBitmap = CoverTitleEditor.transparentSlots(CoverTitleEditor.this)[1].thumbnail;
                     // The canvas is 256x224. The title fills rows 0 to 63 and the 240x160
                     // background starts at row 64, so 64 plus 160 gives 224.
                     Bitmap background = Bitmap.createBitmap(256, 224, Bitmap.Config.ARGB_8888);

                     Canvas canvas = new Canvas(background);
                     canvas.drawColor(Color.BLACK);
                     canvas.drawBitmap(titleBitmap, 0, 0, null);
                     canvas.drawBitmap(tile.getBitmap(), 0, 64, null);

                     List<Integer> paletteSet = new ArrayList<>();
                     // Only 254 colours are requested and black is passed in, so with the black
                     // added later the palette stays within 256.
                     Bitmap result = ImageDecoder.quantize(254, background, new int[]{Color.BLACK}, paletteSet, true);

                     // The palette is padded with black up to exactly 256 entries, so the fixed
                     // slot indexes below always exist.
                     for (int i = 0; i < 256; i++) {
                        if (i >= paletteSet.size()) {
                           paletteList.add(GbaColor.BLACK);
                        } else {
                           paletteList.add(GbaColor.valueOfAndroid(paletteSet.get(i)));
                        }
                     }

                     // Removing one entry and inserting black at 0 keeps the size at 256.
                     paletteList.remove(CoverTitleEditor.previewOffset(CoverTitleEditor.this) - 1);
                     paletteList.add(0, GbaColor.BLACK);// 首位放上黑色
                     // With 256 entries, size minus 17 is 239. Its colour moves to slot 255 and
                     // slot 239 becomes black.
                     paletteList.set(255, paletteList.get(paletteList.size() - 17));
                     paletteList.set(paletteList.size() - 17, GbaColor.BLACK);

                     // Rows 0 to 63 of the combined result become the title layer, so importing a
                     // background also rewrites the title.
                     bgBitmap = Bitmap.createBitmap(result, 0, 0, 256, 64);
                     CoverTitleEditor.getBitmaps(CoverTitleEditor.this).put(1, bgBitmap);
                     CoverTitleEditor.transparentSlots(CoverTitleEditor.this)[1].thumbnail = BitmapUtils.quantize(bgBitmap, Color.BLACK, false);

                     // 设置颜色数
                     CoverTitleEditor.setColorCount(CoverTitleEditor.this, 256);

                     bgBitmap = Bitmap.createBitmap(result, 0, 64, 240, 160);
                  }
                  CoverTitleEditor.getBitmaps(CoverTitleEditor.this).put(0, bgBitmap);
                  CoverTitleEditor.transparentSlots(CoverTitleEditor.this)[0].thumbnail = bgBitmap;
                  CoverTitleEditor.setPalette(CoverTitleEditor.this, paletteList);
                  succeeded = true;
                  break;
               }

               // 主标题
               case 1: {
                  GbaColor[] colors = tile.getPalette();
                  // The first palette entry of the imported image is treated as its transparent
                  // colour.
                  int transparentColor = colors[0].toAndroidARGB();
                  List<GbaColor> paletteList = new ArrayList<>();
                  Bitmap titleBitmap;
                  if (CoverTitleEditor.previewOffset(CoverTitleEditor.this) == 0x10) {
                     List<GbaColor>  quantizedColors = new ArrayList<>();

                     // At most 224 colours are kept, the same budget the background import
                     // reserves for the title.
                     if (colors.length > 224) {
                        List<Integer> paletteSet = new ArrayList<>();
                        titleBitmap = ImageDecoder.quantize(224, tile.getBitmap(), null, paletteSet, true);
                        transparentColor = paletteSet.get(0);// 自适应后的透明色

                        for (Integer color : paletteSet) {
                           quantizedColors.add(GbaColor.valueOfAndroid(color.intValue()));
                        }
                     } else {
                        titleBitmap = tile.getBitmap();
                        quantizedColors.addAll(Arrays.asList(colors));
                     }
                     // 设置颜色数
                     CoverTitleEditor.setColorCount(CoverTitleEditor.this, quantizedColors.size());

                     List subtitleColors;
                     if (CoverTitleEditor.getTitleOffsets(CoverTitleEditor.this) != null
                           && !CoverTitleEditor.getTitleOffsets(CoverTitleEditor.this).isEmpty()) {
                        subtitleColors = CoverTitleEditor.getTitleOffsets(CoverTitleEditor.this);
                     } else {
                        subtitleColors = Arrays.asList(CoverTitleEditor.getDefaultPalette(CoverTitleEditor.this));
                     }

                     paletteList.addAll(quantizedColors);
                     // The title colours replace the start of the existing palette and the tail is
                     // kept from the same index on. The title must not have more colours than that
                     // palette has entries.
                     paletteList.addAll(subtitleColors.subList(quantizedColors.size(), subtitleColors.size()));
                  } else {
                     titleBitmap = BitmapUtils.quantize(tile.getBitmap(), transparentColor, true);
                     Bitmap background = CoverTitleEditor.transparentSlots(CoverTitleEditor.this)[0].thumbnail;
                     Bitmap selection = Bitmap.createBitmap(256, 224, Bitmap.Config.ARGB_8888);

                     Canvas canvas = new Canvas(selection);
                     canvas.drawColor(Color.BLACK);
                     canvas.drawBitmap(titleBitmap, 0, 0, null);
                     // The current background is drawn below the new title so both are quantized
                     // together. The title import therefore also replaces layer 0.
                     canvas.drawBitmap(background, 0, 64, null);

                     List<Integer> paletteSet = new ArrayList<>();
                     Bitmap result = ImageDecoder.quantize(254, selection, new int[]{Color.BLACK}, paletteSet, true);

                     for (int i = 0; i < 256; i++) {
                        if (i >= paletteSet.size()) {
                           paletteList.add(GbaColor.BLACK);
                        } else {
                           paletteList.add(GbaColor.valueOfAndroid(paletteSet.get(i)));
                        }
                     }

                     paletteList.remove(CoverTitleEditor.previewOffset(CoverTitleEditor.this) - 1);
                     paletteList.add(0, GbaColor.BLACK);// 首位放上黑色
                     paletteList.set(255, paletteList.get(paletteList.size() - 17));
                     paletteList.set(paletteList.size() - 17, GbaColor.BLACK);

                     // 设置颜色数
                     CoverTitleEditor.setColorCount(CoverTitleEditor.this, 256);

                     titleBitmap = Bitmap.createBitmap(result, 0, 0, 256, 64);
                     Bitmap backgroundBitmap = Bitmap.createBitmap(result, 0, 64, 240, 160);
                     CoverTitleEditor.getBitmaps(CoverTitleEditor.this).put(0, backgroundBitmap);
                     CoverTitleEditor.transparentSlots(CoverTitleEditor.this)[0].thumbnail = backgroundBitmap;

                     // Black was the colour passed into the quantizer, so it now marks the title's
                     // transparent pixels.
                     transparentColor = Color.BLACK;
                  }
                  CoverTitleEditor.getBitmaps(CoverTitleEditor.this).put(1, titleBitmap);
                  CoverTitleEditor.transparentSlots(CoverTitleEditor.this)[1].thumbnail = BitmapUtils.quantize(titleBitmap, transparentColor, false);

                  CoverTitleEditor.setPalette(CoverTitleEditor.this, paletteList);
                  succeeded = true;
                  break;
               }

               // 副标题
               case 2: {
                  Bitmap subtitleBitmap = tile.getBitmap();
                  GbaColor[] subtitleColors = tile.getPalette();
                  // 副标题最大颜色数
                  int max = 128;
                  int transparentColor = subtitleColors[0].toAndroidARGB();

                  // A 64x64 subtitle is rearranged into a 128x32 strip: the top half goes on the
                  // left and the bottom half on the right.
                  if (subtitleBitmap.getWidth() == 64 && subtitleBitmap.getHeight() == 64) {
                     Bitmap bitmap = Bitmap.createBitmap(128, 32, Bitmap.Config.ARGB_8888);
                     Canvas canvas = new Canvas(bitmap);
                     canvas.drawBitmap(Bitmap.createBitmap(subtitleBitmap, 0, 0, 64, 32), 0, 0, null);
                     canvas.drawBitmap(Bitmap.createBitmap(subtitleBitmap, 0, 32, 64, 32), 64, 0, null);
                     subtitleBitmap.recycle();
                     subtitleBitmap = bitmap;
                  }

                  // The subtitle may use 128 colours, or 144 (0x90) when the import limit is
                  // anything other than 16.
                  if (CoverTitleEditor.importOptions(CoverTitleEditor.this).limit != 0x10) {
                     max = 0x90;
                  }

                  CoverTitleEditor.setSubtitleOffsets(CoverTitleEditor.this, new ArrayList<GbaColor>());
                  CoverTitleEditor.getSubtitleList(CoverTitleEditor.this).addAll(Arrays.asList(subtitleColors));

                  // Images within the limit keep their own palette unchanged. Only larger ones are
                  // quantized and then normalized.
                  if (CoverTitleEditor.getSubtitleList(CoverTitleEditor.this).size() > max) {
                     List<Integer> paletteSet = new ArrayList<>();
                     subtitleBitmap = ImageDecoder.quantize(max, subtitleBitmap, null, paletteSet, true);
                     transparentColor = paletteSet.get(0);// 自适应后的透明色

                     CoverTitleEditor.getSubtitleList(CoverTitleEditor.this).clear();
                     for (Integer color : paletteSet) {
                        CoverTitleEditor.getSubtitleList(CoverTitleEditor.this).add(GbaColor.valueOfAndroid(color.intValue()));
                     }

                     PaletteUtils.normalize(CoverTitleEditor.getSubtitleList(CoverTitleEditor.this));
                  }
                  CoverTitleEditor.getBitmaps(CoverTitleEditor.this).put(2, subtitleBitmap);
                  CoverTitleEditor.transparentSlots(CoverTitleEditor.this)[2].thumbnail = BitmapUtils.quantize(subtitleBitmap, transparentColor, false);

                  succeeded = true;
                  break;
               }

               // 按键提示
               case 3:
               case 4: {
                  int transparentColor = tile.getPalette()[0].toAndroidARGB();

                  // Both key hint halves go on one strip so they share a single 16-colour palette.
                  // Each half is 160x8, at x 8 and x 168.
                  Bitmap pressStart = Bitmap.createBitmap(384, 8, Bitmap.Config.ARGB_8888);
                  Canvas canvas = new Canvas(pressStart);
                  // Filling with the new image's transparent colour makes the unused edges of the
                  // strip quantize as transparent.
                  canvas.drawColor(transparentColor);

                  // Importing one half reuses the other half's current thumbnail, so both are
                  // requantized together.
                  Bitmap left = layer == 3 ? tile.getBitmap() : CoverTitleEditor.transparentSlots(CoverTitleEditor.this)[3].thumbnail;
                  Bitmap right = layer == 4 ? tile.getBitmap() : CoverTitleEditor.transparentSlots(CoverTitleEditor.this)[4].thumbnail;

                  canvas.drawBitmap(left, 8, 0, null);
                  canvas.drawBitmap(right, 168, 0, null);

                  CoverTitleEditor.setPaletteColors(CoverTitleEditor.this, new ArrayList<GbaColor>());

                  List<Integer> paletteSet = new ArrayList<>();
                  Bitmap result = ImageDecoder.quantize(16, pressStart, null, paletteSet, true);
                  transparentColor = paletteSet.get(0);// 自适应后的透明色

                  // The palette is always padded to exactly 16 entries, even when the quantizer
                  // returns fewer.
                  for (int i = 0; i < 16; i++) {
                     if (i >= paletteSet.size()) {
                        CoverTitleEditor.getPaletteColors(CoverTitleEditor.this).add(GbaColor.BLACK);
                     } else {
                        CoverTitleEditor.getPaletteColors(CoverTitleEditor.this).add(GbaColor.valueOfAndroid(paletteSet.get(i)));
                     }
                  }

                  Bitmap leftPart = Bitmap.createBitmap(result, 8, 0, 160, 8);
                  Bitmap rightPart = Bitmap.createBitmap(result, 168, 0, 160, 8);
                  CoverTitleEditor.getBitmaps(CoverTitleEditor.this).put(3, leftPart);
                  CoverTitleEditor.getBitmaps(CoverTitleEditor.this).put(4, rightPart);

                  CoverTitleEditor.transparentSlots(CoverTitleEditor.this)[3].thumbnail = BitmapUtils.quantize(leftPart, transparentColor, false);
                  CoverTitleEditor.transparentSlots(CoverTitleEditor.this)[4].thumbnail = BitmapUtils.quantize(rightPart, transparentColor, false);

                  succeeded = true;
                  break;
               }

               default:
                  break;
            }
         }

         @Override
         public void onComplete() {
            if (!succeeded) {
               CoverTitleEditor.showError(CoverTitleEditor.this, "导入失败");
            } else {
               CoverTitleEditor.getPreviewView(CoverTitleEditor.this).postInvalidate();
               CoverTitleEditor.showMessage(CoverTitleEditor.this, "导入成功");
               // A background import can rewrite the title layer and the whole palette, so the
               // layer list is refreshed as well.
               if (layer == 0) {
                  CoverTitleEditor.refreshLayers(CoverTitleEditor.this);
               }
            }
         }
      });
   }

   public static class ImportOptions {
      public int mode = 0;
      public int tileWidth = 0;
      public int tileHeight = 0;
      public int offsetX = 0;
      public int offsetY = 0;

      /**
       * The default of 16 matches the 16-colour check used by the subtitle import.
       */
      public int limit = 0x10;

      public ImportOptions() {

      }
   }
}
