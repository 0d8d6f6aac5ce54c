package app.cover.export;

import app.cache.codec.gba.color.GbaColor;
import app.core.util.codec.lz77.TileSet;
import app.gba.editor.core.rom.RomAccessor;
import app.codec.lz77.CoverSection;
import app.util.ToastUtil;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.bralerex.tools.activity.ActivityCoverTitle;
import com.bralerex.tools.diy_view.BtnTextView;
import com.bralerex.tools.widget.GbaLayerImageView;
import com.bralerex.tools.widget.RomOffsetInfoView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.cache.codec.image.LayerImage;
import app.about.ui.ActivityPresenter;
import app.color.picker.WhereClause;
import java.util.concurrent.atomic.AtomicInteger;
import app.db.callback.Processor;
import app.codec.lz77.Lz77Codec;
import app.codec.gfx.util.lz77.TileCodec;
import android.graphics.Canvas;
import app.disasm.thumb.ThumbCpu;
import app.disasm.thumb.ThumbDecoder;
import app.editor.callback.ActivityDelegate;
import android.graphics.Color;
import com.bralerex.tools.activity.FileBrowserActivity;
import app.editor.callback.FileEntry;
import app.cache.codec.image.ImageTile;
import app.db.callback.OpenCloseAction;
import app.util.BitmapUtils;
import app.codec.lz77.ImageDecoder;
import app.codec.lz77.PaletteQuantizer;
import androidx.annotation.NonNull;
import app.app.core.core.core.util.FileUtils;
import app.codec.lz77.ImageData;
import app.cache.codec.image.ByteChunk;
import app.cache.codec.image.LayerMap;
import app.cache.codec.image.SpriteDataCache;
import android.util.Size;
import app.assets.io.FileUtils2;
import app.cache.QualifiedName;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import androidx.annotation.Nullable;
import app.cache.BitmapTiles;
import app.util.TileLibrary;
import app.cache.io.ByteUtils;
import com.bralerex.tools.R;
import app.ui.dialog.EffectOptionsDialog;
import app.db.callback.BeginFinishAction;
import app.util.HexFormat;

/**
 * Presenter holding editor state for ActivityCoverTitle. Every field is public and mutable, so
 * anything holding this presenter can change it.
 *
 * Presenter bound to ActivityCoverTitle; all state is public fields with no accessors.
 *
 * Loads the cover-title palette and background from the ROM and records their offsets in infoView.
 *
 * Presenter of the title screen editor: loads the title screen layers with
 * their images and palettes and fills the offset view and the colour previews.
 */
public class CoverTitleEditor extends ActivityPresenter<ActivityCoverTitle> {
    /**
     * Canvas view that holds the five layers of customQuantityEdit; its selected position (0 to 4,
     * or -1 for none) is the layer index used by the import, export and control code.
     */
    public GbaLayerImageView layerImage;
    /**
     * Layer chooser whose positions are offset by one from the layer index, because position 0 is
     * the blank first title.
     */
    public Spinner layerSpinner;
    public RomOffsetInfoView romOffsetInfo;
    public static final String[] sectionNames = new String[]{"", "背景", "主标题", "副标题", "按键提示", "版权声明"};
    /**
     * TileSets decoded from the ROM in loadTitleScreen, keyed 0 to 3; key 3 holds the single strip
     * that layers 3 and 4 are both cut from. exportImage reads these as-loaded images, and
     * applyColor recolours entry 0.
     */
    public final Map<Integer, TileSet> resultCache = new HashMap<>();
    /**
     * Edited opaque bitmaps keyed by layer index. A key being present is what marks that layer for
     * encoding in createLayerMap and for writing in saveTitle, and saveTitle clears the map
     * afterwards, so a layer is written only once per edit.
     */
    public final Map<Integer, Bitmap> bitmapCache = new HashMap<>();

    // 读到的各图片数据大小（背景、背景raw、主标题、副标题、按键提示），保存时原位置可容纳这么多；
    // limit 是副标题调色板的颜色数
    public static class ImportOptions {
        /**
         * Compressed sizes read at load time. Each is passed as the capacity argument of that
         * layer's ByteChunk, and saveTitle replaces it with the newly written size so the next
         * save compares against the current data.
         */
        public int bgPicSize, bgRawSize, t1PicSize, t2PicSize, t3PicSize;
        /**
         * Subtitle palette colour count. The instruction trace in loadTitleScreen overwrites it
         * with r2 >> 1, decodeColors uses it as the count, and createLayerMap gives limit << 1
         * bytes as the palette capacity; for example a limit of 16 means 32 bytes.
         */
        public int limit;

        public ImportOptions() {
            bgPicSize = bgRawSize = t1PicSize = t2PicSize = t3PicSize = 0;
            // 16 is the fallback if the trace never reaches the LoadPalette call.
            limit = 16;
        }
    }

    public ImportOptions importOptions = new ImportOptions();
    // 被替换成新颜色的像素点
    public List<Point> changedPixels = null;
    public byte[] imagePtrCheck;
    /**
     * Starts true so the spinner's first selection callback does not run updateLayerControls;
     * onLayerSelected sets it again before a programmatic setSelection, so the echoed callback
     * skips a second refresh.
     */
    public boolean suppressSelect = true;
    //调色板颜色数（16 或 256）
    public int pageSize = 16;
    public boolean modified = false;
    //当前编辑目标：0 背景色，1 前景色
    public int dirty = 0;
    /**
     * While true, applyColor only repaints the foreground swatch and leaves the palette and
     * bitmaps alone.
     */
    public boolean isBackgroundMode = false;
    /**
     * Copied from the second element of the option dialog's tag; in the 16-colour background save
     * it chooses between the two byte patches written at 698610.
     */
    public boolean hasLayerTile = false;
    public ImageView previewImage, paletteImage;
    public LinearLayout statusLabel, footerHost, startIndexEdit;
    public GbaColor colorA = null, colorB = null,
            colorC = null, colorD = null;
    /**
     * coordinateLabel holds the subtitle Y position: it is loaded from getPreviewHeight, changed
     * by verticalOffsetBtn and compared with the ROM value in saveTitle.
     */
    public int slotIndex, offset, coordinateLabel, counter, cursorX;
    /**
     * The five layers in the fixed order set by findViews; bitmapCache, resultCache and the
     * spinner all use the same index.
     */
    public LayerImage[] customQuantityEdit;
    public List<GbaColor> palettes;
    /**
     * The 256-colour palette as loaded by loadTiles. saveTitle compares the working palette with
     * it to decide whether to write, and replaces it after a write so it stays the baseline.
     */
    public GbaColor[] colorArray;
    /**
     * paletteList is the working full palette, null until an import or colour change creates it
     * and reset to null after a save; groupMap holds the subtitle colours of the last subtitle
     * import.
     */
    public List<GbaColor> paletteList, groupMap;
    public TextView intervalLayout;
    public BtnTextView previewButton, btnRight;
    public CheckBox flagCheck;
    public Spinner secondSpinner;
    /**
     * Passed to the file browser in pickImage as the receiver of the chosen file.
     */
    public final ActivityDelegate delegate = new TitleViewUpdater(this);

    // 作用: 前景色块点击处理，把当前编辑目标切到前景（dirty=1）并把对应颜色推入 loading。
    private void onFgSwatchClick(View toggleView) {
        // The swatch's tag is the ARGB int stored when the swatch was last painted; the picker
        // opens on that colour, and dirty = 1 makes applyColor update previewImage instead of
        // paletteImage.
        dirty = 1;//切换到前景色的标记
        int clr = (Integer) toggleView.getTag();
        selectedItem.setColor(clr);
        selectedItem.setPreviewColor(clr);
        selectedItem.show();
    }

    // 作用: 把用户选中的颜色写回当前图层，并同步到 Bitmap 和 ImageView 刷新显示
    public void applyColor(WhereClause view, int pos) {
        if (dirty == 0) {
            // Only the end swatch changes here; its tag is read again by createLayerMap and
            // saveTitle for the gradient colour.
            paletteImage.setImageDrawable(new ColorDrawable(pos));//这行代码是将背景色的方块更新
            paletteImage.setTag(pos);
        } else {
            previewImage.setImageDrawable(new ColorDrawable(pos));//这行代码是将前景色的方块更新
            previewImage.setTag(pos);
            if (!isBackgroundMode) {
                //把安卓颜色转换成调色板颜色
                GbaColor lu = GbaColor.valueOfAndroid(pos);
                // Created lazily from colorArray on the first colour change after a load or save,
                // so the palette edits below start from the loaded colours.
                if (paletteList == null) paletteList = new ArrayList<>(Arrays.asList(colorArray));
                // The picked slot is four from the end of the list. With a 256-entry palette that
                // is 256 - 17 = 239, the same slot the 256-colour branch swaps into, and 224 + 15
                // in 16-colour mode. The list is a copy, so colorArray keeps the loaded colours for
                // the comparison made on save.
                paletteList.set(paletteList.size() - 17, lu);//更新调色板里面选择的颜色

                //已有被替换的像素点时，直接把这些点改成新颜色
                if (changedPixels != null) {
                    // The points were recorded by onPaletteGroupPick, so only pixels that had the
                    // picked palette colour are repainted, in place on the background bitmap.
                    Bitmap map = customQuantityEdit[0].bitmap;
                    for (Point p : changedPixels) {
                        map.setPixel(p.x, p.y, pos);
                    }
                } else {
                    //更新缓存结果
                    if (pageSize == 256) {
                        resultCache.get(0).setColor(239, lu);
                    } else {
                        resultCache.get(0).setColor(15, lu);
                    }
                    // Takes a fresh bitmap from the recoloured TileSet so the layer shows the new
                    // colour.
                    customQuantityEdit[0].bitmap = resultCache.get(0).getBitmap(true);
                }

                // postInvalidate queues a redraw and may be called off the UI thread.
                layerImage.postInvalidate();
            }
        }
    }

    /**
     * Bound to enableCheck: visibility and clickability of the selected layer follow the check
     * box, and nothing happens when no layer is selected.
     */
    private void onLayerToggle(CompoundButton v, boolean isChecked) {
        LayerImage layer = layerImage.getSelectedLayer();
        if (layer == null) return;
        layer.setClickable(isChecked);
        layer.setVisible(isChecked);
        layerImage.postInvalidate();
    }

    //点击调色板颜色：把选中颜色与调色板最后一个颜色互换位置，再把位图中该颜色的像素改成前景色，最后触发重绘
    private void onPaletteGroupPick(List spinners, View viewSelect) {
        int[] sel = (int[]) viewSelect.getTag();
        int index = sel[0];

        //拿到标志位
        hasLayerTile = sel[1] > 0;

        //创建集合，用来存储被替换颜色的像素点
        changedPixels = new ArrayList<>();

        if (index == 0) {
            //选择了背景
            isBackgroundMode = true;
        } else {
            isBackgroundMode = false;
            GbaColor swap = (GbaColor) spinners.get(index);

            if (pageSize == 16) {
                //与第 15 个颜色互换位置
                spinners.set(index, (GbaColor) spinners.get(15));
                //更新交换后的结果
                spinners.set(15, swap);

                //把这组颜色同步写入 paletteList 从 224 开始的位置
                int dest = 224;
                // Copies the 16 slice entries back to palette entries 224 to 239; the slice is a
                // view of paletteList, so this writes the same values again.
                for (int i = 0; i < spinners.size(); i++) {
                    paletteList.set(dest++, (GbaColor) spinners.get(i));
                }
            } else {
                //与第 239 个颜色互换位置
                spinners.set(index, (GbaColor) spinners.get(239));
                //更新交换后的结果
                spinners.set(239, swap);
            }

            //以android风格来对比颜色
            int pRGBA = swap.toAndroidARGB();//转换成安卓颜色值

            //读取当前Bitmap
            Bitmap bmp = bitmapCache.get(0);

            //把位图中所有等于该颜色的像素改成前景色，并记录这些点
            int newColor = (Integer) previewImage.getTag();
            // Exact ARGB matching over the whole background bitmap, which must already be in
            // bitmapCache and mutable; every match is repainted with the foreground swatch colour
            // and recorded.
            for (int y = 0; y < bmp.getHeight(); y++) {
                for (int x = 0; x < bmp.getWidth(); x++) {
                    //逐个像素匹配，不匹配跳过
                    if (bmp.getPixel(x, y) != pRGBA) continue;

                    //保存需要修改成新颜色的点
                    changedPixels.add(new Point(x, y));
                    bmp.setPixel(x, y, newColor);//修改成新颜色
                }
            }
            // The layer now shows the repainted cached bitmap instead of the one built from
            // resultCache.
            customQuantityEdit[0].bitmap = bmp;
            layerImage.postInvalidate();
        }
    }

