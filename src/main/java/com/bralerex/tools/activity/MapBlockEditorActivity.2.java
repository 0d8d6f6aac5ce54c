package com.bralerex.tools.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;
import com.bralerex.tools.utils.rom.RomMapping;

import java.io.File;

import app.app.lib.lib.lib.support.PaletteConverter;
import app.db.callback.OpenCloseAction;
import app.ui.dialog.CacheClearDialog;
import app.ui.dialog.TileCountDialog;
import app.cache.codec.image.ImageTile;
import app.core.lib.tile.model.common.TilesetPair;
import app.core.lib.tile.model.common.TilesetHeader;
import app.cache.codec.image.pairs.MapBlockData;
import app.cache.JsonMap;
import app.core.lib.json.StringList;
import app.core.lib.support.CoverSection;
import app.core.lib.util.graphics.GbaColor;
import app.core.lib.util.graphics.TileMatrix;
import app.core.lib.util.HexFormat;
import app.assets.io.FileDeleter;
import app.core.lib.util.io.FileScanTask;
import app.assets.io.FileUtils2;
import app.editor.callback.FileEntry;
import app.core.lib.common.RomAccessor;

public class MapBlockEditorActivity extends RomBaseActivity implements RomAccessor {
    // 属性
    public ImageView previewImage;

    /**
     * Builds a zip of the current tilesets in the background: JASCPAL palettes, one PNG and one
     * JSON per tileset. onSuccess then copies the zip to entry.
     */
    private void exportTilesets(FileEntry entry) {
        runTask(new OpenCloseAction() {
            public File outputDir;

            @Override
            public void doInBackground() {
                RomMapping mapping = rom.getMappingHolder().getMapping();
                boolean isFireRed = rom.getRomInfo().isFireRedProject();
                mapping.NUM_TILES_TOTAL();
                mapping.NUM_TILES_IN_PRIMARY();
                int palsInPrimary = mapping.NUM_PALS_IN_PRIMARY();
                mapping.NUM_PALS_TOTAL();
                File tmpDir = FileUtils2.getTempDir();

                StringList paletteList1 = new StringList();
                StringList paletteList2 = new StringList();
                // Each palette is written as palette_ plus its index in two hex digits. Indices
                // below palsInPrimary count as primary, and the rest as secondary.
                for (int i = 0; i < getPaletteSources(MapBlockEditorActivity.this).length; i++) {
                    GbaColor[] pal = getPaletteSources(MapBlockEditorActivity.this)[i];
                    File jascPal = new File(tmpDir, "palette_" + HexFormat.formatHex(i, 2) + ".pal");
                    GbaColor.saveColorsToJascPalFile(PaletteConverter.toJascColors(pal), jascPal);
                    if (i < palsInPrimary) {
                        paletteList1.add(jascPal.getName());
                    } else {
                        paletteList2.add(jascPal.getName());
                    }
                }

                JsonMap json1 = new JsonMap();
                JsonMap json2 = new JsonMap();

                // Two passes: s == 0 fills json1 (primary) and s == 1 fills json2 (secondary).
                for (int s = 0; s < 2; s++) {// primary  secondary
                    boolean primary = s == 0;
                    TilesetPair tilesetPair = getTilesetPair(MapBlockEditorActivity.this);
                    TilesetHeader imgTiles = primary ? tilesetPair.getPrimary() : tilesetPair.getSecondary();
                    JsonMap json = primary ? json1 : json2;
                    // Edited values in this cache take precedence. The ROM is read only where the
                    // cache returns null.
                    TileValueCache colors = primary ? getPrimarySource(MapBlockEditorActivity.this) : getSecondarySource(MapBlockEditorActivity.this);
                    json.put("isCompressed", imgTiles.isCompressed() ? 1 : 0);
                    json.put("isSecondary", imgTiles.isSecondary());

                    // 平铺图片
                    TileMatrix fixedTileImgData = createTileset(MapBlockEditorActivity.this, primary, false);
                    fixedTileImgData.customQuantityEdit(getListAdapter(MapBlockEditorActivity.this));
                    Bitmap tilesetBmp = ImageTile.toBitmap(fixedTileImgData);
                    FileEntry tileImg = new FileEntry(new File(tmpDir, (primary ? "primaryTileset" : "secondaryTileset") + ".png"));
                    FileUtils2.saveTileImage(tilesetBmp, tileImg);

                    // 映射分块
                    StringList blocks = new StringList();
                    StringList metaTiles = new StringList();
                    // Block entries run from getStartOffset up to getTotalTiles. The attribute
                    // table begins at getTotalTiles, so the two cursors advance independently.
                    int mapBlockStart = imgTiles.getStartOffset();
                    int mapTileStart = imgTiles.getTotalTiles();
                    // Subtraction binds before >>, so this is (total - start) / 2 two-byte
                    // entries, grouped 64 per set. For example, 1000 bytes gives 500 entries, and
                    // 500 / 64 rounds up to 8 sets. A partial last group is still read as a full
                    // 64 entries.
                    int numTileSets = (int) Math.ceil((imgTiles.getTotalTiles() - imgTiles.getStartOffset() >> 1) / 64f);
                    for (int set = 0; set < numTileSets; set++) { // 循环映射
                        // Each of the 8 rows reads 8 block entries followed by one attribute
                        // entry. That gives one attribute per 8 blocks.
                        for (int t = 0; t < 8; t++) {
                            for (int i = 0; i < 8; i++) {
                                Number cacheVal = colors.getTileValue(mapBlockStart);
                                if (cacheVal == null)
                                    cacheVal = rom.getTileValue(mapBlockStart);
                                MapBlockData mapBlockData = new MapBlockData(cacheVal.intValue());
                                // Block entries are 2 bytes each regardless of ROM type.
                                mapBlockStart += 2;
                                JsonMap json3 = new JsonMap();
                                json3.put("metatileNum", mapBlockData.metatileNum);
                                json3.put("palNum", mapBlockData.palNum);
                                json3.put("flipX", mapBlockData.flipX);
                                json3.put("flipY", mapBlockData.flipY);

                                blocks.addJson(json3);
                            }
                            Number cacheVal = colors.getTileValue(mapTileStart);
                            // FireRed attributes are 4 bytes wide, are read with getAttribute and
                            // carry 8 fields. Other ROMs use 2-byte values with only behavior and
                            // layer. The cursor step must match the width.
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
                FileUtils2.writeJson(json1.toString(4), new FileEntry(new File(tmpDir, "primaryTileset.json")));
                FileUtils2.writeJson(json2.toString(4), new FileEntry(new File(tmpDir, "secondaryTileset.json")));
                // outputDir is assigned here so onSuccess can reach the zip. The temp directory is
                // deleted only after zipping has finished.
                FileScanTask.run(tmpDir, outputDir = FileUtils2.getFormat("zip"), false);
                FileDeleter.run(tmpDir, true);
            }

            @Override
            public void onSuccess() {
                // The zip is copied to the chosen entry before the intermediate file is deleted.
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
    public CacheClearDialog cacheClearDialog;
    public TileCountDialog exportDialog;

    /**
     * Holds -1 until an index is assigned.
     */
    public int selectedIndex = -1;
    public byte[] romData;
    public TileMatrix tileSet;
    public CoverSection coverSection;
    public BaseListAdapter listAdapter;

}
