package app.cover.export;

import app.cache.codec.gba.color.GbaColor;
import app.core.util.codec.lz77.TileSet;
import app.gba.editor.core.rom.RomAccessor;
import app.codec.lz77.CoverSection;
import app.util.ToastUtil;
import android.view.View;
import com.bralerex.tools.activity.ActivityCoverTitle;
import com.bralerex.tools.widget.GbaLayerImageView;
import com.bralerex.tools.widget.RomOffsetInfoView;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.editor.callback.ActivityDelegate;
import app.cache.codec.image.LayerMap;
import app.about.ui.ActivityPresenter;
import app.codec.lz77.FrameCursor;
import android.widget.CheckBox;
import android.widget.TextView;
import com.bralerex.tools.diy_view.BtnTextView;
import java.util.ArrayList;
import app.util.BitmapUtils;
import app.util.HexFormat;
import app.disasm.thumb.Register;
import app.codec.gfx.util.lz77.TileCodec;
import app.cache.codec.image.ByteChunk;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Size;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import androidx.annotation.Nullable;
import com.bralerex.tools.activity.FileBrowserActivity;
import app.editor.callback.FileEntry;
import app.ui.dialog.ColorReplaceDialog;
import app.cache.codec.image.LayerImage;
import android.graphics.Bitmap;
import app.codec.lz77.Lz77Codec;
import android.graphics.Color;
import android.graphics.Point;
import java.util.Arrays;
import java.util.stream.Collectors;
import app.cache.codec.image.ImageTile;
import app.db.callback.OpenCloseAction;
import app.codec.lz77.ImageDecoder;
import app.codec.lz77.PaletteQuantizer;
import androidx.annotation.NonNull;
import app.app.core.core.core.util.FileUtils;
import android.widget.CompoundButton;
import app.db.callback.BeginFinishAction;
import app.loader.delay.TaskRunner;
import app.db.callback.Processor;
import android.graphics.Canvas;
import app.assets.io.FileUtils2;
import app.cache.QualifiedName;

/**
 * Background task that writes the pending title-screen edits into the ROM and records the
 * resulting addresses.
 *
 * 封面背景组件
 *
 * Builds the layer map for the cover title screen: the background palettes and the
 * banner, start, background, title and icon graphics, each encoded with its palette.
 *
 * Builds the cover background and its mirrored variant, recording offsets found while decoding
 * into params.
 */
public class BackgroundLoader extends ActivityPresenter<ActivityCoverTitle> {
    public static final String[] LABELS = { "", "\u80CC\u666F\u6A2A\u5E45", "\u6309\u952E\u63D0\u793A&\u7248\u6743\u58F0\u660E", "\u80CC\u666F", "\u6807\u9898", "\u6807\u5FD7" };

    /**
     * Decoded layer images keyed by position 0 to 4, filled once by setupOpenClose's open step. A
     * key can map to null when its build method rejected the pointer; saveCover reports that case
     * with a toast.
     */
    public final Map<Integer, TileSet> resultMap = new HashMap<>();

    /**
     * Passed by importImage to FileBrowserActivity as the receiver of the picked file.
     */
    public final ActivityDelegate delegate = new BackgroundTask(this);

    public int remaining;

    public RomOffsetInfoView romOffsetInfo;

    public GbaLayerImageView layerImageView;

    public List<GbaColor> layerColors;

    public List<GbaColor> palettes;

    public List<GbaColor> backgroundEntries;

    public GbaColor cachedLayer = null;

    /**
     * Sizes of the ROM data behind each layer, one per tiles chunk and one per map chunk. The
     * build methods fill them from the decoder, and createLayerMap passes each one to its
     * ByteChunk. applyBackground then overwrites them with the data sizes just written. enabled
     * holds the background map value and brightness the title tiles value.
     */
    public static class BackgroundParams {
        public int bannerOffset = 0;
        public int bannerRawOffset = 0;
        public int startOffset = 0;
        public int startRawOffset = 0;
        public int bgOffset = 0;
        public int enabled = 0;
        public int brightness = 0;
        public int titleRawOffset = 0;
        public int iconOffset = 0;

        public BackgroundParams() {
        }
    }

    public static int countOf(BackgroundLoader p0) {
        return p0.slotCount;
    }

    /**
     * Returns the two palette addresses from getPaletteIds; index 0 is the press-start palette,
     * index 1 the banner palette.
     */
    public static int[] sizesOf(BackgroundLoader p0) {
        return p0.getPaletteIds();
    }

    /**
     * Every reader* accessor below returns the same inherited reader field; only the names
     * differ.
     */
    public static RomAccessor romReaderFrom(BackgroundLoader loader) {
        return loader.reader;
    }

    public static List setLayers(BackgroundLoader p0, List p1) {
        p0.layerColors = p1;
        return p1;
    }

    public static RomAccessor romReaderOf(BackgroundLoader loader) {
        return loader.reader;
    }

    public static void showMessage(BackgroundLoader p0, String p1) {
        p0.showToast(p1);
    }

    public static void setLayerAt(BackgroundLoader p0, int p1, LayerMap p2) {
        p0.applyBackground(p1, p2);
    }

    public static Map resultsOf(BackgroundLoader p0) {
        return p0.resultMap;
    }

    public static RomAccessor romReaderFor(BackgroundLoader loader) {
        return loader.reader;
    }

    public static RomOffsetInfoView offsetInfoViewOf(BackgroundLoader p0) {
        return p0.romOffsetInfo;
    }

    public static GbaLayerImageView layerImageViewOf(BackgroundLoader p0) {
        return p0.layerImageView;
    }

    public static RomAccessor romReaderCopy(BackgroundLoader loader) {
        return loader.reader;
    }

    public static FrameCursor createTile(BackgroundLoader p0, int p1, int p2, int p3, GbaColor[] p4) {
        return p0.createTileDescriptor(p1, p2, p3, p4);
    }

    public static void resetLoader(BackgroundLoader p0) {
        p0.loadPalettes();
    }

    public static List layersOf(BackgroundLoader p0) {
        return p0.backgroundEntries;
    }

    public static RomAccessor romReaderAt(BackgroundLoader loader) {
        return loader.reader;
    }

    public static RomAccessor romReaderAlt(BackgroundLoader loader) {
        return loader.reader;

    }

    public static int selectedIndexOf(BackgroundLoader p0) {
        return p0.getSelectedIndex();
    }

    public static int offsetValueOf(BackgroundLoader p0) {
        return p0.savedX;
    }

    // Returns the value held before the decrement.
    public static int decrementRemaining(BackgroundLoader p0) {
        return p0.remaining--;
    }

    public static RomAccessor romReaderB(BackgroundLoader loader) {
        return loader.reader;
    }

    public static RomAccessor romReaderC(BackgroundLoader loader) {
        return loader.reader;
    }

    public static void refreshOf(BackgroundLoader p0) {
        p0.updateControls();
    }

    public static RomAccessor romReaderD(BackgroundLoader loader) {
        return loader.reader;
    }

    public static RomAccessor romReaderE(BackgroundLoader loader) {
        return loader.reader;
    }

    public static TileSet resultOf(BackgroundLoader loader) {
        return loader.currentResult;
    }

    public static RomAccessor romReaderG(BackgroundLoader loader) {
        return loader.reader;
    }

    public static int offsetOf(BackgroundLoader p0) {
        return p0.currentIndex;
    }

    public static int cursorOf(BackgroundLoader p0) {
        return p0.currentMode;
    }

    public static RomAccessor romReaderF(BackgroundLoader loader) {
        return loader.reader;
    }

    public static RomAccessor romReaderH(BackgroundLoader loader) {
        return loader.reader;
    }

    public static List setPalettes(BackgroundLoader p0, List p1) {
        p0.palettes = p1;
        return p1;
    }

    public static RomAccessor romReaderI(BackgroundLoader loader) {
        return loader.reader;
    }

    /**
     * Closes the editor by finishing the host activity; nothing is written to the ROM on this
     * path.
     */
    private void onCloseClick(View view) {
        activity.finish();
    }

    /**
     * Starts the save path; the ROM writes themselves happen later, when the registered processor
     * calls applyBackground.
     */
    private void onSaveClick(View view) {
        bindCallback();
    }

    /**
     * Position -1 means no layer is selected, so the import stops with a toast before any file
     * browser is opened.
     */
    private void onEditClick(View view) {
        if (layerImageView.getSelectedLayerPosition() == -1) {
            showToast("\u8BF7\u5148\u9009\u62E9\u8981\u4FEE\u6539\u7684\u56FE\u7247");
            return;
        }
        importImage();
    }

