package com.bralerex.tools.activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bralerex.tools.base.BaseActivity;
import com.bralerex.tools.widget.PokeMapBlockView;
import com.bralerex.tools.widget.TilesetMakeImageView;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.ui.dialog.TileCountDialog;
import app.activity.callbacks.ZipExportCallback;
import app.activity.callbacks.MapBlockEditorTaskListener;
import app.cache.codec.image.pairs.Tileset;
import app.core.common.codec.image.model.TilesetImage;
import app.cache.codec.image.pairs.MapBlockData;
import app.cache.codec.image.pairs.HeaderPair;
import app.cache.QualifiedName;
import app.core.common.data.value.RomValue;
import app.data.numeric.ShortValue;
import app.data.numeric.IntValue;
import app.util.BitmapUtils;
import app.util.NumberUtils;
import app.codec.lz77.BackgroundResult;
import app.codec.lz77.PaletteColor;
import app.assets.io.FileUtils2;
import app.editor.callback.ActivityDelegate;
import app.internal.common.shared.util.arrays.IndexArrays;

public class MapBlockEditorActivity extends RomBaseActivity implements ActivityDelegate{
    public TileCountDialog exportDialog;
    public View selectToggle;
    public View groupMap;
    public View multiToggle;
    public CheckBox flipXBox;
    public CheckBox flipYBox;
    public ImageView previewImage;
    public PokeMapBlockView blockView;
    public TilesetMakeImageView tilesetView;
    
    public ByteMap currentBlock;
    public ByteMap pendingImportType;
    public int selectedTile = 1;
    public int tileIndex = -1;
    public int secondaryOffset;
    public int blockCount;
    public byte[] bytesA;
    public byte[] defaultBytesA; 
    public byte[] defaultBytesB;
    
    public int[] blockIndices;
    public int[] lastIndices; 
    public BackgroundResult mapRecord;
    public BackgroundResult backgroundResult;
    public Tileset tileset;
    public PaletteColor[][] intervalLayout;

    public void loadSettings() {
        blockCount = BaseActivity.prefs.getInt("primaryTilesetOffset");
        secondaryOffset = BaseActivity.prefs.getInt("secondaryTilesetOffset");
        // Falls back to 1 when unset, matching the field's initial value.
        selectedTile = BaseActivity.prefs.getInt("selectedTileNum", 1);
    }

    public final void showTilePicker() {
        // The dialog is built once and reused, so the range listener is attached only on first
        // use.
        if (exportDialog == null) {
            exportDialog = new TileCountDialog(this);
            exportDialog.setRangeListener((s, e) -> applyBlockRange(s, e));
        }
        exportDialog.show();
        // Bitmaps are refreshed on every show so the dialog reflects the current blocks.
        exportDialog.setBitmaps(currentBlock.getBitmap(), pendingImportType.getBitmap());
    }

    public final void exportTileImage(boolean isPrimary, String title) {
        QualifiedName uri = romAccessor.getRootDir();
        uri.setName(
                "/\u5730\u56fe\u5757\u56fe\u7247\u7d20\u6750_" + NumberUtils.toHex((isPrimary ? tileset.primary() : tileset.secondary()).getOffset()));
        uri.setExtension("png");
        String path = uri.toString();
        FileBrowserActivity.launch(context, title, FileUtils2.toFileUri(path), "png",
                new MapBlockEditorTaskListener(this, isPrimary));
    }
    