    //背景模式替换
    private void onBackgroundPick(View tile) {
        // Bound to the option dialog's cancel: later applyColor calls only update the swatch.
        isBackgroundMode = true;
    }

    // 作用: 响应图层在画布上被点中，把它变成当前选中图层：刷新视图、让图层下拉同步到选中图层。
    private void onLayerSelected(LayerImage layer, int action, int x, int y) {
        // action is the index of the layer that was hit, used both for the canvas selection and,
        // plus one, for the spinner position.
        layerImage.setSelectedLayer(action);

        updateLayerControls();

        int cur = layerSpinner.getSelectedItemPosition();
        if (cur != (action + 1)) {
            // Raised so that the onItemSelected echo of setSelection does not call
            // updateLayerControls a second time.
            suppressSelect = true;
            layerSpinner.setSelection(action + 1);
        }
    }

    // 作用: 按钮点击处理，委托给 clearLayers()。
    private void onClearClick(View btn) {
        // Bound to the reset button; it closes the host activity, so edits not yet saved are
        // dropped.
        activity.finish();
    }

    // 作用: 按钮点击处理，委托给 initPaletteSpinner()。
    private void onInitClick(View btn) {
        // Bound to the save button: starts the save by handing the encode and write steps to
        // attachProcessor.
        initPaletteSpinner();
    }

    // 作用: 按钮点击处理：画布上没有选中图层时 Toast 提醒用户，否则调用 pickImage()。
    private void onEditClick(View btn) {
        // Bound to the import button; without a selected layer there would be no target for
        // importImage.
        if (layerImage.getSelectedLayerPosition() == -1) {
            ToastUtil.makeToast(activity, "请先选择要修改的图片");
            return;
        }
        pickImage();
    }

    // 作用: 背景色块点击处理，把当前编辑目标切到背景（dirty=0）并把对应颜色推入 loading，准备改背景色。
    private void onBgSwatchClick(View toggleView) {
        // Bound to paletteImage; dirty = 0 makes applyColor repaint this swatch, the end colour of
        // the marking gradient.
        dirty = 0;//切换到背景色的标记位
        int clr = (Integer) toggleView.getTag();
        selectedItem.setColor(clr);
        selectedItem.setPreviewColor(clr);
        selectedItem.show();
    }

    public BtnTextView titleButton;
    public int pageIndex;
    public List<GbaColor> paletteColors;
    public ImageView overlayImage;
    public List<GbaColor> colorList;
    public int pendingCount;
    public int nextId;
    public int tileIndex;
    public final Map<Integer, TileSet> backgroundResults = new HashMap<>();
    public boolean paletteApplied = false;
    public GbaColor selectedColor = null;

    public com.bralerex.tools.diy_view.BtnTextView titleView;


    public boolean enabled=true;
    public boolean showPreview = false;

    public boolean loaded=false;

    public int paletteIndex;
    public int colorCount;
    public int completedCount;
    public int remaining;


    public GbaColor pendingColor=null;
    public GbaColor [] tileArray;
    public List<GbaColor> groupList;
    public List<GbaColor> frameTiles;

    public static final String[] SECTION_NAMES = {"", "背景", "主标题", "副标题", "按键提示", "版权声明"};



    public boolean flags = false;

    
    public int scrollY = 0;

    public WhereClause placeholderNav;
    public List<GbaColor> titleOffsets;
    public List<GbaColor> footerList;



    /**
     * Every static method below that returns a RomAccessor returns the same inherited reader field,
     * whatever its name, so they are interchangeable.
     */
    public static RomAccessor getHost(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.reader;
    }

    public static RomAccessor getLoadingHost(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.reader;
    }

    public static RomAccessor getDetail(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.reader;
    }

    public static RomAccessor getNav(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.reader;
    }

    public static boolean checkReady(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.loaded;
    }

    public static RomAccessor getCoverHost(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.reader;
    }

    public static ImportOptions getImportOptions(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.importOptions;
    }

    public static ImageView getPreviewImage(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.previewImage;
    }

    public static RomAccessor getBody(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.reader;
    }

    public static RomAccessor getFooterHost(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.reader;
    }

    public static RomAccessor getDetailHost(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.reader;
    }

    public static RomAccessor getNavHost(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.reader;
    }

    /**
     * Each of these static setters returns the value it assigned, like an assignment expression.
     */
    public static List setTitleOffsets(CoverTitleEditor coverTitleEditor, List list) {
        return coverTitleEditor.titleOffsets = list;
    }

    public static List setSubtitleOffsets(CoverTitleEditor coverTitleEditor, List list) {
        return coverTitleEditor.groupMap = list;
    }

    public static GbaColor setSelectedColor(CoverTitleEditor coverTitleEditor, GbaColor paletteColor) {
        return coverTitleEditor.selectedColor = paletteColor;
    }

    public static RomAccessor getOwnerView(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.reader;
    }

    /**
     * getLayerCount returns a ROM address, the subtitle image pointer read at 5505096, not a
     * number of layers.
     */
    public static int getCount(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.getLayerCount();
    }

    /**
     * getPreviewHeight is the subtitle Y position, byte at 697392 minus 16.
     */
    public static int getIndex(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.getPreviewHeight();
    }

    public static RomAccessor getActivityHost(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.reader;
    }

    public static RomAccessor getItemHost(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.reader;
    }

    public static RomAccessor getTitleHost(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.reader;
    }

    public static List getFooterItems(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.footerList;
    }

    public static RomOffsetInfoView getOffsetInfoView(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.romOffsetInfo;
    }

    public static int getPageSize(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.pageSize;
    }

    public static RomAccessor getQuantityHost(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.reader;
    }

    public static RomAccessor getSlotHost(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.reader;
    }

    public static RomAccessor getLayerHost(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.reader;
    }

    public static RomAccessor getPendingHost(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.reader;
    }

    /**
     * Used by the bit-depth spinner after loading to switch between 16 and 256.
     */
    public static int setPageSize(CoverTitleEditor coverTitleEditor, int i) {
        return coverTitleEditor.pageSize = i;
    }

    public static RomAccessor getSizeHost(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.reader;
    }

    public static RomAccessor getTitleBarHost(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.reader;
    }

    public static RomAccessor getBarHost(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.reader;
    }

    /**
     * Runs updateLayerControls() on the given editor.
     */
    public static void refresh(CoverTitleEditor coverTitleEditor) {
        coverTitleEditor.updateLayerControls();
    }

    public static RomAccessor getEndHost(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.reader;
    }

    public int maxColors;
    public LinearLayout container;
    public byte[] lastPalBytes;
    public boolean isSpecial = false;
    public GbaColor savedColor = null;
    public GbaColor firstColor = null;


    public final GbaColor[] loadTiles() {
        // Reads 0x100 colours, the full 256-entry background palette.
        var colors = reader.decodeColors(getPaletteOffset(), 0x100);

        // 0x4770 is the Thumb instruction "bx lr"
        isSpecial = reader.readShort(reader.getActionList().legendaryMarkingColor()) == 0x4770;
        // Entry 0 is kept so saveTitle and exportImage can put it back before writing or
        // exporting.
        firstColor = colors[0];

        // When the marking routine is in place, entry 0x100 - 0x11 = 239 is saved in savedColor
        // and replaced with the end colour from getDefaultColors, so the preview shows that colour
        // in the slot.
        if (!isSpecial) {
            var color2 = getDefaultColors();

            savedColor = colors[colors.length - 0x11];
            colors[colors.length - 0x11] = color2[1];
        }

        return colors;

    }

    /**
     * Decodes the background: picks 16 or 256 colours, decompresses tiles and tilemap, renders a
     * 240x160 bitmap and records the addresses and sizes. colorArray must already be loaded
     * because both paths decode with it.
     */
    public final TileSet buildImage() {
        int bgAddr, colPtr;
        var bgTable = reader.readShort(0xaaad8);

        bgAddr = getBgPicOffset();
        // Bit 7 of the halfword at 0xaaad8 selects the mode; for example 0x0080 gives (0x80 >> 7)
        // % 2 = 1, the 256-colour path, and 0x0000 gives 0.
        colPtr = (bgTable >> 7) % 2;

        TileSet bg;
        GbaColor[] colTemp;

        AtomicInteger sizeHolder = new AtomicInteger();

        if (colPtr == 1) {
            pageSize = 256;
            colTemp = colorArray;
            bg = buildTilesWide(bgAddr, colTemp, sizeHolder);
        } else {
            pageSize = 16;
            // In 16-colour mode the background uses palette entries 224 to 239 only.
            colTemp = Arrays.copyOfRange(colorArray, 0xE0, 0xF0);
            bg = buildTilesSimple(bgAddr, colTemp, sizeHolder);
        }

        importOptions.bgPicSize = sizeHolder.get();

        var tilemapPtr = reader.getActionList().titleScreenTilemap();
        // The tilemap is decompressed separately; its raw bytes are kept in lastPalBytes so
        // createLayerMap can tell whether a 256-colour save changed it.
        var img = Lz77Codec.decodeSection(reader.getBytes(), tilemapPtr);

        lastPalBytes = img.getBytes();
        importOptions.bgRawSize = img.getIndex();

        // Also sets tileCount to the number of palettes the tilemap uses.
        var image = renderTitleBitmap(bg, lastPalBytes);
        var pal = maxColors == 0x100 ? colorArray : colTemp;

        romOffsetInfo.addOffset("背景图片", bgAddr);
        romOffsetInfo.addOffset("背景raw", tilemapPtr);
        romOffsetInfo.addOffset("背景调色板", getPaletteOffset());

        // The colour count given to the TileSet is the larger of pageSize and maxColors.
        return new TileSet(image, pal, Math.max(pageSize, maxColors));
    }

    /**
     * Decompresses the LZ77 data at ptr and stores its compressed size in texSize. A zero width or
     * height is derived from the pixel count, two 4-bit pixels per byte, so the other side must be
     * non-zero; both zero means a tile grid of 8x8 tiles.
     */
    public final TileSet buildTiles(int tileW, int tileH, int ptr, GbaColor[] pal, AtomicInteger texSize) {
        var img = Lz77Codec.decodeSection(reader.getBytes(), ptr);
        var bgBytes = img.getBytes();
        texSize.set(img.getIndex());

        var textureSize = bgBytes.length * 2;

        if (tileW == 0 && tileH == 0) {
            // 64 pixels per 8x8 tile; for example 4800 bytes give 9600 pixels and 150 tiles to lay
            // out.
            var wh = TileCodec.computeGridSize(textureSize / 64);

            tileW = wh.getWidth();
            tileH = wh.getHeight();
        } else if (tileW == 0) {
            // Example with height 8 as loadTitleScreen uses: 1536 bytes are 3072 pixels, giving a
            // width of 384.
            tileW = textureSize / tileH;
        } else if (tileH == 0) {
            tileH = textureSize / tileW;
        }

        return new TileSet(tileW, tileH, bgBytes, pal);
    }

