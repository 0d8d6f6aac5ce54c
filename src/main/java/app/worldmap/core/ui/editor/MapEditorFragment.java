/*
 * Runs the map editing screen. Toolbar buttons switch the map view between moving, drawing,
 * quick-block drawing and tile picking, open tile picker dialogs, and toggle the grid and the
 * layers. The arrays toolButtons and toolStates share one index per tool, and selectedToolIndex
 * records which tool is exclusively selected. Each tile-picking callback sets the view's selected
 * tile and then refreshes the previews. tileBitmapCache holds one quick block per tileset, cut
 * from a rectangle of the current map when the user confirms. onCreate must run initViews before
 * bindToolClicks, because binding reads toolButtons.
 */
package app.worldmap.core.ui.editor;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bralerex.tools.R;
import com.bralerex.tools.activity.AdvanceMapActivity;
import com.bralerex.tools.widget.PokeMapImageView;
import com.bralerex.tools.widget.PokeMapImageView.Mode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.app.core.core.core.activity.DensityUtils;
import LordaLia.LordaLia.EmptyStub.EmptyStub.EmptyStub.ui.EmptyHolder;
import app.cache.bitmap.BitmapTile;
import app.rom.tools.model.map.MapHeader;
import app.cache.bitmap.TerrainGrid;
import app.cache.codec.image.pairs.Tileset;
import app.mapeditor.tileselect.MapEditDialog;
import app.mapeditor.tileselect.ItemSelectedForwarder2;
import app.mapeditor.tileselect.TilePreviewDialog;
import app.cache.SaveDataType;
import app.settings.AppPreferences;
import app.util.BitmapUtils;

/**
 * MapEditorFragment - 地图编辑器
 *
 * 工具栏包含：拖动、绘制地块、快捷图块、吸取地块、网格显示等工具。
 * 快捷图块由地图上框选的一块区域生成，并按图块集缓存。
 */
public class MapEditorFragment extends BaseMapEditorFragment {
    public PokeMapImageView startIndexEdit;

    public ImageView tilePreviewImage, statusLabel;

    public TextView hintText;

    public View infoPanel, contentArea;

    public View[] toolButtons;
    /**
     * Parallel to toolButtons: toolStates[i] mirrors whether button i is selected, so a click
     * handler can tell whether its tool was already active.
     */
    public boolean[] toolStates;

    /**
     * -1 means no tool is selected yet; initViews sets it to 0, so selectTool skips its deselect
     * step only before views exist.
     */
    public int selectedToolIndex = -1;

    public TilePreviewDialog imagePtrCheck;

    /**
     * One quick block per tileset. A block replaced in onConfirmClick has its bitmap recycled
     * first, so a stored block's bitmap must not be used after replacement.
     */
    public Map<Tileset, BitmapTile> tileBitmapCache = new HashMap<>();

    public ItemSelectedForwarder2 resizableSheet;

    public MapEditDialog mapEditDialog;