    /**
     * Writes tileCount*64 halfwords, then moves the following table to just after them. For
     * example, tileCount 3 gives 192 values, 384 bytes.
     */
    public final void writeTiles(boolean isPrimary, int tileCount, int rows, boolean fillBlank) {
        TilesetImage tileImage = isPrimary ? tileset.primary() : tileset.secondary();
        ByteMap bMap;
        if (isPrimary) {
            bMap = currentBlock;
        } else {
            bMap = pendingImportType;
        }
        int writePtr = bMap.offset;
        // The copy means every lookup below sees the pending entries as they were before this
        // call, not values this loop has just written.
        Map tiles = new HashMap<>(bMap.entries);
        // Rows at or beyond "rows" are written as zero unless fillBlank is set
        for (int row = 0; row < tileCount; row++) {
            for (int column = 0; column < 8; column++) {
                for (int pixel = 0; pixel < 8; pixel++) {
                    Number index;
                    if (!fillBlank && row >= rows) {
                        index = 0;
                    } else {
                        index = (Number) tiles.get(writePtr);
                        // Offsets with no pending entry fall back to the value currently in the
                        // ROM.
                        if (index == null) {
                            index = romAccessor.readTile(writePtr);
                        }
                    }
                    bMap.writeValue(writePtr, ShortValue.valueOf(index.intValue()));
                    writePtr += 2;
                }
            }
        }
        // The second table is read from its old position and rewritten right after the first
        // block, so this offset must be taken before writeOffset changes.
        int headerPtr = bMap.writeOffset;
        bMap.writeOffset = writePtr;
        // The tileset image now points at the moved table, not at the start of the first block.
        tileImage.setOffset(writePtr);
        for (int row = 0; row < tileCount; row++) {
            for (int column = 0; column < 8; column++) {
                // Wide maps use 4-byte entries, others 2-byte, so each row of 8 entries takes 32
                // or 16 bytes.
                if (bMap.wide) {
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
        bMap.trimBlocks();
    }

    public final void exportBlockData() {
        QualifiedName uri = romAccessor.getRootDir();
        uri.setName(
                "/\u5730\u56fe\u5757\u6570\u636e_" + NumberUtils.toHex((tileset.primary()).getOffset()) + "&" + NumberUtils.toHex((tileset.secondary()).getOffset()));
        uri.setExtension("zip");
        String outputFile = uri.toString();
        FileBrowserActivity.launch(context, "\u5bfc\u51fa\u5168\u90e8\u6570\u636e", FileUtils2.toFileUri(outputFile), "zip", new ZipExportCallback(this));
    }

    public final void applySelectedMetaTile() {
        Rect range = tilesetView.getSampleBeanRect();
        // With 8 columns per row, for example, a size of 128 gives a width of 16. Top 2 and left 3
        // then select position 35.
        int width = backgroundResult.size() / 8;
        int position = range.top * width + range.left;
        BackgroundResult bitmapRecord = backgroundResult.get(position);
        previewImage.setImageBitmap(bitmapRecord.getBitmap());
        MapBlockData blockData =
                new MapBlockData(position, tileIndex, flipXBox.isChecked(), flipYBox.isChecked());
        blockView.setSelectedMetaTile(new HeaderPair(blockData, bitmapRecord));
        // The old bitmap is recycled only after the view holds the new record, so the view never
        // keeps a recycled bitmap.
        BitmapUtils.recycle(mapRecord);
        mapRecord = bitmapRecord;
    }
    
    public final void refreshSelectToggle() {
        // Stays selected while there is a selection or while the indices differ from the last
        // saved ones.
        boolean active = blockView.hasSelection() || !IndexArrays.sameIndices(lastIndices, blockIndices);
        selectToggle.setSelected(active);
    }

    public final void refreshToggles() {
        boolean activeFlip = blockView.hasSelection();
        boolean activeMulti = blockView.isMultiSelect();
        multiToggle.setSelected(activeFlip);
        groupMap.setSelected(activeMulti);
        refreshSelectToggle();
    }

    public final void applyTilesetData(byte[] base8, byte[] base16, List<PaletteColor[]> palette) {
        // Any null argument reuses the result of the previous build, so a partial update keeps the
        // other parts.
        if (base8 == null) {
            base8 = defaultBytesA;
        }
        if (base16 == null) {
            base16 = defaultBytesB;
        }
        if (palette == null) {
            palette = Arrays.asList(intervalLayout);
        }
        Map<Integer, RomValue> blockEntries = new HashMap<>();
        blockEntries.putAll(currentBlock.entries);
        // On a shared offset the entry from pendingImportType replaces the one from currentBlock.
        blockEntries.putAll(pendingImportType.entries);
        Tileset.BuildResult blockData = tileset.build(base8, base16, palette, blockEntries, false);
        bytesA = blockData.blockBytes;
        // These results become the fallbacks for the next call.
        defaultBytesA = blockData.attrBytes;
        defaultBytesB = blockData.tileBytes;
        tileset.setBlocks(blockData.entries);
    }
}
