package com.bralerex.tools.activity;
import android.graphics.Point;
import android.view.View;
import android.widget.ScrollView;
import com.bralerex.tools.R;
import com.bralerex.tools.widget.PokeMapBlockView;
import com.bralerex.tools.widget.PokeMapTilesetView;
import com.bralerex.tools.widget.TilesetMakeImageView;
import java.util.List;

import app.core.lib.callback.BackgroundTask;
import app.core.lib.dialog.LoadingDialog;
import app.ui.dialog.ProjectSettingsDialog;
import app.core.lib.image.palette.CoverSectionFactory;
import app.codec.lz77.PaletteColor;
import app.core.lib.listener.EditorListener;
import app.core.lib.rom.map.tileset.EmptyHolder;
import app.cache.codec.image.ImageTile;
import app.core.lib.rom.map.tileset.TileAttributes;
import app.cache.codec.image.pairs.Tileset;
import app.settings.AppPreferences;
import app.core.lib.settings.CoverSection;

public class MapBlockEditorActivity extends RomBaseActivity implements EditorListener {

    public View selectToggle;
    public BlockRange altBlock;
    public PaletteColor[][] palettes;
    public byte[] blockBytes;
    public BlockRange currentBlock;
    public int[] blockIndices;
    public PokeMapBlockView blockView;
    public byte[] pendingBytes;
    public ProjectSettingsDialog settingsDialog;
    public View paintModeView;
    public CoverSection coverSection;
    public int[] tileIndices;
    public TilesetMakeImageView tileImageView;
    public PokeMapTilesetView tilesetView;
    public LoadingDialog loadingDialog;
    public View absorbModeView;
    public int pendingIndex = -1;
    public int scale = 1;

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

    /**
     * Returns its argument so the assignment can be used as an expression.
     */
    public static int storeScale(MapBlockEditorActivity activity, int scale) {
        activity.scale = scale;
        return scale;
    }

    private void toggleGrid(View view) {
        // The new grid state is the inverse of the toggle. It is applied to all three views and
        // saved, so they never disagree.
        boolean enable = !selectToggle.isSelected();
        tileImageView.setGridEnable(enable);
        tilesetView.setGridEnable(enable);
        blockView.setGridEnable(enable);
        selectToggle.setSelected(enable);
        AppPreferences.setGridEnabled(enable);
    }

    private void selectAbsorbMode(View view) {
        // Paint and absorb are mutually exclusive. Exactly one toggle is selected, matching the
        // block view's absorb flag.
        paintModeView.setSelected(false);
        absorbModeView.setSelected(true);
        blockView.setAbsorbsMode(true);
    }

    public static void callLoadBlocks(MapBlockEditorActivity activity, byte[] bs, byte[] bs1, List list) {
        activity.loadBlocks(bs, bs1, list);
    }

    private void onSelectionConfirmed(View view) {
        // The dialog's selection is stored in blockIndices before it is applied, so refreshPreview
        // sees the new indices.
        applyBlockIndices(blockIndices = settingsDialog.getSelectedIndices());
        refreshPreview();
    }

    public static BlockRange getAltBlock(MapBlockEditorActivity activity) {
        return activity.altBlock;
    }

