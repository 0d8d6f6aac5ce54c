/*
 * Edits the GBA map blocks of one primary and one secondary tileset. Each block is eight 2-byte
 * tile entries plus one attribute value: 32 bits with eight fields on FireRed projects, 16 bits
 * with two fields otherwise. Reads take a pending edit first and fall back to the ROM value. Edits
 * are kept in two BlockRange maps keyed by ROM offset: currentBlock for the primary tables and
 * blockSelection for the secondary ones. onCreate reads the start extras, finds the views and runs
 * initEditor, which loads tile bytes, palettes and the block sheet in the background. Pictures,
 * palettes and block data can be replaced from images or from a zip that exportTilesets writes and
 * importTilesetData reads. reloadTilesets gathers the changed parts and saveMapBlocks writes them
 * into the ROM.
 */
package com.bralerex.tools.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import com.bralerex.tools.base.BaseActivity;
import com.bralerex.tools.widget.PalettePreviewView;
import com.bralerex.tools.widget.PokeMapBlockView;
import com.bralerex.tools.widget.PokeMapTilesetView;
import com.bralerex.tools.widget.TilesetMakeImageView;
import app.ui.dialog.CacheClearDialog;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.HintDialog;
import app.ui.dialog.ProjectSettingsDialog;
import app.ui.dialog.TileCountDialog;
import app.cache.codec.image.ImageTile;
import app.cache.codec.image.pairs.Tileset;
import app.settings.AppPreferences;
import app.settings.MenuAction;
import app.db.callback.BeginFinishAction;
import app.cache.codec.image.pairs.tile.TileFormat;
import app.editor.callback.FileEntry;
import app.editor.callback.ActivityDelegate;
import android.graphics.Bitmap;
import com.bralerex.tools.utils.rom.RomMapping;
import java.io.File;
import app.app.core.core.core.util.FileUtils;
import app.db.callback.OpenCloseAction;
import app.core.lib.tile.model.common.TilesetPair;
import app.core.lib.tile.model.common.TilesetHeader;
import app.cache.codec.image.pairs.MapBlockData;
import app.cache.JsonMap;
import app.core.lib.json.StringList;
import app.cache.codec.gba.color.GbaColor;
import app.util.HexFormat;
import app.assets.io.FileDeleter;
import app.assets.io.FileUtils2;
import app.gba.editor.core.rom.RomAccessor;
import android.widget.CompoundButton;
import app.editor.ui.callbacks.AlertDialog2;
import app.editor.ui.callbacks.MapBlockEditorFlagAction;
import app.cache.codec.image.pairs.HeaderPair;
import app.cache.OptionBuilder;
import app.codec.lz77.PackableSource;
import app.palette.core.support.color.SizeComparator;
import android.graphics.Point;
import android.widget.ScrollView;
import com.bralerex.tools.R;
import java.util.List;
import app.core.lib.dialog.LoadingDialog;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import app.data.numeric.NumericValue;
import app.data.numeric.ShortValue;
import app.core.util.common.arrays.ByteArrays;
import app.base.data.editor.EditorController;
import app.base.data.editor.EditorPanel;
import app.codec.lz77.Lz77Codec;
import app.base.data.gba.codec.PixelMode;
import app.codec.gfx.util.lz77.TileCodec;
import app.cache.codec.image.ByteChunk;
import app.db.callback.Processor;
import java.util.ArrayList;
import app.cache.codec.image.LayerMap;
import app.app.core.core.core.util.AppActivityManager;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.annotation.Nullable;
import core.core.lib.lib.lib.common.IntArrays;
import app.util.BitmapUtils;
import app.core.util.codec.lz77.TileSet;
import app.activity.callbacks.ZipExportCallback;
import app.activity.callbacks.MapBlockEditorTaskListener;
import app.cache.QualifiedName;
import app.data.numeric.IntValue;
import app.util.NumberUtils;
import app.internal.common.shared.util.arrays.IndexArrays;
import android.graphics.BitmapFactory;
import app.tools.core.data.ExtensionFragment;
import app.assets.io.ZipUtils;
import android.util.TypedValue;
import com.bralerex.tools.widget.MyActionBar;
import app.activity.common.callbacks.MapBlockEditorAction;
import app.garnelio.editor.menu.MenuItemFactory;
import app.codec.lz77.ImageDecoder;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

/**
 * Map block editor activity.
 * Activity for editing map blocks.
 * Handles both the FireRed project layout and the other ROM layouts.
 * 地图块编辑器Activity
 *
 * <p>主要功能：
 * <ul>
 *   <li>显示和编辑地图块数据</li>
 *   <li>支持从图片导入地图块</li>
 *   <li>导出全部地图块图片</li>
 *   <li>支持网格显示</li>
 * </ul>
 * </p>
 */
public class MapBlockEditorActivity extends RomBaseActivity implements ActivityDelegate {
    /**
     * Plain holder of a block's enabled flag, tile index, palette index and layer; the constructor
     * stores its four arguments as given.
     */
    public static class BlockInfo {

        public BlockInfo(boolean enabled, int tileIndex, int paletteIndex, int layer) {
            this.enabled = enabled;
            this.tileIndex = tileIndex;
            this.paletteIndex = paletteIndex;
            this.layer = layer;
        }

        public boolean enabled;
        public int tileIndex;
        public int paletteIndex;
        public int layer;
    }

    public TextView messageText;
    public PalettePreviewView paletteView;
    public TextView sizeText;
    public View rootView;
    public View headerView;
    public Tileset tilesetData;
    /**
     * Pending edits of the secondary tileset's block and attribute tables, keyed by ROM offset.
     * initEditor, and setSecondaryRange after a save, replace it with an empty range.
     */
    public BlockRange blockSelection;
    public GbaColor[][] palettes;
    public ProjectSettingsDialog projectDialog;
    public byte[] rawBytes;
    public View sectionView;
    /**
     * Pending edits of the primary tileset's block and attribute tables, keyed by ROM offset.
     * Every read through loadBlocks, getTilesForBlock and exportTilesets looks here before falling
     * back to the ROM.
     */
    public BlockRange currentBlock;
    /**
     * Attribute fields of the edited block, as decodeFlags splits them. The attribute dialog
     * changes them; refreshSelectToggle compares them with blockValues, the baseline from the last
     * load or write.
     */
    public int[] blockIndices;
    public int mapIndex;
    public PokeMapBlockView blockView;
    public TileSet mapRecord;
    public View messageView;
    /**
     * Holds the primary tileset offset taken from the start extras by loadSettings; initEditor
     * builds the primary TileFormat from it.
     */
    public int blockCount;
    /**
     * 4bpp tile bytes of both tilesets: the primary tiles first, then the secondary ones, 32 bytes
     * per 8x8 tile. loadBlocks slices tiles out of it and setPaletteIndex draws it as a sheet 128
     * pixels wide.
     */
    public byte[] tilesetBytes;
    public CheckBox gridCheck;
    public TileCountDialog tileCountDialog;
    public HintDialog hintDialog;
    public View paletteWrap;
    public MenuAction menuAction;
    public CheckBox checkBox;
    /**
     * Where the edited block lives, as loadBlocks last set it. drawMapBlock does nothing while it
     * is still null.
     */
    public BlockSpan blockInfo;
    public int[] tileIndices;
    public TilesetMakeImageView tilesetImage;
    public PokeMapTilesetView tilesetView;
    public byte[] blockBytes;
    public ConfirmDialog saveDialog;
    public CacheClearDialog cacheClearDialog;
    public TextView infoText;
    public ImageView previewImage;
    public GbaColor[] selectedColors;
    public View footerView;
    public TileSet savedRecord;
    public boolean modified = false;
    public boolean importing = false;
    /**
     * Palette slot for the next finishImport; -1 means none is pending, and finishImport then
     * keeps the selected palette.
     */
    public int pendingIndex = -1;
    public int selectedBlock = 1;

    /**
     * The copy button opens the picture import, with the same refusal while the edited block is
     * unsaved.
     */
    private void onResetClicked(View v) {
        importTiledImageFile();

    }

    private void onDialogDismissed(DialogInterface dialogInterface) {
        // Every dismissal, whichever button closed the dialog, stores the inverse of the dialog's
        // confirmed state as the shown preference.
        AppPreferences.setDialogShown(!saveDialog.isConfirmed());

    }

    /**
     * Start Editor Activity
     */
    public static void start(Context context, RomAccessor rom, int tilesetPrimOffset, int tilesetSecondaryOffset,
                             int blockSetOffset) {
        // The values travel through BaseActivity.extras rather than the Intent, so the RomAccessor
        // object itself is passed on. loadSettings and createDataSource read them back under these
        // same keys. blockSetOffset is stored as "selectedTileNum" and becomes selectedTile, the
        // block shown first.
        BaseActivity.extras.put("rom", rom);
        BaseActivity.extras.put("primaryTilesetOffset", tilesetPrimOffset);
        BaseActivity.extras.put("secondaryTilesetOffset", tilesetSecondaryOffset);
        BaseActivity.extras.put("selectedTileNum", blockSetOffset);
        Intent intent = new Intent(context, MapBlockEditorActivity.class);
        context.startActivity(intent);
    }

    private void onDockClick(View v) {
        applySelectedMetaTile();

    }

    private void saveTileset(boolean includeFlips, FileEntry entry) {
        // With simple false, the flag picks buildTileset's primary picture (true) or the secondary
        // picture sized to its own data (false). Either way the sheet is drawn with the selected
        // palette before it is written to the chosen file.
        TileSet tileset = buildTileset(includeFlips, false);
        FileUtils2.saveBitmap(tileset.getBitmap(), entry);
        showToast("已保存" + entry.getName());

    }

    public static boolean setModified(MapBlockEditorActivity activity, boolean value) {
        // Static accessors like this one let the callback and task classes reach the activity's
        // fields. Each setter assigns the value and returns it unchanged.
        activity.modified = value;
        return value;
    }

    public static void loadMapBlockFor(MapBlockEditorActivity activity, int index) {
        activity.loadMapBlock(index);
    }

    private void finishImport(boolean isReload) {
        // The order matters. The view first gets the rebuilt tileset, the edited block is then
        // reloaded from the new data, and then the palette is applied. Only after that is the
        // selected tile preview rebuilt from the sheet setPaletteIndex draws.
        tilesetView.setTileset(tileset, false);
        loadMapBlock(selectedBlock);
        // With no slot pending (any import after the first), the selected palette is kept.
        if (pendingIndex == -1) {
            pendingIndex = selectedIndex;
        }
        // The slot is read and pendingIndex set back to -1 before it is applied, so a later import
        // starts with no slot pending.
        int index = pendingIndex;
        pendingIndex = -1;
        setPaletteIndex(index);
        applySelectedMetaTile();
        // applyBlockRange passes true through refreshAfterLoad, so resizing a table redraws
        // without the success toast that picture imports show.
        if (!isReload) {
            showToast("导入成功");
        }
    }

    public static int[] setTileIndices(MapBlockEditorActivity activity, int[] indices) {
        activity.tileIndices = indices;
        return indices;
    }

    private void onNavClick(View v) {
        backDirty();

    }

    private void setBackgroundAt(TileSet background, boolean rebuildTilesetFromView) {
        int index = pendingIndex;
        // pendingIndex must name a valid slot here; at -1 the array store throws. drawBackground
        // takes its flags as (rebuild, primary), so this call always replaces the primary picture.
        palettes[index] = background.getPalette();
        drawBackground(background, rebuildTilesetFromView, true);

    }

    public static BlockRange getCurrentBlock(MapBlockEditorActivity activity) {
        return activity.currentBlock;
    }

    public static CacheClearDialog getCacheClearDialog(MapBlockEditorActivity activity) {
        return activity.cacheClearDialog;
    }

    public static BlockRange setBlockSelection(MapBlockEditorActivity activity, BlockRange selection) {
        activity.blockSelection = selection;
        return selection;
    }

    public static Tileset setTilesetData(MapBlockEditorActivity activity, Tileset tileset) {
        activity.tileset = tileset;
        return tileset;
    }

    public static Tileset getTileset(MapBlockEditorActivity activity) {
        return activity.tileset;
    }

    public static TilesetPair getTilesetPair(MapBlockEditorActivity activity) {
        // Builds a new TilesetPair from the current tileset on every call, so exportTilesets gets
        // a fresh pair on each pass of its loop.
        return new TilesetPair(activity.tileset);
    }

    /** The reader of RomBaseActivity (rom), under the name the editor's tasks use. */
    public RomAccessor romAccessor;

    public static LoadingDialog getDialog(MapBlockEditorActivity activity) {
        // The loading dialog importTilesetData shows; close uses it to report success or failure.
        return activity.mapBlockDrawer;
    }

    public static int setPendingIndex(MapBlockEditorActivity activity, int i) {
        return storePendingIndex(activity, i);
    }

    public static int getScale(MapBlockEditorActivity activity) {
        return activity.scale;
    }

    public static BlockRange setAltBlock(MapBlockEditorActivity activity, BlockRange range) {
        activity.altBlock = range;
        return range;
    }

    /** Pending edits of the primary tileset's blocks (the same buffer as currentBlock). */
    public static BlockRange setPrimaryRange(MapBlockEditorActivity activity, BlockRange range) {
        // saveMapBlocks calls this after writing, so the primary pending map is emptied and
        // anchored at the possibly moved table start.
        return setCurrentBlock(activity, range);
    }

    /** Pending edits of the secondary tileset's blocks (the same buffer as blockSelection). */
    public static BlockRange setSecondaryRange(MapBlockEditorActivity activity, BlockRange range) {
        return setBlockSelection(activity, range);
    }

    // 属性

