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
import app.codec.lz77.BackgroundResult;
import app.codec.lz77.PaletteColor;
import app.cache.io.RomReader;
import app.base.core.data.writer.TableWriter;
import app.editor.callback.FileEntry;
import app.editor.callback.ActivityDelegate;

/**
 * Map block editor activity.
 */
public class MapBlockEditorActivity extends RomBaseActivity implements ActivityDelegate {
    /**
     * Holds one block's enabled flag, tile, palette and layer.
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
    public BlockRange blockSelection;
    public PaletteColor[][] palettes;
    public ProjectSettingsDialog projectDialog;
    public byte[] rawBytes;
    public View sectionView;
    public BlockRange currentBlock;
    public int[] blockIndices;
    public int mapIndex;
    public PokeMapBlockView blockView;
    public BackgroundResult mapRecord;
    public View messageView;
    public int blockCount;
    public byte[] tilesetBytes;
    public CheckBox gridCheck;
    public TileCountDialog tileCountDialog;
    public HintDialog hintDialog;
    public View paletteWrap;
    public MenuAction menuAction;
    public CheckBox checkBox;
    public BlockInfo blockInfo;
    public int[] tileIndices;
    public TilesetMakeImageView tilesetImage;
    public PokeMapTilesetView tilesetView;
    public byte[] blockBytes;
    public ConfirmDialog saveDialog;
    public CacheClearDialog cacheClearDialog;
    public TextView infoText;
    public ImageView previewImage;
    public PaletteColor[] selectedColors;
    public View footerView;
    public BackgroundResult savedRecord;
    public boolean modified = false;
    public boolean importing = false;
    /**
     * -1 means no palette slot is pending.
     */
    public int pendingIndex = -1;
    /**
     * The first selected block is 1, not 0.
     */
    public int selectedBlock = 1;

    private void onResetClicked(View v) {
        importTiledImageFile();

    }

    private void onDialogDismissed(DialogInterface dialogInterface) {
        // Stores true when the save dialog was dismissed without being confirmed.
        AppPreferences.setDialogShown(!saveDialog.isConfirmed());

    }

    /**
     * Start Editor Activity
     */
    public static void start(Context context, RomReader rom, int tilesetPrimOffset, int tilesetSecondaryOffset,
                             int blockSetOffset) {
        // Arguments go through the static BaseActivity.extras map, not the Intent, so the activity
        // must read these same keys. The block-set offset is stored under "selectedTileNum".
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

    /**
     * Builds the tileset with the given flip setting and writes it into free space of the entry.
     */
    private void saveTileset(boolean includeFlips, FileEntry entry) {
        BackgroundResult tileset = buildTileset(includeFlips, false);
        TableWriter.placeInFreeSpace(ImageTile.wrap(tileset), entry);
        showToast("已保存" + entry.getName());

    }

    /**
     * Static setters return the assigned value so callers can use it in an expression.
     */
    public static boolean setModified(MapBlockEditorActivity activity, boolean value) {
        activity.modified = value;
        return value;
    }

    public static void loadMapBlockFor(MapBlockEditorActivity activity, int index) {
        activity.loadMapBlock(index);
    }

    /**
     * Applies an import to the views. The tileset goes to the view before the block is reloaded,
     * and the pending palette slot is taken and reset to -1 before setPaletteIndex runs, so a
     * later call never reuses a stale slot. The toast appears only when isReload is false.
     */
    private void finishImport(boolean isReload) {
        tilesetView.setTileset(tilesetData, false);
        loadMapBlock(selectedBlock);
        int index = pendingIndex;
        pendingIndex = -1;
        setPaletteIndex(index);
        applySelectedMetaTile();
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

    /**
     * Uses pendingIndex as the palette slot, so it must be a valid index into palettes and not -1,
     * or the array access throws. The palette is stored before drawing so the redraw uses it.
     */
    private void setBackgroundAt(BackgroundResult background, boolean rebuildTilesetFromView) {
        int index = pendingIndex;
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
        activity.tilesetData = tileset;
        return tileset;
    }
}
