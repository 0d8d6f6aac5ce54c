package com.bralerex.tools.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import com.bralerex.tools.widget.PokeMapBlockView;
import com.bralerex.tools.widget.PokeMapTilesetView;
import app.core.base.callbacks.AlertDialog2;
import app.core.base.callbacks.MapBlockEditorFlagAction;
import app.cache.codec.image.pairs.Tileset;
import app.cache.codec.image.pairs.HeaderPair;
import app.cache.OptionBuilder;
import app.settings.MenuAction;
import app.core.base.util.palette.IndexedImage;
import app.codec.lz77.PackableSource;
import app.core.base.util.palette.SizeComparator;
import app.codec.lz77.PaletteColor;
import app.core.base.util.io.ImageFiles;
import app.editor.callback.FileEntry;
import app.editor.callback.ActivityDelegate;

public class MapBlockEditorActivity extends RomBaseActivity implements ActivityDelegate {
    public boolean busyFlag = false;
    public BlockRange blockSelection;
    public int[] blockIndices;
    public View applyButton;
    public int selectedBlockIndex;
    public PokeMapBlockView blockView;
    public ImageView previewImage;
    public CheckBox flipYBox;
    public CheckBox flipXBox;
    public BlockRange currentBlock;
    public BlockInfo blockInfo;
    public int[] packedBlocks;
    public PaletteColor[] paletteColors;
    public int selectedPaletteIndex = -1;
    public MenuAction pendingAction;
    public byte[] defaultBytesB;
    public View selectToggle;
    public int blockCount;
    public boolean loading = false;
    public View statusView;
    public int scale = 1;
    public PaletteColor[][] palettes;
    public Tileset tileset;
    public PokeMapTilesetView tilesetView;

    private void applyPaletteImage(SizeComparator comparator, boolean flag) {
        Bitmap bitmap = comparator.getImage();
        PaletteColor[] colors = comparator.getPalettes();
        // A result without its own index replaces the palettes of the selected slot
        if (comparator.getIndex() == -1) {
            // The selected slot must be a valid palette index here. The field starts at -1 until a
            // palette is chosen.
            this.palettes[this.selectedPaletteIndex] = colors;
        }

        IndexedImage image = new IndexedImage(bitmap, colors, 16);
        this.applyTileSet(image, flag, false);
    }

    private void applyHeaderPair(HeaderPair pair) {
        this.blockView.setSelectedMetaTile(pair);
        this.flipYBox.setChecked(pair.meta.flipY);
        this.flipXBox.setChecked(pair.meta.flipX);
        this.setPaletteIndex(pair.meta.paletteIndex);
        this.selectTile(pair.meta.tile);
        // Flips, palette and tile are set first so the simulated click applies the whole pair at
        // once.
        this.applyButton.performClick();
    }

    private void selectBlock(int index) {
        this.setPaletteIndex(index);
        this.selectTile(this.blockView.getSelectedMetaTile().meta.tile);
    }

    private void refreshToggleState() {
        this.refreshToggles();
    }

    private void onSaveClick(View view) {
        // Saving happens only while the toggle is selected, so a click with nothing pending does
        // nothing.
        if (this.selectToggle.isSelected()) {
            this.confirmSaveMapBlock();
        }
    }

    private void commitBlockIndices(int first, int second) {
        int[] values = new int[]{first, second};
        // Slot 0 pairs with currentBlock and slot 1 with blockSelection. The k == 0 flag passed
        // below tells applyIndexChange which one it is.
        int[] current = new int[]{this.currentBlock.getIndex(), this.blockSelection.getIndex()};

        // Only the values that changed are applied
        for(int k = 0; k < 2; ++k) {
            if (values[k] != current[k]) {
                this.applyIndexChange(k == 0, values[k], current[k], false);
            }
        }

        // The entries are filtered and the tileset view redrawn once, after both indices are
        // applied.
        this.filterEntries(null, null, null);
        this.tilesetView.setTileset(this.tileset, false);
    }

    private void handlePackable(boolean flag, PackableSource source) {
        SizeComparator comparator = (SizeComparator)source;
        this.runFlagAction(new MapBlockEditorFlagAction(this, comparator, flag));
    }

    private void loadBlockAndRun(IndexedImage image, boolean flag, IndexedImage result) {
        // The source image is cleared before the processed result is handed on.
        image.clear();
        this.runFlagAction(new AlertDialog2(this, result, flag));
    }

    private void onFlipYChanged(CompoundButton button, boolean checked) {
        // A scale of -1 mirrors the preview on that axis. The meta tile gets the same flip, so the
        // preview and the stored tile agree.
        this.previewImage.setScaleY(checked ? -1.0F : 1.0F);
        this.blockView.setSelectedMetaTile(this.blockView.getSelectedMetaTile().flipY(checked));
    }

    private void showSavedFile(FileEntry entry) {
        ImageFiles.saveFile(this.tileset.getImage(), entry);
        this.showStatus("已保存" + entry.getName());
    }

    private void onOptionSelected(int index, OptionBuilder option) {
        boolean flag = false;
        switch (option.meta) {
            case EXPORT_ALL:
                this.exportBlockImage();
                break;
            case EXPORT_EXCEL:
                this.exportBlockData();
                break;
            case EXPORT_PIC:
            case EXPORT_ICON:
                // EXPORT_PIC and EXPORT_ICON share one path and differ only in this flag, which is
                // true for EXPORT_PIC and false for EXPORT_ICON.
                if (option.meta == MenuAction.EXPORT_PIC) {
                    flag = true;
                }
                this.showTilePicker(flag, option.getText());
                break;
            case IMPORT_PIC:
            case IMPORT_ICON:
                // Importing is refused while the current map block is unsaved. The action is
                // stored so the file browser callback knows what to import.
                if (this.selectToggle.isSelected()) {
                    this.showStatus("请先保存当前地图块");
                } else {
                    this.pendingAction = option.meta;
                    FileBrowserActivity.startWithType(this, option.getText(), 1, this);
                }
                break;
            case IMPORT_FILE:
                this.pendingAction = option.meta;
                // The browser is limited to zip files.
                FileBrowserActivity.startWithFilter(this, option.getText(), 1, new String[]{"zip"}, this);
                break;
            case EDIT:
            case EDIT_BLOCK:
                if (this.selectToggle.isSelected()) {
                    this.showStatus("请先保存当前地图块");
                } else {
                    // EDIT builds the tileset with flag true and EDIT_BLOCK with flag false; the
                    // rest of the path is the same.
                    if (option.meta == MenuAction.EDIT) {
                        flag = true;
                    }

                    IndexedImage image = this.buildTileset(flag, true);
                    // The lambda needs an effectively final copy because flag is reassigned above;
                    // editFlag is true only for EDIT.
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
        this.previewImage.setScaleX(checked ? -1.0F : 1.0F);
        this.blockView.setSelectedMetaTile(this.blockView.getSelectedMetaTile().flipX(checked));
    }

    private void onRefreshClick(View view) {
        this.blockView.refresh();
    }

    private void onActionClick(View view) {
        this.performAction();
    }

}