    public ViewGroup mapContainer;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_map_editor_base);  //设置视图
        initViews();//初始化控件
        bindToolClicks();//绑定工具按钮点击事件
    }

    public final void bindToolClicks() {
        // Button indices are fixed by the array order in initViews: 0 move, 1 edit, 2 quick block,
        // 3 absorb, 4 layer dialog, 5 grid, 6 layer toggle, 7 cancel selection.
        toolButtons[1].setOnClickListener(this::onEditClick);
        toolButtons[2].setOnClickListener(this::onConvenientClick);
        toolButtons[0].setOnClickListener(this::onMoveClick);
        toolButtons[3].setOnClickListener(this::onAbsorbsClick);
        toolButtons[5].setOnClickListener(this::onPermissionClick);
        toolButtons[4].setOnClickListener(this::onLayerClick);
        toolButtons[6].setOnClickListener(this::onLayerToggleClick);
        toolButtons[7].setOnClickListener(this::onCancelClick);

        findViewById(R.id.btnHideInfo).setOnClickListener(this::onHideInfoClick);
        findViewById(R.id.btnConfirm).setOnClickListener(this::onConfirmClick);
    }

    public final void initViews() {
        mapContainer = findViewById(R.id.mapContainer);
        tilePreviewImage = findViewById(R.id.tilePreviewImage);
        startIndexEdit = findViewById(R.id.startIndexEdit);
        startIndexEdit.setMode(Mode.MAP_MOVE);
        infoPanel = findViewById(R.id.infoPanel);
        hintText = findViewById(R.id.hintText);
        contentArea = findViewById(R.id.contentArea);
        statusLabel = findViewById(R.id.statusLabel);

        toolButtons = new View[] {
                findViewById(R.id.btnToolMove),
                findViewById(R.id.btnToolEdit),
                findViewById(R.id.btnToolFangbian),
                findViewById(R.id.btnToolAbsorbs),
                findViewById(R.id.btnToolLayer),
                findViewById(R.id.btnToolShow),
                findViewById(R.id.btnToolMultiTouch),
                findViewById(R.id.btnCancelSelect)
        };
        toolStates = new boolean[toolButtons.length];
        // The move tool starts selected, matching the MAP_MOVE mode set on the view above.
        selectedToolIndex = 0;
        toolButtons[0].setSelected(true);
        toolStates[0] = true;
        resizableSheet = new ItemSelectedForwarder2(hostActivity);
        resizableSheet.setListener(this::onSheetTileSelected);

        mapEditDialog = new MapEditDialog(hostActivity);
        mapEditDialog.setListener(this::onMapTileSelected);

        startIndexEdit.setOnTileAbsorbsListener(this::onAbsorbsTile);
        startIndexEdit.setOnMapTileDrawFinishListener(this::updateToolStates);
        // Applies the stored grid preference to the view and to button 5 at startup.
        setGridEnabled(AppPreferences.isPokeMapGridEnable());
    }

    @Override
    public @Nullable PokeMapImageView getMapView() {
        return startIndexEdit;
    }

    private void onSheetTileSelected(int tileNum) {
        startIndexEdit.setSelectedTileNum(tileNum);
        showTileImage(tileNum);
    }

    private void onMapTileSelected(int tileNum) {
        startIndexEdit.setSelectedTileNum(tileNum);
        showTileImage(tileNum);
    }

    /**
     * After picking up a tile, clicking the edit button switches to drawing with that tile. While
     * absorbing, toolStates[1] is false, so onEditClick changes mode instead of opening the sheet.
     */
    private void onAbsorbsTile(int tileNum) {
        startIndexEdit.setSelectedTileNum(tileNum);
        showTileImage(tileNum);
        toolButtons[1].callOnClick();
    }

    /**
     * Buttons 6 and 7 are toggled directly by the view state, not by selectTool, so they can be
     * selected alongside the active tool.
     */
    public final void updateToolStates() {
        toolButtons[6].setSelected(startIndexEdit.isLayerVisible());
        toolButtons[7].setSelected(startIndexEdit.isLayerShown());
    }

    /**
     * Shows the tile in the preview image and the current tileset's quick block in statusLabel, or
     * the default drawable when that tileset has no block yet.
     */
    public final void showTileImage(int tileNum) {
        Tileset tileset = hostActivity.getCurrentTileSet();
        tilePreviewImage.setImageBitmap(tileset.getTileBitmap(tileNum));
        BitmapTile tile = tileBitmapCache.get(tileset);
        if (tile != null) {
            statusLabel.setImageBitmap(tile.bitmap);
        } else {
            statusLabel.setImageResource(R.drawable.ic_base);
        }
    }

    private void onMoveClick(View view) {
        startIndexEdit.setMode(Mode.MAP_MOVE);
        selectTool(0);
    }

    /**
     * A second click on an already active edit tool opens the tile sheet instead of resetting the
     * mode.
     */
    private void onEditClick(View view) {
        if (toolStates[1]) {
            showResizableSheet();
            return;
        }
        startIndexEdit.setMode(Mode.MAP_EDIT);
        selectTool(1);
    }

    /**
     * With no cached block for this tileset, or when the tool is already active, the preview
     * dialog opens; confirming it starts block creation. Otherwise the cached block is drawn
     * straight away.
     */
    private void onConvenientClick(View view) {
        Tileset tileset = hostActivity.getCurrentTileSet();
        BitmapTile bitmapTile = tileBitmapCache.get(tileset);
        if (bitmapTile == null || toolStates[2]) {
            selectTool(2);
            showTilePreview();
            return;
        }
        selectTool(2);
        startIndexEdit.setConvenientMapBlock(bitmapTile);
        startIndexEdit.setMode(Mode.MAP_CONVENIENT_EDIT);
    }

    private void onAbsorbsClick(View view) {
        startIndexEdit.setMode(Mode.MAP_ABSORBS);
        selectTool(3);
    }

    private void onPermissionClick(View view) {
        setGridEnabled(!startIndexEdit.selectedPermissionType());
    }

    private void onLayerClick(View view) {
        showMapEditDialog();
    }

    private void onLayerToggleClick(View view) {
        startIndexEdit.toggleLayer();
    }

    /**
     * If the current tileset still has no quick block, the fragment falls back to the move tool by
     * running its click handler, so the view does not stay in creation mode.
     */
    private void onHideInfoClick(View view) {
        infoPanel.setVisibility(View.GONE);
        Tileset tileset = hostActivity.getCurrentTileSet();
        BitmapTile tile = tileBitmapCache.get(tileset);
        if (tile == null) {
            toolButtons[0].callOnClick();
        }
    }

    /**
     * The selection rect is in tile units and each tile is 16 px. For example, left=2, top=3,
     * right=5, bottom=4 crops 48x16 px at (32,48) and fills tileArray[0][0..2] from
     * mapTileArr[2..4][3].
     */
    private void onConfirmClick(View view) {
        Rect rect = startIndexEdit.getconvenientBlockRect();
        if (rect == null) {
            return;
        }
        MapHeader mapBlock = hostActivity.getMapInfo();
        TerrainGrid currentGrid = mapBlock.getLayout();
        Bitmap mapBitmap = mapBlock.getMapBitmap();
        int[][] mapTileArr = currentGrid.getTiles();
        Bitmap selectedBitmap = Bitmap.createBitmap(mapBitmap,
                rect.left * 16, rect.top * 16,
                rect.width() * 16, rect.height() * 16);
        int[][] tileArray = new int[rect.height()][rect.width()];
        // i counts rows from 0 and j counts columns from 0 while x and y walk the rect. The source
        // grid is read as [x][y].
        for (int y = rect.top, i = 0; y < rect.bottom; y++, i++) {
            for (int x = rect.left, j = 0; x < rect.right; x++, j++) {
                tileArray[i][j] = mapTileArr[x][y];
            }
        }
        Tileset tileset = hostActivity.getCurrentTileSet();
        BitmapTile bitmapTile = new BitmapTile(tileArray, selectedBitmap);
        BitmapTile oldTile = tileBitmapCache.get(tileset);
        if (oldTile != null) {
            BitmapUtils.recycleBitmaps(oldTile.bitmap);
        }
        // The new block is cached under the current tileset and becomes the view's active block in
        // quick-draw mode.
        tileBitmapCache.put(tileset, bitmapTile);
        startIndexEdit.setConvenientMapBlock(bitmapTile);
        startIndexEdit.setMode(Mode.MAP_CONVENIENT_EDIT);
        statusLabel.setImageBitmap(bitmapTile.bitmap);
        setInfoVisible(false, "");
    }

    public final void showResizableSheet() {
        resizableSheet.setTileset(hostActivity.getCurrentTileSet());
        resizableSheet.setSelectedTile(startIndexEdit.getSelectedTileNum());
        resizableSheet.setGridEnabled(startIndexEdit.selectedPermissionType());
        // The sheet's height is derived from mapContainer's measured size, so it follows the
        // current layout.
        int defHeight = mapContainer.getMeasuredHeight() - DensityUtils.dpToPxApp(10.0F);  // 10dp边距
        resizableSheet.setHeight(defHeight);
        // 显示位置：容器顶部下移15dp
        int yOffset = EmptyHolder.getLocationOnScreenTop(mapContainer) + DensityUtils.dpToPxApp(15.0F);
        resizableSheet.showAtLocation(mapContainer,
                Gravity.NO_GRAVITY, 0, yOffset);
    }

    private void onCancelClick(View view) {
        startIndexEdit.clearConvenientSelection();
    }

    /**
     * When showing, the panel is first sized to contentArea's measured height so it covers that
     * area.
     */
    public final void setInfoVisible(boolean visible, String text) {
        if (visible) {
            infoPanel.getLayoutParams().height = contentArea.getMeasuredHeight();
            infoPanel.setVisibility(View.VISIBLE);
            hintText.setText(text);
        } else {
            infoPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps a single tool selected: the previous tool is cleared in both arrays before the new
     * index is set. Calling selectTool(2) while tool 0 is active deselects 0 and selects 2.
     */
    public final void selectTool(int index) {
        if (selectedToolIndex != -1) {
            toolButtons[selectedToolIndex].setSelected(false);
            toolStates[selectedToolIndex] = false;
        }
        toolButtons[index].setSelected(true);
        toolStates[index] = true;
        selectedToolIndex = index;
    }

    /**
     * Sets a toggle button without affecting selectedToolIndex. It is used for the grid button 5.
     */
    public final void setToolChecked(int index, boolean checked) {
        toolButtons[index].setSelected(checked);
        toolStates[index] = checked;
    }

    /**
     * Returns an empty list until both the view and the dialog exist. LAYOUT is added when either
     * reports its state as active.
     */
    @Override
    public @NonNull List<SaveDataType> getTilesetTypes() {
        ArrayList<SaveDataType> types = new ArrayList<>();
        if (startIndexEdit == null || mapEditDialog == null) {
            return types;
        }
        if (startIndexEdit.multiTouch() || mapEditDialog.isGridSelected()) {
            types.add(SaveDataType.LAYOUT);
        }
        return types;
    }

    @Override
    public void applyPreferences() {
        super.applyPreferences();
        // Returns before touching views when no host activity is attached.
        if (hostActivity == null) {
            return;
        }
        updateToolStates();
        // Resets the editor to move mode, hides the info panel and syncs the grid button with the
        // stored preference.
        startIndexEdit.setMode(Mode.MAP_MOVE);
        startIndexEdit.setGridEnable(AppPreferences.isPokeMapGridEnable());
        setInfoVisible(false, "");
        setToolChecked(5, AppPreferences.isPokeMapGridEnable());
        selectTool(0);
    }

    /**
     * Loads the host's current map and tileset, previews tile 0, then resets the tools through
     * applyPreferences.
     */
    @Override
    public void reloadMap() {
        MapHeader mapBlock = hostActivity.getMapInfo();
        Tileset tileset = hostActivity.getCurrentTileSet();
        startIndexEdit.setPokeMap(mapBlock);
        startIndexEdit.setTileset(tileset);
        showTileImage(0);
        applyPreferences();
    }

    @Override
    public void syncGridState() {
        super.syncGridState();
        boolean gridEnabled = AppPreferences.isPokeMapGridEnable();
        // setGridEnabled also writes the preference, so it runs only when the view and the
        // preference disagree.
        if (startIndexEdit.selectedPermissionType() != gridEnabled) {
            setGridEnabled(gridEnabled);
        }
    }

    /**
     * The dialog is created once and reused, and its confirm listener is bound at creation. The
     * preview shows the cached block for the current tileset, which may be null.
     */
    public final void showTilePreview() {
        if (imagePtrCheck == null) {
            imagePtrCheck = new TilePreviewDialog(hostActivity);
            imagePtrCheck.setOnConfirmListener(this::onConvenientCreate);
        }
        Tileset tileset = hostActivity.getCurrentTileSet();
        BitmapTile tile = tileBitmapCache.get(tileset);
        imagePtrCheck.setPreviewTile(tile);
        imagePtrCheck.setGridEnabled(startIndexEdit.selectedPermissionType());
        int defHeight = mapContainer.getMeasuredHeight() - DensityUtils.dpToPxApp(10.0F);  // 10dp边距
        imagePtrCheck.setHeight(defHeight);
        // 显示位置：容器顶部下移15dp
        int yOffset = EmptyHolder.getLocationOnScreenTop(mapContainer) + DensityUtils.dpToPxApp(15.0F);
        imagePtrCheck.showAtLocation(mapContainer,
                Gravity.NO_GRAVITY, 0, yOffset);
    }

    /**
     * Puts the view into selection mode and shows the hint panel. onConfirmClick then turns the
     * chosen rect into a block.
     */
    private void onConvenientCreate() {
        startIndexEdit.setMode(Mode.MAP_CONVENIENT_CREATE);
        setInfoVisible(true, "创建快捷图块");
    }

    /**
     * The dialog is refreshed with the current map, tileset, selected tile and grid state on each
     * open, then placed like the other pickers.
     */
    public final void showMapEditDialog() {
        mapEditDialog.setMapInfo(hostActivity.getMapInfo());
        mapEditDialog.setTileset(hostActivity.getCurrentTileSet());
        mapEditDialog.setSelectedTile(startIndexEdit.getSelectedTileNum());
        mapEditDialog.setGridEnabled(startIndexEdit.selectedPermissionType());
        int defHeight = mapContainer.getMeasuredHeight() - DensityUtils.dpToPxApp(10.0F);  // 10dp边距
        mapEditDialog.setHeight(defHeight);
        // 显示位置：容器顶部下移15dp
        int yOffset = EmptyHolder.getLocationOnScreenTop(mapContainer) + DensityUtils.dpToPxApp(15.0F);
        mapEditDialog.showAtLocation(mapContainer, Gravity.NO_GRAVITY, 0, yOffset);
    }

    /**
     * Keeps three places in sync: the view's grid, the stored preference and the checked state of
     * button 5.
     */
    public final void setGridEnabled(boolean enabled) {
        startIndexEdit.setGridEnable(enabled);
        AppPreferences.setPokeMapGridEnable(enabled);
        setToolChecked(5, enabled);
    }

    @Override
    public int getSelectedTile() {
        // Returns 0 while the view is not yet created.
        return startIndexEdit == null ? 0 : startIndexEdit.getSelectedTileNum();
    }

    @Override
    public void setAvailableTypes(@Nullable List<SaveDataType> availableTypes) {
        super.setAvailableTypes(availableTypes);
        // A null list only reaches the superclass. Otherwise the view and dialog are refreshed to
        // apply the new types.
        if (availableTypes != null && startIndexEdit != null && mapEditDialog != null) {
            startIndexEdit.refresh();
            mapEditDialog.applySelection();
            updateToolStates();
        }
    }

    /**
     * Unlike reloadMap, this keeps the current tool and mode. The cast requires the host to be an
     * AdvanceMapActivity.
     */
    @Override
    public void refreshMap() {
        if (startIndexEdit == null || hostActivity == null) {
            return;
        }
        AdvanceMapActivity activity = (AdvanceMapActivity) hostActivity;
        MapHeader mapBlock = activity.getMapInfo();
        Tileset tileset = hostActivity.getCurrentTileSet();
        showTileImage(0);
        startIndexEdit.setPokeMap(mapBlock);
        startIndexEdit.setTileset(tileset);
        updateToolStates();
    }
}