    public final TileSet buildTilesSimple(int ptr, GbaColor[] colors, AtomicInteger texSize) {
        return buildTiles(0, 0, ptr, colors, texSize);
    }

    /**
     * 8-bit data, one byte per pixel, split into rows of 64; for example 8192 bytes give 128. The
     * derived count goes to the constructor before the fixed 64, and the colour count is fixed at
     * 0x100.
     */
    public final TileSet buildTilesWide(int ptr, GbaColor[] colors, AtomicInteger texSize) {
        int tileW = 64;

        var img = Lz77Codec.decodeSection(reader.getBytes(), ptr);
        var bgBytes = img.getBytes();
        texSize.set(img.getIndex());
        var tileH = bgBytes.length / tileW;

        return new TileSet(tileH, tileW, bgBytes, colors, 0x100);
    }

    /**
     * Builds a 15-bit colour, red in bits 0 to 4, green in 5 to 9, blue in 10 to 14, and converts
     * it to an Android colour. getDefaultColors calls it with 128 (id 256) and -129 (id -1).
     */
    public final GbaColor loadColor(int b) {
        var id = b + 128;
        var colTable = reader.readByte(0xaaf74);
        var blue = reader.readByte(0xaaf8a) >> 4;
        int intColor;

        // With a positive byte at 0xaaf74 the colour is computed: for id 256, red is that byte
        // minus 31 and green minus 22; for id -1 both divisions give 0 in Java, so red and green
        // equal the byte. Blue is the high nibble of the byte at 0xaaf8a.
        if (colTable > 0) {
            int r = colTable - (id * 32 - id) / 256;
            int g = colTable - id * 22 / 256;

            intColor = g << 5 | r | blue << 10;
        } else {
            // Otherwise the colour is read from the palette: id 256 takes the halfword at the
            // palette start, any other id the halfword 224 bytes further on.
            var paletteAddr = getPaletteOffset() + ((id == 256) ? 0 : 224);
            intColor = reader.readShort(paletteAddr);
        }

        return new GbaColor(GbaColor.GBAColor2Android(intColor));
    }

    public final void initPaletteSpinner() {
        // get() supplies the encoded chunks from createLayerMap and process() writes them through
        // saveTitle, with addr as the base write address.
        attachProcessor(new Processor() {
            @Override
            public LayerMap get() {
                return CoverTitleEditor.this.createLayerMap();
            }

            @Override
            public void process(int addr, LayerMap entry) {
                CoverTitleEditor.this.saveTitle(addr, entry);
            }
        });
    }

    public static RomAccessor romReaderOf(CoverTitleEditor editor) {
        return editor.reader;
    }

    public static List groupMapOf(CoverTitleEditor _this) {
        return _this.groupMap;
    }

    public static RomAccessor readerOf(CoverTitleEditor editor) {
        return editor.reader;
    }

    public static int paletteSizeOf(CoverTitleEditor _this) {
        return _this.pageSize;
    }

    public static RomAccessor readerOfEditor(CoverTitleEditor editor) {
        return editor.reader;
    }


    public static int imageWidthOf(CoverTitleEditor _this) {
        return _this.getImageWidth();
    }

    public static RomAccessor readerFor(CoverTitleEditor editor) {
        return editor.reader;
    }

	public static final String[] LAYER_NAMES = { "", //$NON-NLS-1$
			"\u80cc\u666f", "\u4e3b\u6807\u9898", "\u526f\u6807\u9898",
			"\u6309\u952e\u63d0\u793a", "\u7248\u6743\u58f0\u660e" };
	public ImageView coverImage;
	public GbaColor tertiaryColor = null;
	public GbaColor primaryColor = null;
	public GbaColor secondaryColor = null;

	/**
	 * Reads every layer from the ROM inside an OpenCloseAction: open() does the decoding and
	 * records offsets, close() updates the views. The order inside open() matters, because later
	 * steps read fields that earlier steps set.
	 */
	public final void loadTitleScreen() {
		activity.run(new OpenCloseAction() {
			@Override
			public void open() {
				CoverTitleEditor editor = CoverTitleEditor.this;
				// Must run before buildImage, which decodes the background with colorArray and
				// sets pageSize.
				editor.colorArray = editor.loadTiles();
				final TileSet titlePicture = editor.buildImage();
				editor.resultCache.put(0, titlePicture);
				editor.customQuantityEdit[0].bitmap = titlePicture.getBitmap(false);
				// getTileCount returns the main title image address, pointer read at 698700.
				final int titleScreenImage = editor.getTileCount();

				final AtomicInteger testTitleScreenCgb = new AtomicInteger();
				editor.romOffsetInfo.addOffset("\u4e3b\u6807\u9898\u56fe\u7247", titleScreenImage);
				final TileSet titleScreenTitlePicture = editor.buildTilesWide(
						titleScreenImage, editor.colorArray, testTitleScreenCgb);
				editor.resultCache.put(1, titleScreenTitlePicture);
				editor.customQuantityEdit[1].bitmap = titleScreenTitlePicture.getBitmap(true);
				editor.importOptions.t1PicSize = testTitleScreenCgb.get();
				// The main title's colour count; importing a 16-colour background requantizes the
				// main title when this is above 224.
				editor.colorCount = titleScreenTitlePicture.buildPalette().length;

				// singleValue is the main title X position; the offset buttons and saveTitle
				// compare against it.
				editor.singleValue = editor.getPreviewOffset();
				editor.customQuantityEdit[1].offsetX = editor.singleValue;
				final int subPic = editor.getLayerCount();
				final int subPal = editor.getColorsPerRow();
				final AtomicInteger testTitleScreenCgb1 = new AtomicInteger();
				final int loadPaletteAddr = editor.reader.getActionList()
						.mapping.LoadPalette();
				// Runs the Thumb trace from 698666 for up to 50 steps; its callback sets
				// importOptions.limit, which the subtitle palette decode below reads as its colour
				// count, so the trace has to be started first.
				editor.reader.getStub()
						.restart(698666, 50, (cpuv, instructionV) -> onInstruction(loadPaletteAddr,
								cpuv, instructionV));
				editor.romOffsetInfo.addOffset("\u526f\u6807\u9898\u56fe\u7247", subPic);
				editor.romOffsetInfo.addOffset("\u526f\u6807\u9898\u8c03\u8272\u677f", subPal);
				final GbaColor[] subSubPalette = editor.reader.decodeColors(subPal,
						editor.importOptions.limit);
				// Keeps the subtitle's first colour so createLayerMap can restore entry 0 after
				// encoding a new subtitle.
				editor.endOverride = subSubPalette[0];
				final TileSet subSub = editor.buildTilesWide(subPic, subSubPalette,
						testTitleScreenCgb1);
				editor.resultCache.put(2, subSub);
				final Bitmap temp = subSub.getBitmap(true);
				// The two 64x32 halves of the decoded image are placed side by side.
				final Bitmap copy32 = Bitmap.createBitmap(128, 32, Bitmap.Config.ARGB_8888);
				Canvas temp2 = new Canvas(copy32);
				temp2.drawBitmap(Bitmap.createBitmap(temp, 0, 0, 64, 32), 0, 0, null);
				temp2.drawBitmap(Bitmap.createBitmap(temp, 0, 32, 64, 32), 64, 0, null);
				editor.customQuantityEdit[2].bitmap = copy32;
				editor.importOptions.t2PicSize = testTitleScreenCgb1.get();
				// Subtitle X and Y as stored in the ROM minus 32 and minus 16.
				editor.xValue = editor.getPreviewWidth();
				editor.coordinateLabel = editor.getPreviewHeight();
				editor.customQuantityEdit[2].offsetX = editor.xValue;
				editor.customQuantityEdit[2].offsetY = editor.coordinateLabel;

				final int intro2_pal = editor.getTitleScreenPressStartPalette();
				final int intro2_pic = editor.getImageWidth();
				final AtomicInteger testTitleScreenCgb2 = new AtomicInteger();
				editor.romOffsetInfo.addOffset("\u6309\u952e\u63d0\u793a&\u7248\u6743\u58f0\u660e\u56fe\u7247", intro2_pic);
				editor.romOffsetInfo.addOffset("\u6309\u952e\u63d0\u793a&\u7248\u6743\u58f0\u660e\u8c03\u8272\u677f", intro2_pal);
				final GbaColor[] paletteIntro2 = editor.reader
						.decodeColors(intro2_pal, 0x10);
				// Keeps the first colour of the strip palette for createLayerMap, the same as
				// endOverride for the subtitle.
				editor.startOverride = paletteIntro2[0];
				// Height 8 with the width derived from the data; the two text strips are cut from
				// this single strip.
				final TileSet intro2Data = editor.buildTiles(0, 8, intro2_pic, paletteIntro2,
						testTitleScreenCgb2);
				editor.resultCache.put(3, intro2Data);
				editor.importOptions.t3PicSize = testTitleScreenCgb2.get();
				final Bitmap intro2 = intro2Data.getBitmap(true);
				// Layer 3 is x 8 to 168 and layer 4 x 168 to 328 of the strip; importImage and
				// createLayerMap rebuild a 384x8 strip with the parts at the same x positions.
				editor.customQuantityEdit[3].bitmap = Bitmap.createBitmap(intro2, 8, 0, 160, 8);
				editor.customQuantityEdit[4].bitmap = Bitmap.createBitmap(intro2, 168, 0, 160, 8);
				// Fixed on-screen positions: both strips at x 48, at y 104 and 144.
				editor.customQuantityEdit[3].offsetX = 0x30;
				editor.customQuantityEdit[3].offsetY = 0x68;
				editor.customQuantityEdit[4].offsetX = 0x30;
				editor.customQuantityEdit[4].offsetY = 0x90;

				// These three addresses are recorded only for display; nothing here decodes them.
				editor.romOffsetInfo.addOffset("\u4e3b\u6807\u9898\u5149\u6cfd\u56fe\u7247",
						editor.reader.getActionList().mapping.sTitleScreenLogoShineGfx());
				editor.romOffsetInfo.addOffset("\u4e3b\u6807\u9898\u5149\u6cfd\u8c03\u8272\u677f",
						editor.reader.getActionList()
						.mapping.gTitleScreenPressStartPal());
				editor.romOffsetInfo.addOffset("\u4e91\u96fe\u56fe\u7247",
						editor.reader.getActionList().mapping.sTitleScreenCloudsGfx());
			}

			@Override
			public void close() {
				CoverTitleEditor editor = CoverTitleEditor.this;
				// Called after open() has filled every layer, so the canvas draws the loaded
				// images.
				editor.layerImage.invalidate();
				editor.romOffsetInfo.refresh();
				// The first selection callback only sets loaded, so selecting the mode read from
				// the ROM does not overwrite pageSize.
				editor.bitDepthSpinner.setSelection(paletteSizeOf(editor) == 0x10 ? 0 : 1);
				// With the marking routine as loadTiles found it, both swatches start black
				// instead of the ROM colours.
				if (editor.isSpecial) {
					editor.previewImage.setImageDrawable(new ColorDrawable(Color.BLACK));
					editor.previewImage.setTag(Color.BLACK);
					editor.paletteImage.setImageDrawable(new ColorDrawable(Color.BLACK));
					editor.paletteImage.setTag(Color.BLACK);
					return;
				}
				// Element 0 (loadColor(128)) is the start colour on previewImage and element 1
				// (loadColor(-129)) the end colour on paletteImage; the tags hold the ints later
				// compared in createLayerMap.
				final GbaColor[] colors = editor.getDefaultColors();
				editor.previewImage.setImageDrawable(new ColorDrawable(colors[0].getValue()));
				editor.previewImage.setTag(colors[0].getValue());
				editor.paletteImage.setImageDrawable(new ColorDrawable(colors[1].getValue()));
				editor.paletteImage.setTag(colors[1].getValue());
			}

			// Stops the trace at the bl into LoadPalette and keeps r2 halved as the
			// size used for the sub-title palette.
			private void onInstruction(final int i, ThumbCpu cpuv,
					ThumbDecoder.Instruction instructionV) {
				if ("bl".equals(instructionV.getMnemonic()) //$NON-NLS-1$
						&& (0xf7ffffff & instructionV.getValue(0)) == i) {
					final int r2Value = cpuv.readRegister(0x2);
					// r2 is a byte count, so halving gives colours; for example 32 becomes 16.
					CoverTitleEditor.this.importOptions.limit = r2Value >> 0x1;
					cpuv.stop();
				}
			}
		});
	}

