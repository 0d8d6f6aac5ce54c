/*
 * Builds the world-map editing screen and shows ROM address details for it. onCreate inflates the
 * layout, binds every widget to a public field, fills both section spinners from the session,
 * creates the picker, rename and save-confirm dialogs, and routes all widget and dialog events to
 * handler methods on this activity. Only after all of that is wired does it call loadMapData.
 * getSelectedRegion reads the map spinner's label together with the thumbnail at the same
 * position. showMapInfo reuses a single message dialog to list the mapping's addresses in hex.
 */
package app.tools.editor.ui.worldmap;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.EditTextDialog;
import app.ui.dialog.MessageDialog2;
import app.ui.dialog.SearchPickerDialog;
import app.util.NumberUtils;
import app.tools.editor.util.codec.ElementConsumer;
import com.bralerex.tools.R;
import com.bralerex.tools.utils.rom.RomMapping;
import com.bralerex.tools.widget.NumberControlView;
import com.bralerex.tools.widget.NumberEditText;
import com.bralerex.tools.widget.PokeTextSpinner;
import com.bralerex.tools.widget.WorldMapImageView;
import java.util.ArrayList;
import java.util.List;

/**
 * The view fields are public and stay null until onCreate has run, so anything that reads them
 * must run after onCreate.
 */
public class WorldMapEditor extends BaseMapActivity {
    public WorldMapImageView mapView;
    public Spinner mapSpinner;
    /**
     * Holds four slots, one for each of the map spinner's four labels. getSelectedRegion indexes
     * this array by spinner position, so its length must match the label count.
     */
    public Bitmap[] thumbnails = new Bitmap[4];
    public PokeTextSpinner regionSpinner;
    public PokeTextSpinner groupSpinner;

    public View layerButton;
    public View nameRow;
    public View contentRoot;
    public View cursorPanel;

    public NumberEditText xEdit;
    public NumberEditText yEdit;
    public TextView loadButton;
    public View discardButton;
    public TextView statusLabel;

    public View startIndexEdit;
    public View closeButton;
    public NumberEditText widthEdit;
    public NumberEditText heightEdit;
    public View intervalLayout;

    public NumberControlView scaleControl;
    public NumberControlView offsetControl;

    public TextView coordinateLabel;
    public LinearLayout previewRow;
    public TextView loading;

    public NumberControlView dirty;
    public NumberControlView secondaryControl;

    public int[] mapValues = new int[4];
    public List<int[][]> equationEditor = new ArrayList<>();
    public List<int[][]> customQuantityEdit = new ArrayList<>();
    public List<ElementConsumer> sectionItems;
    public SearchPickerDialog regionPicker;
    public ConfirmDialog confirmDialog;
    public MessageDialog2 addressDialog;
    public EditTextDialog renameDialog;
    public int selectedIndex = -1;