	public TextView startIndexEdit;
	public CheckBox checkBox;
	public List<GbaColor> paletteList;
	public BtnTextView glossYBtn;
	/**
	 * Nothing fills it: applyBackground writes the imported layers of bitmapCache, keyed 0 to 4.
	 * The map is emptied after each write.
	 */
	public final Map<Integer,TileSet> tileSets = new HashMap<>();
	public List<GbaColor> imagePtrCheck;
	/**
	 * Writes all pending edits inside onConfigChange. begin performs the ROM writes and builds a
	 * log text; finish refreshes the offset list and shows the result. Chunks from layerMap are
	 * laid out back to back, each call's returned length advancing the running offset. For
	 * example, palettes of 64 bytes and a banner image of 1200 bytes put BANNER_RAW at baseOffset
	 * plus 1264.
	 */
	public final void applyBackground(int baseOffset, LayerMap layerMap)
	{
		onConfigChange(new BeginFinishAction(){
				@Override
				public void begin()
				{
					// Clears the listed addresses so that, after finish refreshes the view, it
					// shows what this save wrote.
					BackgroundLoader.this.romOffsetInfo.reset();
					StringBuilder log = new StringBuilder();
					// A coordinate byte is written only when the edited value differs from the one
					// read back from the ROM. The written byte adds the bias back, so a gloss Y of
					// 10 is stored as 42.
					if (getStoredTitleOffset(BackgroundLoader.this) != getTitleOffset(BackgroundLoader.this)) 
					{                                            
						log.append("修改光泽纵坐标为：");
						log.append(getTitleOffset(BackgroundLoader.this));
						BackgroundLoader.this.reader.writeByte(BackgroundLoader.this.reader.getActionList().slashSpriteOffset(), 32 + getTitleOffset(BackgroundLoader.this));
					}
																	 
					if (getStoredOffsetX(BackgroundLoader.this) != getOffsetXValue(BackgroundLoader.this)) {       
						log.append("修改标志横坐标为：\n");
						log.append(getOffsetXValue(BackgroundLoader.this));
						// The icon X button runs from -16 upward, and the 16 added here turns that
						// minimum into byte 0.
						BackgroundLoader.this.reader.writeByte(BackgroundLoader.this.reader.getActionList().blankSprite4Offset(), 16 + getOffsetXValue(BackgroundLoader.this));
					}
																		
					if (getStoredOffsetY(BackgroundLoader.this) != getOffsetYValue(BackgroundLoader.this)) {       
						log.append("修改标志纵坐标为：\n");
						log.append(getOffsetYValue(BackgroundLoader.this));
						BackgroundLoader.this.reader.writeByte(BackgroundLoader.this.reader.getActionList().blankSpriteOffset(), 32 + getOffsetYValue(BackgroundLoader.this));
					}
					// This chunk exists only when createLayerMap found a new banner palette or a
					// new press-start TileSet in bg.
					ByteChunk bgPalettes = layerMap.getAsset("gGraphics_TitleScreen_BackgroundPals");
					final int len;
					// chunks are laid out one after another, offset is relative to baseOffset
					int offset;
					// With no palettes chunk, or a zero length written, offset stays 0 and the
					// first image chunk goes at baseOffset itself.
					if ((bgPalettes != null) && (len = bgPalettes.encodeDefault(BackgroundLoader.this.reader, baseOffset, true)) > 0) 
					{
						offset = len;
						// Patches two Thumb instructions 340 bytes (300 + 0x28) into
						// CB2_InitTitleScreen, a mov of 0x20 into r2 and an add of r2 and r5 into
						// r0, whenever new palettes were written.
						int patchAddress = BackgroundLoader.this.reader.getActionList().mapping.CB2_InitTitleScreen() + 300 + 0x28;
						BackgroundLoader.this.reader.writeAt(patchAddress, app.disasm.thumb.ElementConsumer.encodeMovImm8(Register.R2, 0x20));
						BackgroundLoader.this.reader.writeAt(patchAddress + 0x4, app.disasm.thumb.ElementConsumer.encodeAddReg3(Register.R0, Register.R2, Register.R5));
						int[] palettes = BackgroundLoader.this.reader.getActionList().mapping.gGraphics_TitleScreen_BackgroundPals_2();
						romOffsetInfo.addOffset("按键提示&版权声明调色板", palettes[0]);
						romOffsetInfo.addOffset("背景横幅调色板", palettes[1]);
						int blinkAddress = BackgroundLoader.this.reader.getActionList().mapping.Task_TitleScreen_BlinkPressStart();
						RomAccessor stream2 = BackgroundLoader.this.reader;
						// The halfword at blink routine +0x90 is compared with 0x8BE0. Only when
						// it differs are both +0x90 and +0x94 set, so repeated saves leave an
						// already patched routine untouched.
						if (stream2.readShort(blinkAddress + 0x90) != 0x8BE0) {
							BackgroundLoader.this.reader.writeShortLE(blinkAddress + 0x90, 0x8BE0);
							BackgroundLoader.this.reader.writeShortLE(blinkAddress + 0x94, 0x8BE0);
						}
					}
					else
					{
						offset = 0;
					}

					// Only layers imported since the last save have a bitmapCache entry, and each
					// key picks the chunks to write. createLayerMap builds its chunks from the
					// same map, so the keys here match the assets it put. The ROM layout follows
					// this map's iteration order because of the running offset.
					for(Map.Entry<Integer,Bitmap> entry:BackgroundLoader.this.bitmapCache.entrySet()){
						final ByteChunk entryBytes;
						switch(entry.getKey()){
							case 0:
								entryBytes = layerMap.getAsset("SE_BANNER");
								int bannerEnd = offset + entryBytes.encodeDefault(BackgroundLoader.this.reader, baseOffset + offset, true);
								ByteChunk bannerRaw = layerMap.getAsset("BANNER_RAW");
								offset = bannerEnd + bannerRaw.encodeDefault(BackgroundLoader.this.reader, baseOffset + bannerEnd, true);
								// The written data sizes replace the values from loading, so the
								// next createLayerMap passes sizes that match what is now in the
								// ROM.
								params.bannerOffset = entryBytes.dataSize();
								params.bannerRawOffset = bannerRaw.dataSize();
								log.append("修改背景横幅： 图片地址：\n");
								log.append(HexFormat.toHex(entryBytes.getWritePos()));
								log.append("，raw地址：");
								log.append(HexFormat.toHex(bannerRaw.getWritePos()));
								BackgroundLoader.this.romOffsetInfo.addOffset("背景横幅图片", entryBytes.getWritePos());
								BackgroundLoader.this.romOffsetInfo.addOffset("背景横幅raw", bannerRaw.getWritePos());
								break;
							case 1:
								entryBytes = layerMap.getAsset("SE_START");
								int startEnd = offset + entryBytes.encodeDefault(BackgroundLoader.this.reader, baseOffset + offset, true);
								ByteChunk startRaw = layerMap.getAsset("START_RAW");
								offset = startEnd + startRaw.encodeDefault(BackgroundLoader.this.reader, baseOffset + startEnd, true);
								params.startOffset = entryBytes.dataSize();
								params.startRawOffset = startRaw.dataSize();
								log.append("修改按键提示&版权声明： 图片地址：\n");
								log.append(HexFormat.toHex(entryBytes.getWritePos()));
								log.append("，raw地址：");
								log.append(HexFormat.toHex(startRaw.getWritePos()));
								BackgroundLoader.this.romOffsetInfo.addOffset("按键提示&版权声明图片", entryBytes.getWritePos());
								BackgroundLoader.this.romOffsetInfo.addOffset("按键提示&版权声明raw", startRaw.getWritePos());
								break;
							case 2:
								entryBytes = layerMap.getAsset("SE_BG");
								int bgEnd = offset + entryBytes.encodeDefault(BackgroundLoader.this.reader, baseOffset + offset, true);
								ByteChunk bgRaw = layerMap.getAsset("BG_RAW");
								offset = bgEnd + bgRaw.encodeDefault(BackgroundLoader.this.reader, baseOffset + bgEnd, true);
								params.bgOffset = entryBytes.dataSize();
								params.enabled = bgRaw.dataSize();
								log.append("修改背景： 图片地址：\n");
								log.append(HexFormat.toHex(entryBytes.getWritePos()));
								log.append("，raw地址：");
								log.append(HexFormat.toHex(bgRaw.getWritePos()));
								BackgroundLoader.this.romOffsetInfo.addOffset("背景图片", entryBytes.getWritePos());
								BackgroundLoader.this.romOffsetInfo.addOffset("背景raw", bgRaw.getWritePos());
								// Copies backgroundEntries so that replacing colour 0 with
								// transparency, the bank's colour 0 from loadPalettes, does not
								// alter the imported list.
								List<GbaColor> paletteColors = new ArrayList<>(layersOf(BackgroundLoader.this));
								if(BackgroundLoader.this.transparency!=null){
									paletteColors.set(0, BackgroundLoader.this.transparency);
								}
								byte[] bytes = TileCodec.serializeColorList(paletteColors, false);
								// Written at getPaletteIndex, the address loadPalettes reads
								// sub-palette 13 from, so a reload shows the new background
								// colours.
								BackgroundLoader.this.reader.writeAt(getPaletteIndex(), bytes);
								break;
							case 3:
								entryBytes = layerMap.getAsset("SE_TITLE");
								int titleEnd = offset + entryBytes.encodeDefault(BackgroundLoader.this.reader, baseOffset + offset, true);
								ByteChunk titleRaw = layerMap.getAsset("TITLE_RAW");
								offset = titleEnd + titleRaw.encodeDefault(BackgroundLoader.this.reader, baseOffset + titleEnd, true);
								params.brightness = entryBytes.dataSize();
								params.titleRawOffset = titleRaw.dataSize();
								log.append("修改标题： 图片地址：\n");
								log.append(HexFormat.toHex(entryBytes.getWritePos()));
								log.append("，raw地址：");
								log.append(HexFormat.toHex(titleRaw.getWritePos()));
								BackgroundLoader.this.romOffsetInfo.addOffset("标题图片", entryBytes.getWritePos());
								BackgroundLoader.this.romOffsetInfo.addOffset("标题raw", titleRaw.getWritePos());
								// The title palette goes to the start of the bank at
								// getBankOffset, which loadPalettes reads 256 colours from. At
								// most 208 colours means at most rows 0 to 12.
								byte[] titleBytes = TileCodec.serializeColorList(getTitlePalette(BackgroundLoader.this), false);
								BackgroundLoader.this.reader.writeAt(getBankOffset(), titleBytes);
								break;
							case 4:
								entryBytes = layerMap.getAsset("SE_ICON");
								// The icon has one tiles chunk and no map, so offset advances once
								// here instead of twice.
								offset += entryBytes.encodeDefault(BackgroundLoader.this.reader, baseOffset + offset, true);
								byte[] iconBytes = TileCodec.serializeColorList(getIconPalette(BackgroundLoader.this), false);
								// Written at the address setupOpenClose reads the 16 icon colours
								// from.
								BackgroundLoader.this.reader.writeAt(getIconPaletteOffset(BackgroundLoader.this), iconBytes);
								params.iconOffset = entryBytes.dataSize();
								log.append("修改标志： 图片地址：\n");
								log.append(HexFormat.toHex(entryBytes.getWritePos()));

								BackgroundLoader.this.romOffsetInfo.addOffset("标志图片", entryBytes.getWritePos());

						}
					}
					// Clearing the pending bitmaps and palettes means a second save without new
					// imports writes no image or palette chunk, only changed coordinate bytes.
					BackgroundLoader.this.bitmapCache.clear();
					BackgroundLoader.this.tileSets.clear();
					BackgroundLoader.this.bannerPalette = null;
					BackgroundLoader.this.titlePalette = null;
					BackgroundLoader.this.iconPalette = null;
					BackgroundLoader.this.bg = null;
					BackgroundLoader.this.layerImageView.postInvalidate();

					// backgroundEntries is cleared as well; a later import to layer 2 sets it
					// again together with its bitmapCache entry.
					setBackgroundEntries(BackgroundLoader.this, null);
					// The ROM is saved and logged inside begin, so finish only touches views; the
					// log title picks its game name from getGameVersion().isFireRed().
					BackgroundLoader.this.reader.save();
					BackgroundLoader.this.reader.logEntry(app.cache.io.CoverSection.TITLE, "修改" + (BackgroundLoader.this.reader.getGameVersion().isFireRed() ? "火红": "叶绿") + "封面", log.toString());


				}
				@Override
				public void finish()
				{
					BackgroundLoader.this.romOffsetInfo.refresh();
					showMessage(BackgroundLoader.this,"保存成功");        
				}

			});
	}