   public static final String[] TAB_NAMES = {"", "背景", "主标题", "副标题", "按键提示", "版权声明"};
   public ImageView previewView;
   public final Map<Integer, Bitmap> bitmaps = new HashMap<>();
   public GbaColor transparentColor = null;

   /**
    * Pointer at 698724, the address the marking gradient is written to when saveTitle does not
    * relocate it.
    */
   public final int getTitleId() {
      return reader.readIntPointer(698724);
   }

   /**
    * Start and end colours of the marking gradient; createLayerMap writes a new gradient only when
    * the swatches differ from these.
    */
   public final GbaColor[] getDefaultColors() {
      return new GbaColor[]{loadColor(128), loadColor(-129)};
   }

   /**
    * Pointer at 700260, used as the address of the background tilemap chunk.
    */
   public final int getPaletteCount() {
      return reader.readIntPointer(700260);
   }

   public final int getTileCount() {
      return reader.readIntPointer(698700);
   }

   /**
    * Reads the main title X byte from 4756884 when matchesSignature holds, otherwise from 698914.
    * Shifting left 8 and dividing by 256 leaves the byte unchanged; the byte cast then makes it
    * signed, so 0xF0 becomes -16 and gives 16.
    */
   public final int getPreviewOffset() {
      // 取低字节按有符号数后的绝对值
      return Math.abs((byte) (((matchesSignature() ? reader.readUnsignedByte(4756884)
            : reader.readUnsignedByte(698914)) << 8) / 256));
   }

   public final int getLayerCount() {
      return reader.readIntPointer(5505096);
   }

   public final int getColorsPerRow() {
      return reader.readIntPointer(698764);
   }

   public final int getPreviewWidth() {
      // Stored with 32 added; for example a byte of 80 gives 48.
      return reader.readUnsignedByte(699378) - 32;
   }

   public final int getPreviewHeight() {
      return reader.readUnsignedByte(697392) - 16;
   }

   public final int getImageWidth() {
      return reader.readIntPointer(5505264);
   }

   public final int getTitleScreenPressStartPalette() {
      return reader.getActionList().mapping.gTitleScreenPressStartPal();
   }

   public final void pickImage() {
      // The title comes from the spinner position, 1 to 5 for a selected layer, and 1 is the
      // browser type argument.
      FileBrowserActivity.startWithType(activity, "导入" + TAB_NAMES[layerSpinner.getSelectedItemPosition()] + "图片", 1, delegate);
   }