    public static PaletteColor[][] getPalettes(MapBlockEditorActivity activity) {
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
        runInBackground(new BackgroundTask() {

            @Override
            public void loadTileset() {
                MapBlockEditorActivity.setCoverSection(MapBlockEditorActivity.this, CoverSectionFactory.create(16));

                boolean isFR = MapBlockEditorActivity.this.rom.getRomInfo().isFireRedProject();

                ImageTile tile0 = new ImageTile(MapBlockEditorActivity.this.rom,
                        MapBlockEditorActivity.getTileIndices(MapBlockEditorActivity.this));
                ImageTile tile1 = new ImageTile(MapBlockEditorActivity.this.rom,
                        MapBlockEditorActivity.getSelectedBlockIndex(MapBlockEditorActivity.this));
                MapBlockEditorActivity.setTileset(MapBlockEditorActivity.this,
                        new Tileset(MapBlockEditorActivity.this.rom, tile0, tile1));

                // Both ranges carry the same FireRed flag. currentBlock spans tile0 and altBlock
                // spans tile1.
                currentBlock = new BlockRange(
                        tile0.getStart(), tile0.getEnd(), isFR);

                MapBlockEditorActivity.setAltBlock(MapBlockEditorActivity.this, new BlockRange(
                        tile1.getStart(), tile1.getEnd(), isFR));

                Tileset tileset = MapBlockEditorActivity.getTileset(MapBlockEditorActivity.this);
                Tileset.MapBlockData blockData = tileset.load(false);
                blockBytes = blockData.data;
                List<PaletteColor[]> paletteColors = blockData.entries;
                pendingBytes = blockData.tilesetBytes;
                MapBlockEditorActivity.setTilesetBytes(MapBlockEditorActivity.this, blockData.paletteBytes);

                MapBlockEditorActivity.getTileset(MapBlockEditorActivity.this).setTileNum(blockData.tileNum);

                // An empty palette list leaves palettes as a zero-length array.
                int size = paletteColors.size();
                MapBlockEditorActivity.setPalettes(MapBlockEditorActivity.this, new PaletteColor[size][]);

                for (int i = 0; i < size; i++) {
                    palettes[i] = paletteColors.get(i);
                }

            }

            @Override
            public void run() {
                MapBlockEditorActivity activity = MapBlockEditorActivity.this;
                // The pending index is taken from the scale field, so these two must stay equal
                // before the meta tile is read.
                MapBlockEditorActivity.setPendingIndex(activity, MapBlockEditorActivity.getScale(activity));
                EmptyHolder tile = blockView.getMetaTiles()[0];

                // Fall back to the first block when the current one has no meta tile
                if (tile == null) {
                    // Resetting scale to 0 also re-syncs pendingIndex below, so both fields name
                    // the same block before the first meta tile is read again.
                    MapBlockEditorActivity.storeScale(activity, 0);
                    MapBlockEditorActivity.setPendingIndex(activity, MapBlockEditorActivity.getScale(activity));
                    tile = blockView.getMetaTiles()[0];
                }

                tilesetView.setTileset(MapBlockEditorActivity.getTileset(activity));
                // The highlighted tile number also comes from the scale field, which keeps it in
                // step with the pending index set above.
                tilesetView.setSelectedTileNum(MapBlockEditorActivity.getScale(activity));
                blockView.setDefaultMetaTile(tile);
                TileAttributes attributes = tile.blockData;
                // The palette is set before the tile is selected, so the selection is drawn with
                // that meta tile's palette.
                setPaletteIndex(attributes.data);
                selectTile(attributes.tileNum);

                // Posted rather than called directly, so the scroll runs after the views have been
                // laid out and the measured height and tile positions are available.
                tilesetView.post(this::scrollToSelectedTile);
            }

            // Scrolls the tileset so that the selected tile lies within the visible area
            private void scrollToSelectedTile() {
                int selectedTile = tilesetView.getSelectedTileNum();
                Point p = tilesetView.getTilePoint(selectedTile);
                ScrollView scrollView = findViewById(R.id.sv_image);
                int vTop = scrollView.getScrollY();
                int height = scrollView.getMeasuredHeight();

                // Both branches scroll the tile's top edge to the top of the view. A tile whose
                // top lies inside the visible band stays put, even if its lower part is cut off.
                // With vTop 100 and height 400, y 50 scrolls to 50, y 520 scrolls to 520, and y
                // 480 leaves the view unchanged.
                if (p.y < vTop) {
                    scrollView.scrollTo(0, p.y);
                } else if (p.y > vTop + height) {
                    scrollView.scrollTo(0, p.y);
                }
            }
        });
    }

}