    private void exportTilesets(FileEntry entry) {
        // open runs in the background and builds everything in a temporary directory; close hands
        // the zip to the chosen file. The outputDir field carries the zip's path from open to
        // close. The file names written here are exactly the ones importTilesetData reads back.
        run(new OpenCloseAction() {
            public File outputDir;

            @Override
            public void open() {
                RomMapping mapping = rom.getMappingHolder().getMapping();
                boolean isFireRed = rom.getRomInfo().isFireRedProject();
                mapping.NUM_TILES_TOTAL();
                mapping.NUM_TILES_IN_PRIMARY();
                // Only the primary palette count is used further on; it splits the palettes into
                // the primary and the secondary group.
                int palsInPrimary = mapping.NUM_PALS_IN_PRIMARY();
                mapping.NUM_PALS_TOTAL();
                File tmpDir = FileUtils2.getTempDir();

                StringList paletteList1 = new StringList();
                StringList paletteList2 = new StringList();
                // Each palette becomes a JASC file named palette_ plus its index as two hex
                // digits. With seven primary palettes, indices 0 to 6 go into the first list and
                // the rest into the second.
                for (int i = 0; i < getPaletteSources(MapBlockEditorActivity.this).length; i++) {
                    GbaColor[] pal = getPaletteSources(MapBlockEditorActivity.this)[i];
                    File jascPal = new File(tmpDir, "palette_" + HexFormat.toPaddedHex(i, 2) + ".pal");
                    GbaColor.saveColorsToJascPalFile(FileUtils.ofArray(pal), jascPal);
                    if (i < palsInPrimary) {
                        paletteList1.add(jascPal.getName());
                    } else {
                        paletteList2.add(jascPal.getName());
                    }
                }

                JsonMap json1 = new JsonMap();
                JsonMap json2 = new JsonMap();

                // Two passes build the JSON of the primary (s == 0, json1) and the secondary
                // (json2) tileset: compression as 1 or 0, whether it is secondary, the tile
                // entries and the attribute fields.
                for (int s = 0; s < 2; s++) {// primary  secondary
                    boolean primary = s == 0;
                    TilesetPair tilesetPair = getTilesetPair(MapBlockEditorActivity.this);
                    TilesetHeader imgTiles = primary ? tilesetPair.getPrimary() : tilesetPair.getSecondary();
                    JsonMap json = primary ? json1 : json2;
                    BlockRange colors = primary ? getPrimarySource(MapBlockEditorActivity.this) : getSecondarySource(MapBlockEditorActivity.this);
                    json.put("isCompressed", imgTiles.isCompressed() ? 1 : 0);
                    json.put("isSecondary", imgTiles.isSecondary());

                    // 平铺图片
                    TileSet fixedTileImgData = createTileset(MapBlockEditorActivity.this, primary, false);
                    // The picture goes through picturePalette, the same 16-colour palette
                    // importTilesetData reads imported PNGs with, before it becomes a bitmap.
                    fixedTileImgData.customQuantityEdit(getListAdapter(MapBlockEditorActivity.this));
                    Bitmap tilesetBmp = ImageTile.toBitmap(fixedTileImgData);
                    FileEntry tileImg = new FileEntry(new File(tmpDir, (primary ? "primaryTileset" : "secondaryTileset") + ".png"));
                    FileUtils2.saveTileImage(tilesetBmp, tileImg);

                    // 映射分块
                    StringList blocks = new StringList();
                    StringList metaTiles = new StringList();
                    // Block entries start at the table's start offset and attributes start at
                    // getTotalTiles. (total - start) >> 1 counts 2-byte entries, and 64 entries
                    // fill one row of eight blocks. For a 0x800-byte table that is 0x400 entries,
                    // so 16 rows of 8 blocks of 8 entries.
                    int mapBlockStart = imgTiles.getStartOffset();
                    int mapTileStart = imgTiles.getTotalTiles();
                    int numTileSets = (int) Math.ceil((imgTiles.getTotalTiles() - imgTiles.getStartOffset() >> 1) / 64f);
                    for (int set = 0; set < numTileSets; set++) { // 循环映射
                        for (int t = 0; t < 8; t++) {
                            for (int i = 0; i < 8; i++) {
                                // Same lookup order as loadBlocks: the pending edit if there is
                                // one, otherwise the ROM value. Each entry is 2 bytes and splits
                                // into tile, palette and flip bits.
                                Number cacheVal = colors.getTileValue(mapBlockStart);
                                if (cacheVal == null)
                                    cacheVal = rom.getTileValue(mapBlockStart);
                                MapBlockData mapBlockData = new MapBlockData(cacheVal.intValue());
                                mapBlockStart += 2;
                                JsonMap json3 = new JsonMap();
                                json3.put("metatileNum", mapBlockData.blockId);
                                json3.put("palNum", mapBlockData.paletteId);
                                json3.put("flipX", mapBlockData.hFlip);
                                json3.put("flipY", mapBlockData.vFlip);

                                blocks.addJson(json3);
                            }
                            // Each block's attribute follows its eight tile entries. On FireRed
                            // projects it is a 4-byte value with eight fields; elsewhere a 2-byte
                            // value with two. The keys follow decodeFlags' field order, and
                            // importTilesetData reads them back under the same names.
                            Number cacheVal = colors.getTileValue(mapTileStart);
                            if (isFireRed) {
                                if (cacheVal == null)
                                    cacheVal = rom.getAttribute(mapTileStart);
                                int[] column = getTileColumn(MapBlockEditorActivity.this, cacheVal.intValue());
                                JsonMap json3 = new JsonMap();
                                json3.put("behavior", column[0]);
                                json3.put("terrain", column[1]);
                                json3.put("unknown2", column[2]);
                                json3.put("unknown3", column[3]);
                                json3.put("encounter", column[4]);
                                json3.put("unknown5", column[5]);
                                json3.put("layer", column[6]);
                                json3.put("unknown7", column[7]);
                                metaTiles.addJson(json3);
                                mapTileStart += 4;
                            } else {
                                if (cacheVal == null)
                                    cacheVal = rom.getTileValue(mapTileStart);
                                int[] column = getTileColumn(MapBlockEditorActivity.this, cacheVal.intValue());
                                JsonMap json3 = new JsonMap();
                                json3.put("behavior", column[0]);
                                json3.put("layer", column[1]);
                                metaTiles.addJson(json3);
                                mapTileStart += 2;
                            }
                        }
                    }

                    json.put("metatiles", blocks);
                    json.put("metatileAttributes", metaTiles);
                }
                // Both JSON files are written indented by 4, and the directory is zipped into a
                // temporary zip file. The directory is then deleted, so only the zip reaches
                // close.
                FileUtils2.writeJson(json1.toString(4), new FileEntry(new File(tmpDir, "primaryTileset.json")));
                FileUtils2.writeJson(json2.toString(4), new FileEntry(new File(tmpDir, "secondaryTileset.json")));
                ZipUtils.zip(tmpDir, outputDir = FileUtils2.getFormat("zip"), false);
                FileDeleter.run(tmpDir, true);
            }

            @Override
            public void close() {
                // The zip is copied to the chosen entry and then deleted. postStatus shows the
                // toast through runOnUiThread.
                FileUtils2.exportTileSet(outputDir, entry);
                FileDeleter.delete(outputDir);
                postStatus(MapBlockEditorActivity.this, "已保存" + entry.getName());
            }
        });
    }

    public static void refreshOwner(MapBlockEditorActivity activity) {
        activity.refreshToggles();
    }

    public static int getSelectedIndex(MapBlockEditorActivity activity) {
        return activity.selectedIndex;
    }

    // === UI 组件引用 ===
    public TileCountDialog exportDialog;

    public int selectedIndex = -1;
    public byte[] romData;
    public GbaColor[] picturePalette;


    public boolean busyFlag = false;
    public View applyButton;
    public int selectedBlockIndex;
    public CheckBox flipYBox;
    public CheckBox flipXBox;
    public int[] packedBlocks;
    public GbaColor[] paletteColors;
    public MenuAction pendingAction;
    public byte[] defaultBytesB;
    public View selectToggle;
    public boolean loading = false;
    public View statusView;
    public int scale = 1;
    public Tileset tileset;

    private void applyPaletteImage(SizeComparator comparator, boolean flag) {
        // The result comes from the import page. A result whose index is -1 overwrites the palette
        // of the selected slot with the fitted colours.
        Bitmap bitmap = comparator.getImage();
        GbaColor[] colors = comparator.getPalettes();
        // A result without its own index replaces the palettes of the selected slot
        if (comparator.getIndex() == -1) {
            this.palettes[this.selectedIndex] = colors;
        }

        TileSet image = new TileSet(bitmap, colors, 16);
        // applyTileSet(image, flag, false) goes on to setBackgroundResult: flag true replaces the
        // primary picture and false the secondary one. rebuild is false either way.
        this.applyTileSet(image, flag, false);
    }

    private void applyHeaderPair(HeaderPair pair) {
        // Taking a tile from the block. setChecked fires onFlipXChanged or onFlipYChanged only
        // when the state changes, and those mirror the preview. setPaletteIndex and selectTile
        // then move the sheet to that tile. The simulated click runs onDockClick, which rebuilds
        // the selected tile with these flips.
        this.blockView.setSelectedMetaTile(pair);
        this.flipYCheck.setChecked(pair.blockData.vFlip);
        this.flipXCheck.setChecked(pair.blockData.hFlip);
        this.setPaletteIndex(pair.blockData.paletteId);
        this.selectTile(pair.blockData.blockId);
        this.applyButton.performClick();
    }

    private void selectBlock(int index) {
        this.setPaletteIndex(index);
        // Keeps the tile id of the selected tile but draws the sheet with the new palette.
        this.selectTile(this.blockView.getSelectedMetaTile().blockData.blockId);
    }

    private void refreshToggleState() {
        this.refreshToggles();
    }

    private void onSaveClick(View view) {
        // The toggle is selected only while refreshSelectToggle sees unsaved changes, so a click
        // with nothing changed is ignored.
        if (this.selectToggle.isSelected()) {
            this.confirmSaveMapBlock();
        }
    }

    private void commitBlockIndices(int first, int second) {
        // Both arguments are row counts of eight blocks, compared with getIndex, the present row
        // count. With values {20, 16} and current {16, 16}, only the primary table is rewritten,
        // via writeTiles(true, 20, 16, false), which leaves the four new rows blank.
        int[] values = new int[]{first, second};
        int[] current = new int[]{this.currentBlock.getIndex(), this.blockSelection.getIndex()};

        // Only the values that changed are applied
        for(int k = 0; k < 2; ++k) {
            if (values[k] != current[k]) {
                this.applyIndexChange(k == 0, values[k], current[k], false);
            }
        }

        // With all arguments null, applyTilesetData rebuilds from the present data plus the
        // pending entries, and the view gets the new bitmap.
        this.filterEntries(null, null, null);
        this.tilesetView.setTileset(this.tileset, false);
    }

    private void handlePackable(boolean flag, PackableSource source) {
        // The source must be a SizeComparator; anything else throws ClassCastException here.
        SizeComparator comparator = (SizeComparator)source;
        this.runFlagAction(new MapBlockEditorFlagAction(this, comparator, flag));
    }

    private void loadBlockAndRun(TileSet image, boolean flag, TileSet result) {
        // The picture that was handed to the edit page is cleared before the result is applied in
        // a run action.
        image.clear();
        this.runFlagAction(new AlertDialog2(this, result, flag));
    }

    private void onFlipYChanged(CompoundButton button, boolean checked) {
        // Mirrors the preview by scaling it by -1 and swaps the selected tile for a copy with the
        // new vertical flip.
        this.previewImage.setScaleY(checked ? -1.0F : 1.0F);
        this.blockView.setSelectedMetaTile(this.blockView.getSelectedMetaTile().flipY(checked));
    }

    private void showSavedFile(FileEntry entry) {
        FileUtils2.saveBitmap(this.tileset.getBitmap(), entry);
        this.showStatus("已保存" + entry.getName());
    }

    private void onOptionSelected(int index, OptionBuilder option) {
        boolean flag = false;
        // Each menu action is handled here. The picture and block-edit actions are refused while
        // the edited block is unsaved, so a redraw cannot drop its changes. IMPORT_FILE is not
        // refused.
        switch (option.action) {
            case EXPORT_ALL:
                this.exportBlockImage();
                break;
            case EXPORT_EXCEL:
                this.exportBlockData();
                break;
            case EXPORT_PIC:
            // EXPORT_PIC exports the primary picture (flag true) and EXPORT_ICON the secondary
            // one.
            case EXPORT_ICON:
                if (option.action == MenuAction.EXPORT_PIC) {
                    flag = true;
                }
                this.showTilePicker(flag, option.getText());
                break;
            case IMPORT_PIC:
            case IMPORT_ICON:
                if (this.selectToggle.isSelected()) {
                    this.showStatus("请先保存当前地图块");
                } else {
                    // The action is remembered so that onFileSelected knows whether the chosen
                    // file is a picture for the primary or the secondary tileset, or a zip.
                    this.pendingAction = option.action;
                    FileBrowserActivity.startWithType(this, option.getText(), 1, this);
                }
                break;
            case IMPORT_FILE:
                this.pendingAction = option.action;
                FileBrowserActivity.startWithFilter(this, option.getText(), 1, new String[]{"zip"}, this);
                break;
            case EDIT:
            case EDIT_BLOCK:
                if (this.selectToggle.isSelected()) {
                    this.showStatus("请先保存当前地图块");
                } else {
                    if (option.action == MenuAction.EDIT) {
                        flag = true;
                    }

                    // EDIT opens the primary picture (flag true). EDIT_BLOCK opens buildTileset's
                    // simple branch, the secondary picture at the full secondary tile capacity.
                    TileSet image = this.buildTileset(flag, true);
                    boolean editFlag = flag;
                    IndexedImageProcessActivity.applyPalette(this.context, image, (result) -> {
                        this.loadBlockAndRun(image, editFlag, result);
                    });
                }
                break;
            case SAVE:
                this.reloadTilesets();
                break;
            case ADD:
                if (this.selectToggle.isSelected()) {
                    this.showStatus("请先保存当前地图块");
                } else {
                    this.addBlock();
                }
        }

    }

    private void onFlipXChanged(CompoundButton button, boolean checked) {
        // Same as onFlipYChanged for the horizontal axis.
        this.previewImage.setScaleX(checked ? -1.0F : 1.0F);
        this.blockView.setSelectedMetaTile(this.blockView.getSelectedMetaTile().flipX(checked));
    }

    private void onRefreshClick(View view) {
        this.blockView.refresh();
    }

    private void onActionClick(View view) {
        this.performAction();
    }



    public BlockRange altBlock;
    public byte[] pendingBytes;
    public ProjectSettingsDialog settingsDialog;
    public View paintModeView;
    public TilesetMakeImageView tileImageView;
    public LoadingDialog loadingDialog;
    public View absorbModeView;

    public static int[] getBlockIndices(MapBlockEditorActivity activity) {
        return activity.blockIndices;
    }

    public static byte[] getPendingBytes(MapBlockEditorActivity activity) {
        return activity.pendingBytes;
    }

    public static int[] callGetTilesForBlock(MapBlockEditorActivity activity, int i) {
        return activity.getTilesForBlock(i);
    }

    public static void callUpdateViews(MapBlockEditorActivity activity) {
        activity.updateViews();
    }

    public static void callSelectTile(MapBlockEditorActivity activity, int i) {
        activity.selectTile(i);
    }

    public static int storeScale(MapBlockEditorActivity activity, int scale) {
        activity.scale = scale;
        return scale;
    }

    private void toggleGrid(View view) {
        // Flips the grid on the tile sheet, the block sheet and the edited block together and
        // stores the choice. The state read and set here is selectToggle's.
        boolean enable = !selectToggle.isSelected();
        tileImageView.setGridEnable(enable);
        tilesetView.setGridEnable(enable);
        blockView.setGridEnable(enable);
        selectToggle.setSelected(enable);
        AppPreferences.setGridEnabled(enable);
    }

    private void selectAbsorbMode(View view) {
        // Paint and absorb modes are exclusive: one view is selected and the other cleared. The
        // block view then takes tiles instead of drawing them.
        paintModeView.setSelected(false);
        absorbModeView.setSelected(true);
        blockView.setAbsorbsMode(true);
    }