   /**
    * Runs validateImage first; the selected layer is captured before the background work so a
    * later selection change does not redirect the import.
    */
   public final void importImage(FileEntry entry) {
      if (!validateImage(entry)) return;

      final int layer = layerImage.getSelectedLayerPosition();
      activity.run(new OpenCloseAction() {
         public boolean succeeded = false;

         @Override
         public void open() {
            ImageTile tile = ImageDecoder.decodeTile(entry.openStream());

            // Each case fills bitmapCache for the layers it changes and sets succeeded; a layer
            // index with no case leaves succeeded false, and close() reports failure.
            switch (layer) {
               // 背景
               case 0: {
                  List<GbaColor> paletteList = new ArrayList<>();
                  Bitmap bgBitmap;

                  // 16-colour background: at most 15 colours of its own plus black at index 0,
                  // written to palette entries 224 to 239.
                  if (CoverTitleEditor.this.pageSize == 0x10) {
                     GbaColor[] colors = tile.getColors();
                     List quantizedColors = new ArrayList<>();

                     if (colors.length > 15) {
                        bgBitmap = PaletteQuantizer.quantizeWithColors(15, tile.getBitmap(), null, quantizedColors, true, 16);
                     } else {
                        bgBitmap = tile.getBitmap();
                        quantizedColors.addAll(Arrays.asList(colors));
                        while (quantizedColors.size() < CoverTitleEditor.this.pageSize) quantizedColors.add(GbaColor.BLACK);
                     }

                     // Example with 10 colours: padding gives 16 entries, removing index 15 drops
                     // a padding black, and inserting black first gives black, the 10 colours and
                     // 5 blacks, 16 entries.
                     quantizedColors.remove(CoverTitleEditor.this.pageSize - 1);
                     quantizedColors.add(0, GbaColor.BLACK);// 首位放上黑色

                     int tileCount = CoverTitleEditor.this.colorCount;
                     List<GbaColor> subtitleColors = null;
                     // A main title with more than 224 colours would use the background's entries,
                     // so it is requantized to 224; the new colours overwrite the start of the
                     // palette below and the layer is cached as edited.
                     if (tileCount > 224) {
                        List<Integer> paletteSet = new ArrayList<>();
                        subtitleColors = new ArrayList<>();
                        Bitmap replace = PaletteQuantizer.quantizeLegacy(224,
                              CoverTitleEditor.this.customQuantityEdit[1].bitmap, null, paletteSet, false);
                        int backgroundColor = paletteSet.get(0);// 自适应后的透明色

                        for (Integer color : paletteSet) {
                           subtitleColors.add(GbaColor.valueOfAndroid(color.intValue()));
                        }
                        // 自适应后的主标题颜色数
                        CoverTitleEditor.this.colorCount = subtitleColors.size();

                        CoverTitleEditor.this.bitmapCache.put(1, replace);
                        CoverTitleEditor.this.customQuantityEdit[1].bitmap = BitmapUtils.clearColorToTransparent(replace, backgroundColor, false);
                     }

                     List subtitleList;
                     if (CoverTitleEditor.this.titleOffsets != null
                           && !CoverTitleEditor.this.titleOffsets.isEmpty()) {
                        subtitleList = CoverTitleEditor.this.titleOffsets;
                     } else {
                        subtitleList = Arrays.asList(CoverTitleEditor.this.colorArray);
                     }

                     // The palette is rebuilt as entries 0 to 223 from the source list, the 16
                     // background colours at 224 to 239, then the source from 240 to the end, 256
                     // entries for a 256-entry source.
                     paletteList.addAll(subtitleList.subList(0, 224));
                     paletteList.addAll(quantizedColors);
                     paletteList.addAll(subtitleList.subList(240, subtitleList.size()));

                     if (subtitleColors != null) {
                        for (int i = 0; i < subtitleColors.size(); i++) {
                           paletteList.set(i, subtitleColors.get(i));
                        }
                     }

                  } else {
                     // 256-colour mode shares one palette between the main title and background,
                     // so both are quantized together on a 256x224 canvas: title at the top 64
                     // rows, new background below from y 64.
                     Bitmap titleBitmap = CoverTitleEditor.this.customQuantityEdit[1].bitmap;
                     Bitmap background = Bitmap.createBitmap(256, 224, Bitmap.Config.ARGB_8888);

                     Canvas canvas = new Canvas(background);
                     canvas.drawColor(Color.BLACK);
                     canvas.drawBitmap(titleBitmap, 0, 0, null);
                     canvas.drawBitmap(tile.getBitmap(), 0, 64, null);

                     List<Integer> paletteSet = new ArrayList<>();
                     // 254 colours with black reserved; after padding to 256, the index 255 entry
                     // is removed, black is inserted at 0, entry 239 moves to 255 and 239 becomes
                     // black, so entries 0 and 239 are black.
                     Bitmap result = PaletteQuantizer.quantizeLegacy(254, background, new int[]{Color.BLACK}, paletteSet, true);

                     for (int i = 0; i < 256; i++) {
                        if (i >= paletteSet.size()) {
                           paletteList.add(GbaColor.BLACK);
                        } else {
                           paletteList.add(GbaColor.valueOfAndroid(paletteSet.get(i)));
                        }
                     }

                     paletteList.remove(CoverTitleEditor.this.pageSize - 1);
                     paletteList.add(0, GbaColor.BLACK);// 首位放上黑色
                     paletteList.set(255, paletteList.get(paletteList.size() - 17));
                     paletteList.set(paletteList.size() - 17, GbaColor.BLACK);

                     // The quantized canvas is cut back into the title (256x64 from the top) and
                     // the background (240x160 from y 64); both are cached so both are written.
                     bgBitmap = Bitmap.createBitmap(result, 0, 0, 256, 64);
                     CoverTitleEditor.this.bitmapCache.put(1, bgBitmap);
                     CoverTitleEditor.this.customQuantityEdit[1].bitmap = BitmapUtils.clearColorToTransparent(bgBitmap, Color.BLACK, false);

                     // 设置颜色数
                     CoverTitleEditor.this.colorCount = 256;

                     bgBitmap = Bitmap.createBitmap(result, 0, 64, 240, 160);
                  }
                  CoverTitleEditor.this.bitmapCache.put(0, bgBitmap);
                  CoverTitleEditor.this.customQuantityEdit[0].bitmap = bgBitmap;
                  CoverTitleEditor.this.paletteList = paletteList;
                  succeeded = true;
                  break;
               }

               // 主标题
               case 1: {
                  GbaColor[] colors = tile.getColors();
                  // The image's first colour is the transparent one, unless quantization replaces
                  // it.
                  int transparentColor = colors[0].toAndroidARGB();
                  List<GbaColor> paletteList = new ArrayList<>();
                  Bitmap titleBitmap;
                  if (CoverTitleEditor.this.pageSize == 0x10) {
                     List<GbaColor>  quantizedColors = new ArrayList<>();

                     // More than 224 colours would reach the background's entries 224 to 239, so
                     // the title is requantized to 224.
                     if (colors.length > 224) {
                        List<Integer> paletteSet = new ArrayList<>();
                        titleBitmap = PaletteQuantizer.quantizeLegacy(224, tile.getBitmap(), null, paletteSet, true);
                        transparentColor = paletteSet.get(0);// 自适应后的透明色

                        for (Integer color : paletteSet) {
                           quantizedColors.add(GbaColor.valueOfAndroid(color.intValue()));
                        }
                     } else {
                        titleBitmap = tile.getBitmap();
                        quantizedColors.addAll(Arrays.asList(colors));
                     }
                     // 设置颜色数
                     CoverTitleEditor.this.colorCount = quantizedColors.size();

                     List subtitleColors;
                     if (CoverTitleEditor.this.titleOffsets != null
                           && !CoverTitleEditor.this.titleOffsets.isEmpty()) {
                        subtitleColors = CoverTitleEditor.this.titleOffsets;
                     } else {
                        subtitleColors = Arrays.asList(CoverTitleEditor.this.colorArray);
                     }

                     // Title colours take the low entries and the rest comes from the source from
                     // that count on, keeping the length; for example 40 colours give 40 + 216 =
                     // 256 entries.
                     paletteList.addAll(quantizedColors);
                     paletteList.addAll(subtitleColors.subList(quantizedColors.size(), subtitleColors.size()));
                  } else {
                     // 256-colour main title: the same joint quantization as the background case,
                     // with the new title on top and the current background layer below, so the
                     // background is recut and cached too.
                     titleBitmap = BitmapUtils.clearColorToTransparent(tile.getBitmap(), transparentColor, true);
                     Bitmap background = CoverTitleEditor.this.customQuantityEdit[0].bitmap;
                     Bitmap selection = Bitmap.createBitmap(256, 224, Bitmap.Config.ARGB_8888);

                     Canvas canvas = new Canvas(selection);
                     canvas.drawColor(Color.BLACK);
                     canvas.drawBitmap(titleBitmap, 0, 0, null);
                     canvas.drawBitmap(background, 0, 64, null);

                     List<Integer> paletteSet = new ArrayList<>();
                     Bitmap result = PaletteQuantizer.quantizeLegacy(254, selection, new int[]{Color.BLACK}, paletteSet, true);

                     for (int i = 0; i < 256; i++) {
                        if (i >= paletteSet.size()) {
                           paletteList.add(GbaColor.BLACK);
                        } else {
                           paletteList.add(GbaColor.valueOfAndroid(paletteSet.get(i)));
                        }
                     }

                     paletteList.remove(CoverTitleEditor.this.pageSize - 1);
                     paletteList.add(0, GbaColor.BLACK);// 首位放上黑色
                     paletteList.set(255, paletteList.get(paletteList.size() - 17));
                     paletteList.set(paletteList.size() - 17, GbaColor.BLACK);

                     // 设置颜色数
                     CoverTitleEditor.this.colorCount = 256;

                     titleBitmap = Bitmap.createBitmap(result, 0, 0, 256, 64);
                     Bitmap backgroundBitmap = Bitmap.createBitmap(result, 0, 64, 240, 160);
                     CoverTitleEditor.this.bitmapCache.put(0, backgroundBitmap);
                     CoverTitleEditor.this.customQuantityEdit[0].bitmap = backgroundBitmap;

                     transparentColor = Color.BLACK;
                  }
                  CoverTitleEditor.this.bitmapCache.put(1, titleBitmap);
                  // The cache keeps the opaque bitmap for encoding, while the layer shows a copy
                  // with the transparent colour cleared.
                  CoverTitleEditor.this.customQuantityEdit[1].bitmap = BitmapUtils.clearColorToTransparent(titleBitmap, transparentColor, false);

                  CoverTitleEditor.this.paletteList = paletteList;
                  succeeded = true;
                  break;
               }

               // 副标题
               case 2: {
                  Bitmap subtitleBitmap = tile.getBitmap();
                  GbaColor[] subtitleColors = tile.getColors();
                  // 副标题最大颜色数
                  int max = 128;
                  int transparentColor = subtitleColors[0].toAndroidARGB();

                  // A 64x64 subtitle is restacked as 128x32, top half left and bottom half right,
                  // the layout loadTitleScreen shows; createLayerMap reverses it.
                  if (subtitleBitmap.getWidth() == 64 && subtitleBitmap.getHeight() == 64) {
                     Bitmap bitmap = Bitmap.createBitmap(128, 32, Bitmap.Config.ARGB_8888);
                     Canvas canvas = new Canvas(bitmap);
                     canvas.drawBitmap(Bitmap.createBitmap(subtitleBitmap, 0, 0, 64, 32), 0, 0, null);
                     canvas.drawBitmap(Bitmap.createBitmap(subtitleBitmap, 0, 32, 64, 32), 64, 0, null);
                     subtitleBitmap.recycle();
                     subtitleBitmap = bitmap;
                  }

                  // 128 colours are allowed when the traced limit is 16, otherwise 0x90 = 144.
                  if (CoverTitleEditor.this.importOptions.limit != 0x10) {
                     max = 0x90;
                  }

                  // groupMap is replaced by the image's colours; only when it holds more than max
                  // are the image and its colours requantized and the list padded with black to
                  // max entries.
                  CoverTitleEditor.setSubtitleOffsets(CoverTitleEditor.this, new ArrayList<GbaColor>());
                  CoverTitleEditor.this.groupMap.addAll(Arrays.asList(subtitleColors));

                  if (CoverTitleEditor.this.groupMap.size() > max) {
                     List<Integer> paletteSet = new ArrayList<>();
                     subtitleBitmap = PaletteQuantizer.quantizeLegacy(max, subtitleBitmap, null, paletteSet, true);
                     transparentColor = paletteSet.get(0);// 自适应后的透明色

                     CoverTitleEditor.this.groupMap.clear();
                     for (Integer color : paletteSet) {
                        CoverTitleEditor.this.groupMap.add(GbaColor.valueOfAndroid(color.intValue()));
                     }

                     while (CoverTitleEditor.this.groupMap.size() < max) CoverTitleEditor.this.groupMap.add(GbaColor.BLACK);
                  }
                  CoverTitleEditor.this.bitmapCache.put(2, subtitleBitmap);
                  CoverTitleEditor.this.customQuantityEdit[2].bitmap = BitmapUtils.clearColorToTransparent(subtitleBitmap, transparentColor, false);

                  succeeded = true;
                  break;
               }

               // 按键提示
               case 3:
               case 4: {
                  // Both strips share one 16-colour palette, so the new strip and the other
                  // layer's current bitmap are combined into the 384x8 strip and quantized
                  // together.
                  int transparentColor = tile.getColors()[0].toAndroidARGB();

                  Bitmap pressStart = Bitmap.createBitmap(384, 8, Bitmap.Config.ARGB_8888);
                  Canvas canvas = new Canvas(pressStart);
                  canvas.drawColor(transparentColor);

                  Bitmap left = layer == 3 ? tile.getBitmap() : CoverTitleEditor.this.customQuantityEdit[3].bitmap;
                  Bitmap right = layer == 4 ? tile.getBitmap() : CoverTitleEditor.this.customQuantityEdit[4].bitmap;

                  canvas.drawBitmap(left, 8, 0, null);
                  canvas.drawBitmap(right, 168, 0, null);

                  // paletteColors is always filled to 16 entries, padding with black; saveTitle
                  // writes it to the strip palette address.
                  CoverTitleEditor.this.paletteColors = new ArrayList<GbaColor>();

                  List<Integer> paletteSet = new ArrayList<>();
                  Bitmap result = PaletteQuantizer.quantizeLegacy(16, pressStart, null, paletteSet, true);
                  transparentColor = paletteSet.get(0);// 自适应后的透明色

                  for (int i = 0; i < 16; i++) {
                     if (i >= paletteSet.size()) {
                        CoverTitleEditor.this.paletteColors.add(GbaColor.BLACK);
                     } else {
                        CoverTitleEditor.this.paletteColors.add(GbaColor.valueOfAndroid(paletteSet.get(i)));
                     }
                  }

                  // Both halves are recut and cached, because quantization may have changed the
                  // layer that was not imported.
                  Bitmap leftPart = Bitmap.createBitmap(result, 8, 0, 160, 8);
                  Bitmap rightPart = Bitmap.createBitmap(result, 168, 0, 160, 8);
                  CoverTitleEditor.this.bitmapCache.put(3, leftPart);
                  CoverTitleEditor.this.bitmapCache.put(4, rightPart);

                  CoverTitleEditor.this.customQuantityEdit[3].bitmap = BitmapUtils.clearColorToTransparent(leftPart, transparentColor, false);
                  CoverTitleEditor.this.customQuantityEdit[4].bitmap = BitmapUtils.clearColorToTransparent(rightPart, transparentColor, false);

                  succeeded = true;
                  break;
               }

               default:
                  break;
            }
         }

         @Override
         public void close() {
            // Only a background import refreshes the layer controls here.
            if (!succeeded) {
               CoverTitleEditor.this.showToast("导入失败");
            } else {
               CoverTitleEditor.this.layerImage.postInvalidate();
               CoverTitleEditor.this.showToast("导入成功");
               if (layer == 0) {
                  CoverTitleEditor.this.updateLayerControls();
               }
            }
         }
      });
   }





    public List<GbaColor> topRowColors;

    public boolean markingDone = false;
    public LinearLayout paletteLayout;
    public GbaColor startOverride = null;
    public GbaColor endOverride = null;

