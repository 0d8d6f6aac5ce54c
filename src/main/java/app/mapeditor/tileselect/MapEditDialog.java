/*
 * A dialog for editing a map's border tiles through a PokeMapImageView, with a close button and
 * toggles for the grid and the layer. It extends the tile picker base dialog, and each overridden
 * setter first updates the base state and then mirrors the value into the map view. initViews must
 * run before any setter or setMapInfo, because mapView and the buttons are assigned there. After
 * each tile draw, the map view calls back to refresh the selected state of the two toggle buttons.
 */
package app.mapeditor.tileselect;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bralerex.tools.widget.PokeMapImageView;

import app.cache.core.map.bitmap.MapInfo;
import app.cache.bitmap.TerrainGrid;
import app.cache.codec.image.pairs.Tileset;
import app.app.core.core.core.activity.DensityUtils;
import com.bralerex.tools.R;

/**
 * 地图编辑界面。
 */
public class MapEditDialog extends AbstractTilePickerDialog {

    public PokeMapImageView mapView;
    public View gridButton;
    public View layerButton;

    public MapEditDialog(Context context) {
        super(context, R.layout.dialog_tile_map_layer);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onGridClick(View view) {
        mapView.toggleGrid();
    }

    private void onLayerClick(View view) {
        mapView.toggleLayer();
    }

    /**
     * Button highlight follows what the map view currently shows, not the values passed to the
     * setters.
     */
    public final void updateButtonStates() {
        gridButton.setSelected(mapView.isShowingGrid());
        layerButton.setSelected(mapView.isLayerVisible());
    }

    @Override
    public void onSelectionChanged(int position) {
        mapView.setSelectedTileNum(position);
    }

    public void applySelection() {
        mapView.commitSelection();
    }

    @Override
    public void initViews() {
        super.initViews();
        setWidth(DensityUtils.getRealScreenWidth(getContext()));
        mapView = (PokeMapImageView) findViewById(R.id.map_view);
        gridButton = findViewById(R.id.button_grid);
        layerButton = findViewById(R.id.button_layer);

        // Same scale that setMapInfo uses to size the view, so the view's size and its drawing
        // scale match.
        mapView.setInitScale(DensityUtils.dpToPxApp(2.0F));
        mapView.setMode(PokeMapImageView.Mode.MAP_EDIT_BORDER);
        mapView.setOnMapTileDrawFinishListener(this::updateButtonStates);

        findViewById(R.id.icon_close).setOnClickListener(this::onCloseClick);
        gridButton.setOnClickListener(this::onGridClick);
        layerButton.setOnClickListener(this::onLayerClick);
    }

    /**
     * Reads the enabled flag, which can differ from isShowingGrid, the value that drives the grid
     * button's highlight.
     */
    public boolean isGridSelected() {
        return mapView.isGridEnabled();
    }

    @Override
    public void setSelectedTile(int selectedTile) {
        super.setSelectedTile(selectedTile);
        mapView.setSelectedTileNum(selectedTile);
    }

    @Override
    public void setTileset(Tileset tileset) {
        super.setTileset(tileset);
        mapView.setTileset(tileset);
    }

    @Override
    public void setGridEnabled(boolean gridEnabled) {
        super.setGridEnabled(gridEnabled);
        mapView.setGridEnable(gridEnabled);
    }

    /**
     * Sizes the view to the whole map: tiles × 16 × scale on each axis. Example: a 20 × 15 grid
     * with a scale of 6 px gives 1920 × 1440 px.
     */
    public void setMapInfo(MapInfo mapInfo) {
        mapView.setPokeMap(mapInfo);
        TerrainGrid terrainGrid = mapInfo.getTileSet();
        float scale = DensityUtils.dpToPxApp(2.0F);
        // 获取地图的具体尺寸
        int width = (int) (terrainGrid.getWidth() * 16 * scale);
        int height = (int) (terrainGrid.getHeight() * 16 * scale);
        // 动态设置 PokeMapImageView 的大小
        ViewGroup.LayoutParams params = mapView.getLayoutParams();
        params.width = width;
        params.height = height;
        mapView.setLayoutParams(params);
        updateButtonStates();
    }

    /**
     * Returns false in every case, so picking a tile never asks this dialog to close.
     */
    @Override
    public boolean shouldDismissOnSelect() {
        return false;
    }
}