    public static void callLoadBlocks(MapBlockEditorActivity activity, byte[] bs, byte[] bs1, List list) {
        activity.loadBlocks(bs, bs1, list);
    }

    private void onSelectionConfirmed(View view) {
        // The dialog's values become the edited attributes. The save toggle is refreshed because
        // they may now differ from blockValues.
        applyBlockIndices(blockIndices = settingsDialog.getSelectedIndices());
        refreshPreview();
    }

    public static BlockRange getAltBlock(MapBlockEditorActivity activity) {
        return activity.altBlock;
    }

    public static GbaColor[][] getPalettes(MapBlockEditorActivity activity) {
        return activity.palettes;
    }

    public static byte[] setBlockBytes(MapBlockEditorActivity activity, byte[] bs) {
        activity.blockBytes = bs;
        return bs;
    }

    public static void callSetPaletteIndex(MapBlockEditorActivity activity, int i) {
        activity.setPaletteIndex(i);
    }

    private void onScaleSelected(int scale) {
        this.scale = scale;
        applyScale(scale);
    }

    public static PokeMapTilesetView getTilesetView(MapBlockEditorActivity activity) {
        return activity.tilesetView;
    }

    private void onBlockViewReset(View view) {
        blockView.reset();
    }

    public static int storePendingIndex(MapBlockEditorActivity activity, int i) {
        activity.pendingIndex = i;
        return i;
    }

    public static byte[] setPendingBytes(MapBlockEditorActivity activity, byte[] bs) {
        activity.pendingBytes = bs;
        return bs;
    }

    private void selectPaintMode(View view) {
        paintModeView.setSelected(true);
        absorbModeView.setSelected(false);
        blockView.setAbsorbsMode(false);
    }

    public static PokeMapBlockView getBlockView(MapBlockEditorActivity activity) {
        return activity.blockView;
    }

    public static BlockRange setCurrentBlock(MapBlockEditorActivity activity, BlockRange blockRange) {
        activity.currentBlock = blockRange;
        return blockRange;
    }

    public final void initEditor() {
        // open runs in the background: it builds both TileFormats and empty pending ranges, then
        // loads tile bytes, palettes and the sheet bitmap. The ranges are compact, with 4-byte
        // attributes, on FireRed projects. initEditor also runs after each save, so the pending
        // maps start empty against the written ROM.
        run(new OpenCloseAction() {

            @Override
            public void open() {
                // picturePalette is the 16-colour palette that exported tile pictures are drawn
                // with and imported ones are read with.
                MapBlockEditorActivity.setPicturePalette(MapBlockEditorActivity.this, TileSet.loadPalette(16));

                boolean isFR = MapBlockEditorActivity.this.rom.getRomInfo().isFireRedProject();

                TileFormat tile0 = new TileFormat(MapBlockEditorActivity.this.rom,
                        MapBlockEditorActivity.this.blockCount);
                TileFormat tile1 = new TileFormat(MapBlockEditorActivity.this.rom,
                        MapBlockEditorActivity.this.secondaryOffset);
                MapBlockEditorActivity.setTileset(MapBlockEditorActivity.this,
                        new Tileset(MapBlockEditorActivity.this.rom, tile0, tile1));

                currentBlock = new BlockRange(
                        tile0.getStart(), tile0.getEnd(), isFR);

                MapBlockEditorActivity.setBlockSelection(MapBlockEditorActivity.this, new BlockRange(
                        tile1.getStart(), tile1.getEnd(), isFR));

                Tileset tileset = MapBlockEditorActivity.getTileset(MapBlockEditorActivity.this);
                // The stub carries the primary and secondary tile bytes, their concatenation, the
                // block sheet and the palettes. The first two become the defaults that
                // applyTilesetData falls back to when given null.
                Tileset.EmptyStub blockData = tileset.load(false);
                defaultBytesA = blockData.primaryData;
                List<GbaColor[]> paletteColors = blockData.palettes;
                defaultBytesB = blockData.secondaryData;
                MapBlockEditorActivity.setTilesetBytes(MapBlockEditorActivity.this, blockData.data);

                MapBlockEditorActivity.getTileset(MapBlockEditorActivity.this).setBitmap(blockData.bitmap);

                int size = paletteColors.size();
                MapBlockEditorActivity.setPalettes(MapBlockEditorActivity.this, new GbaColor[size][]);

                // Only the references to each palette array are stored, so an import that writes
                // colours into palettes[i] changes the same arrays the dialogs hold.
                for (int i = 0; i < size; i++) {
                    palettes[i] = paletteColors.get(i);
                }

            }

            @Override
            public void close() {
                MapBlockEditorActivity activity = MapBlockEditorActivity.this;
                MapBlockEditorActivity.setPendingIndex(activity, MapBlockEditorActivity.getScale(activity));
                // Loads the start block given by the extras, which fills blockView's eight tiles
                // and blockInfo.
                loadMapBlock(selectedTile);
                HeaderPair tile = blockView.getMetaTiles()[0];

                // Fall back to the first block when the current one has no meta tile
                if (tile == null) {
                    MapBlockEditorActivity.storeScale(activity, 0);
                    MapBlockEditorActivity.setPendingIndex(activity, MapBlockEditorActivity.getScale(activity));
                    selectedTile = 0;
                    loadMapBlock(selectedTile);
                    tile = blockView.getMetaTiles()[0];
                }

                tilesetView.setTileset(MapBlockEditorActivity.getTileset(activity));
                // The frame marks the edited block (selectedTile); the scale field only keeps in
                // step with the pending index set above.
                tilesetView.setSelectedTileNum(selectedTile);
                // The block's first tile becomes the default meta tile. Its palette and tile id
                // become the sheet's selection, so the first paint stroke matches the block.
                blockView.setDefaultMetaTile(tile);
                MapBlockData attributes = tile.blockData;
                setPaletteIndex(attributes.paletteId);
                selectTile(attributes.blockId);

                // Posted so that it runs after layout, when the scroll view's measured height and
                // the tile's position are known.
                tilesetView.post(this::scrollToSelectedTile);
            }

            // Scrolls the tileset so that the selected tile lies within the visible area
            private void scrollToSelectedTile() {
                int selectedTile = tilesetView.getSelectedTileNum();
                Point p = tilesetView.getTilePoint(selectedTile);
                ScrollView scrollView = findViewById(R.id.sv_image);
                int vTop = scrollView.getScrollY();
                int height = scrollView.getMeasuredHeight();

                // Scrolls only when the tile's top lies above the visible band or below it, and
                // then puts the tile at the top. With scrollY 200, height 600 and a tile at y 900,
                // the view scrolls to 900. A tile whose top is inside the band is left where it
                // is.
                if (p.y < vTop) {
                    scrollView.scrollTo(0, p.y);
                } else if (p.y > vTop + height) {
                    scrollView.scrollTo(0, p.y);
                }
            }
        });
    }



    public GbaColor[][] intervalLayout;
    public byte[] tileData;
    public byte[] defaultBytesA;
    public boolean usingDefaults = false;

    // ==================== Block Info Holder ====================

    public static class BlockPosition {
        public boolean primary;
        public int index;
        public int address;
        public int position;

        public BlockPosition(boolean primary, int index, int address, int position) {
            this.primary = primary;
            this.index = index;
            this.address = address;
            this.position = position;
        }
    }

    /**
     * Builds the eight 8x8 tiles of the block at the given position and stores
     * the block's attribute value in idx.
     */
    public final HeaderPair[] loadBlocks(int position, AtomicInteger idx) {
        // position counts blocks across both tilesets, split at NUM_TILES_IN_PRIMARY. With 0x280
        // primary blocks, position 0x281 is local block 1 of the secondary tileset.
        int primaryCount = App.getSession().getMapping().NUM_TILES_IN_PRIMARY();
        boolean isPrimary = position < primaryCount;
        TileFormat dataSource = isPrimary ? tileset.getPrimary() : tileset.getSecondary();
        int tilesOffset = dataSource.getOffset();
        RomMapping mapping = App.getSession().getMapping();
        boolean fireRedProject = App.getRomInfo().isFireRedProject();

        // secondary positions count from the start of the secondary tileset
        if (position >= primaryCount) {
            position -= primaryCount;
        }
        // Each block takes 8 entries of 2 bytes, so 16 bytes. Attributes are 4 bytes each on
        // FireRed projects and 2 elsewhere. For local block 1 on FireRed, the tiles start at
        // offset + 16 and the attribute lies at address + 4.
        int startIndex = tilesOffset + position * 2 * 8;
        int blockWordSize = fireRedProject ? 4 : 2;
        int metStart = dataSource.getAddress() + blockWordSize * position;

        // The pending attribute of the matching range comes first. Otherwise it is read from the
        // ROM as a word on FireRed projects and as a 16-bit value elsewhere, so drawMapBlock gets
        // back the same width it writes.
        NumericValue blockNum = isPrimary ? currentBlock.readNumeric(metStart) : blockSelection.readNumeric(metStart);
        if (blockNum == null) {
            blockNum = fireRedProject ? IntValue.valueOf(App.readWord(metStart)) : ShortValue.valueOf(App.readNumeric(metStart));
        }

        // The argument order fills BlockSpan as start = first tile entry, position = attribute
        // address and count = local block index. drawMapBlock reads it back in that sense.
        this.blockInfo = new BlockSpan(!isPrimary, startIndex, metStart, position);
        idx.set(blockNum.intValue());

        HeaderPair[] list = new HeaderPair[8];
        final int TILESET_TILE_BYTES = 32;
        int tilesInSet = mapping.NUM_METATILES_TOTAL();
        Map<String, TileSet> tileCache = new HashMap<>();

        // Tile ids at or above NUM_METATILES_TOTAL and palette ids past the array fall back to 0.
        // A tile whose 32 bytes would run past tilesetBytes leaves a null slot, which drawMapBlock
        // skips. The cache shares one TileSet among entries with the same palette and tile: four
        // entries of tile 5 with palette 2 share the key "2_5".
        for (int i = 0; i < 8; i++) {
            Number num = isPrimary ? currentBlock.readNumeric(startIndex) : blockSelection.readNumeric(startIndex);
            if (num == null) {
                num = App.readNumeric(startIndex);
            }

            MapBlockData data = new MapBlockData(num.intValue());
            startIndex += 2;

            int ti = data.blockId < tilesInSet ? data.blockId : 0;
            int base = ti * TILESET_TILE_BYTES;

            if (base + TILESET_TILE_BYTES > tilesetBytes.length) {
                continue;
            }

            int pli = data.paletteId < palettes.length ? data.paletteId : 0;

            TileSet tile = tileCache.get(pli + "_" + ti);
            if (tile == null) {
                byte[] dest = new byte[32];
                System.arraycopy(tilesetBytes, base, dest, 0, TILESET_TILE_BYTES);

                GbaColor[] palette = palettes[pli];
                tile = new TileSet(8, 8, dest, palette);
                tileCache.put(pli + "_" + ti, tile);
            }

            list[i] = new HeaderPair(data, tile);
        }

        return list;
    }

    // ==================== Data Loading ====================

    public final void setBackgroundResult(TileSet imBlock, boolean primary, boolean rebuild) {
        // Arrays.asList wraps the palette array without copying it, so applyTilesetData sees the
        // same palette arrays.
        List<GbaColor[]> palettes = Arrays.asList(this.palettes);
        byte[] primaryData;
        byte[] secondaryData;

        // A primary picture replaces only the primary bytes, and the flag marks it for
        // reloadTilesets to write back. The secondary branch sets the matching flag instead.
        if (primary) {
            primaryData = imBlock.getTileBytes();
            secondaryData = defaultBytesB;
            usingDefaults = true;
        }
        else {
            primaryData = defaultBytesA;
            byte[] data = imBlock.getTileBytes();
            // count the blank bytes at the end and drop them in whole 64-byte steps
            int blankTiles = 0;
            for (int i = data.length - 1; i >= 0; i--) {
                if (data[i] == 0) {
                    blankTiles++;
                }
                else {
                    break;
                }
            }

            // Trailing zero bytes are dropped only in whole 64-byte steps, and at least 64 bytes
            // stay. 4096 bytes ending in 200 zeros lose 192 and keep 3904. An all-zero picture
            // keeps 64.
            int nBlankTiles = (blankTiles / 64) * 64;
            secondaryData = nBlankTiles > 0 ? ByteArrays.copyOfRange(data, 0, Math.max(64, data.length - nBlankTiles)) : data;
            loading = true;
        }

        applyTilesetData(primaryData, secondaryData, palettes);

        // Posted to the tileset view, so finishImport runs on the UI thread after the new data is
        // in place.
        tilesetView.post(() -> refreshAfterLoad(rebuild));
    }

    /**
     * Splits a block attribute value into its bit fields:
     * eight fields for FireRed projects, two otherwise.
     */
    public final int[] decodeFlags(int flags) {
        // FireRed fields, from bit 0: 9, 5, 4, 6, 3, 2, 2 and 1 bits. The export names them
        // behavior, terrain, unknown2, unknown3, encounter, unknown5, layer and unknown7. The top
        // bit uses >>> so it stays 0 or 1. For example, 0x21000205 splits into behaviour 5,
        // terrain 1, encounter 1 and layer 1.
        if (App.getRomInfo().isFireRedProject()) {
            return new int[]{
                    (flags & 0x000001FF) >> 0,
                    (flags & 0x00003E00) >> 9,
                    (flags & 0x0003C000) >> 14,
                    (flags & 0x00FC0000) >> 18,
                    (flags & 0x07000000) >> 24,
                    (flags & 0x18000000) >> 27,
                    (flags & 0x60000000) >> 29,
                    (flags & 0x80000000) >>> 31
            };
        } else {
            // Other games: bits 0 to 7 are the behaviour and bits 12 to 15 the layer; bits 8 to 11
            // are not returned. 0x3010 gives {0x10, 3}.
            return new int[]{
                    (flags & 0x00FF) >> 0,
                    (flags & 0xF000) >> 12,
            };
        }
    }

    public View selectionView;
    public EditorPanel editorPanel;
    public EditorController editorController;

