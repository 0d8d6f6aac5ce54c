package com.bralerex.tools.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;
import com.bralerex.tools.widget.PalettePreviewView;
import com.bralerex.tools.widget.PokeMapBlockView;
import com.bralerex.tools.widget.PokeMapTilesetView;
import com.bralerex.tools.widget.TilesetMakeImageView;
import java.util.concurrent.atomic.AtomicInteger;
import core.core.lib.lib.lib.common.IntArrays;
import core.rom.lib.data.num.HalfWord;
import core.rom.lib.data.num.Word;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.CacheClearDialog;
import app.ui.dialog.ProjectSettingsDialog;
import app.editor.callback.ActivityDelegate;
import app.cache.codec.image.pairs.Tileset;
import app.cache.codec.image.pairs.MapBlockData;
import app.cache.codec.image.pairs.HeaderPair;
import app.settings.AppPreferences;
import app.util.BitmapUtils;
import core.rom.lib.util.HexFormat;
import app.codec.lz77.PaletteColor;
import core.rom.lib.util.image.TileSet;

public class MapBlockEditorActivity extends RomBaseActivity implements ActivityDelegate {

    public TextView indexLabel;
    public PalettePreviewView palettePreview;
    public Tileset blockImage;
    public GbaColor blockSelection;
    public PaletteColor[][] palettes;
    public CacheClearDialog paletteDialog;
    public byte[] tilesetBytes;
    public GbaColor currentBlock;
    public int[] blockIndices;
    public PokeMapBlockView blockView;
    public ProjectSettingsDialog settingsDialog;
    public CheckBox autoSaveBox;
    public BlockInfo blockInfo;
    public int[] blockValues;
    public TilesetMakeImageView tilesetImage;
    public PokeMapTilesetView tilesetView;
    public ConfirmDialog saveDialog;
    public TextView statusText;
    public TileSet currentTileSet;