    /**
     * Starts from the parent's map and adds one named ByteChunk per cached layer: address, encoded
     * data, old size as capacity and a flag. saveTitle looks the chunks up by these names.
     */
    @NonNull
    @Override
    public LayerMap createLayerMap() {
        LayerMap layers = super.createLayerMap();

        // Layers 3 and 4 share one output and are written only once
        boolean readmeSaved = false;
        for (Map.Entry<Integer, Bitmap> entry : bitmapCache.entrySet()) {
            int idx = entry.getKey();
            Bitmap bitmap = entry.getValue();

            switch (idx) {
                case 3:
                case 4:
                    // Layers 3 and 4 are one strip in the ROM, so either key produces a single
                    // t3PicData chunk.
                    if (!readmeSaved) {
                        readmeSaved = true;
                        // Combine the two strips of layers 3 and 4 into one 384x8 image
                        final Bitmap readmeTemp = Bitmap.createBitmap(384, 8, Bitmap.Config.ARGB_8888);
                        final Canvas readmeCanvas = new Canvas(readmeTemp);
                        readmeCanvas.drawColor(-9398176);

                        Bitmap leftHalf = customQuantityEdit[3].bitmap;
                        Bitmap rightHalf = customQuantityEdit[4].bitmap;
                        readmeCanvas.drawBitmap(leftHalf, 8, 0, null);
                        readmeCanvas.drawBitmap(rightHalf, 168, 0, null);

                        // paletteColors is set by the same import that caches keys 3 and 4; entry
                        // 0 goes back to the ROM's original first colour before encoding.
                        if(startOverride != null) {
                            paletteColors.set(0, startOverride);
                        }

                        byte[] pixelData = TileCodec.encodeBitmapList(readmeTemp, paletteColors);


                        layers.put("t3PicData", new ByteChunk(getImageWidth(), pixelData, importOptions.t3PicSize, true));
                    }
                    break;

                case 2:
                    // Reverses the import layout: the left 64x32 half becomes the top and the
                    // right half the bottom of a 64x64 image, filled first with the subtitle's
                    // first colour.
                    final Bitmap redraw0 = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
                    final Canvas redrawCanvas0 = new Canvas(redraw0);
                    redrawCanvas0.drawColor(groupMap.get(0).toAndroidARGB());
                    redrawCanvas0.drawBitmap(Bitmap.createBitmap(bitmap, 0, 0, 64, 32), 0f, 0f, null);
                    redrawCanvas0.drawBitmap(Bitmap.createBitmap(bitmap, 64, 0, 64, 32), 0f, 32f, null);

                    int t2Tiles = getLayerCount();
                    byte[] pixelData0 = TileCodec.encodeBitmapIndices(redraw0, FileUtils.ofList(groupMap), true);
                    layers.put("t2PicData", new ByteChunk(t2Tiles, pixelData0, importOptions.t2PicSize, true));

                    // Pixels are matched against the imported colours first, and only then is
                    // entry 0 swapped back for the palette bytes.
                    if(endOverride != null) {
                        groupMap.set(0, endOverride);
                    }

                    byte[] t2Palette = TileCodec.serializeColorList(groupMap,false);
                    int colorsPerRow = getColorsPerRow();
                    layers.put("t2PalData", new ByteChunk(colorsPerRow, t2Palette, importOptions.limit << 1, true));
                    break;

                case 1:
                    // Main title pixels are encoded as indices into the full working palette.
                    byte[] pixelData = TileCodec.encodeBitmapIndices(bitmap, FileUtils.ofList(paletteList), true);
                    layers.put("t1PicData", new ByteChunk(getTileCount(), pixelData, importOptions.t1PicSize, true));
                    break;

                case 0:
                    if (pageSize == 0x10) {
                        // 16-colour background: cut into tiles plus a tilemap. The tiles are
                        // encoded against entries 0x0e << 4 = 224 to 0x0f << 4 = 240, the same 14
                        // passed here, and the tilemap is always compressed and written.
                        ImageData tileSheet = TileCodec.renderTileSheet(32, 32, bitmap, 14);
                        layers.put("bgPicData", new ByteChunk(getBgPicOffset(), TileCodec.encodeBitmapList(tileSheet.bitmap,
                                paletteList.subList(0x0e << 4, 0x0f << 4)), importOptions.bgPicSize, true));
                        byte[] rawBytes0 = Lz77Codec.compress(tileSheet.bytes);
                        layers.put("bgRawData", new ByteChunk(getPaletteCount(), rawBytes0, importOptions.bgRawSize, true));
                    } else {
                        byte[] pixelData1 = TileCodec.encodeBitmapIndices(bitmap, FileUtils.ofList(paletteList), true);
                        layers.put("bgPicData", new ByteChunk(getBgPicOffset(), pixelData1, importOptions.bgPicSize, true));

                        // Only write the raw background data when it changed
                        byte[] rawBytes = SpriteDataCache.getRawData();
                        // In 256-colour mode the tilemap is written only if it differs from the
                        // one read at load; saveTitle handles the missing chunk.
                        if (!Arrays.equals(rawBytes, lastPalBytes)) {
                            byte[] compressed = Lz77Codec.compress(rawBytes);
                            layers.put("bgRawData", new ByteChunk(getPaletteCount(), compressed, importOptions.bgRawSize, true));
                        }
                    }
                    break;
            }
        }
        // If either swatch differs from the ROM colours, a 256-step gradient from start to end is
        // packed for the marking address, with capacity 0 and stop-on-end set.
        if(!markingDone) {
            GbaColor start = new GbaColor((Integer)previewImage.getTag());
            GbaColor end = new GbaColor((Integer)paletteImage.getTag());
            GbaColor[] originals = getDefaultColors();
            if(originals[0].getValue() != start.getValue() || originals[1].getValue() != end.getValue()) {
                byte[] markingData = TileCodec.packColors(GbaColor.gradient(start.getValue(), end.getValue(), 256));
                ByteChunk chunk = new ByteChunk(getTitleId(), markingData, 0, true);
                chunk.setStopOnEnd(true);
                layers.put("markingPalData", chunk);
            }
        }
        return layers;

    }

    public BtnTextView btnText;

    public GbaColor lastColor = null;

