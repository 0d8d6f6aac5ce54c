/*
 * Runs the map editor tab. tabSelected inflates the layout, initViews looks up six buttons, the
 * map view, the preview image and the tile dialog, and initButtonListeners then wires the clicks;
 * this order matters because the listeners index the buttons array. Buttons 0 to 2 pick an editing
 * mode, and selectButton keeps only one of them selected. Button 3 toggles a grid stored in
 * AppPreferences, and buttons 4 and 5 export the map and reset the pan. loadMap and reloadMap push
 * the activity's MapInfo and Tileset into the map view and preview the tile at grid cell (0,0);
 * reloadMap also builds a cached overlay bitmap.
 */
package app.worldmap.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bralerex.tools.R;
import com.bralerex.tools.activity.AdvanceMapActivity;
import com.bralerex.tools.widget.PokeMapImageView;

import java.util.ArrayList;
import java.util.List;

import app.app.core.core.core.activity.DensityUtils;
import LordaLia.LordaLia.EmptyStub.EmptyStub.EmptyStub.ui.EmptyHolder;
import app.db.callback.OpenCloseAction;
import app.cache.core.map.bitmap.MapInfo;
import app.cache.bitmap.TerrainGrid;
import app.cache.codec.image.pairs.Tileset;
import app.mapeditor.tileselect.TileSelectDialog;
import app.cache.SaveDataType;
import app.settings.AppPreferences;

public class MapEditorFragment extends BaseActivity
{
    /**
     * Index into buttons of the selected mode button; -1 means none yet, so selectButton skips its
     * deselect step.
     */
    public int selectedIndex = -1;
    /**
     * Parallel to buttons: true where that button is selected. onEditClick reads entry 1 to tell a
     * repeat tap from the first one.
     */
    public boolean[] imagePtrCheck;
    public PokeMapImageView mapView;
    /**
     * Makes refreshState choose PERMISSION_MOVE over MAP_MOVE. reloadMap clears it and its close
     * step sets it again.
     */
    public boolean moveMode = false;
    public TileSelectDialog tileSelectDialog;
    public ImageView previewImage;
    public ViewGroup mapContainer;
    /**
     * initViews fixes the order as 0 move, 1 edit, 2 absorbs, 3 grid, 4 export and 5 dialog; every
     * index used in this class relies on it.
     */
    public View[] buttons;

    /**
     * Needs initViews to have run, because the buttons array is created there.
     */
    public final void initButtonListeners()
    {
        this.buttons[1]
            .setOnClickListener(view -> onEditClick(view));
        this.buttons[0]
            .setOnClickListener(view -> onMoveClick(view));
        this.buttons[2]
            .setOnClickListener(view -> onAbsorbsClick(view));
        this.buttons[3]
            .setOnClickListener(view -> onGridClick(view));
        this.buttons[4]
            .setOnClickListener(view -> onExportClick(view));
        this.buttons[5]
            .setOnClickListener(view -> onDialogClick(view));
    }

    public final void initViews()
    {
        this.mapContainer = (ViewGroup)this.findView(R.id.flMapImageContainer);
        this.buttons = new View[]{this.findView(R.id.btnMove),
                                  this.findView(R.id.btnEdit),
                                  this.findView(R.id.btnAbsorbs),
                                  this.findView(R.id.btnGrid),
                                  this.findView(R.id.btnExport),
                                  this.findView(R.id.btnDialog)};
        // One flag per button, so this array follows the length of buttons.
        this.imagePtrCheck = new boolean[this.buttons.length];
        this.previewImage = (ImageView)this.findView(R.id.ivPreviewImage);
        this.mapView = (PokeMapImageView)this.findView(R.id.mapImageView);
        // Starts in move mode by setting button 0 and its flag directly to match selectedIndex.
        this.selectedIndex = 0;
        this.buttons[0].setSelected(true);
        this.imagePtrCheck[0] = true;
        // Picking a tile on the map makes it the brush and taps edit. Each finished tile draw
        // resyncs the grid and dialog buttons.
        this.mapView
            .setOnPermissionAbsorbsListener(i -> onPermissionSelected(i));
        this.mapView.setOnMapTileDrawFinishListener(() -> updateButtonStates());
        this.tileSelectDialog = new TileSelectDialog(this.activity);
        // A choice in the dialog changes the brush and the preview without touching the mode
        // buttons.
        this.tileSelectDialog
            .setOnTileSelectListener(i -> selectPermissionSilently(i));
    }