    @Override
    public Pair<String, Bitmap> getSelectedRegion() {
        // Uses the same spinner position for the label and the array index. For example, choosing
        // the second label (position 1) pairs that label with thumbnails[1], which may still be
        // null.
        return new Pair<>(mapSpinner.getSelectedItem().toString(), thumbnails[mapSpinner.getSelectedItemPosition()]);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout has to be set before any findViewById call below, because the lookups search
        // the view tree that this call installs.
        setContentView(R.layout.map_worldmap);
        // Each cast assumes the id belongs to that widget class in map_worldmap. If the layout
        // changes so an id points to a different view type, these casts throw ClassCastException
        // at startup.
        mapView = (WorldMapImageView) findViewById(R.id.worldmap_map_view);
        mapSpinner = (Spinner) findViewById(R.id.worldmap_map_spinner);
        regionSpinner = (PokeTextSpinner) findViewById(R.id.worldmap_region_spinner);
        groupSpinner = (PokeTextSpinner) findViewById(R.id.worldmap_group_spinner);
        nameRow = findViewById(R.id.worldmap_name_view);
        contentRoot = findViewById(R.id.worldmap_content_view);
        discardButton = findViewById(R.id.worldmap_close);
        layerButton = findViewById(R.id.worldmap_edit_bar);
        xEdit = (NumberEditText) findViewById(R.id.worldmap_edit_x);
        yEdit = (NumberEditText) findViewById(R.id.worldmap_edit_y);
        loadButton = (TextView) findViewById(R.id.worldmap_edit_index);
        startIndexEdit = findViewById(R.id.worldmap_cursor_close);
        statusLabel = (TextView) findViewById(R.id.worldmap_info);
        closeButton = findViewById(R.id.worldmap_cursor_view);
        cursorPanel = findViewById(R.id.worldmap_cursor_panel);
        widthEdit = (NumberEditText) findViewById(R.id.worldmap_cursor_x);
        heightEdit = (NumberEditText) findViewById(R.id.worldmap_cursor_y);
        intervalLayout = findViewById(R.id.worldmap_cursor);
        scaleControl = (NumberControlView) findViewById(R.id.worldmap_scaleView);
        offsetControl = (NumberControlView) findViewById(R.id.worldmap_offsetView);
        coordinateLabel = (TextView) findViewById(R.id.worldmap_info_view);
        previewRow = (LinearLayout) findViewById(R.id.worldmap_cursor_info_view);
        loading = (TextView) findViewById(R.id.worldmap_loading);
        dirty = (NumberControlView) findViewById(R.id.worldmap_canvas);
        secondaryControl = (NumberControlView) findViewById(R.id.worldmap_resize_view);
        // looked up, but the result is not kept
        findViewById(R.id.worldmap_tiles_view);

        // Copies the session's sections into a new ArrayList, so inserting the placeholder at
        // index 0 leaves the session's own list unchanged.
        sectionItems = new ArrayList<>(activity.getSession().getSections());
        ElementConsumer emptySection = new ElementConsumer("无");
        emptySection.setLabel("[--]");
        // Because the placeholder sits at index 0, spinner positions are shifted by one. Position
        // 0 means no section, and position 3 refers to session section 2.
        sectionItems.add(0, emptySection);
        regionSpinner.setDataList(sectionItems);
        // Both spinners are given the same list object, so a change to sectionItems is seen by
        // both of them.
        groupSpinner.setDataList(sectionItems);

        // There are four fixed labels, and their positions are used directly as indexes into
        // thumbnails.
        mapSpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item_light,
                new String[]{"大地图1", "大地图2", "大地图3", "大地图4"}));
        mapSpinner.setOnItemSelectedListener(new RegionSpinnerListener(this));

        regionPicker = new SearchPickerDialog(activity);
        // The picker's tile callback forwards offset and id unchanged. onDialogCancel is
        // registered as a show listener, so it runs whenever the picker opens.
        regionPicker.setOnTileSelected((offset, id) -> onTileSelected(offset, id));
        regionPicker.setOnShowListener(dialog -> this.onDialogCancel(dialog));

        renameDialog = new EditTextDialog(activity, "修改地图名称");
        renameDialog.setSelectAllOnShow(true);
        // onDismissed is registered as a show listener and runs each time the rename dialog opens.
        // Select-all on show highlights the current name so it can be replaced.
        renameDialog.setOnShowListener(dialogInterface -> onDismissed(dialogInterface));

        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage("地图数据改变，是否保存？");
        builder.setNegativeButton("不保存");
        builder.setPositiveButton("保存");
        builder.setCancelable(true);
        // With auto-dismiss turned off, pressing save or discard does not close the dialog by
        // itself, so closing it is left to the click handlers.
        builder.setAutoDismiss(false);
        builder.setOnPositiveClick(v -> onSaveClick(v));
        builder.setOnNegativeClick(v -> onDiscardClick(v));
        // Since the dialog is cancelable, backing out leads to a third outcome, onCancelClick,
        // which is separate from both save and discard.
        builder.setOnCancelListener(() -> onCancelClick());
        confirmDialog = builder.build();

        // Map clicks arrive with a right-click flag, the clicked coordinates and an id.
        mapView.setOnCoordClickListener((isRightClick, x, y, id) -> onCoordClick(isRightClick, x, y, id));
        regionSpinner.setOnItemSelectedListener((position, byUser) -> onRegionSelected(position, byUser));
        groupSpinner.setOnItemSelectedListener((position, byUser) -> onGroupSelected(position, byUser));
        intervalLayout.setOnClickListener((v) -> onIntervalClick(v));
        loadButton.setOnClickListener(v -> onLoadClick(v));

        statusLabel.setOnClickListener(v -> onBrowseClick(v));
        renameDialog.setOnEditorAction((view, text) -> onNameEditorAction(view, text));
        nameRow.setOnClickListener(v -> onNameRowClick(v));
        contentRoot.setOnClickListener(v -> onContentRootClick(v));
        // The width and height edits each have their own handler and report the new integer along
        // with whether the user made the change.
        widthEdit.setOnIntValueChangedListener((number, byUser) -> onAddCheckedChanged(number, byUser));
        heightEdit.setOnIntValueChangedListener((number, byUser) -> onRemoveCheckedChanged(number, byUser));
        // One listener is shared by six number widgets. The handler gets only the value and the
        // byUser flag, so it cannot tell from its arguments which widget changed.
        NumberEditText.OnIntValueChangedListener sortListener = (number, byUser) -> onSortCheckedChanged(number, byUser);
        xEdit.setOnIntValueChangedListener(sortListener);
        yEdit.setOnIntValueChangedListener(sortListener);
        scaleControl.setOnIntValueChangedListener(sortListener);
        offsetControl.setOnIntValueChangedListener(sortListener);
        dirty.setOnIntValueChangedListener(sortListener);
        secondaryControl.setOnIntValueChangedListener(sortListener);

        // These buttons are looked up only to attach click handlers, and no reference to them is
        // kept.
        findViewById(R.id.worldmap_edit_section).setOnClickListener(v -> createEditSession(v));

        findViewById(R.id.worldmap_cursor_point).setOnClickListener(v -> onPrevClick(v));
        findViewById(R.id.worldmap_cursor_line).setOnClickListener(v -> onNextClick(v));

        findViewById(R.id.worldmap_editor_ok).setOnClickListener(v -> onOkClick(v));

        // This runs last, so every listener registered above is already in place when the loading
        // code fills in the widgets.
        loadMapData();
    }

    @Override
    public void showMapInfo() {
        // The dialog is created on the first call and reused afterwards, so its title and
        // cancelable setting are applied only once.
        if (addressDialog == null) {
            addressDialog = new MessageDialog2(activity);
            addressDialog.setTitle("地址信息");
            addressDialog.setCancelable(true);
        }
        // Every address comes from the current ROM info's mapping. They are read each time this
        // method runs instead of being cached.
        RomMapping info = mapState.getRomInfo().getMapping();
        // Each value is converted with NumberUtils.toHex, and the body text adds the 0x prefix in
        // front of it.
        String regionMapGfx = NumberUtils.toHex(info.sRegionMap_Gfx());
        String regionMapPal = NumberUtils.toHex(info.sRegionMap_Pal());
        String kantoTilemap = NumberUtils.toHex(info.sKanto_Tilemap());
        String sevii123Tilemap = NumberUtils.toHex(info.sSevii123_Tilemap());
        String sevii45Tilemap = NumberUtils.toHex(info.sSevii45_Tilemap());
        String sevii67Tilemap = NumberUtils.toHex(info.sSevii67_Tilemap());
        String dungeonIcon = NumberUtils.toHex(info.sDungeonIcon());
        String miscIconPal = NumberUtils.toHex(info.sMiscIcon_Pal());
        String switchMapMenuGfx = NumberUtils.toHex(info.sSwitchMapMenu_Gfx());
        String switchMapKantoSevii = NumberUtils.toHex(info.sSwitchMap_KantoSeviiAll_Tilemap());
        String switchMapKantoSevii2 = NumberUtils.toHex(info.sSwitchMap_KantoSeviiAll2_Tilemap());
        String switchMapKantoSevii123 = NumberUtils.toHex(info.sSwitchMap_KantoSevii123_Tilemap());
        String playerIconRed = NumberUtils.toHex(info.sPlayerIcon_Red());
        String playerIconRedPal = NumberUtils.toHex(info.sPlayerIcon_RedPal());
        String playerIconLeaf = NumberUtils.toHex(info.sPlayerIcon_Leaf());
        String playerIconLeafPal = NumberUtils.toHex(info.sPlayerIcon_LeafPal());
        // Produces sixteen labeled lines separated by newlines, in the same order as the variables
        // above. Adding an address means adding both a variable and a line here.
        addressDialog.setBody("大地图图片地址：" + "0x" + regionMapGfx
                + "\n大地图调色板地址：" + "0x" + regionMapPal
                + "\n大地图raw1地址：" + "0x" + kantoTilemap
                + "\n大地图raw2地址：" + "0x" + sevii123Tilemap
                + "\n大地图raw3地址：" + "0x" + sevii45Tilemap
                + "\n大地图raw4地址：" + "0x" + sevii67Tilemap
                + "\n地标图片地址：" + "0x" + dungeonIcon
                + "\n地标调色板地址：" + "0x" + miscIconPal
                + "\n大地图缩略图图片地址：" + "0x" + switchMapMenuGfx
                + "\n大地图缩略图raw1地址：" + "0x" + switchMapKantoSevii
                + "\n大地图缩略图raw2地址：" + "0x" + switchMapKantoSevii2
                + "\n大地图缩略图raw3地址：" + "0x" + switchMapKantoSevii123
                + "\n男主角头像图片地址：" + "0x" + playerIconRed
                + "\n男主角头像调色板地址：" + "0x" + playerIconRedPal
                + "\n女主角头像图片地址：" + "0x" + playerIconLeaf
                + "\n女主角头像调色板地址：" + "0x" + playerIconLeafPal
        );
        // The dialog is shown after setBody, so each call displays the body text rebuilt from the
        // current mapping.
        addressDialog.show();
    }

}
