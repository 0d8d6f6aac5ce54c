package com.bralerex.tools.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.TextView;
import com.bralerex.tools.widget.TilesetMakeImageView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import app.shared.core.lang.util.arrays.ByteArrays;
import app.tools.core.data.ExtensionFragment;
import app.tools.core.data.StringList;
import app.data.numeric.IntValue;
import app.data.numeric.ShortValue;
import app.ui.dialog.CacheClearDialog;
import app.tools.core.dialog.LoadingDialog;
import app.tools.core.dialog.ThemedDialog;
import app.tools.core.map.block.model.FhxInfo;
import app.cache.codec.image.ImageTile;
import app.cache.codec.image.pairs.Tileset;
import app.tools.core.model.Constants;
import app.tools.core.model.RomAccessor;
import app.tools.core.task.BackgroundTask;
import app.tools.core.util.HexFormat;
import app.assets.io.FileDeleter;
import app.assets.io.FileUtils2;
import app.assets.io.ZipUtils;
import app.tools.core.util.graphics.GbaColor;
import app.tools.core.util.graphics.TileSet;

public class MapBlockEditorActivity extends RomBaseActivity implements RomAccessor {
    public TextView titleView;
    public CacheClearDialog cacheDialog;
    public int[] blockIndices;
    public byte[] tileBytes;
    public BaseListAdapter adapter;
    public TilesetMakeImageView tileView;
    public LoadingDialog mapBlockDrawer;
    public boolean pendingImport = false;