    /**
     * Spinner entries, where position p selects layer p-1. importImage also builds the file
     * browser title from them, so position 3 gives 导入背景图片.
     */
    public static final String[] pageTitles = new String[]{
            "", "背景横幅", "按键提示&版权声明", "背景", "标题", "标志"
    };

    public int currentIndex;

    public LinearLayout container;
    /**
     * Colour-replace dialog used for layer 1 imports; its result is delivered to applyResult.
     */
    public ColorReplaceDialog imageSource;

    public Spinner typeSpinner;

    public TextView coordinateLabel;

    public BtnTextView offsetXBtn;
    public BtnTextView offsetYBtn;

    /**
     * Positions 0 to 4 are the editable cover layers and 5 is the gloss overlay. The same numbers
     * key bitmapCache, resultMap and the switches in applyFile, createLayerMap and
     * applyBackground.
     */
    public LayerImage[] layers;
    public List<GbaColor> colorList;

    public BackgroundParams tempParams = new BackgroundParams();


    /**
     * Largest X that keeps the icon inside the 240-pixel screen width, so a 32-pixel icon gives
     * 208. It reads layers[4].bitmap, which setupOpenClose sets.
     */
    public final int getOffsetXRange() {
        final int iconWidth = layers[4].bitmap.getWidth();
        return 240 - iconWidth;
    }

    public final int getLayerCount() {
        return layers.length;
    }

    /**
     * Width and height 0 make createTileDescriptor derive the grid size from the decoded data.
     */
    public final FrameCursor createFrameCursor(final int p, final GbaColor[] img) {
        return createTileDescriptor(0,0, p, img);
    }
    public final int getSelectedIndex() {
        return layerImageView.getSelectedLayerPosition();
    }