    public int selectedPalette = -1;
    public int selectedTile = 1;

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131427389);
        setBackHint("再按一次退出编辑");
        initViews();
        initListeners();
        initEditor();
    }

    public static class BlockInfo {
        public boolean secondary;
        public int start;
        public int position;
        public int count;

        public BlockInfo(boolean secondary, int start, int position, int count) {
            this.secondary = secondary;
            this.start = start;
            this.position = position;
            this.count = count;
        }
    }

    // region Block Utilities

    // FireRed packs eight attribute fields into one 32-bit value; other games use two fields in 16 bits
    public final int packBlockValue(int[] indices) {
        if (!(!project.getRomInfo().isFireRedProject())) {
            // Bit layout, low to high: indices[0] 9 bits, [1] 5, [2] 4, [3] 6, [4] 3, [5] 2, [6]
            // 2, [7] 1. Each field is masked, so oversized values are truncated instead of
            // spilling into a neighbour.
            return (indices[7] & 1) << 31 | (indices[6] & 3) << 29 | (indices[5] & 3) << 27 | (indices[4] & 7) << 24 | (indices[3] & 0x3f) << 18 | (indices[2] & 0xf) << 14 | (indices[1] & 0x1f) << 9 | (indices[0] & 0x1ff) << 0;
        }
        // Nothing is masked here, so indices[0] must stay below 0x1000 or its high bits merge into
        // indices[1].
        return indices[0] | indices[1] << 12;
    }

    public final void selectTile(int tileIndex) {
        // An out-of-range metatile index falls back to 0 instead of failing.
        if (tileIndex >= project.getLayout().getTileset().NUM_METATILES_TOTAL()) {
            tileIndex = 0;
        }

        // The sample rect is in 8-pixel tile units. For example, width 128 gives 16 tiles per row,
        // so tile 35 maps to cell (3, 2).
        int tilesPerRow = currentTileSet.getWidth() / 8;
        int tileX = tileIndex % tilesPerRow;
        int tileY = tileIndex / tilesPerRow;
        Rect rect = new Rect(tileX, tileY, tileX + 1, tileY + 1);
        tilesetImage.setSampleRect(rect);
        applySelectedMetaTile();
    }

    public final void setPaletteIndex(int index) {
        // An out-of-range palette index falls back to 0.
        if (index >= palettes.length) {
            index = 0;
        }
        // Skips rebuilding the bitmap when nothing changed. The initial -1 ensures the first call
        // always builds one.
        if (selectedPalette == index) {
            return;
        }

        selectedPalette = index;
        // At 4 bits per pixel each byte holds two pixels, spread over rows 128 pixels wide. For
        // example, 16384 bytes gives 256 rows.
        int height = tilesetBytes.length * 2 / 128;
        TileSet tileSet = new TileSet(128, height, tilesetBytes, palettes[index]);
        tilesetImage.setImageBitmap(tileSet.getBitmap());
        palettePreview.setPalette(palettes[index]);
        // The old tileset is recycled only after the view already shows the new bitmap.
        BitmapUtils.recycle(currentTileSet);
        currentTileSet = tileSet;
        indexLabel.setText(HexFormat.toPaddedHexPrefixed(index, 2));
    }

    public final void loadMapBlock(int mapIndex) {
        AtomicInteger attributes = new AtomicInteger();
        HeaderPair[] metaTiles = getQuinaryState(mapIndex, attributes);
        blockIndices = decodeBlockIndices(attributes.get());
        blockValues = IntArrays.copy(blockIndices);
        showCoordinates(blockIndices);
        statusText.setText(HexFormat.format(mapIndex, 3));
        blockView.setMetaTiles(metaTiles);
    }

    // endregion

    // region Editor Actions

    public final void showBlockPicker() {
        if (settingsDialog == null) {
            settingsDialog = new ProjectSettingsDialog(context, project);
            settingsDialog.setOnConfirmListener(this::onSettingsClicked);
        }
        settingsDialog.show();
        settingsDialog.setValues(blockIndices);
    }

    public final void showTilesetPicker() {
        if (paletteDialog == null) {
            paletteDialog = new CacheClearDialog(context);
            paletteDialog.setOptions(palettes);
            paletteDialog.setOnItemSelected(this::onTilesetPicked);
        }
        paletteDialog.show();
        paletteDialog.setSelectedIndex(selectedPalette);
    }

    public final void confirmSaveMapBlock() {
        // With auto-save off, the block is written at once. With it on, the user is asked first.
        if (!AppPreferences.isAutoSave()) {
            drawMapBlock();
            return;
        }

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
        // Does nothing while no block is selected.
        if (blockInfo == null) {
            return;
        }

        int packed = packBlockValue(blockIndices);
        GbaColor target = blockInfo.secondary ? currentBlock : blockSelection;
        int index = blockInfo.start;
        int position = blockInfo.position;

        // The block lies past the end of the table: grow it and append the entry
        if (position >= target.position + target.getSize()) {
            int count = blockInfo.count;
            // One row per eight entries, rounded up past the count. For example, count 17 gives 3
            // rows.
            int rows = count / 8 + 1;
            int columns = target.getChunkCount();
            prepareBlockRows(blockInfo.secondary, rows, columns, true);
            // Entries are 4 bytes wide in word tables and 2 in halfword tables. For example, count
            // 5 in a word table lands at start + 20.
            position = target.start + (target.secondary ? 4 : 2) * count;
            blockInfo.position = position;
        }

        // The value width must match the entry width used to compute the position above.
        target.setEntry(position, target.secondary ? Word.valueOf(packed) : HalfWord.valueOf(packed));
        blockValues = IntArrays.copy(blockIndices);

        HeaderPair[] metaTiles = blockView.getMetaTiles();
        for (int i = 0; i < 8; i++) {
            if (metaTiles[i] != null) {
                target.setEntry(index, HalfWord.valueOf(metaTiles[i].secondary.getSize()));
            }
            // Advances even past empty slots, so each of the eight slots keeps a fixed 2-byte
            // offset.
            index += 2;
        }

        Bitmap bitmap = blockImage.getBitmap();
        Canvas canvas = new Canvas(bitmap);
        // Slots 0–3 build the bottom 16x16 layer and slots 4–7 the top one, each made of four 8x8
        // tiles.
        Bitmap secondaryBitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        Bitmap primaryBitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        Canvas secondaryCanvas = new Canvas(secondaryBitmap);
        Canvas primaryCanvas = new Canvas(primaryBitmap);

        for (int i = 0; i < 8; i++) {
            HeaderPair pair = metaTiles[i];
            if (pair != null) {
                TileSet tileSet = pair.tileSet;
                Bitmap metaBitmap = i < 4 ? tileSet.getBitmap() : tileSet.getAltBitmap();
                MapBlockData metaData = pair.secondary;
                if (metaData.flipX || metaData.flipY) {
                    metaBitmap = BitmapUtils.flipBitmap(metaBitmap, metaData.flipX, metaData.flipY);
                }

                if (i < 4) {
                    // An even slot goes in the left column and slots 0–1 go in the top row. Slots
                    // 4–7 are placed the same way.
                    primaryCanvas.drawBitmap(metaBitmap, (i % 2 == 0) ? 0 : 8, (i < 2) ? 0 : 8, null);
                } else {
                    secondaryCanvas.drawBitmap(metaBitmap, (i % 2 == 0) ? 0 : 8, (i < 6) ? 0 : 8, null);
                }
            }
        }

        // The block sheet is 8 blocks of 16 pixels per row. For example, selectedTile 10 is drawn
        // at (32, 16).
        int offsetX = (selectedTile % 8) * 16;
        int offsetY = (selectedTile / 8) * 16;
        canvas.drawBitmap(primaryBitmap, offsetX, offsetY, null);
        // The second layer is drawn after the first so it overlays it.
        canvas.drawBitmap(secondaryBitmap, offsetX, offsetY, null);
        blockImage.setBitmap(bitmap);

        tilesetView.setTileset(blockImage, false);
        blockView.refresh();
        refreshToggles();
    }

    // endregion
}