    public final void importTilesetData(Constants target) {
        // The dialog is reused between imports, so its previous state is cleared before it is
        // shown.
        this.mapBlockDrawer.reset();
        this.mapBlockDrawer.show();
        this.mapBlockDrawer.setTitle("导入数据");
        this.mapBlockDrawer.setMessage("开始导入数据");
        runTask(new BackgroundTask() {
            public boolean success = false;

            @Override
            public void onPostExecute() {
                if (success) {
                    getDialog(MapBlockEditorActivity.this).setMessage("导入成功");
                    // The tile view is refreshed with the imported tileset before the pending
                    // index and the selection are restored.
                    getTileView(MapBlockEditorActivity.this).setItems(getTileset(MapBlockEditorActivity.this), false);
                    applyPendingIndex(MapBlockEditorActivity.this, getScale(MapBlockEditorActivity.this));
                    // The index is read before resetSelection clears it, so it can be stored back
                    // afterwards.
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
            public void doInBackground() {
                byte[] data2;
                File outputFile = FileUtils2.createTempDir();
                File tempFile = FileUtils2.createTempFile("zip");
                target.setFile(tempFile);
                try {
                    // If unzipping fails, success stays false and the dialog reports a failure.
                    ZipUtils.unzip(tempFile, outputFile);
                } catch (Exception e) {
                    return;
                }
                boolean won = MapBlockEditorActivity.this.romAccessor.getRomInfo().isFireRedProject();
                // The palette arrays are edited in place below, and this same list is passed to
                // applyTilesets.
                List<GbaColor[]> imageData3Array1 = Arrays.asList(getPaletteArray(MapBlockEditorActivity.this));
                boolean labelsChanged = false;
                for (int p = 0; p < imageData3Array1.size(); p++) {
                    // The file name uses the palette index as two hex digits, so palette 10 is
                    // looked up under its two-digit hex form.
                    String hexStr = HexFormat.toHex(p, 2);
                    File labelsFile = new File(outputFile, "palette_" + hexStr + ".pal");
                    if (labelsFile.exists()) {
                        getDialog(MapBlockEditorActivity.this).setMessage("导入调色板" + hexStr);
                        List<GbaColor> alColor = GbaColor.parseJascPalFile(labelsFile);
                        GbaColor[] colorData = imageData3Array1.get(p);
                        // Only as many colors as both sides hold are copied; colors missing from
                        // the file keep their old values.
                        for (int i = 0; i < Math.min(alColor.size(), colorData.length); i++) {
                            colorData[i] = alColor.get(i);
                        }
                        labelsChanged = true;
                    }
                }
                int[] groundCapacity = new int[2];
                for (int i = 0; i < 2; i++) {
                    Tileset tileset = getTileset(MapBlockEditorActivity.this);
                    ImageTile tileCache = i == 0 ? tileset.getPrimary() : tileset.getSecondary();
                    // Capacity rounds half of (tile count minus offset) up to a multiple of 64; a
                    // count of 1000 with offset 0 gives 500, then ceil(500/64)=8, so 512.
                    groundCapacity[i] = (int) Math.ceil(((tileCache.getTileCount() - tileCache.getOffset()) >> 1) / 64f) * 64; //地块容量
                }
                boolean tilesetChanged = false;
                for (int i = 0; i < 2; i++) {
                    boolean islabeled = (i == 0) ? true : false;

                    File tilesetFile = new File(outputFile, (islabeled ? "primaryTileset" : "secondaryTileset") + ".json");
                    if (tilesetFile.exists()) {
                        getDialog(MapBlockEditorActivity.this).setMessage("导入地图块数据" + (islabeled ? "1" : "2"));
                        //json解析
                        ExtensionFragment root = new ExtensionFragment(tilesetFile);
                        StringList metatiles = root.getSafeJSONArray("metatiles");
                        StringList metatileAttributes = root.getSafeJSONArray("metatileAttributes");
                        //获取图块对象
                        Tileset PalModel = getTileset(MapBlockEditorActivity.this);
                        ImageTile tileCache = (islabeled) ? PalModel.getPrimary() : PalModel.getSecondary();
                        MapBlockData data = null;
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
                            int cursor = data.startIndex;
                            // Each metatile takes 8 entries, so 83 entries with 20 attributes give
                            // 10 metatiles and 80 written entries, and the 3 leftover entries are
                            // ignored.
                            int totalTiles = tilesetlen * 8;
                            // Entries are written 2 bytes apart from startIndex, and the attribute
                            // records below continue from where this loop leaves the cursor, so
                            // the order of the two loops matters.
                            for (int j = 0; j < totalTiles; j++) {
                                ExtensionFragment item = metatiles.getObject(j);
                                int tileNumber = item.getInt("metatileNum", 0);
                                int paletteIndex = item.getInt("palNum", 0);
                                boolean flipX = item.getBoolean("flipX", false);
                                boolean flipY = item.getBoolean("flipY", false);
                                FhxInfo fhx = new FhxInfo(tileNumber, paletteIndex, flipX, flipY);
                                data.setBlock(cursor, ShortValue.valueOf(fhx.encode()));
                                cursor += 2;
                            }

                            // The cursor and tile count are updated only when the imported entries
                            // exceed the rounded capacity; smaller imports leave both unchanged.
                            if (totalTiles > groundCapacity[i]) {
                                data.cursor = cursor;
                                tileCache.setCount(cursor);
                                tilesetChanged = true;
                            }

                            //////////////////写入地块其他属性/////////////////////////
                            for (int j = 0; j < tilesetlen; j++) {
                                ExtensionFragment item = metatileAttributes.getObject(j);
                                // In this branch each attribute record takes 4 bytes, otherwise 2,
                                // which matches the cursor steps below.
                                if (won) {
                                    int unknown = item.getInt("unknown5", 0);
                                    int behavior = item.getInt("behavior", 0);
                                    int encounter = item.getInt("encounter", -1);
                                    int terrain = item.getInt("terrain", -1);
                                    int unknown2 = item.getInt("unknown2", 0);
                                    int unknown3 = item.getInt("unknown3", 0);
                                    int layer = item.getInt("layer", 0);
                                    int unknown4 = item.getInt("unknown7", 0);
                                    // 未给出时按行为推算地形
                                    if (terrain == -1) {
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
                                    // encodeTile receives the fields in this fixed order; changing
                                    // the order changes the encoded value.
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
                            data.trimBlocks();
                        }
                        // This is set once a tileset JSON exists, even if its arrays are invalid;
                        // with no JSON, palettes and images are still applied below but the result
                        // is reported as a failure.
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
                            int skip = (sum / 64) * 64;
                            if (skip > 0) {
                                // An all-zero image of 8192 bytes would give length 0, so at least
                                // 64 bytes are kept.
                                secondaryTilesBytes = ByteArrays.copyRange(data2, 0, Math.max(64, data2.length - skip));
                            } else {
                                secondaryTilesBytes = data2;
                            }
                            setSecondaryLoaded(MapBlockEditorActivity.this, true);
                        }
                    }
                }
                // A null byte array means that image was not imported, so only the other parts are
                // replaced.
                if (labelsChanged || tilesetChanged || primaryTilesBytes != null || secondaryTilesBytes != null) {
                    applyTilesets(MapBlockEditorActivity.this, primaryTilesBytes, secondaryTilesBytes, imageData3Array1);
                }
                // Temporary files are removed only after the imported data has been applied.
                FileDeleter.delete(tempFile);
                FileDeleter.clearDirectory(outputFile, true);

            }
        });

    }

}