    /**
     * Collects the changed palette, tile picture and metatile data of the primary and
     * secondary tilesets and runs a task that hands them to {@code applyTilesetData}.
     */
    public final void reloadTilesets() {
        // selectionView is the same view as selectToggle. An unsaved edited block is written into
        // the pending data first, without asking, so the save includes it.
        if (selectionView.isSelected()) {
            drawMapBlock();
        }
        // get builds the map of chunks to write. process then receives an offset, and
        // saveMapBlocks writes the chunks one after another from there.
        calculateRequiredSpace(new Processor() {
            @Override
            public LayerMap get() {
                // collects the data to write back
                LayerMap tilesetDataSource = new LayerMap();

                RomMapping mapping = MapBlockEditorActivity.this.romAccessor.getMappingHolder().getMapping();
                int totalTiles = mapping.NUM_TILES_TOTAL();
                int primaryTiles = mapping.NUM_TILES_IN_PRIMARY();
                int primaryPalettes = mapping.NUM_PALS_IN_PRIMARY();
                int totalPalettes = mapping.NUM_PALS_TOTAL();

                // Flattens the edited palettes in order, 16 colours each, into a primary and a
                // secondary list split at NUM_PALS_IN_PRIMARY. With 7 primary palettes the first
                // list holds 112 colours.
                List<GbaColor> primaryColors = new ArrayList<>(), secondaryColors = new ArrayList<>();
                GbaColor[][] paletteColors = MapBlockEditorActivity.getPalettes(MapBlockEditorActivity.this);
                for (int paletteNum = 0; paletteNum < paletteColors.length; paletteNum++) {
                    GbaColor[] colors = paletteColors[paletteNum];
                    if (paletteNum < primaryPalettes)
                        primaryColors.addAll(Arrays.asList(colors));
                    else
                        secondaryColors.addAll(Arrays.asList(colors));
                }

                TileFormat primaryFrame = MapBlockEditorActivity.getTileset(MapBlockEditorActivity.this).getPrimary();
                TileFormat secondaryFrame = MapBlockEditorActivity.getTileset(MapBlockEditorActivity.this).getSecondary();

                int primaryPaletteOffset = primaryFrame.getPaletteOffset();
                // the secondary palettes follow the primary ones, 32 bytes per palette
                int secondaryPaletteOffset = secondaryFrame.getPaletteOffset() + primaryPalettes * 32;

                int primaryPaletteBank = primaryFrame.getBankCount();

                // A holder exists only for a tileset with more than one bank. A non-null holder
                // later means the palette is LZ77-compressed, and its value gives the chunk's
                // size.
                AtomicInteger primaryPaletteTileOffset = primaryPaletteBank > 1 ? new AtomicInteger() : null;
                AtomicInteger secondaryPaletteTileOffset = secondaryFrame.getBankCount() > 1 ? new AtomicInteger() : null;

                GbaColor[] loadedPrimaryPalette = MapBlockEditorActivity.this.romAccessor.tilesetPaletteData(primaryPaletteOffset, primaryPalettes * 16, primaryPaletteTileOffset);
                GbaColor[] loadedSecondaryPalette = MapBlockEditorActivity.this.romAccessor.tilesetPaletteData(secondaryPaletteOffset, (totalPalettes - primaryPalettes) * 16, secondaryPaletteTileOffset);

                boolean updatePrimaryPalette = false;
                boolean updateSecondaryPalette = false;

                // Any edited colour that differs from the ROM's marks the palette as changed. The
                // loaded array is overwritten with every edited colour either way, so the
                // serialised buffer is the whole palette. Colours past the shorter of the two
                // lengths are ignored.
                for (int i = 0; i < primaryColors.size() && i < loadedPrimaryPalette.length; i++) {
                    GbaColor loadedColor = loadedPrimaryPalette[i];
                    GbaColor color = primaryColors.get(i);
                    if (!color.equal(loadedColor)) {
                        updatePrimaryPalette = true;
                    }
                    loadedPrimaryPalette[i] = color;
                }
                for (int i = 0; i < secondaryColors.size() && i < loadedSecondaryPalette.length; i++) {
                    GbaColor loadedColor = loadedSecondaryPalette[i];
                    GbaColor color = secondaryColors.get(i);
                    if (!color.equal(loadedColor)) {
                        updateSecondaryPalette = true;
                    }
                    loadedSecondaryPalette[i] = color;
                }

                if (updatePrimaryPalette) {
                    byte[] paletteBuffer = TileCodec.serialize(loadedPrimaryPalette);
                    if (primaryPaletteTileOffset != null) {
                        paletteBuffer = Lz77Codec.compress(paletteBuffer);
                    }
                    // Raw palettes give a chunk as long as the buffer. Compressed ones take the
                    // size from the holder that tilesetPaletteData filled.
                    tilesetDataSource.put("primaryTilesetPaletteData",
                            new ByteChunk(
                                    primaryPaletteOffset,
                                    paletteBuffer,
                                    primaryPaletteTileOffset == null ? paletteBuffer.length : primaryPaletteTileOffset.get(),
                                    true)
                    );
                }

                if (updateSecondaryPalette) {
                    byte[] paletteBuffer = TileCodec.serialize(loadedSecondaryPalette);
                    if (secondaryPaletteTileOffset != null) {
                        paletteBuffer = Lz77Codec.compress(paletteBuffer);
                    }
                    tilesetDataSource.put("secondaryTilesetPaletteData",
                            new ByteChunk(
                                    secondaryPaletteOffset,
                                    paletteBuffer,
                                    secondaryPaletteTileOffset == null ? paletteBuffer.length : secondaryPaletteTileOffset.get(),
                                    true)
                    );
                }

                // A picture is written only when an import or edit marked it. buildPicture's
                // PixelMode decides compression and the chunk size. The secondary tileset covers
                // the tiles past the primary count.
                if (MapBlockEditorActivity.hasPrimaryPicture(MapBlockEditorActivity.this)) {

                    PixelMode pixelMode = MapBlockEditorActivity.getTileProvider(MapBlockEditorActivity.this).buildPicture(primaryFrame.getPictureOffset(), primaryFrame.getBaseOffset(), primaryTiles);

                    tilesetDataSource.put("primaryTilesetPicData",
                            new ByteChunk(
                                    primaryFrame.getPictureOffset(),
                                    pixelMode.isCompressed() ? Lz77Codec.compress(MapBlockEditorActivity.getPrimaryPixels(MapBlockEditorActivity.this)) : MapBlockEditorActivity.getPrimaryPixels(MapBlockEditorActivity.this),
                                    pixelMode.size(),
                                    true)
                    );
                }
                if (MapBlockEditorActivity.hasSecondaryPicture(MapBlockEditorActivity.this)) {
                    PixelMode pixelMode = MapBlockEditorActivity.getTileProvider(MapBlockEditorActivity.this).buildPicture(secondaryFrame.getPictureOffset(), secondaryFrame.getBaseOffset(), totalTiles - primaryTiles);

                    tilesetDataSource.put("secondaryTilesetPicData",
                            new ByteChunk(
                                    secondaryFrame.getPictureOffset(),
                                    pixelMode.isCompressed() ? Lz77Codec.compress(MapBlockEditorActivity.getSecondaryPixels(MapBlockEditorActivity.this)) : MapBlockEditorActivity.getSecondaryPixels(MapBlockEditorActivity.this),
                                    pixelMode.size(),
                                    true)
                    );
                }

                // The size field is fixed when the range is built, while size() follows the
                // present end, so a buffer is reserved only when the table has grown. A
                // non-compact table of 0x800 bytes starts at 0x900 with its attributes. Grown to
                // 0xA00, it needs 0xB40 bytes, and a 0xB40-byte buffer is added.
                int metatileCount = MapBlockEditorActivity.getPrimaryMetatiles(MapBlockEditorActivity.this).size();
                if (MapBlockEditorActivity.getPrimaryMetatiles(MapBlockEditorActivity.this).size < metatileCount) {
                    ByteChunk metatileBuffer = ByteChunk.create();
                    metatileBuffer.setCapacity(metatileCount, true);
                    tilesetDataSource.put("primaryMetatileBuffer", metatileBuffer);
                }
                int secondaryMetatileCount = MapBlockEditorActivity.getSecondaryMetatiles(MapBlockEditorActivity.this).size();
                if (MapBlockEditorActivity.getSecondaryMetatiles(MapBlockEditorActivity.this).size < secondaryMetatileCount) {
                    ByteChunk metatileBuffer = ByteChunk.create();
                    metatileBuffer.setCapacity(secondaryMetatileCount, true);
                    tilesetDataSource.put("secondaryMetatileBuffer", metatileBuffer);
                }
                return tilesetDataSource;
            }

            @Override
            public void process(int offset, LayerMap result) {
                saveMapBlocks(offset, result);
            }
        });
    }




    public int blockIndex;

    public int tileIndex;

    public TilesetMakeImageView tilesetImageView;

    // Writes the changed tileset pictures, palettes, metatiles and map blocks into the ROM,
    // starting at the given offset, then logs what was changed.
    public final void saveMapBlocks(int end, LayerMap map) {

        saveActionList(new BeginFinishAction() {
            @Override
            public void finish() {
                // After the write the editor reloads everything from the ROM, which also empties
                // the pending maps. finish then expects an AdvanceMapActivity to be open, marks it
                // to save on exit and applies its changes.
                initEditor();
                MapBlockEditorActivity activity = MapBlockEditorActivity.this;
                refreshTiles(MapBlockEditorActivity.this);
                AdvanceMapActivity edit = AppActivityManager.getInstance().findActivity(AdvanceMapActivity.class);
                edit.setSaveOnExit(true);
                edit.applyChanges();
                showToast(MapBlockEditorActivity.this, "保存成功");
            }

            @Override
            public void begin() {
                // step counts the bytes written so far, so each chunk lands after the previous
                // one. With end 0x800000 and a primary picture of 0x2000 bytes, the primary
                // palette goes to 0x802000. sb gathers the change notes for the edit log.
                MapBlockEditorActivity.this.rom.resetPending();

                int step = 0;
                boolean dirty = false;
                StringBuilder sb = new StringBuilder();
                ByteChunk primaryPic = map.getChunk("primaryTilesetPicData");

                if (primaryPic != null) {
                    step += primaryPic.encodeDefault(MapBlockEditorActivity.this.rom, end + step, true);
                    // Clearing the flag means the same picture is not written again by the next
                    // save.
                    setPrimaryDirty(MapBlockEditorActivity.this, false);
                    sb.append("修改图片素材1图片");
                }

                ByteChunk primaryPalette = map.getChunk("primaryTilesetPaletteData");

                if (primaryPalette != null) {
                    step += primaryPalette.encodeDefault(MapBlockEditorActivity.this.rom, end + step, true);
                    if (sb.length() != 0) {
                        sb.append("、");
                    }
                    sb.append("修改图片素材1调色板");
                }
                ByteChunk secondaryPic = map.getChunk("secondaryTilesetPicData");

                if (secondaryPic != null) {
                    step += secondaryPic.encodeDefault(MapBlockEditorActivity.this.rom, end + step, true);
                    setSecondaryDirty(MapBlockEditorActivity.this, false);
                    if (sb.length() != 0) {
                        sb.append("、");
                    }
                    sb.append("修改图片素材2图片");

                }
                ByteChunk secondaryPalette = map.getChunk("secondaryTilesetPaletteData");
                if (secondaryPalette != null) {
                    step += secondaryPalette.encodeDefault(MapBlockEditorActivity.this.rom, end + step, true);
                    if (sb.length() != 0) {
                        sb.append("、");
                    }
                    sb.append("修改图片素材2调色板");
                }

                TileFormat pair1Data = getTileset(MapBlockEditorActivity.this).getPrimary();
                TileFormat pair2Data = getTileset(MapBlockEditorActivity.this).getSecondary();

                int primaryPos;
                ByteChunk primaryMetatiles = map.getChunk("primaryMetatileBuffer");

                // A grown table moves to the reserved space, and its end (the count) shifts by the
                // same amount. Start 0x3A0000 with count 0x3A0800, moved to 0x800000, gives count
                // 0x800800. The block bytes (end - start) and the attribute bytes (attributeBytes)
                // are then copied to the new place.
                if (primaryMetatiles != null) {
                    primaryPos = end + step;
                    step += primaryMetatiles.size();
                    int count = pair1Data.getCount() - pair1Data.getStart() + primaryPos;
                    pair1Data.setStart(primaryPos);
                    pair1Data.setCount(count);
                    pair1Data.apply();
                    MapBlockEditorActivity.this.rom.copyWithin(primaryMap(MapBlockEditorActivity.this).start,
                            primaryPos, primaryMap(MapBlockEditorActivity.this).end - primaryMap(MapBlockEditorActivity.this).start);
                    MapBlockEditorActivity.this.rom.copyWithin(primaryMap(MapBlockEditorActivity.this).end,
                            count, primaryMap(MapBlockEditorActivity.this).attributeBytes());
                } else {
                    primaryPos = 0;
                }

                int secondaryPos;
                ByteChunk secondaryMetatiles = map.getChunk("secondaryMetatileBuffer");
                // Same move for the secondary table, using the next free offset.
                if (secondaryMetatiles != null) {
                    secondaryPos = end + step;
                    secondaryMetatiles.size();
                    int count = pair2Data.getCount() - pair2Data.getStart() + secondaryPos;
                    pair2Data.setStart(secondaryPos);
                    pair2Data.setCount(count);
                    pair2Data.apply();
                    MapBlockEditorActivity.this.rom.copyWithin(secondaryMap(MapBlockEditorActivity.this).start,
                            secondaryPos, secondaryMap(MapBlockEditorActivity.this).end - secondaryMap(MapBlockEditorActivity.this).start);
                    MapBlockEditorActivity.this.rom.copyWithin(secondaryMap(MapBlockEditorActivity.this).end,
                            count, secondaryMap(MapBlockEditorActivity.this).attributeBytes());
                } else {
                    secondaryPos = 0;
                }

                // Block offsets follow the metatile buffers when those were moved.
                for (Map.Entry<Integer, NumericValue> entry : primaryMap(MapBlockEditorActivity.this).blocks.entrySet()) {
                    Integer pos = entry.getKey();
                    NumericValue v = entry.getValue();
                    // Keys are ROM offsets in the old table, so for a moved table they are
                    // rebased: an entry at start + 0x10 lands at the new start + 0x10. 16-bit
                    // values are tile entries or non-FireRed attributes; the wider ones are
                    // FireRed attributes.
                    if (primaryPos != 0) {
                        pos = pos - primaryMap(MapBlockEditorActivity.this).start + primaryPos;
                    }
                    if (v.bitSize() == 16) {
                        MapBlockEditorActivity.this.rom.writeBlock16(pos, v.intValue());
                    } else {
                        MapBlockEditorActivity.this.rom.writeBlock(pos, v.intValue());
                    }
                    dirty = true;
                }

                for (Map.Entry<Integer, NumericValue> entry : secondaryMap(MapBlockEditorActivity.this).blocks.entrySet()) {
                    Integer pos = entry.getKey();
                    NumericValue v = entry.getValue();
                    if (secondaryPos != 0) {
                        pos = pos - secondaryMap(MapBlockEditorActivity.this).start + secondaryPos;
                    }
                    if (v.bitSize() == 16) {
                        MapBlockEditorActivity.this.rom.writeBlock16(pos, v.intValue());
                    } else {
                        MapBlockEditorActivity.this.rom.writeBlock(pos, v.intValue());
                    }
                    dirty = true;
                }

                if (dirty) {
                    if (sb.length() != 0) {
                        sb.append("、");
                    }
                    sb.append("修改地图块数据");
                }

                // Both pending maps are replaced by empty ranges at the tables' present start and
                // end, so nothing written stays pending.
                setPrimaryRange(MapBlockEditorActivity.this, new BlockRange(pair1Data.getStart(), pair1Data.getCount(),
                        primaryMap(MapBlockEditorActivity.this).compact));
                setSecondaryRange(MapBlockEditorActivity.this, new BlockRange(pair2Data.getStart(), pair2Data.getCount(),
                        secondaryMap(MapBlockEditorActivity.this).compact));

                // The ROM is committed before the TileFormats are released. An edit log entry is
                // made only when a change note was added.
                MapBlockEditorActivity.this.rom.commit();
                pair1Data.release();
                pair2Data.release();
                if (sb.length() > 0) {
                    MapBlockEditorActivity.this.rom.logEdit(app.cache.io.CoverSection.MAP_BLOCK, "保存地图块", sb.toString());
                }
            }
        });
    }