    @Override
    public void loadMap()
    {
        // This can run before tabSelected has built the views, so it does nothing until both
        // mapView and the activity exist.
        if ((this.mapView != null) && (this.activity != null))
        {
            AdvanceMapActivity advancedMap = (AdvanceMapActivity)this.activity;
            MapInfo mapInfo = advancedMap.getMapInfo();
            Tileset tileset = this.activity.getCurrentTileSet();
            this.mapView.setPokeMap(mapInfo);
            this.mapView.setTileset(tileset);
            // The preview starts at the attribute of grid cell (0,0).
            int tileIndex = mapInfo.getTileSet()
                                   .getAttribute(0, 0);
            this.previewImage.setImageBitmap(TerrainGrid.getTileBitmap(tileIndex));
            this.updateButtonStates();
            this.tileSelectDialog
                .selectAndScroll(this.mapView.getSelectedPermissionType());
        }
    }

    @Override
    public void tabSelected(@Nullable Bundle bundle)
    {
        inflateLayout(R.layout.fragment_map_editor);
        this.initViews();
        this.initButtonListeners();
    }

    private void onGridClick(View view)
    {
        // Toggles from what the view currently shows, not from the stored preference.
        boolean enable = !this.mapView.isShowingGrid();
        this.setGridEnabled(enable);
    }

    /**
     * Keeps the view, the stored preference, and button 3 with its flag in step.
     */
    public final void setGridEnabled(boolean enabled)
    {
        mapView.setGridEnable(enabled);
        AppPreferences.setPokeMapGridEnable(enabled);
        setButtonState(3, enabled);
    }

    @Override
    public void syncGridState()
    {
        super.syncGridState();
        boolean gridEnabled = AppPreferences.isPokeMapGridEnable();
        // Only acts when the view and the preference disagree, so an unchanged state causes no
        // redundant preference write.
        if (mapView.isShowingGrid() != gridEnabled)
        {
            setGridEnabled(gridEnabled);
        }
    }

    private void onDialogClick(View view)
    {
        this.mapView.resetPan();
    }

    private void onAbsorbsClick(View v)
    {
        this.mapView.setMode(PokeMapImageView.Mode.PERMISSION_ABSORBS);
        this.selectButton(2);
    }

    private void onMoveClick(View v)
    {
        this.mapView.setMode(PokeMapImageView.Mode.PERMISSION_MOVE);
        this.selectButton(0);
    }

    private void onExportClick(View v)
    {
        this.mapView.exportMap();
    }

    private void onEditClick(View v)
    {
        // A tap while edit is already selected opens the tile picker instead of entering edit mode
        // again.
        if (this.imagePtrCheck[1])
        {
            this.showTileSelectPopup();
        }
        else
        {
            this.mapView.setMode(PokeMapImageView.Mode.PERMISSION_EDIT);
            this.selectButton(1);
        }
    }

    /**
     * Reached from the map view's absorbs listener. Clicking button 1 afterwards switches to edit
     * mode, or opens the tile picker if edit is already selected.
     */
    private void onPermissionSelected(int tileId)
    {
        this.mapView.setSelectedPermissionType(tileId);
        this.previewImage.setImageBitmap(TerrainGrid.getTileBitmap(tileId));
        this.buttons[1].callOnClick();
    }

    private void selectPermissionSilently(int tileId)
    {
        this.mapView.setSelectedPermissionType(tileId);
        this.previewImage.setImageBitmap(TerrainGrid.getTileBitmap(tileId));
    }

    /**
     * Moves the single selection by clearing the old button's view state and flag, then setting
     * the new one. For example, going from 0 to 2 leaves only buttons[2] and imagePtrCheck[2]
     * true.
     */
    public final void selectButton(int newIndex)
    {
        if (this.selectedIndex != -1)
        {
            this.buttons[this.selectedIndex].setSelected(false);
            this.imagePtrCheck[this.selectedIndex] = false;
        }
        this.buttons[newIndex].setSelected(true);
        this.imagePtrCheck[newIndex] = true;
        this.selectedIndex = newIndex;
    }

    public final void showTileSelectPopup()
    {
        this.tileSelectDialog
            .selectAndScroll(this.mapView.getSelectedPermissionType());
        // The popup takes the container height less 10 dp and is placed 15 dp below the
        // container's on-screen top. At a density where 10 dp is 20 px, an 800 px container gives
        // a 780 px popup drawn 30 px below that top.
        int viewHeight = this.mapContainer.getMeasuredHeight();
        int height = viewHeight - DensityUtils.dpToPxApp(10f);
        this.tileSelectDialog.setHeight(height);
        this.tileSelectDialog.showAtLocation(
            this.mapContainer, 0, 0,
            EmptyHolder.getLocationOnScreenTop(this.mapContainer) +
            DensityUtils.dpToPxApp(15f)
        );
    }