    /**
     * Exports the selected layer as PNG from resultCache, the images as decoded at load (plus
     * applyColor's changes), not from later imports. The file is named after the ROM path with the
     * layer's name.
     */
    public final void exportImage(){
        int position = layerImage.getSelectedLayerPosition();
        int type = -1;
        if(position == -1){
            showToast("请先选择要导出的图片");
            return;
        }
        // layers 3 and 4 share the same background
        TileSet background = resultCache.get(position == 4 ? 3 : position);
        QualifiedName qname = reader.getQualifiedName().copy();
        qname.append("/封面_");
        qname.setName("png");
        switch (position){
            case 0:
                qname.append("背景");
                break;
            case 1:
                qname.append("主标题");
                type = 0;
                break;
            case 2:
                qname.append("副标题");
                type = 0;
                break;
            case 3:
                qname.append("按键提示");
                type = 0;
                break;
            case 4:
                qname.append("版权声明");
                type = 0;
                break;
            default:
                type = 0;
                break;
        }
        Bitmap bmp = null;
        GbaColor[] palette = null;
        boolean change = false;
        switch (position){
            case 0: case 1:
                // Background and main title restore the loaded first colour and, if set, lastColor
                // at size - 17 before the whole TileSet is exported; clearing palette selects
                // fromBackground below.
                palette = background.getColors();
                if(firstColor != null){
                    change = true;
                    palette[0] = firstColor;
                }
                if(lastColor != null && palette.length > 17){
                    change = true;
                    palette[palette.length - 17] = lastColor;
                }
                if(change) background.setColorArray(palette);
                palette = null;
                break;
            case 2:
                // The subtitle is restacked to 128x32 as at load; the strips are cut at x 8 and x
                // 168, 160x8 each.
                Bitmap orig = background.getBitmap(true);
                bmp = Bitmap.createBitmap(128, 32, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                canvas.drawBitmap(Bitmap.createBitmap(orig, 0, 0, 64, 32), 0, 0, null);
                canvas.drawBitmap(Bitmap.createBitmap(orig, 0, 32, 64, 32), 64, 0, null);
                palette = background.getColors();
                break;
            case 3:
                bmp = Bitmap.createBitmap(background.getBitmap(true), 8, 0, 160, 8);
                palette = background.getColors();
                break;
            case 4:
                bmp = Bitmap.createBitmap(background.getBitmap(true), 168, 0, 160, 8);
                palette = background.getColors();
                break;
        }
        ImageTile tile = (bmp != null) ? ImageTile.fromColors(bmp, palette)
                : ImageTile.fromBackground(background);
        tile.setIndex(type);
        String path = FileUtils2.writeTileTo(tile, qname.toString());
        // The TileSet bitmap is released after writing; resultCache keeps the TileSet.
        background.recycleBitmap();
        showToast("已保存到" + path);
    }

    /**
     * Reads only the image size from the stream and shows the rule on mismatch. Required sizes:
     * background 240x160, main title 256x64, subtitle 64x64 or 128x32, strips 160x8; any other
     * position passes.
     */
    public final boolean validateImage(FileEntry entry){
        Size size = BitmapUtils.readImageSize(entry.openStream());
        int width = size.getWidth(), height = size.getHeight();
        String message = null;
        switch (layerImage.getSelectedLayerPosition()){
            case 0:
                if(width != 240 || height != 160) message = "只能导入240*160大小的图片";
                break;
            case 1:
                if(width != 256 || height != 64) message = "只能导入256*64大小的图片";
                break;
            case 2:
                if((width != 64 || height != 64) && (width != 128 || height != 32))
                    message = "只能导入64*64或128*32大小的图片";
                break;
            case 3: case 4:
                if(width != 160 || height != 8) message = "只能导入160*8大小的图片";
                break;
        }
        if(message != null){
            showToast(message);
            return false;
        }
        return true;
    }

    public static void invokeImportFile(CoverTitleEditor editor, FileEntry entry){
        editor.importImage(entry);
    }

    public final int getCoverColor(){
        return 0xdde258;
    }


    public static final String[] PAGE_TITLES = new String[]{"", "背景", "主标题", "副标题", "按键提示", "版权声明"};

    public CheckBox enableCheck;
    public LinearLayout extraRow;
    public LinearLayout xRow;
    public LinearLayout singleRow;

    public Spinner bitDepthSpinner;
    public BtnTextView mainOffsetBtn;
    public BtnTextView verticalOffsetBtn;

    public WhereClause selectedItem;
    public int tileCount;

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        // Order matters: views are found before listeners are attached, and loadTitleScreen runs
        // last because it fills those views.
        inflateView(R.layout.dialog_cover_title);
        findViews();
        layerImage.setOnLayerClickListener(this::onLayerSelected);
        layerSpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.simple_spinner_item, PAGE_TITLES));
        layerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner position 0 is the blank title, so it maps to layer index -1; positions 1
                // to 5 map to customQuantityEdit 0 to 4.
                CoverTitleEditor.this.layerImage.setSelectedLayer(position - 1);
                // Consumes the first callback, including the one caused by onLayerSelected,
                // without refreshing the controls.
                if (CoverTitleEditor.this.suppressSelect) {
                    CoverTitleEditor.this.suppressSelect = false;
                } else {
                    CoverTitleEditor.this.updateLayerControls();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        bitDepthSpinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"16", "256"}));
        bitDepthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!CoverTitleEditor.this.loaded) {
                    CoverTitleEditor.this.loaded = true;
                } else {
                    CoverTitleEditor.setPageSize(CoverTitleEditor.this, position == 0 ? 16 : 256);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        findView(R.id.import_png).setOnClickListener(this::onEditClick);
        // Range 0 to 255; updateLayerControls raises the minimum to 1 when matchesSignature fails.
        mainOffsetBtn.setMin(0);
        mainOffsetBtn.setMax(255);
        mainOffsetBtn.setLongTouchEnable(true);
        mainOffsetBtn.setOnBtnClickListener(new BtnTextView.OnBtnClickListener() {
            @Override
            public void onIncrease() {
                LayerImage layer = CoverTitleEditor.this.layerImage.getSelectedLayer();
                if (layer == null) {
                    return;
                }
                // The main title moves singleValue; any other selected layer moves the shared
                // xValue, which saveTitle writes as the subtitle X.
                if (layer.getName().equals("主标题")) {
                    CoverTitleEditor.this.singleValue++;
                    layer.offsetX = CoverTitleEditor.this.singleValue;
                } else {
                    CoverTitleEditor.this.xValue++;
                    layer.offsetX = CoverTitleEditor.this.xValue;
                }
                CoverTitleEditor.this.layerImage.postInvalidate();
            }

            @Override
            public void onDecrease() {
                LayerImage layer = CoverTitleEditor.this.layerImage.getSelectedLayer();
                if (layer == null) {
                    return;
                }
                if (layer.getName().equals("主标题")) {
                    CoverTitleEditor.this.singleValue--;
                    layer.offsetX = CoverTitleEditor.this.singleValue;
                } else {
                    CoverTitleEditor.this.xValue--;
                    layer.offsetX = CoverTitleEditor.this.xValue;
                }
                CoverTitleEditor.this.layerImage.postInvalidate();
            }
        });
        verticalOffsetBtn.setMin(0);
        verticalOffsetBtn.setMax(255);
        verticalOffsetBtn.setLongTouchEnable(true);
        verticalOffsetBtn.setOnBtnClickListener(new BtnTextView.OnBtnClickListener() {
            @Override
            public void onIncrease() {
                LayerImage layer = CoverTitleEditor.this.layerImage.getSelectedLayer();
                if (layer == null) {
                    return;
                }
                // Vertical steps change only coordinateLabel, the subtitle Y.
                CoverTitleEditor.this.coordinateLabel++;
                layer.offsetY = CoverTitleEditor.this.coordinateLabel;
                CoverTitleEditor.this.layerImage.postInvalidate();
            }

            @Override
            public void onDecrease() {
                LayerImage layer = CoverTitleEditor.this.layerImage.getSelectedLayer();
                if (layer == null) {
                    return;
                }
                CoverTitleEditor.this.coordinateLabel--;
                layer.offsetY = CoverTitleEditor.this.coordinateLabel;
                CoverTitleEditor.this.layerImage.postInvalidate();
            }
        });
        findView(R.id.reset).setOnClickListener(this::onClearClick);
        findView(R.id.save).setOnClickListener(this::onInitClick);
        previewImage.setOnClickListener(this::onFgSwatchClick);
        paletteImage.setOnClickListener(this::onBgSwatchClick);
        // The colour picker is built once and reused by both swatches; hex input on, no alpha, GBA
        // colour mode.
        ElementConsumer options = new ElementConsumer(this);
        WhereClause.ValueBinder builder = new WhereClause.ValueBinder(activity);
        builder.setShowHexInput(true);
        builder.setHasAlpha(false);
        builder.setGbaMode(true);
        builder.setListener(options);
        selectedItem = builder.build();
        enableCheck.setOnCheckedChangeListener(this::onLayerToggle);
        loadTitleScreen();
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public final void findViews() {
        layerImage = findView(R.id.title);
        previewImage = findView(R.id.preview);
        paletteImage = findView(R.id.palette);
        layerSpinner = findView(R.id.page);
        enableCheck = findView(R.id.enable);
        mainOffsetBtn = findView(R.id.main_title_offset);
        verticalOffsetBtn = findView(R.id.sub_title_vertical_offset);
        extraRow = findView(R.id.extra);
        xRow = findView(R.id.sub_x);
        singleRow = findView(R.id.single);
        bitDepthSpinner = findView(R.id.bitDepth);
        intervalLayout = findView(R.id.coordinate);
        romOffsetInfo = findView(R.id.layout_title_options);
        // The layer order here defines the indices 0 to 4 used by every cache and switch in this
        // class.
        customQuantityEdit = new LayerImage[]{
                new LayerImage("背景"),
                new LayerImage("主标题"),
                new LayerImage("副标题"),
                new LayerImage("按键提示"),
                new LayerImage("版权声明"),
        };
        layerImage.setLayers(customQuantityEdit);
    }

    // Compares the ROM bytes at 0x489590 with the expected code sequence.
    public final boolean matchesSignature() {
        byte[] sig = ByteUtils.hexToBytes("00B528200021FFF7F2FF2A200021FFF7EEFF2C20002100BD");
        return Arrays.equals(sig, reader.readBytes(0x489590, sig.length));
    }

    /**
     * When the int at 0x0AAE30 differs from the expected value, a non-zero main title X save
     * rewrites the bytes of the zero-X patch.
     */
    public final boolean isVersionMismatch() {
        return reader.readInt(0x0AAE30) != 0x2100202C;
    }

    public final Bitmap renderTitleBitmap(TileSet bg, byte[] pal) {
        // Draws the 240x160 background from tiles and tilemap with colorArray; tileCount keeps the
        // number of palettes used.
        BitmapTiles item = TileLibrary.drawTileBytes(bg, pal, colorArray, 240, 160, 16, pageSize);
        tileCount = item.getUsedPalettes().size();
        return item.getBitmap();
    }

    public final int getFontSize() {
        return reader.readInt(0x0AA95C);
    }


    public int xValue;
    public int singleValue;


    public final void showEffectOptionsDialog(){
        // In 16-colour mode the dialog gets a subList view, so swaps in onPaletteGroupPick write
        // straight into paletteList, which must exist beforehand.
        List<GbaColor> paletteSlice = paletteList;
        // In 16-colour mode only palette entries 224..239 are offered
        if (pageSize == 16) {
            paletteSlice = paletteList.subList(224, 240);
        }
        EffectOptionsDialog effectOptionsDialog = new EffectOptionsDialog(activity, paletteSlice, reader.getGameVersion());
        List<GbaColor> finalPaletteSlice = paletteSlice;
        effectOptionsDialog.setOkListener(view -> onPaletteGroupPick(finalPaletteSlice, view));
        effectOptionsDialog.setCancelListener(view -> onBackgroundPick(view));
        effectOptionsDialog.show();
    }

    public final void updateLayerControls() {
        // Shows the rows for the selected layer and loads their current values into the buttons: X
        // only for the main title, X and Y for the subtitle, extra rows for the background, none
        // for the strips.
        int selectedPosition = layerImage.getSelectedLayerPosition();
        if (selectedPosition != -1) {
            // The label text, mainOffsetBtn and verticalOffsetBtn keep whatever the previous selection set.
            if (selectedPosition == 0) {
                singleRow.setVisibility(View.GONE);
                xRow.setVisibility(View.VISIBLE);
                extraRow.setVisibility(View.VISIBLE);
            } else if (selectedPosition == 1) {
                singleRow.setVisibility(View.VISIBLE);
                intervalLayout.setText("坐标X");
                verticalOffsetBtn.setVisibility(View.GONE);
                xRow.setVisibility(View.GONE);
                extraRow.setVisibility(View.GONE);
                // With the signature present, X 0 is allowed; saveTitle handles X 0 with its own
                // patch.
                mainOffsetBtn.setMin(matchesSignature() ? 0 : 1); // 设置最小值
                mainOffsetBtn.setValue(singleValue);
            } else if (selectedPosition == 2) {
                // x/y 双值输入
                intervalLayout.setText("坐标X/Y");
                singleRow.setVisibility(View.VISIBLE);
                verticalOffsetBtn.setVisibility(View.VISIBLE);
                xRow.setVisibility(View.GONE);
                extraRow.setVisibility(View.GONE);
                mainOffsetBtn.setMin(0); // 设置最小值
                mainOffsetBtn.setValue(xValue);
                verticalOffsetBtn.setValue(coordinateLabel);
            } else if (selectedPosition == 3 || selectedPosition == 4) {
                singleRow.setVisibility(View.GONE);
                xRow.setVisibility(View.GONE);
                extraRow.setVisibility(View.GONE);
            }
        } else {
            // 没有图层被选中

            singleRow.setVisibility(View.GONE);
            xRow.setVisibility(View.GONE);
            extraRow.setVisibility(View.GONE);
        }

        if(selectedPosition!=-1) {
            enableCheck.setVisibility(View.VISIBLE);
            // setChecked may fire onLayerToggle, which re-applies the same visibility.
            enableCheck.setChecked(layerImage.getSelectedLayer().isVisible());
        }
        else{
            enableCheck.setVisibility(View.GONE);
        }
    }

    public static final String[] PANEL_LABELS = {"", "背景", "主标题", "副标题", "按键提示", "版权声明"};
    public GbaLayerImageView layerView;
    public TextView colorPreview;
    public ImageView colorImage;
    public Spinner spinner;
    public List<GbaColor> dialogColors;
    public List<GbaColor> savedColors;
    public int offsetX;
    public int offsetY;
    public LinearLayout colorContainer;
    public int position;
    public int mode;
    public boolean dirtyFlagValue = false;
    public boolean hasBgRaw = false;
    public GbaColor markingEnd = null;
    public GbaColor defaultPaintColor = null;

    /**
     * writeMode is the base address for new data; offset grows by each chunk's returned length, so
     * chunks are written back to back, for example base 0x800000 and a 0x1200 background put the
     * next chunk at 0x801200.
     */
    public final void saveTitle(int writeMode, LayerMap delegate) {
        onConfigChange(new BeginFinishAction() {

            @Override
            public void finish() {
                CoverTitleEditor.this.romOffsetInfo.refresh();
                ToastUtil.makeToast(CoverTitleEditor.this.activity, "保存成功");
            }

            @Override
            public void begin() {
                // Offsets are rebuilt from what is written here and shown again in finish().
                CoverTitleEditor.this.romOffsetInfo.reset();
                StringBuilder sb = new StringBuilder();
                // Main title X is written only if it differs from the ROM value. Zero writes a
                // fixed patch; otherwise the negated value is stored as a byte, for example X 16
                // gives -16 & 0xFF = 240, which getPreviewOffset reads back as 16.
                if (CoverTitleEditor.this.getPreviewOffset() != CoverTitleEditor.this.singleValue) {
                    sb.append("修改主标题横坐标为：").append(CoverTitleEditor.this.singleValue);
                    if (CoverTitleEditor.this.singleValue == 0) {
                        CoverTitleEditor.this.reader.writeByte(699686, 0xC);
                        CoverTitleEditor.this.reader.writeByte(699696, 0x28);
                        CoverTitleEditor.this.reader.writeByte(699704, 0x2A);
                        CoverTitleEditor.this.reader.writeHex(699712, "DEF30AFC");
                        CoverTitleEditor.this.reader.writeHex(699952, "DEF3AEFB");
                        CoverTitleEditor.this.reader.writeByte(698914, 240);
                    } else {
                        if (CoverTitleEditor.this.isVersionMismatch()) {
                            CoverTitleEditor.this.reader.writeByte(699686, 0xE);
                            CoverTitleEditor.this.reader.writeByte(699696, 0x2C);
                            CoverTitleEditor.this.reader.writeByte(699704, 0x2E);
                            CoverTitleEditor.this.reader.writeHex(699712, "0F206082");
                            CoverTitleEditor.this.reader.writeHex(699952, "2C200021");
                        }
                        CoverTitleEditor.this.reader.writeByte(698914, ((-CoverTitleEditor.this.singleValue & 0X00FF) * 256) >> 8);
                    }
                }
                // The subtitle X goes to two bytes, 64 apart; for example 48 writes 80 and 144.
                if (CoverTitleEditor.this.getPreviewWidth() != CoverTitleEditor.this.xValue) {
                    sb.append("修改副标题横坐标为：\n").append(CoverTitleEditor.this.xValue);
                    CoverTitleEditor.this.reader.writeByte(699378, CoverTitleEditor.this.xValue + 32);
                    CoverTitleEditor.this.reader.writeByte(699410, CoverTitleEditor.this.xValue + 32 + 64);
                }
                if (CoverTitleEditor.this.getPreviewHeight() != CoverTitleEditor.this.coordinateLabel) {
                    sb.append("修改副标题纵坐标为：\n").append(CoverTitleEditor.this.coordinateLabel);
                    // The same Y + 16 goes to four bytes; for example 40 writes 56 each time.
                    int vpos = CoverTitleEditor.this.coordinateLabel + 16;
                    CoverTitleEditor.this.reader.writeByte(697392, vpos);
                    CoverTitleEditor.this.reader.writeByte(697410, vpos);
                    CoverTitleEditor.this.reader.writeByte(697496, vpos);
                    CoverTitleEditor.this.reader.writeByte(697510, vpos);
                }

                int offset = 0;
                // the key hint and copyright picture share one image, so it is written only once
                boolean hasPatch = false;
                // Only layers present in bitmapCache are written, and the map's iteration order
                // sets their order in the ROM.
                for (Map.Entry<Integer, ?> entry : CoverTitleEditor.this.bitmapCache.entrySet()) {
                    switch (entry.getKey()) {
                        case 0: {
                            if (CoverTitleEditor.getPageSize(CoverTitleEditor.this) == 16) {
                                // 编码背景图
                                ByteChunk chunk = delegate.getImageData("bgPicData");
                                // Tiles then tilemap; the new sizes become the capacities for the
                                // next save.
                                offset += chunk.encodeDefault(CoverTitleEditor.this.reader, writeMode + offset, true);
                                CoverTitleEditor.this.romOffsetInfo.addOffset("背景图片", chunk.getWritePos());

                                // 编码背景图raw数据
                                ByteChunk rawChunk = delegate.getImageData("bgRawData");
                                offset += rawChunk.encodeDefault(CoverTitleEditor.this.reader, writeMode + offset, true);
                                CoverTitleEditor.this.romOffsetInfo.addOffset("背景raw", rawChunk.getWritePos());

                                CoverTitleEditor.this.importOptions.bgPicSize = chunk.dataSize();
                                CoverTitleEditor.this.importOptions.bgRawSize = rawChunk.dataSize();

                                sb.append("修改16色背景： 图片地址：\n").append(HexFormat.toHexPrefixed(chunk.getWritePos()));
                                sb.append("，raw地址：").append(HexFormat.toHexPrefixed(rawChunk.getWritePos()));
                                if (CoverTitleEditor.this.hasLayerTile) {
                                    CoverTitleEditor.this.reader.writeByte(698610, 6);
                                    CoverTitleEditor.this.reader.writeByte(698611, 224);
                                    CoverTitleEditor.this.reader.writeByte(698612, 14);
                                    CoverTitleEditor.this.reader.writeShortLE(699100, 6912);
                                    sb.append("，去掉云雾");
                                } else {
                                    CoverTitleEditor.this.reader.writeHex(698610, "1E481E493CF2C9FB1E481E493CF2C5FB");
                                    CoverTitleEditor.this.reader.writeShortLE(699100, 6926);
                                }
                            } else {
                                // The 256-colour background writes a fixed set of bytes and
                                // halfwords before its chunks, whatever hasLayerTile holds.
                                CoverTitleEditor.this.reader.writeByte(698584, 128);
                                CoverTitleEditor.this.reader.writeByte(698586, 146);
                                CoverTitleEditor.this.reader.writeByte(698610, 6);
                                CoverTitleEditor.this.reader.writeByte(698611, 224);
                                CoverTitleEditor.this.reader.writeByte(698612, 14);
                                CoverTitleEditor.this.reader.writeByte(698709, 240);
                                CoverTitleEditor.this.reader.writeByte(698721, 64);
                                CoverTitleEditor.this.reader.writeByte(698729, 248);
                                CoverTitleEditor.this.reader.writeByte(698732, 16);
                                CoverTitleEditor.this.reader.writeShortLE(699096, 8071);
                                CoverTitleEditor.this.reader.writeShortLE(699100, 6912);
                                CoverTitleEditor.this.reader.writeShortLE(699104, 24193);

                                // 编码背景图
                                ByteChunk chunk = delegate.getImageData("bgPicData");
                                offset += chunk.encodeDefault(CoverTitleEditor.this.reader, writeMode + offset, true);
                                CoverTitleEditor.this.romOffsetInfo.addOffset("背景图片", chunk.getWritePos());

                                CoverTitleEditor.this.importOptions.bgPicSize = chunk.dataSize();

                                ByteChunk rawChunk = delegate.getImageData("bgRawData");
                                // Null when createLayerMap found the tilemap unchanged; then
                                // offset and bgRawSize stay as they were.
                                if (rawChunk != null) {
                                    offset += rawChunk.encodeDefault(CoverTitleEditor.this.reader, writeMode + offset, true);
                                    CoverTitleEditor.this.romOffsetInfo.addOffset("背景raw", rawChunk.getWritePos());

                                    CoverTitleEditor.this.importOptions.bgRawSize = rawChunk.dataSize();
                                }

                                sb.append("修改256色背景： 图片地址：\n").append(HexFormat.toHexPrefixed(chunk.getWritePos()));
                                if (rawChunk != null) {
                                    sb.append("，raw地址：").append(HexFormat.toHexPrefixed(rawChunk.getWritePos()));
                                }
                                sb.append("，去掉云雾");
                            }
                            break;
                        }
                        case 1: {
                            // 编码主标题
                            ByteChunk chunk = delegate.getImageData("t1PicData");
                            offset += chunk.encodeDefault(CoverTitleEditor.this.reader, writeMode + offset, true);
                            CoverTitleEditor.this.romOffsetInfo.addOffset("主标题图片", chunk.getWritePos());
                            CoverTitleEditor.this.importOptions.t1PicSize = chunk.dataSize();

                            // 显示地址信息
                            sb.append("修改主标题： 图片地址：\n").append(HexFormat.toHexPrefixed(chunk.getWritePos()));
                            break;
                        }
                        case 2: {
                            // 编码副标题
                            ByteChunk chunk = delegate.getImageData("t2PicData");
                            offset += chunk.encodeDefault(CoverTitleEditor.this.reader, writeMode + offset, true);
                            CoverTitleEditor.this.romOffsetInfo.addOffset("副标题图片", chunk.getWritePos());

                            // 显示地址信息
                            sb.append("修改副标题： 图片地址：\n").append(HexFormat.toHexPrefixed(chunk.getWritePos()));

                            ByteChunk footerPalette = delegate.getImageData("t2PalData");
                            // The palette goes straight after the subtitle image; only when it has
                            // bytes does limit become the new byte size halved and the halfword at
                            // 698672 get written.
                            int len = footerPalette.encodeDefault(CoverTitleEditor.this.reader, writeMode + offset, true);
                            CoverTitleEditor.this.importOptions.t2PicSize = chunk.dataSize();
                            offset += len;
                            if (len > 0) {
                                CoverTitleEditor.this.importOptions.limit = footerPalette.dataSize() >> 1;
                                CoverTitleEditor.this.reader.writeShortLE(698672, 0x1C0A);
                            }
                            break;
                        }
                        case 3:
                        case 4: {
                            // Keys 3 and 4 both come from the single strip chunk, so the second
                            // one is skipped.
                            if (hasPatch)
                                break;
                            // 编码按键提示和版权声明
                            ByteChunk chunk = delegate.getImageData("t3PicData");
                            offset += chunk.encodeDefault(CoverTitleEditor.this.reader, writeMode + offset, true);
                            CoverTitleEditor.this.romOffsetInfo.addOffset("按键提示&版权声明图片", chunk.getWritePos());
                            CoverTitleEditor.this.importOptions.t3PicSize = chunk.dataSize();

                            // 显示地址信息
                            sb.append("修改按键提示/版权声明： 图片地址：\n").append(HexFormat.toHexPrefixed(chunk.getWritePos()));
                            hasPatch = true;
                            break;
                        }
                    }
                }
                // 修改调色板，根据实际调色板判断
                boolean change = false;
                // Without an edit the palette is an Arrays.asList view of colorArray, fixed-size,
                // so only set is used on it.
                List<GbaColor> paletteColors = CoverTitleEditor.this.paletteList != null ? CoverTitleEditor.this.paletteList : Arrays.asList(CoverTitleEditor.this.colorArray);
                if (!CoverTitleEditor.this.isSpecial) {
                    GbaColor color = GbaColor.valueOfAndroid((int) CoverTitleEditor.this.previewImage.getTag());
                    paletteColors.set(paletteColors.size() - 17, color);
                }
                if (CoverTitleEditor.this.savedColor != null) {
                    paletteColors.set(paletteColors.size() - 17, CoverTitleEditor.this.savedColor);
                }
                // When isSpecial, the halfword written is 18288, the same 0x4770 that loadTiles
                // tested for; otherwise 46336 is written and entry size - 17 ends up as the start
                // swatch colour.
                if (CoverTitleEditor.this.isSpecial) {
                    sb.append("取消闪烁颜色\n");
                    CoverTitleEditor.this.reader.writeShortLE(CoverTitleEditor.this.reader.getActionList().legendaryMarkingColor(), 18288);
                } else {
                    CoverTitleEditor.this.reader.writeShortLE(CoverTitleEditor.this.reader.getActionList().legendaryMarkingColor(), 46336);
                    GbaColor sc = new GbaColor((int) CoverTitleEditor.this.previewImage.getTag());
                    GbaColor ec = new GbaColor((int) CoverTitleEditor.this.paletteImage.getTag());
                    paletteColors.set(paletteColors.size() - 17, sc);
                    ByteChunk palette = delegate.getImageData("markingPalData");
                    // Present only when the swatches changed. If the int at 700276 is positive the
                    // gradient goes after the last chunk, offset not advanced, and the code and
                    // pointer at 700248 to 700260 are rewritten; otherwise it overwrites the data
                    // at getTitleId().
                    if (palette != null) {
                        sb.append("修改闪烁颜色： \n");
                        sb.append("开始颜色：").append("#").append(HexFormat.toPaddedHex(sc.getValue() & 0XFFFFFF, 6));
                        sb.append("，结束颜色：").append("#").append(HexFormat.toPaddedHex(ec.getValue() & 0XFFFFFF, 6));
                        if (CoverTitleEditor.this.reader.readInt(700276) > 0) {
                            int target = writeMode + offset;
                            CoverTitleEditor.this.reader.writeAt(target, palette.getData());
                            palette.dataSize();
                            CoverTitleEditor.this.reader.writeHex(700248, "480002494018018816E0");
                            CoverTitleEditor.this.reader.writeByte(700258, 30);
                            CoverTitleEditor.this.reader.writePointer(700260, target);
                        } else {
                            int patch = CoverTitleEditor.this.getTitleId();
                            if (patch > 0) {
                                CoverTitleEditor.this.reader.writeAt(patch, palette.getData());
                            }
                        }
                    }
                }
                // 检查是否要写回调色板
                for (int i = 0; i < CoverTitleEditor.this.colorArray.length; i++) {
                    if (!CoverTitleEditor.this.colorArray[i].equal(paletteColors.get(i))) {
                        change = true;
                        break;
                    }
                }
                if (change) {
                    if (CoverTitleEditor.this.firstColor != null) {
                        paletteColors.set(0, CoverTitleEditor.this.firstColor);
                    }
                    byte[] palette = TileCodec.serializeColorList(paletteColors, false);
                    CoverTitleEditor.this.reader.writeAt(CoverTitleEditor.this.getPaletteOffset(), palette);
                    CoverTitleEditor.this.colorArray = paletteColors.toArray(new GbaColor[0]);
                }
                // paletteColors is not cleared below, so once a strip import has happened it is
                // written again on later saves.
                if (CoverTitleEditor.this.paletteColors != null) {
                    int addr = CoverTitleEditor.this.getTitleScreenPressStartPalette();
                    byte[] originalData = TileCodec.serializeColorList(CoverTitleEditor.this.paletteColors, false);
                    CoverTitleEditor.this.reader.writeAt(addr, originalData);
                }
                if (CoverTitleEditor.getFooterItems(CoverTitleEditor.this) != null) {
                    int addr = CoverTitleEditor.this.reader.getActionList().mapping.gTitleScreenLogoShinePalette();
                    byte[] originalData = TileCodec.serializeColorList(CoverTitleEditor.getFooterItems(CoverTitleEditor.this), false);
                    CoverTitleEditor.this.reader.writeAt(addr, originalData);
                }

                // 重置数据
                CoverTitleEditor.this.changedPixels = null;
                CoverTitleEditor.setTitleOffsets(CoverTitleEditor.this, null);
                CoverTitleEditor.this.paletteList = null;
                CoverTitleEditor.setSubtitleOffsets(CoverTitleEditor.this, null);
                CoverTitleEditor.this.bitmapCache.clear();
                CoverTitleEditor.this.reader.save();
                CoverTitleEditor.this.reader.logEntry(app.cache.io.CoverSection.TITLE, "修改绿宝石封面", sb.toString());
            }
        });
    }

    // Emerald title screen: the 256-colour background palette and the background tiles, as the
    // ROM's mapping gives them.
    public final int getPaletteOffset() {
        return reader.getActionList().titleScreenBgPalettes();
    }

    public final int getBgPicOffset() {
        return reader.getActionList().titleScreenGfx();
    }
}