    public TextView indexLabel;
    public PalettePreviewView palettePreview;
    public Tileset blockImage;
    public CacheClearDialog paletteDialog;
    public CheckBox autoSaveBox;
    public int[] blockValues;
    public TextView statusText;
    public TileSet currentTileSet;

    public int selectedTile = 1;

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // The alias must be set before the tasks and callbacks that read romAccessor run.
        romAccessor = rom;
        setContentView(2131427389);
        setBackHint("再按一次退出编辑");
        // The order matters. loadSettings fills the offsets and start block that initEditor needs,
        // and initViews finds palettePreview before initListeners wires it.
        loadSettings();
        initViews();
        initListeners();
        initEditor();
    }

    /**
     * As loadBlocks fills it: secondary side, address of the first tile entry, address of the
     * attribute, and the block's index within its own tileset.
     */
    public static class BlockSpan {
        public boolean secondary;
        public int start;
        public int position;
        public int count;

        public BlockSpan(boolean secondary, int start, int position, int count) {
            this.secondary = secondary;
            this.start = start;
            this.position = position;
            this.count = count;
        }
    }

    // region Block Utilities

    // FireRed packs eight attribute fields into one 32-bit value; other games use two fields in 16 bits
    public final int packBlockValue(int[] indices) {
        if (!(!rom.getRomInfo().isFireRedProject())) {
            // The masks match decodeFlags, so the two round-trip. behaviour 5, terrain 1,
            // encounter 1 and layer 1 pack to 0x21000205.
            return (indices[7] & 1) << 31 | (indices[6] & 3) << 29 | (indices[5] & 3) << 27 | (indices[4] & 7) << 24 | (indices[3] & 0x3f) << 18 | (indices[2] & 0xf) << 14 | (indices[1] & 0x1f) << 9 | (indices[0] & 0x1ff) << 0;
        }
        // The two fields are joined without masking, so they round-trip through decodeFlags only
        // while field 0 fits in 8 bits and field 1 in 4.
        return indices[0] | indices[1] << 12;
    }

    public final void selectTile(int tileIndex) {
        // Ids past the metatile count fall back to tile 0.
        if (tileIndex >= rom.getMappingHolder().getMapping().NUM_METATILES_TOTAL()) {
            tileIndex = 0;
        }

        // The sheet is cut into 8-pixel cells. On a 128-pixel sheet tile 35 lies at column 3, row
        // 2, giving the rect (3, 2, 4, 3) in tile units. applySelectedMetaTile turns that rect
        // back into an id. currentTileSet must already exist, so setPaletteIndex must have run
        // first.
        int tilesPerRow = currentTileSet.getWidth() / 8;
        int tileX = tileIndex % tilesPerRow;
        int tileY = tileIndex / tilesPerRow;
        Rect rect = new Rect(tileX, tileY, tileX + 1, tileY + 1);
        tilesetImage.setSampleRect(rect);
        applySelectedMetaTile();
    }

    public final void setPaletteIndex(int index) {
        // Out-of-range slots fall back to 0. Choosing the slot already selected draws nothing,
        // which is why importTilesetData first sets it to -1 to force a redraw.
        if (index >= palettes.length) {
            index = 0;
        }
        if (selectedIndex == index) {
            return;
        }

        selectedIndex = index;
        // 4bpp gives two pixels per byte on a 128-pixel-wide sheet: 0x8000 bytes make 512 rows.
        // The old sheet is recycled only after the new one is shown.
        int height = tilesetBytes.length * 2 / 128;
        TileSet tileSet = new TileSet(128, height, tilesetBytes, palettes[index]);
        tilesetImage.setImageBitmap(tileSet.getBitmap());
        palettePreview.setPalette(palettes[index]);
        BitmapUtils.recycle(currentTileSet);
        currentTileSet = tileSet;
        indexLabel.setText(HexFormat.toPaddedHexPrefixed(index, 2));
    }

    public final void loadMapBlock(int mapIndex) {
        AtomicInteger attributes = new AtomicInteger();
        HeaderPair[] metaTiles = getQuinaryState(mapIndex, attributes);
        // The decoded attributes become both the edited values and the baseline copy, so the save
        // toggle starts cleared and onResetClick can return to them.
        blockIndices = decodeBlockIndices(attributes.get());
        blockValues = IntArrays.copy(blockIndices);
        showCoordinates(blockIndices);
        statusText.setText(HexFormat.toPaddedHex(mapIndex, 3));
        blockView.setMetaTiles(metaTiles);
    }

    // endregion

    // region Editor Actions

    public final void showBlockPicker() {
        // Built once, with its listener attached once. The values are set after every show, so the
        // dialog always opens with the block's present attributes.
        if (settingsDialog == null) {
            settingsDialog = new ProjectSettingsDialog(context, rom);
            settingsDialog.setListener(this::onSelectionConfirmed);
        }
        settingsDialog.show();
        settingsDialog.setValues(blockIndices);
    }

    public final void showTilesetPicker() {
        // Built once with the palette array of that moment; only the highlighted slot is updated
        // on later openings.
        if (paletteDialog == null) {
            paletteDialog = new CacheClearDialog(context);
            paletteDialog.setOptions(palettes);
            paletteDialog.setOnItemSelected(this::onTilesetPicked);
        }
        paletteDialog.show();
        paletteDialog.setSelectedIndex(selectedIndex);
    }

    public final void confirmSaveMapBlock() {
        // When AppPreferences.isAutoSave() is false the block is written at once, without asking.
        if (!AppPreferences.isAutoSave()) {
            drawMapBlock();
            return;
        }

        // Built once; its confirm button writes the block and its dismissal stores the preference.
        if (saveDialog == null) {
            ConfirmDialog.Builder builder = new ConfirmDialog.Builder(context);
            builder.setTitle("是否保存当前地图块");
            builder.setMessage("提示：仅在当前页面临时保存，要保存文件，请点击右上角的保存按钮");
            builder.setNegativeText("不再提醒");
            builder.setPositiveListener(this::onBackClicked);
            saveDialog = builder.create();
            saveDialog.setOnDismissListener(this::onDialogDismissed);
        }
        saveDialog.show();
    }

    // endregion

    // region Block Rendering

    public final void drawMapBlock() {
        if (blockInfo == null) {
            return;
        }

        int packed = packBlockValue(blockIndices);
        BlockRange target = blockInfo.secondary ? blockSelection : currentBlock;
        int index = blockInfo.start;
        int position = blockInfo.position;

        // The block lies past the end of the table: grow it and append the entry
        if (position >= target.start + target.getSize()) {
            int count = blockInfo.count;
            int rows = count / 8 + 1;
            int columns = target.getChunkCount();
            prepareBlockRows(blockInfo.secondary, rows, columns, true);
            position = target.end + (target.compact ? 4 : 2) * count;
            blockInfo.position = position;
        }

        // The attribute is stored at the width of the table, and the baseline is updated so the
        // save toggle clears.
        target.setEntry(position, target.compact ? IntValue.valueOf(packed) : ShortValue.valueOf(packed));
        blockValues = IntArrays.copy(blockIndices);

        HeaderPair[] metaTiles = blockView.getMetaTiles();
        // The eight entries follow one another at 2 bytes each. A null tile is skipped but the
        // offset still advances, so the later entries keep their places.
        for (int i = 0; i < 8; i++) {
            if (metaTiles[i] != null) {
                target.setEntry(index, ShortValue.valueOf(metaTiles[i].blockData.toInt()));
            }
            index += 2;
        }

        // The first four tiles form the bottom layer and the last four the top layer. Each set of
        // four fills a 16x16 square in the order top-left, top-right, bottom-left, bottom-right.
        // Flipped tiles are mirrored before drawing.
        Bitmap bitmap = tileset.getBitmap();
        Canvas canvas = new Canvas(bitmap);
        Bitmap secondaryBitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        Bitmap primaryBitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        Canvas secondaryCanvas = new Canvas(secondaryBitmap);
        Canvas primaryCanvas = new Canvas(primaryBitmap);

        for (int i = 0; i < 8; i++) {
            HeaderPair pair = metaTiles[i];
            if (pair != null) {
                TileSet tileSet = pair.background;
                Bitmap metaBitmap = i < 4 ? tileSet.getBitmap() : tileSet.getAltBitmap();
                MapBlockData metaData = pair.blockData;
                if (metaData.hFlip || metaData.vFlip) {
                    metaBitmap = BitmapUtils.flipBitmap(metaBitmap, metaData.hFlip, metaData.vFlip);
                }

                if (i < 4) {
                    primaryCanvas.drawBitmap(metaBitmap, (i % 2 == 0) ? 0 : 8, (i < 2) ? 0 : 8, null);
                } else {
                    secondaryCanvas.drawBitmap(metaBitmap, (i % 2 == 0) ? 0 : 8, (i < 6) ? 0 : 8, null);
                }
            }
        }

        // The sheet is 8 blocks wide at 16 pixels each: block 10 sits at (32, 16). The bottom
        // layer is drawn first and the top layer over it.
        int offsetX = (selectedTile % 8) * 16;
        int offsetY = (selectedTile / 8) * 16;
        canvas.drawBitmap(primaryBitmap, offsetX, offsetY, null);
        canvas.drawBitmap(secondaryBitmap, offsetX, offsetY, null);
        tileset.setBitmap(bitmap);

        tilesetView.setTileset(tileset, false);
        blockView.refresh();
        refreshToggles();
    }

    // endregion

    public View groupMap;
    public View multiToggle;
    
    public int secondaryOffset;
    public byte[] bytesA;
    
    public int[] lastIndices; 
    public TileSet backgroundResult;

    public void loadSettings() {
        blockCount = BaseActivity.extras.getInt("primaryTilesetOffset");
        secondaryOffset = BaseActivity.extras.getInt("secondaryTilesetOffset");
        // Block 1 is used when no start block was passed.
        selectedTile = BaseActivity.extras.getOrDefault("selectedTileNum", 1);
    }

    public final void showTilePicker() {
        // Built once. Each show fills in the present row counts, and the chosen counts go to
        // applyBlockRange.
        if (exportDialog == null) {
            exportDialog = new TileCountDialog(this);
            exportDialog.setRangeListener((s, e) -> applyBlockRange(s, e));
        }
        exportDialog.show();
        exportDialog.setCounts(currentBlock.getChunkCount(), blockSelection.getChunkCount());
    }

    public final void exportTileImage(boolean isPrimary, String title) {
        // The default file name is a fixed prefix plus the tileset's offset in hex, in the ROM's
        // root directory. The listener passes the choice back to selectMapBlock.
        QualifiedName uri = romAccessor.getRootDir();
        uri.append(
                "/\u5730\u56fe\u5757\u56fe\u7247\u7d20\u6750_" + NumberUtils.toHex((isPrimary ? tileset.primary() : tileset.secondary()).getOffset()));
        uri.setExtension("png");
        String path = uri.toString();
        FileBrowserActivity.startSaveFile(context, title, new File(path), "png",
                new MapBlockEditorTaskListener(this, isPrimary));
    }
    
    public final void writeTiles(boolean isPrimary, int tileCount, int rows, boolean fillBlank) {
        // Rewrites one block table as tileCount rows of eight blocks. The tile entries come first,
        // then the attributes, which are packed right after them. Rows at or past rows are zero
        // unless fillBlank is set. Growing a 16-row table to 20 leaves rows 16 to 19 blank.
        TileFormat tileImage = isPrimary ? tileset.primary() : tileset.secondary();
        BlockRange bMap;
        if (isPrimary) {
            bMap = currentBlock;
        } else {
            bMap = blockSelection;
        }
        int writePtr = bMap.start;
        // The snapshot keeps the old pending values for reading. New tile entries can be written
        // over offsets where old attributes sit, and the attribute loop must still read the old
        // values from there.
        Map tiles = new HashMap<>(bMap.blocks);
        // Rows at or beyond "rows" are written as zero unless fillBlank is set
        for (int row = 0; row < tileCount; row++) {
            for (int column = 0; column < 8; column++) {
                for (int pixel = 0; pixel < 8; pixel++) {
                    Number index;
                    if (!fillBlank && row >= rows) {
                        index = 0;
                    } else {
                        index = (Number) tiles.get(writePtr);
                        if (index == null) {
                            index = romAccessor.readTile(writePtr);
                        }
                    }
                    bMap.writeValue(writePtr, ShortValue.valueOf(index.intValue()));
                    writePtr += 2;
                }
            }
        }
        // The old attribute table is read from the old end, while the new one is written after the
        // new block part. With start S, growing from 0x800 to 0xA00 bytes, the attributes move
        // from S + 0x800 to S + 0xA00.
        int headerPtr = bMap.end;
        bMap.end = writePtr;
        tileImage.setSecondaryValue(writePtr);
        for (int row = 0; row < tileCount; row++) {
            for (int column = 0; column < 8; column++) {
                if (bMap.compact) {
                    Number value;
                    if (!fillBlank && row >= rows) {
                        value = 0;
                    } else {
                        value = (Number) tiles.get(headerPtr);
                        if (value == null) {
                            value = romAccessor.readWideTile(headerPtr);
                        }
                    }
                    bMap.writeValue(writePtr, IntValue.valueOf(value.intValue()));
                    writePtr += 4; 
                    headerPtr += 4;
                } else {
                    Number value;
                    if (!fillBlank && row >= rows) {
                        value = 0;
                    } else {
                        value = (Number) tiles.get(headerPtr);
                        if (value == null) {
                            value = romAccessor.readTile(headerPtr);
                        }
                    }
                    bMap.writeValue(writePtr, ShortValue.valueOf(value.intValue()));
                    writePtr += 2;
                    headerPtr += 2;
                }
            }
        }
        // Drops pending entries left outside the resized table, such as those past a shrunken end.
        bMap.trimBlocks();
    }

    public final void exportBlockData() {
        // The default zip name holds both tileset offsets in hex. The callback passes the choice
        // to applyDataEntry and so to exportTilesets.
        QualifiedName uri = romAccessor.getRootDir();
        uri.append(
                "/\u5730\u56fe\u5757\u6570\u636e_" + NumberUtils.toHex((tileset.primary()).getOffset()) + "&" + NumberUtils.toHex((tileset.secondary()).getOffset()));
        uri.setExtension("zip");
        String outputFile = uri.toString();
        FileBrowserActivity.startSaveFile(context, "\u5bfc\u51fa\u5168\u90e8\u6570\u636e", new File(outputFile), "zip", new ZipExportCallback(this));
    }

    public final void applySelectedMetaTile() {
        // The inverse of selectTile: rect (3, 2) on a sheet 16 tiles wide gives tile 35. The new
        // tile carries the selected palette and both flip boxes. The previous preview tile is
        // recycled after it is replaced.
        Rect range = makeImageView.getSampleBeanRect();
        int width = currentTileSet.size() / 8;
        int position = range.top * width + range.left;
        TileSet bitmapRecord = currentTileSet.get(position);
        previewImage.setImageBitmap(bitmapRecord.getBitmap());
        MapBlockData blockData =
                new MapBlockData(position, selectedIndex, flipXCheck.isChecked(), flipYCheck.isChecked());
        blockView.setSelectedMetaTile(new HeaderPair(blockData, bitmapRecord));
        BitmapUtils.recycle(mapRecord);
        mapRecord = bitmapRecord;
    }
    
    public final void refreshSelectToggle() {
        // Stays selected while there is a selection or while the indices differ from the last
        // saved ones.
        // The last saved indices are the ones loadMapBlock and a save keep in blockValues.
        lastIndices = blockValues;
        boolean active = blockView.hasSelection() || !IndexArrays.sameIndices(lastIndices, blockIndices);
        selectToggle.setSelected(active);
    }

    public final void refreshToggles() {
        // Each toggle shows the block view's state: multiToggle whether a selection exists,
        // groupMap whether multi-select is on.
        boolean activeFlip = blockView.hasSelection();
        boolean activeMulti = blockView.isMultiSelect();
        multiToggle.setSelected(activeFlip);
        groupMap.setSelected(activeMulti);
        refreshSelectToggle();
    }

    public final void applyTilesetData(byte[] base8, byte[] base16, List<GbaColor[]> palette) {
        // Each null argument keeps the present part, so applyTilesetData(null, null, null) just
        // redraws with the pending entries.
        if (base8 == null) {
            base8 = defaultBytesA;
        }
        if (base16 == null) {
            base16 = defaultBytesB;
        }
        if (palette == null) {
            palette = Arrays.asList(palettes);
        }
        // The entries of both ranges go into one map; on the same offset the secondary entry wins,
        // since it is added last.
        Map<Integer, NumericValue> blockEntries = new HashMap<>();
        blockEntries.putAll(currentBlock.blocks);
        blockEntries.putAll(blockSelection.blocks);
        // decode rebuilds the tile bytes, both parts and the sheet bitmap from the bytes, the
        // palettes and the pending entries.
        Tileset.EmptyStub blockData = tileset.decode(base8, base16, palette, blockEntries, false);
        tilesetBytes = blockData.data;
        defaultBytesA = blockData.primaryData;
        defaultBytesB = blockData.secondaryData;
        tileset.setBitmap(blockData.bitmap);
    }

    public TextView titleView;
    public CacheClearDialog cacheDialog;
    public byte[] tileBytes;
    public TilesetMakeImageView tileView;
    public LoadingDialog mapBlockDrawer;
    public boolean pendingImport = false;

    public final void importTilesetData(FileEntry target) {
        // The dialog is shown before the background work starts, and open reports each step in it.
        this.mapBlockDrawer.reset();
        this.mapBlockDrawer.show();
        this.mapBlockDrawer.setTitle("导入数据");
        this.mapBlockDrawer.setMessage("开始导入数据");
        run(new OpenCloseAction() {
            public boolean success = false;

            @Override
            public void close() {
                if (success) {
                    getDialog(MapBlockEditorActivity.this).setMessage("导入成功");
                    getTileView(MapBlockEditorActivity.this).setItems(getTileset(MapBlockEditorActivity.this), false);
                    // resetSelection(-1) forces setPaletteIndex to redraw the slot chosen before,
                    // so the sheet shows the imported palettes. updateBlocks then reloads the
                    // edited block.
                    applyPendingIndex(MapBlockEditorActivity.this, getScale(MapBlockEditorActivity.this));
                    int selectedIndex = getSelectedIndex(MapBlockEditorActivity.this);
                    resetSelection(MapBlockEditorActivity.this, -1);
                    storeSelectedIndex(MapBlockEditorActivity.this, selectedIndex);
                    updateBlocks(MapBlockEditorActivity.this);
                } else {
                    getDialog(MapBlockEditorActivity.this).setMessage("导入失败");
                }
                getDialog(MapBlockEditorActivity.this).setDone(success);
            }

            @Override
            public void open() {
                byte[] data2;
                File outputFile = FileUtils2.createTempDir();
                File tempFile = FileUtils2.createTempFile("zip");
                FileUtils2.copyEntryTo(target, tempFile);
                // An unreadable zip removes both temporary files and returns with success still
                // false, so close reports failure.
                try {
                    ZipUtils.unzip(tempFile, outputFile);
                } catch (Exception e) {
                    FileDeleter.delete(tempFile);
                    FileDeleter.clearDirectory(outputFile, true);
                    return;
                }
                boolean won = MapBlockEditorActivity.this.romAccessor.getRomInfo().isFireRedProject();
                List<GbaColor[]> imageData3Array1 = Arrays.asList(getPaletteArray(MapBlockEditorActivity.this));
                boolean labelsChanged = false;
                // Each palette_XX.pal found is copied colour by colour into the existing palette
                // array, up to the shorter length. Palettes without a file stay as they are.
                for (int p = 0; p < imageData3Array1.size(); p++) {
                    String hexStr = HexFormat.toPaddedHex(p, 2);
                    File labelsFile = new File(outputFile, "palette_" + hexStr + ".pal");
                    if (labelsFile.exists()) {
                        getDialog(MapBlockEditorActivity.this).setMessage("导入调色板" + hexStr);
                        List<GbaColor> alColor = GbaColor.parseJascPalFile(labelsFile);
                        GbaColor[] colorData = imageData3Array1.get(p);
                        for (int i = 0; i < Math.min(alColor.size(), colorData.length); i++) {
                            colorData[i] = alColor.get(i);
                        }
                        labelsChanged = true;
                    }
                }
                // Capacity in 2-byte entries, rounded up to whole rows of 64: a 0x800-byte table
                // holds 1024 entries, or 128 blocks.
                int[] groundCapacity = new int[2];
                for (int i = 0; i < 2; i++) {
                    Tileset tileset = getTileset(MapBlockEditorActivity.this);
                    TileFormat tileCache = i == 0 ? tileset.getPrimary() : tileset.getSecondary();
                    groundCapacity[i] = (int) Math.ceil(((tileCache.getTileCount() - tileCache.getOffset()) >> 1) / 64f) * 64; //地块容量
                }
                boolean tilesetChanged = false;
                for (int i = 0; i < 2; i++) {
                    boolean islabeled = (i == 0) ? true : false;

                    File tilesetFile = new File(outputFile, (islabeled ? "primaryTileset" : "secondaryTileset") + ".json");
                    // success becomes true once a tileset JSON is found, even when its arrays turn
                    // out invalid.
                    if (tilesetFile.exists()) {
                        getDialog(MapBlockEditorActivity.this).setMessage("导入地图块数据" + (islabeled ? "1" : "2"));
                        //json解析
                        ExtensionFragment root = new ExtensionFragment(tilesetFile);
                        StringList metatiles = root.getSafeJSONArray("metatiles");
                        StringList metatileAttributes = root.getSafeJSONArray("metatileAttributes");
                        //获取图块对象
                        Tileset PalModel = getTileset(MapBlockEditorActivity.this);
                        TileFormat tileCache = (islabeled) ? PalModel.getPrimary() : PalModel.getSecondary();
                        BlockRange data = null;
                        if (i == 0) {
                            data = getPrimaryBlocks(MapBlockEditorActivity.this);
                        } else {
                            data = getSecondaryBlocks(MapBlockEditorActivity.this);
                        }
                        //--------------------------------地块属性写入--------------------------------
                        if (metatiles.isValid() && metatileAttributes.isValid()) {
                            //两者数量不一致时取较小值
                            int tilesetlen = Math.min(metatileAttributes.length(), metatiles.length() / 8);
                            //////////////////写入地块图块数据//////////////////////////
                            int cursor = data.start;
                            int totalTiles = tilesetlen * 8;
                            for (int j = 0; j < totalTiles; j++) {
                                ExtensionFragment item = metatiles.getObject(j);
                                int tileNumber = item.getInt("metatileNum", 0);
                                int paletteIndex = item.getInt("palNum", 0);
                                boolean flipX = item.getBoolean("flipX", false);
                                boolean flipY = item.getBoolean("flipY", false);
                                MapBlockData blockData = new MapBlockData(tileNumber, paletteIndex, flipX, flipY);
                                data.setBlock(cursor, ShortValue.valueOf(blockData.toInt()));
                                cursor += 2;
                            }

                            // More entries than the capacity grow the table, so its end (the
                            // count) moves to where the entries stop. reloadTilesets then sees the
                            // growth and reserves space for it.
                            if (totalTiles > groundCapacity[i]) {
                                data.end = cursor;
                                tileCache.setCount(cursor);
                                tilesetChanged = true;
                            }

                            //////////////////写入地块其他属性/////////////////////////
                            for (int j = 0; j < tilesetlen; j++) {
                                ExtensionFragment item = metatileAttributes.getObject(j);
                                if (won) {
                                    int unknown = item.getInt("unknown5", 0);
                                    int behavior = item.getInt("behavior", 0);
                                    // -1 marks a field the JSON leaves out, so that terrain and
                                    // encounter can be derived from the behaviour.
                                    int encounter = item.getInt("encounter", -1);
                                    int terrain = item.getInt("terrain", -1);
                                    int unknown2 = item.getInt("unknown2", 0);
                                    int unknown3 = item.getInt("unknown3", 0);
                                    int layer = item.getInt("layer", 0);
                                    int unknown4 = item.getInt("unknown7", 0);
                                    // 未给出时按行为推算地形
                                    if (terrain == -1) {
                                        // Behaviours 2, 3 and 7 give terrain 1; 16 to 18, 20 to 24
                                        // and 26 give 2; 19 gives 3; all others give 0.
                                        switch (behavior) {
                                            case 2:
                                            case 3:
                                            case 7:
                                                terrain = 1;
                                                break;
                                            case 26:
                                                terrain = 2;
                                                break;
                                            case 16:
                                            case 17:
                                            case 18:
                                            case 20:
                                            case 21:
                                            case 22:
                                            case 23:
                                            case 24:
                                                terrain = 2;
                                                break;
                                            case 19:
                                                terrain = 3;
                                                break;
                                            default:
                                                terrain = 0;
                                        }
                                    }
                                    // 未给出时按行为推算遇敌类型
                                    if (encounter == -1) {
                                        // Behaviours 2, 3 and 7 give encounter 1; 16 to 18, 20 to
                                        // 24 and 26 give 2; all others, 19 included, give 0. So
                                        // behaviour 19 gets terrain 3 and encounter 0.
                                        switch (behavior) {
                                            case 2:
                                            case 3:
                                            case 7:
                                                encounter = 1;
                                                break;
                                            case 16:
                                            case 17:
                                            case 18:
                                            case 20:
                                            case 21:
                                            case 22:
                                            case 23:
                                            case 24:
                                                encounter = 2;
                                                break;
                                            case 26:
                                                encounter = 2;
                                                break;
                                            default:
                                                encounter = 0;
                                        }
                                    }
                                    // The fields are placed in decodeFlags' order before
                                    // packBlockValue packs them into the 32-bit value.
                                    int[] data2Array = {behavior, terrain, unknown2, unknown3, encounter, unknown, layer, unknown4};

                                    data.setBlock(cursor, IntValue.valueOf(encodeTile(MapBlockEditorActivity.this, data2Array)));
                                    cursor += 4;
                                } else {
                                    int terrain = item.getInt("behavior", 0);
                                    int layerMode = item.getInt("layer", 0);
                                    int[] Array = {terrain, layerMode};
                                    data.setBlock(cursor, ShortValue.valueOf(encodeTile(MapBlockEditorActivity.this, Array)));
                                    cursor += 2;
                                }
                            }
                            // Drops pending entries outside the table's present size.
                            data.trimBlocks();
                        }
                        success = true;
                    }
                }
                //图片素材

                byte[] primaryTilesBytes = null;
                byte[] secondaryTilesBytes = null;
                for (int i = 0; i < 2; i++) {
                    File pngFile = new File(outputFile, (i == 0 ? "primaryTileset" : "secondaryTileset") + ".png");
                    if (pngFile.exists()) {
                        getDialog(MapBlockEditorActivity.this).setMessage("导入图片素材" + (i == 0 ? "1" : "2"));
                        Bitmap bitmap = BitmapFactory.decodeFile(pngFile.getAbsolutePath());
                        // Imported PNGs are read with picturePalette, the palette exported
                        // pictures are drawn with. Each loaded flag marks its picture for
                        // reloadTilesets.
                        TileSet tiles = new TileSet(bitmap, getAdapter(MapBlockEditorActivity.this), 16);
                        if (i == 0) {
                            primaryTilesBytes = tiles.getData();
                            setPrimaryLoaded(MapBlockEditorActivity.this, true);
                        } else {
                            data2 = tiles.getData();
                            // 去掉末尾整段(64字节)的空白数据,至少保留64字节
                            int z = data2.length - 1;
                            int sum = 0;
                            while (z >= 0 && data2[z] == 0) {
                                sum++;
                                z--;
                            }
                            // Same trimming as setBackgroundResult: trailing zeros go in whole
                            // 64-byte steps, and at least 64 bytes stay.
                            int skip = (sum / 64) * 64;
                            if (skip > 0) {
                                secondaryTilesBytes = ByteArrays.copyRange(data2, 0, Math.max(64, data2.length - skip));
                            } else {
                                secondaryTilesBytes = data2;
                            }
                            setSecondaryLoaded(MapBlockEditorActivity.this, true);
                        }
                    }
                }
                // The tilesets are rebuilt only when something was imported; a null array keeps
                // that part's present bytes. The temporary files are deleted either way.
                if (labelsChanged || tilesetChanged || primaryTilesBytes != null || secondaryTilesBytes != null) {
                    applyTilesets(MapBlockEditorActivity.this, primaryTilesBytes, secondaryTilesBytes, imageData3Array1);
                }
                FileDeleter.delete(tempFile);
                FileDeleter.clearDirectory(outputFile, true);

            }
        });

    }



    // UI控件
    public CheckBox flipXCheck, flipYCheck;
    public TilesetMakeImageView makeImageView;
    public View modeButton, resetButton, gridToggle, importButton, flagView, settingsButton;
    public TextView coordinateLabel, infoView;

    // 数据

    // 状态

    /**
     * 按主tileset（masked）或副tileset生成图块预览数据
     */
    public final TileSet buildTileset(boolean masked, boolean simple) {
        // 主tileset图块数据的字节数
        int totalTiles = App.getCurrentRom().getTileConfig().NUM_TILES_IN_PRIMARY() * 8 * 8 / 2;
        int offset = 0;
        byte[] tilesetData = null;
        // masked: the primary picture, height = ceil(bytes * 2 / 128), so 0x5000 bytes give 320
        // rows. Only defaultBytesA.length bytes are copied.
        if (masked) {
            int height = (int) Math.ceil(totalTiles * 2f / 128);
            tilesetData = new byte[height * 128 / 2];
            ByteArrays.copy(
                    tilesetBytes,
                    0,
                    tilesetData,
                    0,
                    defaultBytesA.length
            );
            return new TileSet(
                    128,
                    height,
                    tilesetData,
                    palettes[selectedIndex]
            );
        } else if (simple) {
            int tiles = App.getCurrentRom().getTileConfig().NUM_TILES_TOTAL() - App.getCurrentRom().getTileConfig().NUM_TILES_IN_PRIMARY();

            int height = (int) Math.ceil(tiles * 8 * 8 / 2 * 2f / 128);
            tilesetData = new byte[height * 128 / 2];
            offset = totalTiles;
            ByteArrays.copy(
                    tilesetBytes,
                    offset,
                    tilesetData,
                    0,
                    defaultBytesB.length
            );
            return new TileSet(
                    128,
                    height,
                    tilesetData,
                    palettes[selectedIndex]
            );
        } else {
            int height = HexFormat.alignTo8((int) Math.ceil(defaultBytesB.length * 2f / 128));
            tilesetData = new byte[height * 128 / 2];
            offset = totalTiles;
            ByteArrays.copy(
                    tilesetBytes,
                    offset,
                    tilesetData,
                    0,
                    defaultBytesB.length
            );
            return new TileSet(
                    128,
                    height,
                    tilesetData,
                    palettes[selectedIndex]
            );
        }
    }

    /**
     * 导出block图片
     */
    public final void exportBlockImage() {
        QualifiedName e = romAccessor.getRootDir();
        // The default file name holds the sheet's width and height in hex; the chosen file goes to
        // applyBlockEntry.
        e.append("/地图块图片_" + HexFormat.toHex2(tileset.getBitmap().getWidth()) + "&" + HexFormat.toHex2(tileset.getBitmap().getHeight()));
        e.setExtension("png");
        String defaultPath = e.toString();
        FileBrowserActivity.startSaveFile(context, "导出全部地图块", new File(defaultPath), "png", new MapBlockEditorAction(this));
    }

    /**
     * 初始化UI组件
     */
    public final void initViews() {
        tilesetView = findViewById(R.id.tileView);
        blockView = findViewById(R.id.blockView);
        flipXCheck = findViewById(R.id.paste_horizontal_flip);
        flipYCheck = findViewById(R.id.paste_vertical_flip);
        makeImageView = findViewById(R.id.anim);
        palettePreview = findViewById(R.id.thumbnail);
        previewImage = findViewById(R.id.preview);
        // The preview of the selected meta tile takes the apply click, which applyHeaderPair
        // simulates.
        applyButton = previewImage;
        modeButton = findViewById(R.id.btn_random);
        resetButton = findViewById(R.id.btn_reset);
        gridToggle = findViewById(R.id.btn_grid);
        importButton = findViewById(R.id.import_image);
        flagView = findViewById(R.id.window_flag);
        settingsButton = findViewById(R.id.window_settings);
        titleView = findViewById(R.id.window_title);
        coordinateLabel = findViewById(R.id.window_coord);
        infoView = findViewById(R.id.project);

        // FireRed projects use a different font size, which the game info and the attribute label
        // both take.
        float textSize = App.getProjectInfo().isFireRedProject()
                ? getResources().getDimensionPixelSize(R.dimen.p_font) :
                getResources().getDimensionPixelSize(R.dimen.common_font_d);
        TextView gameInfo = findViewById(R.id.game_info);
        gameInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        coordinateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // 设置初始状态
        makeImageView.enableFitWidth();
        modeButton.setSelected(true);
// 初始化网格开关状态
        boolean gridEnabled = AppPreferences.isGridEnabled();
        makeImageView.setGridEnable(gridEnabled);
        tilesetView.setGridEnable(gridEnabled);
        blockView.setGridEnable(gridEnabled);
        gridToggle.setSelected(gridEnabled);

        // 设置点击监听器
        tilesetView.setOnTileSelectedListener(this::onTileSelected);
        makeImageView.setOnClickListener(this::onTilesetClicked);
        flipXCheck.setOnCheckedChangeListener(this::onFlipXChanged);
        flipYCheck.setOnCheckedChangeListener(this::onFlipYChanged);
        gridToggle.setOnClickListener(this::onGridToggleClicked);
        modeButton.setOnClickListener(this::onModeClicked);
        resetButton.setOnClickListener(this::onResetAllClicked);
        blockView.setOnMetaTileAbsorbsListener(this::onMetaTileAbsorbed);
        blockView.setOnMetaTileDrawFinishListener(this::onMetaTileDrawFinished);
        applyButton.setOnClickListener(this::onDockClick);
        importButton.setOnClickListener(this::onImportClicked);
        // The flag view puts back the block's saved attributes, the reset button clears the edited
        // block, and the copy button imports a picture.
        flagView.setOnClickListener(this::onResetClick);
        settingsButton.setOnClickListener(this::onSettingsClicked);

        // Built here, before any import, since importTilesetData resets and shows it.
        mapBlockDrawer = new LoadingDialog(this);
        findViewById(R.id.copy).setOnClickListener(this::onResetClicked);
        findViewById(R.id.export).setOnClickListener(this::onToggleClicked);


        MyActionBar actionBar = getOrCreateActionBar();
        actionBar.setPopupItems(MenuItemFactory.getAllMenuItems());
        actionBar.setOnMoreMenuClickListener(this::onOptionSelected);
    }


    @Override
    public void onFileSelected(FileEntry file) {
        // A zip goes straight to importTilesetData. A picture must have a width and height that
        // are multiples of 8.
        final boolean fixTiles = this.pendingAction == MenuAction.IMPORT_FILE;

        if (fixTiles) {
            importTilesetData(file);
            return;
        }
        if (!BitmapUtils.isMultipleOf8(file)) {
            showToast("图片宽高必须是8的倍数");
            return;
        }
        // IMPORT_PIC sets true, which through doApplySizeComparator replaces the primary picture;
        // IMPORT_ICON replaces the secondary one.
        final boolean isTilesetImport = this.pendingAction == MenuAction.IMPORT_PIC;
        final TileSet data = ImageDecoder.decode(file.getBytes(), 16);
        // The import page gets the decoded 16-colour image, its path, the palettes and the
        // selected slot.
        SizeComparator source = new SizeComparator();
        source.imageTile = ImageTile.fromBackground(data);
        source.imagePath = file.getPath();
        source.setPalettes(palettes);
        source.setPaletteIndex(selectedIndex);
        source.setName("mapBlock");
        ImportImageProcessActivity.startImport(context, source, (s) -> onImportCompleted(isTilesetImport, s));
    }

    /**
     * 返回当前ROM
     */
    @Override
    public RomAccessor createDataSource() {
        // The RomAccessor that start put into the extras.
        return (RomAccessor) BaseActivity.extras.get("rom");
    }

    /**
     * 显示坐标信息
     */
    public final void showCoordinates(int[] coords) {
        int pos = packBlockValue(coords);
        // Two fields pack into 16 bits and so show 4 hex digits; FireRed's eight show 8, as in
        // 0x21000205.
        String text = coords.length == 2
                ? HexFormat.toPaddedHexPrefixed(pos, 4)
                : HexFormat.toPaddedHexPrefixed(pos, 8);
        coordinateLabel.setText(text);
    }

    public void notifyTileset(boolean isImport, FileEntry e) {
        applyTileset(isImport, e);
    }


    @Override
    public void onFinished() {
        ActivityDelegate.super.onFinished();
    }

    public void applyTileSet(TileSet tileSet, boolean isCompact) {
        doApplyTileSet(tileSet, isCompact);
    }

    public void handleFileEntry(FileEntry entry) {
        doHandleFileEntry(entry);
    }

    public void applySizeComparator(SizeComparator comparator, boolean isCompact) {
        doApplySizeComparator(comparator, isCompact);
    }

    public void refreshFileEntry(FileEntry entry) {
        doRefreshFileEntry(entry);
    }

    /**
     * Export target of exportTileImage (MapBlockEditorTaskListener): the flag says primary or
     * secondary tileset.
     */
    public void selectMapBlock(boolean isPrimary, FileEntry entry) {
        saveTileset(isPrimary, entry);
    }

    /**
     * Export target of exportBlockImage (MapBlockEditorAction): the image of all blocks.
     */
    public void applyBlockEntry(FileEntry entry) {
        showSavedFile(entry);
    }

    /**
     * Tileset file chosen for import (MapBlockEditorTask).
     */
    public void applyTilesetEntry(FileEntry entry) {
        onFileSelected(entry);
    }

    /**
     * Short status message; shown as a toast, as saveTileset reports its save.
     */
    public void showStatus(String msg) {
        showToast(msg);
    }

    public static Tileset setTileset(MapBlockEditorActivity activity, Tileset tileset) {
        activity.tileset = tileset;
        return tileset;
    }

    public static byte[] setTilesetBytes(MapBlockEditorActivity activity, byte[] bs) {
        activity.tilesetBytes = bs;
        return bs;
    }

    public static GbaColor[][] setPalettes(MapBlockEditorActivity activity, GbaColor[][] palettes) {
        activity.palettes = palettes;
        return palettes;
    }

    /**
     * Export target of exportBlockData (ZipExportCallback): the zip of palettes, tile pictures
     * and block data of both tilesets.
     */
    public void applyDataEntry(FileEntry entry) {
        exportTilesets(entry);
    }

    /**
     * The message shown on the first back press; a second press within two seconds leaves the
     * editor (BaseActivity.requestExit).
     */
    public void setBackHint(String hint) {
        requestExit(hint);
    }

    /**
     * Sets the palette used to draw the tile sheet and takes the tile at the sample rect as the
     * selected tile.
     */
    public static void applyPendingIndex(MapBlockEditorActivity activity, int index) {
        activity.setPaletteIndex(index);
    }

    /** Clears the remembered palette, so the next setPaletteIndex redraws the tile sheet. */
    public static int resetSelection(MapBlockEditorActivity activity, int index) {
        activity.selectedIndex = index;
        return index;
    }

    /** Selects the palette at index again (after resetSelection), redrawing the tile sheet. */
    public static void storeSelectedIndex(MapBlockEditorActivity activity, int index) {
        activity.setPaletteIndex(index);
    }

    /** Reloads the selected block from the edited data and the selected tile preview. */
    public static void updateBlocks(MapBlockEditorActivity activity) {
        activity.loadMapBlock(activity.selectedTile);
        activity.applySelectedMetaTile();
    }

    /** The palettes being edited, in order: primary ones first. */
    public static GbaColor[][] getPaletteSources(MapBlockEditorActivity activity) {
        return activity.palettes;
    }

    /** The palettes being edited; an import writes its colours into these arrays. */
    public static GbaColor[][] getPaletteArray(MapBlockEditorActivity activity) {
        return activity.palettes;
    }

    /** Pending block edits of the primary (first) or secondary tileset. */
    public static BlockRange getPrimarySource(MapBlockEditorActivity activity) {
        return activity.currentBlock;
    }

    public static BlockRange getSecondarySource(MapBlockEditorActivity activity) {
        return activity.blockSelection;
    }

    /** The attribute value split into its fields (decodeFlags). */
    public static int[] getTileColumn(MapBlockEditorActivity activity, int value) {
        return activity.decodeFlags(value);
    }

    /** The attribute fields packed into one value (packBlockValue). */
    public static int encodeTile(MapBlockEditorActivity activity, int[] fields) {
        return activity.packBlockValue(fields);
    }

    /** The attribute fields of a block value (decodeFlags). */
    public final int[] decodeBlockIndices(int value) {
        return decodeFlags(value);
    }

    /** The eight tiles of the block at position; its attribute value goes to idx (loadBlocks). */
    public final HeaderPair[] getQuinaryState(int position, AtomicInteger idx) {
        return loadBlocks(position, idx);
    }

    /** Short status message from a task; shown as a toast on the UI thread. */
    public static void postStatus(MapBlockEditorActivity activity, String msg) {
        activity.runOnUiThread(() -> activity.showStatus(msg));
    }

    /** A tile sheet was picked from the tileset view: that block becomes the one edited. */
    private void onTileSelected(int index) {
        selectedTile = index;
        loadMapBlock(index);
    }

    /** A tap on the tile sheet moved its sample rect: that tile becomes the selected one. */
    private void onTilesetClicked(View view) {
        applySelectedMetaTile();
    }

    /** Switches between drawing tiles into the block and taking tiles from it. */
    private void onModeClicked(View view) {
        boolean paint = !view.isSelected();
        view.setSelected(paint);
        blockView.setAbsorbsMode(!paint);
    }

    /** A tile taken from the block: its tile, palette and flips become the selection. */
    private void onMetaTileAbsorbed(HeaderPair pair) {
        applyHeaderPair(pair);
    }

    /** The block was drawn on: the save toggle shows whether it differs from the saved block. */
    private void onMetaTileDrawFinished() {
        refreshToggles();
    }

    /** Opens the attribute dialog of the selected block. */
    private void onSettingsClicked(View view) {
        showBlockPicker();
    }

    /** Writes the edited block into the pending data (asking first when that is set). */
    private void onToggleClicked(View view) {
        onSaveClick(view);
    }

    /** Runs an action: open in the background, then close on the UI thread (BaseActivity.run). */
    public void runFlagAction(OpenCloseAction action) {
        run(action);
    }

    /**
     * Puts an edited or imported tile picture into the primary (flag true) or secondary tileset
     * and redraws; rebuild is handed to refreshAfterLoad.
     */
    public void applyTileSet(TileSet tileSet, boolean primary, boolean rebuild) {
        setBackgroundResult(tileSet, primary, rebuild);
    }

    /** The edited tile picture from IndexedImageProcessActivity (AlertDialog2). */
    public void doApplyTileSet(TileSet tileSet, boolean primary) {
        applyTileSet(tileSet, primary, false);
    }

    /** The imported picture from ImportImageProcessActivity (MapBlockEditorFlagAction). */
    public void doApplySizeComparator(SizeComparator comparator, boolean primary) {
        applyPaletteImage(comparator, primary);
    }

    /** The import page is done: its result goes to the tileset the import was for. */
    public void onImportCompleted(boolean isTilesetImport, PackableSource source) {
        handlePackable(isTilesetImport, source);
    }

    /** After new tile data is applied: redraw the views (finishImport). */
    public void refreshAfterLoad(boolean isReload) {
        finishImport(isReload);
    }

    /** Pending block edits of the primary tileset (currentBlock). */
    public static BlockRange getPrimaryBlocks(MapBlockEditorActivity activity) {
        return activity.currentBlock;
    }

    /** Pending block edits of the secondary tileset (blockSelection). */
    public static BlockRange getSecondaryBlocks(MapBlockEditorActivity activity) {
        return activity.blockSelection;
    }

    /** The tile bytes of the primary tileset, written back by reloadTilesets. */
    public static byte[] getPrimaryPixels(MapBlockEditorActivity activity) {
        return activity.defaultBytesA;
    }

    /** The tile bytes of the secondary tileset, written back by reloadTilesets. */
    public static byte[] getSecondaryPixels(MapBlockEditorActivity activity) {
        return activity.defaultBytesB;
    }

    /** True when the primary tile picture was replaced since the last save. */
    public static boolean hasPrimaryPicture(MapBlockEditorActivity activity) {
        return activity.usingDefaults;
    }

    /** True when the secondary tile picture was replaced since the last save. */
    public static boolean hasSecondaryPicture(MapBlockEditorActivity activity) {
        return activity.loading;
    }

    /** Marks the primary tile picture as replaced (import) or saved. */
    public static boolean setPrimaryLoaded(MapBlockEditorActivity activity, boolean value) {
        activity.usingDefaults = value;
        return value;
    }

    /** Marks the secondary tile picture as replaced (import) or saved. */
    public static boolean setSecondaryLoaded(MapBlockEditorActivity activity, boolean value) {
        activity.loading = value;
        return value;
    }

    /** Clears (false) or sets the primary picture's changed mark (setPrimaryLoaded). */
    public static boolean setPrimaryDirty(MapBlockEditorActivity activity, boolean value) {
        return setPrimaryLoaded(activity, value);
    }

    /** Clears (false) or sets the secondary picture's changed mark (setSecondaryLoaded). */
    public static boolean setSecondaryDirty(MapBlockEditorActivity activity, boolean value) {
        return setSecondaryLoaded(activity, value);
    }

    /** Imported tile bytes and palettes become the tilesets' data (applyTilesetData); null keeps a part. */
    public static void applyTilesets(MapBlockEditorActivity activity, byte[] primary, byte[] secondary, List<GbaColor[]> palettes) {
        activity.applyTilesetData(primary, secondary, palettes);
    }

    /** Shows or hides the grid on the tile sheet, the blocks and the block being edited. */
    private void onGridToggleClicked(View view) {
        boolean enable = !gridToggle.isSelected();
        makeImageView.setGridEnable(enable);
        tilesetView.setGridEnable(enable);
        blockView.setGridEnable(enable);
        gridToggle.setSelected(enable);
        AppPreferences.setGridEnabled(enable);
    }

    /** Exports the primary (flag true) or secondary tile picture as PNG (exportTileImage). */
    public final void showTilePicker(boolean isPrimary, String title) {
        exportTileImage(isPrimary, title);
    }

    /** Asks for the new block counts of both tilesets (showTilePicker). */
    public final void addBlock() {
        showTilePicker();
    }

    /** The save dialog's confirm button: the block is written into the pending data. */
    private void onBackClicked(View view) {
        drawMapBlock();
    }

    /** A palette was chosen in the palette dialog: the tile sheet is drawn with it. */
    private void onTilesetPicked(int index) {
        setPaletteIndex(index);
    }

    /** Shows the chosen attribute values of the block. */
    public final void applyBlockIndices(int[] indices) {
        showCoordinates(indices);
    }

    /** The save toggle shows whether the attributes now differ from the saved ones. */
    public final void refreshPreview() {
        refreshSelectToggle();
    }

    /** Leaving with the back button (BaseActivity asks once more when there are edits). */
    public final void backDirty() {
        onBackPressed();
    }

    public static PokeMapTilesetView getTileView(MapBlockEditorActivity activity) {
        return activity.tilesetView;
    }

    /** The palette the tile sheet is drawn with; an imported picture is fitted to it. */
    public static GbaColor[] getAdapter(MapBlockEditorActivity activity) {
        return activity.picturePalette;
    }

    /** A toast from a task's callback (BaseActivity.showToast). */
    public static void showToast(MapBlockEditorActivity activity, String msg) {
        activity.showToast(msg);
    }

    /** The tilesets being edited; they tell how each tile picture is stored (buildPicture). */
    public static Tileset getTileProvider(MapBlockEditorActivity activity) {
        return activity.tileset;
    }

    /** New tile bytes and palettes for both tilesets (applyTilesetData); null keeps a part. */
    public final void loadBlocks(byte[] primary, byte[] secondary, List<GbaColor[]> palettes) {
        applyTilesetData(primary, secondary, palettes);
    }

    /** The tile picture of the primary (masked) or secondary tileset (buildTileset). */
    public static TileSet createTileset(MapBlockEditorActivity activity, boolean masked, boolean simple) {
        return activity.buildTileset(masked, simple);
    }

    /** Clears the block being edited (onBlockViewReset). */
    private void onResetAllClicked(View view) {
        onBlockViewReset(view);
    }

    /**
     * The row counts (8 blocks a row) chosen in the count dialog: both block tables are rewritten
     * at those sizes, new rows blank, and the tilesets redrawn from the pending data.
     */
    public final void applyBlockRange(int primaryRows, int secondaryRows) {
        // Both tables are rewritten at the chosen row counts, from their present counts, with new
        // rows blank. The redraw passes true, so no success toast appears.
        writeTiles(true, primaryRows, currentBlock.getChunkCount(), false);
        writeTiles(false, secondaryRows, blockSelection.getChunkCount(), false);
        applyTilesetData(null, null, null);
        refreshAfterLoad(true);
    }

    /** The 16-colour palette exported tile pictures are drawn with and imported ones are read with. */
    public static GbaColor[] setPicturePalette(MapBlockEditorActivity activity, GbaColor[] palette) {
        activity.picturePalette = palette;
        return palette;
    }

    /** The palette of exported and imported tile pictures (setPicturePalette). */
    public static GbaColor[] getListAdapter(MapBlockEditorActivity activity) {
        return activity.picturePalette;
    }

    /** Pending edits and size of the primary block table (currentBlock). */
    public static BlockRange getPrimaryMetatiles(MapBlockEditorActivity activity) {
        return activity.currentBlock;
    }

    /** Pending edits and size of the secondary block table (blockSelection). */
    public static BlockRange getSecondaryMetatiles(MapBlockEditorActivity activity) {
        return activity.blockSelection;
    }

    /** The primary block table whose pending entries saveMapBlocks writes (currentBlock). */
    public static BlockRange primaryMap(MapBlockEditorActivity activity) {
        return activity.currentBlock;
    }

    /** The secondary block table whose pending entries saveMapBlocks writes (blockSelection). */
    public static BlockRange secondaryMap(MapBlockEditorActivity activity) {
        return activity.blockSelection;
    }

    /** After a save nothing is pending: the block is redrawn and the save toggle cleared. */
    public static void refreshTiles(MapBlockEditorActivity activity) {
        activity.blockView.refresh();
        activity.refreshSelectToggle();
    }

    /**
     * Grows the primary (secondary false) or secondary block table to rows rows of eight blocks;
     * columns is its present row count (writeTiles).
     */
    public final void prepareBlockRows(boolean secondary, int rows, int columns, boolean fillBlank) {
        writeTiles(!secondary, rows, columns, fillBlank);
    }

    /** Resizes one block table from oldRows to newRows rows (writeTiles). */
    public final void applyIndexChange(boolean isPrimary, int newRows, int oldRows, boolean fillBlank) {
        writeTiles(isPrimary, newRows, oldRows, fillBlank);
    }

    /** Rebuilds the tilesets from the given data and the pending entries; null keeps a part (applyTilesetData). */
    public final void filterEntries(byte[] primary, byte[] secondary, List<GbaColor[]> palettes) {
        applyTilesetData(primary, secondary, palettes);
    }

    /** Puts a tile picture into the primary (or secondary) tileset and redraws (setBackgroundResult). */
    public final void drawBackground(TileSet background, boolean rebuild, boolean primary) {
        setBackgroundResult(background, primary, rebuild);
    }

    /**
     * Asks for a picture to import into the tilesets, as the menu's picture import does; refused
     * while the edited block is unsaved.
     */
    public final void importTiledImageFile() {
        if (selectToggle.isSelected()) {
            showStatus("请先保存当前地图块");
            return;
        }
        pendingAction = MenuAction.IMPORT_PIC;
        FileBrowserActivity.startWithType(this, "导入图片", 1, this);
    }

    /** The action button: the edited block is written into the pending data (asking first when set). */
    public final void performAction() {
        confirmSaveMapBlock();
    }

    /**
     * The eight tile entries of the block at position, pending edits first, as loadBlocks reads
     * them (2 bytes each, the secondary blocks counted after the primary ones).
     */
    public final int[] getTilesForBlock(int position) {
        // Same addressing as loadBlocks: 16 bytes per block, with secondary positions counted
        // after the primary ones.
        int primaryCount = App.getSession().getMapping().NUM_TILES_IN_PRIMARY();
        boolean isPrimary = position < primaryCount;
        TileFormat dataSource = isPrimary ? tileset.getPrimary() : tileset.getSecondary();
        BlockRange range = isPrimary ? currentBlock : blockSelection;
        if (!isPrimary) {
            position -= primaryCount;
        }
        int address = dataSource.getOffset() + position * 2 * 8;
        int[] tiles = new int[8];
        for (int i = 0; i < 8; i++, address += 2) {
            Number num = range.readNumeric(address);
            tiles[i] = num != null ? num.intValue() : App.readNumeric(address);
        }
        return tiles;
    }

    /** Redraws the tilesets, the edited block and the toggles from the present data. */
    public final void updateViews() {
        tilesetView.setTileset(tileset, false);
        blockView.refresh();
        refreshToggles();
    }

    /** Zooms the tile sheet to the chosen scale around its centre. */
    public final void applyScale(int scale) {
        // Zooms around the centre of the view.
        makeImageView.animateScaleTo(scale, makeImageView.getWidth() / 2f, makeImageView.getHeight() / 2f);
    }

    /**
     * Looks up the views the editor's other handlers use and wires the ones initViews leaves
     * alone: the palette preview opens the palette picker.
     */
    public final void initListeners() {
        // Several views are reached under two names: tilesetImage is makeImageView, statusText is
        // titleView, indexLabel is infoView, and selectToggle and selectionView are the export
        // view wired to onToggleClicked.
        tilesetImage = findViewById(R.id.anim);
        statusText = findViewById(R.id.window_title);
        indexLabel = findViewById(R.id.project);
        selectToggle = findViewById(R.id.export);
        selectionView = selectToggle;
        multiToggle = findViewById(R.id.multi_toggle);
        groupMap = findViewById(R.id.group_map);
        palettePreview.setOnClickListener(v -> showTilesetPicker());
    }

    /** The import button: a picture for the tilesets (importTiledImageFile). */
    private void onImportClicked(View view) {
        importTiledImageFile();
    }

    /** Puts back the attribute values the block had when it was loaded or last written. */
    private void onResetClick(View view) {
        blockIndices = IntArrays.copy(blockValues);
        showCoordinates(blockIndices);
        refreshSelectToggle();
    }

    /** A chosen file: imported (isImport) or the tile picture of the tilesets saved to it. */
    public void applyTileset(boolean isImport, FileEntry entry) {
        if (isImport) {
            onFileSelected(entry);
        } else {
            showSavedFile(entry);
        }
    }

    /** A file chosen in the browser: imported as the pending menu action says (onFileSelected). */
    public void doHandleFileEntry(FileEntry entry) {
        onFileSelected(entry);
    }

    /** The file to save the tile picture into (showSavedFile). */
    public void doRefreshFileEntry(FileEntry entry) {
        showSavedFile(entry);
    }

    public static class BlockGrid {
        /**
         * Plain holder of a grid's columns, rows, layer and enabled flag, stored as given.
         */
        public int columns;
        public int rows;
        public int layer;
        public boolean enabled;

        public BlockGrid(boolean enabled, int columns, int rows, int layer) {
            this.enabled = enabled;
            this.columns = columns;
            this.rows = rows;
            this.layer = layer;
        }
    }

    public static class BlockRange {
        /**
         * start is fixed and end grows with the table. size is computed once here, so
         * reloadTilesets can tell growth by comparing it with size(). The TreeMap keeps keys in
         * address order, so saveMapBlocks writes in ascending offsets.
         */
        public final int start;
        public int end;
        public final int size;
        public final boolean compact;
        public TreeMap<Integer, NumericValue> blocks = new TreeMap<>();

        public BlockRange(int start, int end, boolean compact) {
            this.start = start;
            this.compact = compact;
            this.end = end;
            this.size = computeSize(start, end, compact);
        }

        // Span plus one extra unit per 4 (compact) or 8 units.
        public static int computeSize(int start, int end, boolean compact) {
            // A 16-byte block has a 2-byte attribute, or a 4-byte one in compact tables. So 0x800
            // table bytes give 0x900 in total, or 0xA00 when compact.
            int raw = end - start;
            return raw + (raw / (compact ? 4 : 8));
        }

        // Half the span, split into chunks of 64 and rounded up.
        public static int countChunks(int start, int end) {
            // Entries are 2 bytes and 64 fill a row: 0x800 bytes give 16 rows, and 0x810 bytes
            // give 16.125, so 17.
            return (int) Math.ceil(((end - start) >> 1) / 64.0F);
        }

        public int getSize() {
            return computeSize(start, end, compact);
        }

        public void addBlock(int id, NumericValue value) {
            blocks.put(id, value);
        }

        public NumericValue getBlock(int id) {
            return blocks.get(id);
        }

        /** The pending value at id, or null when the ROM's value stands. */
        public NumericValue readNumeric(int id) {
            return getBlock(id);
        }

        /** The pending value at id, or null when the ROM's value stands (getBlock). */
        public NumericValue getTileValue(int id) {
            return getBlock(id);
        }

        /** Sets the pending value at id (addBlock). */
        public void setEntry(int id, NumericValue value) {
            addBlock(id, value);
        }

        /** Sets the pending value at id (addBlock). */
        public void setBlock(int id, NumericValue value) {
            addBlock(id, value);
        }

        /** Sets the pending value at id (addBlock). */
        public void writeValue(int id, NumericValue value) {
            addBlock(id, value);
        }

        public void trimBlocks() {
            // Keeps keys in [start, start + getSize()), covering the block and attribute tables.
            // The keys are gathered first and removed afterwards, since removing while iterating
            // keySet would throw.
            int rangeStart = start;
            int rangeEnd = start + getSize();

            Set<Integer> toRemove = new HashSet<>();
            for (Integer k : blocks.keySet())
                if (k < rangeStart || k >= rangeEnd)
                    toRemove.add(k);

            for (Integer k : toRemove)
                blocks.remove(k);
        }

        /** Row count of the table, eight blocks a row (getChunkCount). */
        public int getIndex() {
            // Row count rather than a position: commitBlockIndices compares it with the requested
            // counts.
            return getChunkCount();
        }

        /** Bytes of the block and attribute tables together (getSize). */
        public int size() {
            return getSize();
        }

        /** Bytes of the attribute table after end: 4 (compact) or 2 for each 16-byte block. */
        public int attributeBytes() {
            return getSize() - (end - start);
        }

        public int getChunkCount() {
            return countChunks(start, end);
        }
    }
}