    @Override
    public void reloadMap()
    {
        // Cleared first so that refreshState below picks MAP_MOVE; the close step sets it back to
        // true.
        this.moveMode = false;
        // Needs the activity and the views to exist, since nothing is null-checked here.
        AdvanceMapActivity activity = this.activity;
        MapInfo mapInfo = activity.getMapInfo();
        Tileset tileset = activity.getCurrentTileSet();
        this.mapView.setPokeMap(mapInfo);
        this.mapView.setTileset(tileset);
        this.refreshState();
        this.tileSelectDialog.selectAndScroll(mapView.getSelectedPermissionType());
        this.runOpenClose(new OpenCloseAction()
        {
            @Override
            public void close()
            {
                AdvanceMapActivity activity = MapEditorFragment.this.activity;
                MapInfo mapInfo = activity.getMapInfo();
                int tileId = mapInfo.getTileSet()
                                    .getAttribute(0, 0);
                MapEditorFragment.this.previewImage
                    .setImageBitmap(TerrainGrid.getTileBitmap(tileId));
                // Switches to PERMISSION_MOVE, redraws, and sets moveMode so later refreshState
                // calls keep this mode.
                MapEditorFragment.this.mapView
                    .setMode(PokeMapImageView.Mode.PERMISSION_MOVE);
                MapEditorFragment.this.mapView.invalidate();
                MapEditorFragment.this.moveMode = true;
            }

            @Override
            public void open()
            {
                AdvanceMapActivity activity = MapEditorFragment.this.activity;
                MapInfo mapInfo = activity.getMapInfo();
                TerrainGrid grid = mapInfo.getTileSet();
                // Each tile is drawn as a 16 px square. A 20 x 15 grid therefore gives a 320 x 240
                // ARGB_8888 bitmap of 307200 bytes.
                int tileLength = 16;
                Bitmap preview = mapInfo.getOverlayBitmap();
                // An overlay already stored on the MapInfo is reused, so the grid is not rendered
                // again.
                if (preview != null)
                {
                    return;
                }
                // Render the terrain grid tile by tile into a new preview bitmap
                Bitmap bitmap = Bitmap.createBitmap(grid.getWidth() * tileLength,
                                                    grid.getHeight() *
                                                    tileLength,
                                                    Bitmap.Config.ARGB_8888
                );
                Canvas canvas = new Canvas(bitmap);
                int[][] map = grid.getAttributes();
                int x = 0;
                int y = 0;
                while (y < grid.getHeight())
                {
                    x = 0;
                    while (x < grid.getWidth())
                    {
                        // Attributes are indexed [x][y], column first; cell (3,2) lands at pixel
                        // (48,32).
                        int tileId = map[x][y];
                        Bitmap tileBitmap = TerrainGrid.getTileBitmap(tileId);
                        canvas.drawBitmap(tileBitmap, x * tileLength,
                                          y * tileLength, null
                        );
                        ++x;
                    }
                    ++y;
                }
                // Stored on the MapInfo so that the early return above finds it on later calls.
                mapInfo.setOverlayBitmap(bitmap);
            }
        });
    }

    @Override
    public void refreshState()
    {
        super.refreshState();
        // Without an activity, only the base refresh runs.
        if (activity == null)
        {
            return;
        }
        // Button 3 is set again below from the preference, and selectButton(0) returns the mode
        // buttons to move.
        this.updateButtonStates();
        this.mapView.setMode(
            moveMode ? PokeMapImageView.Mode.PERMISSION_MOVE :
                       PokeMapImageView.Mode.MAP_MOVE
        );
        this.mapView.setGridEnable(AppPreferences.isPokeMapGridEnable());
        // Unlike updateButtonStates, this also updates flag 3 in imagePtrCheck.
        this.setButtonState(3, AppPreferences.isPokeMapGridEnable());
        this.selectButton(0);
    }

    public final void setButtonState(int index, boolean isSelected)
    {
        this.buttons[index].setSelected(isSelected);
        this.imagePtrCheck[index] = isSelected;
    }

    /**
     * Mirrors only the view state of buttons 3 and 5 from the map view; their flags in
     * imagePtrCheck stay unchanged.
     */
    public final void updateButtonStates()
    {
        this.buttons[3].setSelected(this.mapView.isShowingGrid());
        this.buttons[5].setSelected(this.mapView.isPopupShown());
    }

    @Override
    public @NonNull List<SaveDataType> getTitleText()
    {
        // Never returns null. The list is empty when the view is missing or its grid is not
        // enabled, and otherwise holds only LAYOUT.
        List<SaveDataType> types = new ArrayList<>();
        if (this.mapView == null)
        {
            return types;
        }

        if (this.mapView.isGridEnabled())
        {
            types.add(SaveDataType.LAYOUT);
        }

        return types;
    }

    @Override
    @Nullable
    public PokeMapImageView getMapImageView()
    {
        return this.mapView;
    }

    @Override
    public void setTitleTexts(@Nullable List<SaveDataType> texts)
    {
        super.setTitleTexts(texts);
        // A null list or a missing view skips the map refresh that would follow the base call.
        if ((texts != null) && (this.mapView != null))
        {
            this.mapView.refreshMap();
            this.updateButtonStates();
        }
    }
}
