package com.bralerex.tools.activity;

import com.bralerex.tools.widget.TilesetMakeImageView;
import java.util.Map;
import app.core.rom.task.ActionListAdapter;
import app.cache.codec.image.ImageTile;
import app.cache.codec.image.ByteChunk;
import app.cache.codec.image.LayerMap;
import app.cache.codec.image.pairs.Tileset;
import app.core.rom.data.tileset.model.Pairs;
import app.data.numeric.NumericValue;
import app.core.rom.common.manager.ActivityStack;
import app.cache.io.EditorTool;
import app.editor.callback.ActivityDelegate;

public class MapBlockEditorActivity extends RomBaseActivity implements ActivityDelegate {

    public Tileset tileset;

    public int blockIndex;

    public int tileIndex;

    public TilesetMakeImageView tilesetImageView;

    // Writes the changed tileset pictures, palettes, metatiles and map blocks into the ROM,
    // starting at the given offset, then logs what was changed.
    public final void saveMapBlocks(int end, LayerMap map) {

        runAction(new ActionListAdapter() {
            @Override
            public void onFinish() {
                // Reloads the tiles before the primary image is rebuilt from the tileset.
                primaryPicLoader(MapBlockEditorActivity.this).getTiles();
                MapBlockEditorActivity activity = MapBlockEditorActivity.this;
                setPrimaryImage(activity, ImageTile.ofTileset(primaryTileset(activity)));
                refreshTiles(MapBlockEditorActivity.this);
                AdvanceMapActivity edit = ActivityStack.getInstance().findActivity(AdvanceMapActivity.class);
                // The map editor on the stack is flagged to save on exit so the new offsets
                // persist.
                edit.setSaveOnExit(true);
                edit.applyChanges();
                showToast(MapBlockEditorActivity.this, "保存成功");
            }

            @Override
            public void onBegin() {
                // Clears pending writes first so the commit at the end covers only this save.
                MapBlockEditorActivity.this.rom.resetPending();

                int step = 0;
                boolean dirty = false;
                StringBuilder sb = new StringBuilder();
                ByteChunk primaryPic = map.getChunk("primaryTilesetPicData");

                if (primaryPic != null) {
                    // Each chunk is written right after the previous one; the returned length
                    // advances step. For example, with end 0x800000 and a picture of 0x1000 bytes,
                    // the palette goes to 0x801000. Reordering these blocks changes the layout in
                    // the ROM.
                    step += primaryPic.encodeDefault(MapBlockEditorActivity.this.rom, end + step, true);
                    // Only the picture chunks clear their dirty flags; the palette chunks leave
                    // them as they are.
                    setPrimaryDirty(MapBlockEditorActivity.this, false);
                    sb.append("修改图片素材1图片");
                }

                ByteChunk primaryPalette = map.getChunk("primaryTilesetPaletteData");

                if (primaryPalette != null) {
                    step += primaryPalette.encodeDefault(MapBlockEditorActivity.this.rom, end + step, true);
                    // A separator goes in only when a label already precedes, so the log never
                    // starts with one.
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

                Pairs pair1Data = primaryPairs(MapBlockEditorActivity.this).getTiles();
                Pairs pair2Data = primaryPairs(MapBlockEditorActivity.this).getMetatiles();

                int primaryPos;
                ByteChunk primaryMetatiles = map.getChunk("primaryMetatileBuffer");

                if (primaryMetatiles != null) {
                    primaryPos = end + step;
                    step += primaryMetatiles.size();
                    // Count moves by the same amount as start, keeping count minus start fixed.
                    // For example, start 0x100, count 0x180 and new start 0x2000 give count
                    // 0x2080.
                    int count = pair1Data.getCount() - pair1Data.getStart() + primaryPos;
                    pair1Data.setStart(primaryPos);
                    pair1Data.setCount(count);
                    pair1Data.apply();
                    MapBlockEditorActivity.this.rom.writeMetatiles(primaryMap(MapBlockEditorActivity.this).baseIndex,
                            primaryPos, primaryMap(MapBlockEditorActivity.this).tileset);
                    MapBlockEditorActivity.this.rom.writeAttributes(primaryMap(MapBlockEditorActivity.this).baseIndex,
                            primaryMap(MapBlockEditorActivity.this).tileset);
                } else {
                    // Zero means the buffer was not moved, so the block loop below keeps the
                    // original positions.
                    primaryPos = 0;
                }

                int secondaryPos;
                ByteChunk secondaryMetatiles = map.getChunk("secondaryMetatileBuffer");
                if (secondaryMetatiles != null) {
                    secondaryPos = end + step;
                    secondaryMetatiles.size();
                    int count = pair2Data.getCount() - pair2Data.getStart() + secondaryPos;
                    pair2Data.setStart(secondaryPos);
                    pair2Data.setCount(count);
                    pair2Data.apply();
                    MapBlockEditorActivity.this.rom.writeMetatiles(secondaryMap(MapBlockEditorActivity.this).baseIndex,
                            secondaryPos, secondaryMap(MapBlockEditorActivity.this).tileset);
                    MapBlockEditorActivity.this.rom.writeAttributes(secondaryMap(MapBlockEditorActivity.this).baseIndex,
                            secondaryMap(MapBlockEditorActivity.this).tileset);
                } else {
                    secondaryPos = 0;
                }

                // Block offsets follow the metatile buffers when those were moved.
                for (Map.Entry<Integer, NumericValue> entry : primaryMap(MapBlockEditorActivity.this).values.entrySet()) {
                    Integer pos = entry.getKey();
                    NumericValue v = entry.getValue();
                    if (primaryPos != 0) {
                        // Rebases the key from the old base to the new buffer. For example, base
                        // 0x300000, key 0x300010 and primaryPos 0x800400 give 0x800410.
                        pos = pos - primaryMap(MapBlockEditorActivity.this).baseIndex + primaryPos;
                    }
                    // Values 16 bits wide need the 16-bit writer; every other width uses
                    // writeBlock.
                    if (v.bitSize() == 16) {
                        MapBlockEditorActivity.this.rom.writeBlock16(pos, v.intValue());
                    } else {
                        MapBlockEditorActivity.this.rom.writeBlock(pos, v.intValue());
                    }
                    // Any single entry in either map is enough to log block changes.
                    dirty = true;
                }

                for (Map.Entry<Integer, NumericValue> entry : secondaryMap(MapBlockEditorActivity.this).values.entrySet()) {
                    Integer pos = entry.getKey();
                    NumericValue v = entry.getValue();
                    if (secondaryPos != 0) {
                        pos = pos - secondaryMap(MapBlockEditorActivity.this).baseIndex + secondaryPos;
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

                // Ranges are built from the pair data after apply, so they hold the moved start
                // and count.
                setPrimaryRange(MapBlockEditorActivity.this, new BlockRange(pair1Data.getStart(), pair1Data.getCount(),
                        primaryMap(MapBlockEditorActivity.this).tileOffset));
                setSecondaryRange(MapBlockEditorActivity.this, new BlockRange(pair2Data.getStart(), pair2Data.getCount(),
                        secondaryMap(MapBlockEditorActivity.this).tileOffset));

                // Commit happens before release, since both pair objects are still read above.
                MapBlockEditorActivity.this.rom.commit();
                pair1Data.release();
                pair2Data.release();
                // Nothing is logged when no chunk was present and both value maps were empty.
                if (sb.length() > 0) {
                    MapBlockEditorActivity.this.rom.logEdit(EditorTool.MAP_BLOCK, "保存地图块", sb.toString());
                }
            }
        });
    }
}