    //开始导入图片
    public final void importImage() {
        // Type 1 and delegate go to FileBrowserActivity, and the title names the layer chosen in
        // the spinner.
        final String filter = "导入" + pageTitles[typeSpinner.getSelectedItemPosition()] + "图片";
        FileBrowserActivity.startWithType(activity, filter, 1, delegate);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public final void bindViews() {
        // Every listener set up in initViews uses these fields, so bindViews runs right after the
        // layout is inflated.
        layerImageView = findView(2131231548);
        typeSpinner = findView(2131232206);
        checkBox = findView(2131231115);
        container = findView(2131231978);
        coordinateLabel = findView(2131232644);
        offsetXBtn = findView(2131231248);
        offsetYBtn = findView(2131231249);
        romOffsetInfo = findView(2131232449);
    }

    @Override
    public void initViews(@Nullable Bundle bundle) {
        inflateView(2131427365);
        bindViews();
        // The gloss is a 64x64 bitmap from a drawable, placed at 0,0 and not clickable.
        // updateControls makes it clickable only while layer 3 is selected and visible.
        LayerImage glossLayer = new LayerImage("光泽",
                BitmapUtils.drawableResToBitmap(activity, 2131165683, 64, 64), 0, 0);
        glossLayer.setClickable(false);
        glossLayer.setClickable(false);
        // Array order fixes each layer's position, with the gloss last at 5; layerImageView
        // receives this same array.
        LayerImage[] layerArray = layers = new LayerImage[]{new LayerImage("背景横幅"),
                new LayerImage("按键提示&版权声明"),
                new LayerImage("背景"), new LayerImage("标题"),
                new LayerImage("标志"), glossLayer};
        layerImageView.setLayers(layerArray);
        layerImageView.setOnLayerClickListener((layer, i, i1, i2) -> onLayerSelected(layer,
                i, i1, i2));
        // X ranges over -16 to 255 on the button, and the icon preview follows every step through
        // layers[4].offsetX.
        offsetXBtn.setMin(-16);
        offsetXBtn.setMax(255);
        offsetXBtn.setLongTouchEnable(true);
        offsetXBtn.setOnBtnClickListener(new BtnTextView.OnBtnClickListener() {
            @Override
            public void onIncrease() {
                BackgroundLoader.incrementOffsetX(BackgroundLoader.this);
                // The new X is copied into the icon layer so the preview moves at once; the ROM
                // byte changes only on save.
                BackgroundLoader.this.layers[4].offsetX = BackgroundLoader.getOffsetXValue(BackgroundLoader.this);
                BackgroundLoader.this.layerImageView
                        .postInvalidate();
            }

            @Override
            public void onDecrease() {
                BackgroundLoader.decrementOffsetX(BackgroundLoader.this);
                BackgroundLoader.this.layers[4].offsetX = BackgroundLoader.getOffsetXValue(BackgroundLoader.this);
                BackgroundLoader.this.layerImageView
                        .postInvalidate();
            }
        });
        offsetYBtn.setMin(-32);
        offsetYBtn.setMax(255);
        offsetYBtn.setLongTouchEnable(true);
        offsetYBtn.setOnBtnClickListener(new BtnTextView.OnBtnClickListener() {
            @Override
            public void onIncrease() {
                // 选中标志图层时调整标志，否则调整光泽图层
                if (BackgroundLoader.this.layerImageView
                        .getSelectedLayerPosition() == 4) {
                    BackgroundLoader.incrementOffsetY(BackgroundLoader.this);
                    BackgroundLoader.this.layers[4].offsetY = BackgroundLoader.getOffsetYValue(BackgroundLoader.this);
                } else {
                    BackgroundLoader.incrementTitleOffset(BackgroundLoader.this);
                    BackgroundLoader.this.layers[5].offsetY = BackgroundLoader.getTitleOffset(BackgroundLoader.this);
                }
                BackgroundLoader.this.layerImageView
                        .postInvalidate();
            }

            @Override
            public void onDecrease() {
                if (BackgroundLoader.this.layerImageView
                        .getSelectedLayerPosition() == 4) {
                    BackgroundLoader.decrementOffsetY(BackgroundLoader.this);
                    BackgroundLoader.this.layers[4].offsetY = BackgroundLoader.getOffsetYValue(BackgroundLoader.this);
                } else {
                    // decrementPageIndex lowers savedSingleY, the gloss Y that
                    // incrementTitleOffset raises on the other branch.
                    BackgroundLoader.decrementPageIndex(BackgroundLoader.this);
                    BackgroundLoader.this.layers[5].offsetY = BackgroundLoader.getTitleOffset(BackgroundLoader.this);
                }
                BackgroundLoader.this.layerImageView
                        .postInvalidate();
            }
        });
        typeSpinner.setAdapter(new ArrayAdapter(activity, 2131427738,
                pageTitles));
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // 下拉框第一项为空，图层序号比位置小1
                BackgroundLoader.this.layerImageView
                        .setSelectedLayer(position - 1);
                // onLayerSelected raises suppressSpinner before changing the selection from code,
                // so that callback is swallowed here. It has already called updateControls itself.
                // The flag starts true, so the first callback after setAdapter is swallowed too.
                if (BackgroundLoader.isUpdating(BackgroundLoader.this)) {
                    BackgroundLoader.setUpdating(BackgroundLoader.this, false);
                    return;
                }
                BackgroundLoader.refreshOf(BackgroundLoader.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        checkBox.setOnCheckedChangeListener((button, checked) -> onLayerChecked(button, checked));
        findView(2131230987).setOnClickListener(view -> onSaveClick(view));
        findView(2131230963).setOnClickListener(view -> onCloseClick(view));
        findView(2131231028).setOnClickListener(view -> onEditClick(view));
        (imageSource = new ColorReplaceDialog(activity))
                .setCallback(result -> applyResult(result));
        // Decoding starts only after every listener is in place, since its close step refreshes
        // the views bound above.
        setupOpenClose();
    }

    /**
     * Largest Y that keeps the icon inside the 160-pixel screen height, so a 64-pixel icon gives
     * 96.
     */
    public final int getMaxOffsetY() {
        final int iconHeight = layers[4].bitmap.getHeight();
        return 160 - iconHeight;
    }
    /**
     * Needs a selected layer, because position -1 is not an index of layers.
     */
    public final int getMaxHeight(){
        return layers[layerImageView.getSelectedLayerPosition()].bitmap.getHeight();
    }

    /**
     * Reads only the image size from the stream. Layers 0 to 3 must be 240x160 and layer 4 must be
     * 32x64. Any other position has no rule and passes.
     */
    public final boolean checkImageSize(final FileEntry file) {
        final Size size = BitmapUtils.readImageSize(file.openStream());
        final int width = size.getWidth();
        final int height = size.getHeight();
        String errorMsg = null;

        final int selectedLayerPosition = layerImageView.getSelectedLayerPosition();
        switch (selectedLayerPosition) {
            case 0:
            case 1:
            case 2:
            case 3:
                // 背景横幅、按键提示、背景、标题
                if (width != 240 || height != 160) {
                    errorMsg = "只能导入240*160大小的图片";
                }
                break;
            case 4: // 标志
                if (width != 32 || height != 64) {
                    errorMsg = "只能导入32*64大小的图片";
                }
                break;
        }

        if(errorMsg == null) { //尺寸正确，不用额外处理
            return true;
        }
        showToast(errorMsg);
        return false;
    }

    public List<GbaColor> paletteColors;

    public BackgroundParams params = new BackgroundParams();

    // Builds the 240x160 title-screen background from the ROM, or null when the graphics pointer is invalid.
    @Nullable
    public final TileSet buildResult() {
        // The addresses are listed before the pointer check, so the offset view shows them even
        // when the layer cannot be built.
        int titleGfxPointer = getCoverIndex();
        int coverPaletteOffset = getDefaultPaletteSize();
        romOffsetInfo.addOffset("\u6309\u952e\u63d0\u793a&\u7248\u6743\u58f0\u660e\u56fe\u7247", titleGfxPointer);
        romOffsetInfo.addOffset("\u6309\u952e\u63d0\u793a&\u7248\u6743\u58f0\u660eraw", coverPaletteOffset);
        romOffsetInfo.addOffset("\u6309\u952e\u63d0\u793a&\u7248\u6743\u58f0\u660e\u8c03\u8272\u677f", getPaletteIds()[0]);
        // A pointer of zero or below, or one isOutOfBounds rejects, gives null; setupOpenClose
        // then leaves layers[1] without a bitmap.
        if (titleGfxPointer <= 0 || reader.isOutOfBounds(titleGfxPointer)) {
            return null;
        }
        // Tiles are drawn with palette row 15, the row loadPalettes fills from
        // getLayerIndices()[0].
        FrameCursor pokemonData = this.createFrameCursor(titleGfxPointer, this.getPaletteRow(0xf));
        this.params.startOffset = pokemonData.getConsumed();
        // The map is Lz77-decoded from its own address. renderTiles walks it at 32 entries per
        // row, of which 30 fit the 240-pixel width.
        CoverSection byteSlice = Lz77Codec.decodeSection(reader.getBytes(), coverPaletteOffset);
        byte[] raw = byteSlice.getBytes();
        this.params.startRawOffset = byteSlice.getIndex();
        Bitmap bitmap = this.renderTiles(pokemonData.getTiles(), raw, 240, 160, 16);
        // The TileSet carries the whole 256-colour palette, so saveCover can later take row 15
        // from it for export.
        return new TileSet(bitmap, palette, 256);
    }



    /**
     * open decodes the file, reduces its colours to the target layer's limit, stores the opaque
     * bitmap in bitmapCache for saving and puts a preview into layers; close redraws. A wrong size
     * stops the import before any work starts.
     */
    public final void applyFile(FileEntry file) {
        if (!checkImageSize(file)) {
            return;
        }

        int layerPos = layerImageView.getSelectedLayerPosition();
        activity.run(new OpenCloseAction() {
            @Override
            public void open() {
                // The stream is opened a second time here: checkImageSize read only the size,
                // while ImageDecoder reads the pixels and colours.
                ImageTile tile = ImageDecoder.decodeTile(file.openStream());
                switch (layerPos) {
                    case 0: {
                        List<GbaColor> colors = new ArrayList<>();
                        Bitmap bitmap;
                        // More than 16 colours are reduced by quantizeLegacy, which fills quantize
                        // with the ARGB colours it chose. The banner palette is built from those
                        // colours.
                        if (tile.getColors().length > 16) {
                            List<Integer> quantize = new ArrayList<>();
                            bitmap = PaletteQuantizer.quantizeLegacy(16, tile.getBitmap(),
                                    null, quantize, true);
                            colors.addAll(quantize.stream().map(GbaColor::valueOfAndroid)
                                    .collect(Collectors.toList()));
                        } else {
                            bitmap = tile.getBitmap();
                            colors.addAll(Arrays.asList(tile.getColors()));
                        }
                        // 装调色板
                        BackgroundLoader.applyPalette(BackgroundLoader.this, colors);
                        BackgroundLoader.this.bitmapCache.put(layerPos, bitmap);
                        // Unlike layers 2 to 4, the banner preview is shown without clearing any
                        // colour to transparent.
                        BackgroundLoader.this.layers[layerPos].bitmap = bitmap;
                    }
                    break;
                    case 1: {
                        List<GbaColor> colors = new ArrayList<>();
                        tile.convert();
                        Bitmap bitmap;
                        // The limit here is 11. Before quantizing, the position of the image's
                        // first colour is found. The colour at that position in the quantized
                        // bitmap, or black if there is none, is put first, and the other quantized
                        // colours follow without it, so index 0 stays the transparent colour.
                        if (tile.getColors().length > 11) {
                            Point point = BitmapUtils.findColorPosition(tile.getBitmap(), tile.getColors()[0].toAndroidARGB());
                            List<Integer> quantize = new ArrayList<>();
                            bitmap = PaletteQuantizer.quantizeLegacy(11, tile.getBitmap(),
                                    null, quantize, true);
                            int alphaColor = BitmapUtils.getColorAtOrDefault(bitmap,
                                    point, Color.BLACK);
                            colors.add(GbaColor.valueOfAndroid(alphaColor));
                            colors.addAll(quantize.stream().filter(e -> !e.equals(alphaColor)).map(GbaColor::valueOfAndroid).collect(Collectors.toList()));
                        } else {
                            bitmap = tile.getBitmap();
                            colors.addAll(Arrays.asList(tile.getColors()));
                        }
                        Bitmap finalBitmap = bitmap;
                        // The dialog is shown on the UI thread. This layer's bitmap reaches
                        // bitmapCache only through applyResult once the dialog returns.
                        BackgroundLoader.this.activity
                                .runOnUiThread(() -> this.showPalette(finalBitmap, colors));
                    }
                    break;
                    case 2: {
                        // The first colour, or the first quantized colour, counts as the backdrop.
                        // It is cleared to transparent in the preview only, while bitmapCache
                        // keeps the opaque bitmap for encoding.
                        GbaColor[] colors = tile.getColors();
                        int firstColor = colors[0].toAndroidARGB();
                        List<GbaColor> paletteColors = new ArrayList<>();
                        Bitmap bitmap;
                        if (colors.length > 16) {
                            List<Integer> colorList = new ArrayList<>();
                            bitmap = PaletteQuantizer.quantizeLegacy(16, tile.getBitmap(), null, colorList, true);
                            firstColor = colorList.get(0);
                            paletteColors.addAll(colorList.stream().map(GbaColor::valueOfAndroid).collect(Collectors.toList()));
                        } else {
                            bitmap = tile.getBitmap();
                            paletteColors.addAll(Arrays.asList(colors));
                        }
                        // backgroundEntries is the list createLayerMap encodes SE_BG with and
                        // applyBackground writes at getPaletteIndex.
                        BackgroundLoader.setBackgroundEntries(BackgroundLoader.this, paletteColors);
                        BackgroundLoader.this.bitmapCache.put(layerPos, bitmap);
                        BackgroundLoader.this.layers[layerPos].bitmap = BitmapUtils.clearColorToTransparent(bitmap, firstColor, false);
                    }
                    break;
                    case 3: {
                        GbaColor[] colors = tile.getColors();
                        int firstColor = colors[0].toAndroidARGB();
                        List<GbaColor> paletteColors = new ArrayList<>();
                        Bitmap bitmap;
                        // The title allows 208 colours, 13 rows of 16. Written from the bank's
                        // start, it leaves rows 13 to 15 to the background, banner and press-start
                        // palettes.
                        if (colors.length > 208) {
                            List<Integer> quantize = new ArrayList<>();
                            bitmap = PaletteQuantizer.quantizeLegacy(208, tile.getBitmap(),
                                    null, quantize, true);
                            firstColor = quantize.get(0);
                            paletteColors.addAll(quantize.stream().map(GbaColor::valueOfAndroid).collect(Collectors.toList()));
                        } else {
                            bitmap = tile.getBitmap();
                            paletteColors.addAll(Arrays.asList(colors));
                        }
                        // 装图块
                        BackgroundLoader.applyTiles(BackgroundLoader.this, paletteColors);
                        BackgroundLoader.this.bitmapCache.put(layerPos, bitmap);
                        BackgroundLoader.this.layers[layerPos].bitmap = BitmapUtils.clearColorToTransparent(bitmap, firstColor, false);
                    }
                    break;
                    case 4: {
                        GbaColor[] colors = tile.getColors();
                        int firstColor = colors[0].toAndroidARGB();
                        List<GbaColor> paletteColors = new ArrayList<>();
                        Bitmap bitmap;
                        // The icon, like the banner and background, is limited to one 16-colour
                        // palette.
                        if (colors.length > 16) {
                            List<Integer> quantize = new ArrayList<>();
                            bitmap = PaletteQuantizer.quantizeLegacy(16, tile.getBitmap(),
                                    null, quantize, true);
                            firstColor = quantize.get(0);
                            paletteColors.addAll(quantize.stream().map(GbaColor::valueOfAndroid).collect(Collectors.toList()));
                        } else {
                            bitmap = tile.getBitmap();
                            paletteColors.addAll(Arrays.asList(colors));
                        }
                        BackgroundLoader.applyColors(BackgroundLoader.this, paletteColors);
                        BackgroundLoader.this.bitmapCache.put(layerPos, bitmap);
                        BackgroundLoader.this.layers[layerPos].bitmap = BitmapUtils.clearColorToTransparent(bitmap, firstColor, false);
                    }
                    break;
                }
            }

            private void showPalette(Bitmap bitmap, List<GbaColor> colors) {
                BackgroundLoader.this.imageSource.setSourceBitmap(bitmap);
                BackgroundLoader.this.imageSource.setSourceColors(colors);
                BackgroundLoader.this.imageSource.show();
            }

            @Override
            public void close() {
                // layer 1 refreshes through the palette dialog instead
                if (layerPos == 1) {
                    return;
                }
                GbaLayerImageView imageView = BackgroundLoader.this.layerImageView;
                imageView.postInvalidate();
                BackgroundLoader.showMessage(BackgroundLoader.this, "导入成功");
            }
        });

    }

    /**
     * Address of the icon tiles from the mapping. setupOpenClose decodes it and createLayerMap
     * targets it with SE_ICON.
     */
    public final int getSelectedSlot() {
        return reader.getActionList().blankSpriteTiles();
    }

    /**
     * Asset keys under which createLayerMap puts chunks; applyBackground looks them up by the same
     * literals.
     */
    private static final String GSTATE_BG_PALS = "gGraphics_TitleScreen_BackgroundPals";
    private static final String GSTATE_BANNER  = "SE_BANNER";
    private static final String GSTATE_TITLE   = "SE_TITLE";
    private static final String GSTATE_BG      = "SE_BG";
    private static final String GSTATE_START   = "SE_START";
    private static final String GSTATE_ICON    = "SE_ICON";

    private static final String GSTATE_BANNER_RAW = "BANNER_RAW";
    private static final String GSTATE_TITLE_RAW  = "TITLE_RAW";
    private static final String GSTATE_BG_RAW     = "BG_RAW";
    private static final String GSTATE_START_RAW  = "START_RAW";

    /**
     * Bytes in one 16-colour palette, so the combined palettes chunk is twice this, 64 bytes.
     */
    private static final int TITLE_PAL_SIZE  = 32;

    /**
     * Opaque bitmaps imported since the last save, keyed by layer position. Its keys decide which
     * chunks are built and written, and applyBackground clears it.
     */
    public final Map<Integer, Bitmap> bitmapCache = new HashMap<>();
    public List<GbaColor> titlePalette;
    public List<GbaColor> bannerPalette;
    public List<GbaColor> iconPalette;
    /**
     * TileSet returned by the colour-replace dialog for layer 1; createLayerMap encodes the
     * press-start layer and its palette from it.
     */
    public TileSet bg;

    public int slotCount;

    @Override
    @NonNull
    public LayerMap createLayerMap() {
        LayerMap layers = super.createLayerMap();

        // The chunk holds two 32-byte palettes. Bytes 0 to 31 come from bg, or from the ROM at
        // pal[0] when bg is null. Bytes 32 to 63 come from bannerPalette, or from the ROM at
        // pal[1]. A palette with fewer than 16 colours leaves the rest of its half zero.
        if (bannerPalette != null || bg != null) {
            byte[] titleColors = new byte[TITLE_PAL_SIZE * 2];
            int[] pal = getPaletteIds();

            byte[] bgPal = bg != null
                    ? TileCodec.serializeColorArray(bg.getColors(), false)
                    : reader.readBytes(pal[0], TITLE_PAL_SIZE);
            System.arraycopy(bgPal, 0, titleColors, 0, bgPal.length);

            byte[] tPal = bannerPalette != null
                    ? TileCodec.serializeColorList(bannerPalette, false)
                    : reader.readBytes(pal[1], TITLE_PAL_SIZE);
            System.arraycopy(tPal, 0, titleColors, TITLE_PAL_SIZE, tPal.length);

            layers.put(GSTATE_BG_PALS, new ByteChunk(pal[0], titleColors,
                    pal[0] == pal[1] ? 0 : TITLE_PAL_SIZE * 2, true));
        }

        for (Map.Entry<Integer, Bitmap> entry : bitmapCache.entrySet()) {
            int index = entry.getKey();
            Bitmap bitmap = entry.getValue();
            switch (index) {
                case 0: {
                    // renderTileSheet splits the bitmap into tiles: its bitmap becomes the tile
                    // data and its bytes become the map, which is Lz77-compressed. The last
                    // argument is 14 for the banner, 15 for press-start, 13 for the background and
                    // 0 for the title, matching the rows the build methods decode them with.
                    var img = TileCodec.renderTileSheet(32, 32, bitmap, 14);
                    var bannerData = TileCodec.encodeBitmapList(img.bitmap, bannerPalette);
                    layers.put(GSTATE_BANNER, new ByteChunk(getMirrorIndex(), bannerData, params.bannerOffset, true));

                    byte[] bannerRaw = Lz77Codec.compress(img.bytes);
                    layers.put(GSTATE_BANNER_RAW, new ByteChunk(getMirrorRawSize(), bannerRaw, params.bannerRawOffset, true));
                    break;
                }
                case 1: {
                    // Layer 1 is encoded from bg, not from the cached bitmap, with bg's own
                    // colours as the palette.
                    GbaColor[] pal = bg.getColors();
                    bg.setColorArray(pal);

                    var img = TileCodec.renderTileSheet(32, 32, bg.activity(), 15);
                    byte[] startData = TileCodec.encodeBitmap4bppArray(img.bitmap, pal);
                    layers.put(GSTATE_START, new ByteChunk(getCoverIndex(), startData, params.startOffset, true));

                    byte[] startRaw = Lz77Codec.compress(img.bytes);
                    layers.put(GSTATE_START_RAW, new ByteChunk(getDefaultPaletteSize(), startRaw, params.startRawOffset, true));
                    break;
                }
                case 2: {
                    var img = TileCodec.renderTileSheet(32, 32, bitmap, 13);
                    var bgData = TileCodec.encodeBitmapList(img.bitmap, backgroundEntries);
                    layers.put(GSTATE_BG, new ByteChunk(getBgIndex(), bgData, params.bgOffset, true));

                    byte[] bgRaw = Lz77Codec.compress(img.bytes);
                    layers.put(GSTATE_BG_RAW, new ByteChunk(getBgRawSize(), bgRaw, params.enabled, true));
                    break;
                }
                case 3: {
                    var img = TileCodec.renderTileSheet(32, 32, bitmap, 0);
                    // The title is encoded as indices into the whole titlePalette rather than a
                    // single 16-colour row.
                    byte[] titleData = TileCodec.encodeBitmapIndices(img.bitmap, FileUtils.ofList(titlePalette), true);
                    layers.put(GSTATE_TITLE, new ByteChunk(getTotalLayers(), titleData, params.brightness, true));

                    byte[] titleRaw = Lz77Codec.compress(img.bytes);
                    layers.put(GSTATE_TITLE_RAW, new ByteChunk(getTileCount(), titleRaw, params.titleRawOffset, true));
                    break;
                }
                case 4: {
                    // The icon is encoded straight from the bitmap as 4bpp with no map, matching
                    // the single SE_ICON chunk applyBackground writes.
                    byte[] data = TileCodec.encodeBitmap4bpp(bitmap, FileUtils.ofList(iconPalette), true);
                    layers.put(GSTATE_ICON, new ByteChunk(getSelectedSlot(), data, params.iconOffset, true));
                    break;
                }
            }
        }

        return layers;
    }

    public final int getDefaultPaletteSize() {
        return reader.getActionList().copyrightPressStartMap();
    }

    // A zero width or height is derived from the slice's pixel count (two pixels per byte).
    public final FrameCursor createTileDescriptor(int tileW, int tileH, int slotIdx, GbaColor[] colors) {
        // A 2048-byte section gives 4096 pixels. With both sizes 0, that is 64 tiles for
        // computeGridSize. With width 32 and height 0, the height becomes 128.
        CoverSection slice = Lz77Codec.decodeSection(reader.getBytes(), slotIdx);
        int pixelCount = slice.length() * 2;
        int w = tileW, h = tileH;
        if (w == 0 && h == 0) {
            Size xy = TileCodec.computeGridSize(pixelCount / 64);
            w = xy.getWidth();
            h = xy.getHeight();
        } else if (w == 0) {
            w = pixelCount / h;
        } else if (h == 0) {
            h = pixelCount / w;
        }
        return new FrameCursor(slice, w, h, colors);
    }

    public static void bindActivity(BackgroundLoader loader, FileEntry context) {
        loader.applyFile(context);
    }


    /**
     * The 256-colour bank from loadPalettes, with rows 13 to 15 replaced. renderTiles fills the
     * canvas with its colour 0 and takes 4bpp rows from it.
     */
    public GbaColor[] palette;

    @Nullable
    public final TileSet buildBackground() {
        int bgIndex = getBgIndex();
        int rawSize = getBgRawSize();
        romOffsetInfo.addOffset("背景图片", bgIndex);
        romOffsetInfo.addOffset("背景raw", rawSize);
        romOffsetInfo.addOffset("背景调色板", getPaletteIndex());

        if (bgIndex <= 0 || reader.isOutOfBounds(bgIndex)) {
            return null;
        }
        // Background tiles use row 13, the row loadPalettes reads from getPaletteIndex.
        FrameCursor cur = createFrameCursor(bgIndex, getPaletteRow(13));
        params.bgOffset = cur.getConsumed();

        CoverSection result = Lz77Codec.decodeSection(reader.getBytes(), rawSize);
        byte[] bytes = result.getBytes();
        params.enabled = result.getIndex();

        // 240x160 screen, 16 colours per palette
        Bitmap bitmap = renderTiles(cur.getTiles(), bytes, 240, 160, 16);
        return new TileSet(bitmap, palette, 256);
    }

    @Nullable
    public final TileSet buildMirroredBackground() {
        int mirrorIndex = getMirrorIndex();
        int rawSize = getMirrorRawSize();
        romOffsetInfo.addOffset("背景横幅图片", mirrorIndex);
        romOffsetInfo.addOffset("背景横幅raw", rawSize);
        romOffsetInfo.addOffset("背景横幅调色板", getMirrorPalette()[1]);

        if (mirrorIndex <= 0 || reader.isOutOfBounds(mirrorIndex)) {
            return null;
        }
        // Banner tiles use row 14, the row loadPalettes fills from getLayerIndices()[1].
        FrameCursor cur = createFrameCursor(mirrorIndex, getPaletteRow(14));
        params.bannerOffset = cur.getConsumed();

        CoverSection result = Lz77Codec.decodeSection(reader.getBytes(), rawSize);
        byte[] bytes = result.getBytes();
        params.bannerRawOffset = result.getIndex();

        Bitmap bitmap = renderTiles(cur.getTiles(), bytes, 240, 160, 16);
        return new TileSet(bitmap, palette, 256);
    }


    // Layer names for the spinner; entry 0 is blank.
    public static final String[] labels = {"", "背景横幅", "按键提示&版权声明", "背景", "标题", "标志"};

    public GbaColor[] paletteEntries;
    public CheckBox layerCheckBox;
    public int currentMode;
    public List<GbaColor> sourceColors;
    public List<GbaColor> targetColors;
    public List<GbaColor> backupColors;
    public int pendingCount;
    public TileSet currentResult;

    public boolean suppressSpinner = true;

    public GbaColor selectedColor = null;

    /**
     * Receives the colour-replace dialog's result for layer 1. bg feeds createLayerMap, and the
     * bitmapCache entry makes the save loop write key 1.
     */
    private void applyResult(final TileSet result) {
        currentResult = bg = result;
        final Bitmap bitmap = result.getBitmap(true);
        bitmapCache.put(1, bitmap);
        layers[1].bitmap = bitmap;
        layerImageView.postInvalidate();
        showToast("导入成功");
    }

    private void onLayerChecked(final CompoundButton button, final boolean checked) {
        final int currentLayerIdx = layerImageView.getSelectedLayerPosition();
        // Uses the selected position directly; updateControls hides checkBox while the position is
        // -1.
        layers[currentLayerIdx].setClickable(checked);
        layers[currentLayerIdx].setVisible(checked);

        // Layer 3 carries layer 5 with it, so checking or unchecking layer 3 sets clickability on
        // both.
        // The same check also shows or hides both.
        if (currentLayerIdx == 3) {
            layers[5].setClickable(checked);
            layers[5].setVisible(checked);
        }

        layerImageView.postInvalidate();
    }

    /**
     * type is the clicked layer's position; the two other arguments are ignored.
     */
    private void onLayerSelected(final LayerImage layer, final int type, final int unused1, final int unused2) {
        layerImageView.setSelectedLayer(type);
        updateControls();
        final int currentPaletteIdx = typeSpinner.getSelectedItemPosition();

        // The spinner's blank first entry shifts each layer one position down.
        if (currentPaletteIdx != type + 1) {
            // Raising the flag before setSelection lets the spinner callback skip a second
            // updateControls.
            suppressSpinner = true;
            typeSpinner.setSelection(type + 1);
        }
    }

    public static final String[] TITLES = {
        "", "背景横幅", "按键提示&版权声明", "背景", "标题", "标志"
    };


    public TaskRunner taskRunner;
    public int savedX, savedY, savedSingleY;
    public GbaColor loading = null;

    /**
     * Loads every layer once. open reads palettes first, then fills resultMap keys 0 to 4 and the
     * layer bitmaps, and seeds the coordinate fields from the ROM. close redraws the view and the
     * offset list.
     */
    public final void setupOpenClose() {
        activity.run(
                new OpenCloseAction() {
                    @Override
                    public void close() {
                        BackgroundLoader.this.layerImageView.invalidate();
                        BackgroundLoader.this.romOffsetInfo.refresh();
                    }

                    @Override
                    public void open() {
                        // loadPalettes comes first because buildBackground, buildTitle and
                        // buildResult all read palette rows from the bank it loads.
                        resetLoader(BackgroundLoader.this);
                        TileSet result = buildBackground();
                        // Null results are stored too, so resultMap ends with five keys,
                        // getSlotCount gives 5, and saveCover can report a layer that failed to
                        // build.
                        BackgroundLoader.this.resultMap.put(2, result);
                        if (result != null) {
                            BackgroundLoader.this.layers[2].bitmap = result.getBitmap(true);
                        }
                        result = buildTitleOf(BackgroundLoader.this);
                        BackgroundLoader.this.resultMap.put(3, result);
                        // buildTitle makes no pointer check and always returns a TileSet, so its
                        // bitmap is used without a null test.
                        BackgroundLoader.this.layers[3].bitmap = result.getBitmap(true);
                        result = buildMirroredBackground();
                        BackgroundLoader.this.resultMap.put(0, result);
                        if (result != null) {
                            BackgroundLoader.this.layers[0].bitmap = result.getBitmap(true);
                        }
                        result = buildResult();
                        BackgroundLoader.this.resultMap.put(1, result);
                        if (result != null) {
                            BackgroundLoader.this.layers[1].bitmap = result.getBitmap(true);
                        }
                        int start = getSelectedSlot();
                        int paletteStart = getIconPaletteOffset(BackgroundLoader.this);
                        romOffsetInfo.addOffset("标志图片地址", start);
                        romOffsetInfo.addOffset("标志调色板地址", paletteStart);
                        // The icon's 16 colours come from its own palette address, and the size is
                        // given as 32x64 so no grid is derived.
                        GbaColor[] colors =
                                BackgroundLoader.this.reader.decodeColors(paletteStart, 16);
                        FrameCursor cursor = createTile(BackgroundLoader.this, 32, 64, start, colors);
                        BackgroundLoader.this.resultMap.put(4, cursor.getTiles());
                        params.iconOffset = cursor.getConsumed();
                        BackgroundLoader.this.layers[4].bitmap = cursor.getTiles().getBitmap(true);
                        // The edited values start equal to the stored ones, so applyBackground
                        // writes no coordinate byte until a button changes one.
                        setOffsetXValue(BackgroundLoader.this, getStoredOffsetX(BackgroundLoader.this));
                        setOffsetYValue(BackgroundLoader.this, getStoredOffsetY(BackgroundLoader.this));
                        BackgroundLoader.this.layers[4].offsetX = getOffsetXValue(BackgroundLoader.this);
                        BackgroundLoader.this.layers[4].offsetY = getOffsetYValue(BackgroundLoader.this);
                        romOffsetInfo.addOffset("标题光泽图片", getTitleGlowImage(BackgroundLoader.this));
                        romOffsetInfo.addOffset("标题光泽调色板", getTitleGlowPalette(BackgroundLoader.this));
                        romOffsetInfo.addOffset("火球图片", getFireImage(BackgroundLoader.this));
                        romOffsetInfo.addOffset("火球调色板", getFirePalette(BackgroundLoader.this));
                        setTitleOffset(BackgroundLoader.this, getStoredTitleOffset(BackgroundLoader.this));
                        BackgroundLoader.this.layers[5].offsetY = getTitleOffset(BackgroundLoader.this);
                    }
                });
    }

    public final void updateControls() {
        int selectedLayerPosition = layerImageView.getSelectedLayerPosition();
        // Layer 3 edits only its Y coordinate, layer 4 edits X and Y
        switch (selectedLayerPosition) {
            // 8 is View.GONE and 0 is View.VISIBLE; the coordinate panel is hidden for every layer
            // except 3 and 4.
            case -1:
                layers[5].setClickable(false);
                container.setVisibility(8);
                break;
            case 0:
                container.setVisibility(8);
                layers[5].setClickable(false);
                break;
            case 1:
            case 2:
                layers[5].setClickable(false);
                container.setVisibility(8);
                break;
            case 3:
                // The gloss layer can be clicked along with layer 3 only while layer 3 is visible.
                layers[5].setClickable(layers[3].isVisible());
                container.setVisibility(0);
                coordinateLabel.setText("坐标Y");
                offsetXBtn.setVisibility(8);
                // For layer 3 the Y button shows the gloss Y. For layer 4 the same button shows
                // the icon Y, and its handlers choose by the selection in the same way.
                offsetYBtn.setValue(savedSingleY);
                break;
            case 4:
                container.setVisibility(0);
                coordinateLabel.setText("坐标X/Y");
                offsetXBtn.setVisibility(0);
                layers[5].setClickable(false);
                offsetXBtn.setValue(savedX);
                offsetYBtn.setValue(savedY);
                break;
        }
        if (selectedLayerPosition != -1) {
            checkBox.setVisibility(0);
            checkBox.setChecked(layerImageView.getSelectedLayer().isVisible());
        } else {
            checkBox.setVisibility(8);
        }
        layerImageView.postInvalidate();
    }


    public int counter;
    public GbaColor[] colors;
    public int paletteIndex;
    public List<GbaColor> tileList;
    public BtnTextView btnText;
    public int layerIndex;
    public TileSet background;
    public boolean enabled = true;

    public static RomAccessor getSession(BackgroundLoader loader) {
        return loader.reader;
    }

    public static int baseOffsetOf(BackgroundLoader loader) {
        return loader.getBankOffset();
    }

    public static RomAccessor sessionOf(BackgroundLoader loader) {
        return loader.reader;
    }

    public static RomAccessor readSession(BackgroundLoader loader) {
        return loader.reader;
    }

    public static int decrementPaletteIndex(BackgroundLoader popup) {
        return popup.paletteIndex--;
    }

    public static TileSet buildTitleOf(BackgroundLoader loader) {
        return loader.buildTitle();
    }

    public static List getTileList(BackgroundLoader popup) {
        return popup.tileList;
    }

    public static RomAccessor fetchSession(BackgroundLoader loader) {
        return loader.reader;
    }

    public static TileSet loadBackgroundOf(BackgroundLoader popup) {
        return popup.buildBackground();
    }

    public static int incrementLayerIndex(BackgroundLoader popup) {
        return popup.layerIndex++;
    }

    public static List setColorList(BackgroundLoader popup, List list) {
        popup.colorList = list;
        return list;
    }

    public static boolean isEnabled(BackgroundLoader popup) {
        return popup.enabled;
    }

    public static LayerImage[] getLayers(BackgroundLoader popup) {
        return popup.layers;
    }

    public static RomAccessor sessionFor(BackgroundLoader loader) {
        return loader.reader;
    }

    public static int incrementCounter(BackgroundLoader popup) {
        return popup.counter++;
    }

    public static int startOffsetOf(BackgroundLoader loader) {
        return loader.params.startOffset;
    }

    public static boolean setEnabled(BackgroundLoader popup, boolean z) {
        popup.enabled = z;
        return z;
    }

    public static int incrementPaletteIndex(BackgroundLoader popup) {
        return popup.paletteIndex++;
    }

    public static TileSet getBackground(BackgroundLoader popup) {
        return popup.background;
    }

    public static int setPaletteIndex(BackgroundLoader popup, int i) {
        popup.paletteIndex = i;
        return i;
    }

    public static RomAccessor currentSession(BackgroundLoader loader) {
        return loader.reader;
    }

    public static RomAccessor lookupSession(BackgroundLoader loader) {
        return loader.reader;
    }

    public static List setBackgroundEntries(BackgroundLoader popup,
            List list) {
        popup.backgroundEntries = list;
        return list;
    }

    public static RomAccessor obtainSession(BackgroundLoader loader) {
        return loader.reader;
    }

    public static int endOffsetOf(BackgroundLoader loader) {
        // Returns getRomOffset, the position 16 bytes before the ROM's end.
        return loader.getRomOffset();
    }

    public final int getSlotCount() {
        return resultMap.size();
    }

    // Copies one 16-colour row out of the palette.
    public final GbaColor[] getPaletteRow(int row) {
        GbaColor[] result = new GbaColor[16];
        System.arraycopy(colors, row * 16, result, 0, 16);
        return result;
    }

    @NonNull
    public final TileSet buildTitle() {
        // The title is decoded with the whole colors array and rendered at 256, so renderTiles
        // crops 8bpp tiles instead of applying a per-entry palette row.
        int i = getTotalLayers();
        FrameCursor frameCursor = createFrameCursor(i,
                colors);
        params.brightness = frameCursor.getConsumed();
        int i2 = getTileCount();
        CoverSection lz77Compress = Lz77Codec.decodeSection(reader.getBytes(),
                i2);
        byte[] src = lz77Compress.getBytes();
        params.titleRawOffset = lz77Compress.getIndex();
        romOffsetInfo.addOffset("标题图片", i);
        romOffsetInfo.addOffset("标题raw", i2);
        romOffsetInfo.addOffset("标题调色板", getBankOffset());
        Bitmap outputImage = renderTiles(frameCursor.getTiles(), src, 240, 160, 256);
        return new TileSet(outputImage, colors, 256);
    }

    /**
     * Registers a Processor whose get builds the pending layer map and whose process hands it,
     * with an index used as the base offset, to applyBackground.
     */
    public final void bindCallback() {
        attachProcessor(new Processor() {
            @Override
            public LayerMap get() {
                return BackgroundLoader.this.createLayerMap();
            }

            @Override
            public void process(int index,
                    LayerMap reader) {
                BackgroundLoader.this.applyBackground(index,
                        reader);
            }
        });
    }

    /**
     * Sixteen rows for the 256-colour bank that loadPalettes reads.
     */
    public final int getRowCount() {
        return colors.length / 16;
    }

    public final int getTotalLayers() {
        return reader.getActionList().pokemonLogoGfx();
    }

    public final Map<Integer, TileSet> resultCache = new HashMap<>();
    
    
    public int blockIndex;
    public GbaColor transparency = null;
    
    
    
    
    public final int getBlockWidth() {
        return background.getWidth();
    }

    public final int getBlockHeight() {
        return background.getHeight();
    }

    /**
     * Divides by 64, the number of pixels in one 8x8 tile.
     */
    public final int getBlockCount() {
        return background.getPixelData().length / 64;
    }

    public final void loadPalettes() {
        // palette and colors refer to the same array, so the overwrites of rows 13 to 15 below are
        // seen through both fields.
        palette = reader.decodeColors(getBankOffset(), 0x100);
        // getPaletteRow and buildTitle read the bank as colors.
        colors = palette;
        // The first color of the bank serves as transparency
        transparency = palette[0];
        
        // Sub-palette 13 is read from its own offset
        GbaColor[] spritePalette = reader.decodeColors(getPaletteIndex(), 0x10);
        // Row 13 occupies indices 208 to 223, row 14 224 to 239 and row 15 240 to 255.
        for (int i = 0, target = 13 * 16; i < spritePalette.length; i++, target++) {
            palette[target] = spritePalette[i];
        }

        // Sub-palettes 14 and 15 are read from the layer indices
        int[] layerIndices = getLayerIndices();
        // layerIndices[0] fills row 15 and layerIndices[1] fills row 14, matching buildResult's
        // row 15 and buildMirroredBackground's row 14.
        GbaColor[] bottomPalette = reader.decodeColors(layerIndices[0], 0x10);
        GbaColor[] topPalette = reader.decodeColors(layerIndices[1], 0x10);

        for (int i = 0, target = 14 * 16; i < topPalette.length; i++, target++) {
            palette[target] = topPalette[i];
        }

        for (int i = 0, target = 15 * 16; i < bottomPalette.length; i++, target++) {
            palette[target] = bottomPalette[i];
        }
    }

    
    public final int getBankOffset() {
        return reader.getActionList().titleScreenBgPalettes();
    }

    /**
     * For an 8 MiB ROM of 0x800000 bytes this gives 0x7FFFF0.
     */
    public final int getRomOffset() {
        return reader.size() - 0x10;
    }

    /**
     * Entry i is drawn at left 8 × (i % 32) and top 8 × (i / 32), so entry 33 lands at 8,8.
     * Entries whose left exceeds 232 or whose top exceeds 152 fall outside the bitmap and are
     * skipped, so map columns 30 and 31 are never drawn.
     */
    public final Bitmap renderTiles(TileSet result, byte[] data, int width, int height, int bitDepth) {
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);

        // The canvas is filled with bank colour 0 first, so skipped or null tiles show the
        // backdrop.
        canvas.drawColor(palette[0].toAndroidARGB());

        for (int i = 0; i < data.length / 2; i++) {
            // Map entry: bits 0-9 tile, bits 10-11 flip, bits 12-15 sub-palette
            int tileMap = (data[i * 2] & 0xFF | (data[i * 2 + 1] & 0xFF) << 8);
            // For 0x5C12 this gives sub-palette 5, tile 0x012 and a flip value of 0xC, both flips.
            int index = tileMap >> 0xC;
            int tile = tileMap & 0x3FF;
            int flip = (tileMap & 0xC00) >> 8;

            int row = i % 32;
            int col = i / 32;

            Bitmap block;
            // At 256 the tile is cropped from the 8bpp set. Otherwise it is coloured with its
            // entry's row, whose colour 0 is swapped for the bank's colour 0 so every sub-palette
            // shares the backdrop.
            if (bitDepth == 0x100) {
                block = result.cropTile(tile);
            } else {
                GbaColor[] colors = getPaletteRow(index);
                colors[0] = palette[0];

                block = result.renderTile(tile, colors);
            }

            // 4 is bit 10 set, 8 is bit 11 and 0xC is both; each value sets the matching
            // flipBitmap flags.
            switch (flip) {
            case 4:
                block = BitmapUtils.flipBitmap(block, true, false, false);
                break;

            case 8:
                block = BitmapUtils.flipBitmap(block, false, true, false);
                break;

            case 0xc:
                block = BitmapUtils.flipBitmap(block, true, true, false);
                break;
            }

            int left = row * 8;
            int top = col * 8;

            if (block != null && left <= width - 8 && top <= height - 8) {
                canvas.drawBitmap(block, left, top, null);
            }
        }
        return image;
    }
    

    /**
     * Exports the selected layer from resultMap, which holds what setupOpenClose decoded from the
     * ROM, not images imported since then.
     */
    public final void saveCover() {

        int selected = this.layerImageView.getSelectedLayerPosition();

        if (selected == -1) {
            ToastUtil.makeToast(activity, "请先选择要导出的图片");
            return;
        }

        TileSet result = resultMap.get(selected);

        if (result == null) {
            showToast("保存出错");
            return;
        }


        QualifiedName file = reader.getQualifiedName().copy();
        file.append("/封面_");
        file.setName("png");

        GbaColor[] avg = null;

        Bitmap image = null;

        // Layers 0 to 2 are exported with their own 16-colour row: 14, 15 and 13. Layers 3 and 4
        // leave image null and go through fromBackground with their full colour set.
        switch (selected) {
            case 0:
                file.append("背景横幅");
                image = result.getBitmap(true);
                avg = result.getPaletteRow(14);
                break;

            case 1:
                file.append("按键提示&版权声明");
                image = result.getBitmap(true);
                avg = result.getPaletteRow(15);
                break;
            case 2:
                file.append("背景");
                image = result.getBitmap(true);
                avg = result.getPaletteRow(13);
                break;

            case 3:
                file.append("标题");
                break;

            case 4:
                file.append("标志");
                break;
        }
        
        ImageTile tile;

        if (image != null) {
            // Colour 0 of the row is replaced with the set's colour 0, as renderTiles did when
            // drawing.
            avg[0] = result.getColor(0);
            tile = ImageTile.fromColors(image, avg);
        } else {
            tile = ImageTile.fromBackground(result);
        }
        
        tile.setIndex(0);
        

        String path = FileUtils2.writeTileTo(tile, file.toString());
        ToastUtil.makeToast(activity, "已保存到" + path);
    }
    
    public final int getPaletteOffset() {
        return reader.getActionList().titleScreenBgPalettes();
    }

    /**
     * Same mapping entry as getIconPaletteOffset.
     */
    public final int getColorOffset() {
        return reader.getActionList().titleScreenSlashPal();
    }

    public final int getPaletteCount() {
        return palette.length;
    }
    
    public final int[] getLayerIndices() {
        return reader.getActionList().backgroundPals2();
    }
    
    

    

    // ROM addresses of the Fire Red / Leaf Green title screen parts, as the ROM's mapping gives them.

    // 按键提示&版权声明 tiles; its map is getDefaultPaletteSize().
    public final int getCoverIndex() {
        return reader.getActionList().copyrightPressStartTiles();
    }

    // Palettes of the 按键提示&版权声明 (index 0, row 15) and the 背景横幅 (index 1, row 14).
    public final int[] getPaletteIds() {
        return reader.getActionList().backgroundPals2();
    }

    /**
     * Same mapping array as getPaletteIds; buildMirroredBackground lists index 1 as the banner
     * palette.
     */
    public final int[] getMirrorPalette() {
        return reader.getActionList().backgroundPals2();
    }

    // 背景 tiles, map and palette (row 13).
    public final int getBgIndex() {
        return reader.getActionList().titleScreenGfx();
    }

    public final int getBgRawSize() {
        return reader.getActionList().titleScreenTilemap();
    }

    public final int getPaletteIndex() {
        return reader.getActionList().titleScreenBoxArtPals();
    }

    // 背景横幅 tiles and map.
    public final int getMirrorIndex() {
        return reader.getActionList().borderBgTiles();
    }

    public final int getMirrorRawSize() {
        return reader.getActionList().borderBgMap();
    }

    // 标题 map; its tiles are getTotalLayers().
    public final int getTileCount() {
        return reader.getActionList().titleScreenLogoMap();
    }

    // 标志 palette.
    public static int getIconPaletteOffset(BackgroundLoader loader) {
        return loader.reader.getActionList().titleScreenSlashPal();
    }

    /**
     * These four addresses are used only to list entries in the offset view.
     */
    public static int getTitleGlowImage(BackgroundLoader loader) {
        return loader.reader.getActionList().logoShineGfx();
    }

    public static int getTitleGlowPalette(BackgroundLoader loader) {
        return loader.reader.getActionList().titleScreenPal();
    }

    public static int getFireImage(BackgroundLoader loader) {
        return loader.reader.getActionList().flamesOrLeavesGfx();
    }

    public static int getFirePalette(BackgroundLoader loader) {
        return loader.reader.getActionList().flamesOrLeavesPal();
    }

    /**
     * Coordinates as the ROM holds them: each is the immediate byte of the instruction that places
     * the sprite, stored with a bias (标志 X +16, 标志 Y +32, 光泽 Y +32) as applyBackground writes
     * them.
     */
    public static int getStoredOffsetX(BackgroundLoader loader) {
        // readUnsignedByte yields 0 to 255, so a stored X ranges from -16 to 239 and a stored Y or
        // gloss Y from -32 to 223.
        return loader.reader.readUnsignedByte(loader.reader.getActionList().blankSprite4Offset()) - 16;
    }

    public static int getStoredOffsetY(BackgroundLoader loader) {
        return loader.reader.readUnsignedByte(loader.reader.getActionList().blankSpriteOffset()) - 32;
    }

    public static int getStoredTitleOffset(BackgroundLoader loader) {
        return loader.reader.readUnsignedByte(loader.reader.getActionList().slashSpriteOffset()) - 32;
    }

    // 标志 X (savedX), 标志 Y (savedY) and 光泽 Y (savedSingleY) as edited; the buttons show them.
    public static void setOffsetXValue(BackgroundLoader loader, int value) {
        loader.savedX = value;
    }

    public static void setOffsetYValue(BackgroundLoader loader, int value) {
        loader.savedY = value;
    }

    public static void setTitleOffset(BackgroundLoader loader, int value) {
        loader.savedSingleY = value;
    }

    public static int getOffsetXValue(BackgroundLoader loader) {
        return loader.savedX;
    }

    /**
     * Like the other increment and decrement helpers, it returns the old value; callers read
     * savedX again afterwards.
     */
    public static int incrementOffsetX(BackgroundLoader loader) {
        return loader.savedX++;
    }

    public static int decrementOffsetX(BackgroundLoader loader) {
        return loader.savedX--;
    }

    public static int getOffsetYValue(BackgroundLoader loader) {
        return loader.savedY;
    }

    public static int incrementOffsetY(BackgroundLoader loader) {
        return loader.savedY++;
    }

    public static int decrementOffsetY(BackgroundLoader loader) {
        return loader.savedY--;
    }

    public static int getTitleOffset(BackgroundLoader loader) {
        return loader.savedSingleY;
    }

    public static int incrementTitleOffset(BackgroundLoader loader) {
        return loader.savedSingleY++;
    }

    public static int decrementPageIndex(BackgroundLoader loader) {
        return loader.savedSingleY--;
    }

    // The spinner's selection made in code is not handled as the user's.
    public static boolean isUpdating(BackgroundLoader loader) {
        return loader.suppressSpinner;
    }

    public static void setUpdating(BackgroundLoader loader, boolean suppress) {
        loader.suppressSpinner = suppress;
    }

    // Palettes of imported images, written by createLayerMap and applyBackground.
    public static void applyPalette(BackgroundLoader loader, List<GbaColor> palette) {
        loader.bannerPalette = palette;
    }

    public static void applyTiles(BackgroundLoader loader, List<GbaColor> palette) {
        loader.titlePalette = palette;
    }

    public static void applyColors(BackgroundLoader loader, List<GbaColor> palette) {
        loader.iconPalette = palette;
    }

    /**
     * Read by applyBackground when writing the title palette; applyTiles sets it during a layer 3
     * import.
     */
    public static List<GbaColor> getTitlePalette(BackgroundLoader loader) {
        return loader.titlePalette;
    }

    public static List<GbaColor> getIconPalette(BackgroundLoader loader) {
        return loader.iconPalette;
    }
}
