/*
 * Edits one region-map section of a GBA ROM at a time: its name, its entry in sMapHealLocations (a
 * map plus a heal index), one or two fly points stored as heal-location entries, and its fly icon
 * type. initViews finds the views, makes several fields aliases of the same view, reads the ROM
 * tables through refreshRegionInfo and wires the handlers last in bindListeners. Choosing a
 * section with the spinner or by tapping the region map goes through selectIndex, which fills the
 * views and resets mapInfo. Edit handlers only change mapInfo and set mapInfo.editing; while that
 * is set, a switch to another section is parked in pendingEntries behind the save prompt. Saving
 * runs applyChanges, whose processor sizes the buffers the edits need, and then saveResult with
 * the address it gets, which writes the bytes, saves the file and only then performs the parked
 * switch.
 */
package app.worldmap.editor;

import androidx.annotation.Nullable;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.util.Pair;
import android.util.Size;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import app.cache.bitmap.LayerIndex;
import app.cache.bitmap.MapBlock;
import app.cache.bitmap.Quint;
import app.cache.bitmap.Triple;
import app.cache.codec.image.ByteChunk;
import app.cache.codec.image.LayerMap;
import app.cache.rom.tools.io.ActionListAdapter;
import app.rom.tools.model.map.event.FlyPoint;
import app.core.util.codec.lz77.TileSet;
import app.core.editor.data.map.AppActivityManager;
import app.core.editor.data.map.LayerEntry;
import app.core.editor.data.map.point.MapPoint;
import app.ui.dialog.InputDialog;
import app.core.tools.input.InputController;
import app.data.numeric.IntValue;
import app.data.numeric.NumericValue;
import app.db.callback.BeginFinishAction;
import app.db.callback.OpenCloseAction;
import app.gba.editor.core.rom.RomAccessor;
import app.db.callback.Processor;
import app.input.codec.RichTextItem;
import app.romhack.core.buffer.model.HealLocations;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.EditTextDialog;
import app.ui.dialog.MessageDialog2;
import app.ui.dialog.SearchPickerDialog;
import app.util.BitmapUtils;
import app.util.NumberUtils;
import app.util.PackedBuffer;
import com.bralerex.tools.R;
import com.bralerex.tools.utils.rom.RomMapping;
import com.bralerex.tools.widget.NumberControlView;
import com.bralerex.tools.widget.NumberEditText;
import com.bralerex.tools.widget.PokeTextSpinner;
import com.bralerex.tools.widget.WorldMapImageView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * All state is kept in instance fields that the handlers share; mapInfo holds the shown section
 * and its unsaved edits, and currentMap, set to the same object in initViews, is the name the
 * region-point handlers use.
 */
public class FlyPointEditor extends BaseMapActivity {

    public InputController primaryInput;
    /**
     * One Triple per section id, in id order, read from sMapHealLocations in refreshRegionInfo;
     * selectIndex looks up the shown section here and saveResult replaces its entry after writing.
     */
    public List<Triple> equationEditor;
    public NumberEditText xEdit;
    public InputDialog inputDialog;
    public TextView mapNameView;
    public WorldMapImageView mapView;
    public NumberEditText yEdit;
    public SearchPickerDialog searchDialog;
    public View regionPanel;
    public View layerPanel;
    public TextView imagePtrCheck;
    public NumberControlView intervalLayout;
    public MessageDialog2 messageDialog;
    public View extraButton;
    public NumberControlView valueControl;
    public View sectionPanel;
    public TextView hintLabel;
    public NumberEditText widthEdit;
    public ConfirmDialog exportFile;
    public TextView startIndexEdit;
    public View groupClearButton;
    public List<SectionRecord> sectionList;
    public List<RichTextItem> richItems;
    public Spinner loading;
    public NumberEditText heightEdit;
    public InputController secondaryInput;
    public TextView dirty;
    public View coordinateLabel;
    public NumberEditText radiusEdit;
    public PokeTextSpinner mapSpinner;
    public View layerButton;
    /**
     * Custom quantity per section id; selectIndex hides the custom panel for any id with no entry
     * here.
     */
    public Map<Integer, Quint> customQuantityEdit;
    public View statusLabel;
    public TextView groupLabel;
    /**
     * Section id of each region-map cell, indexed [row][column], that is [y][x]; onMapTouched
     * reads it and refreshMap hands it to the map view.
     */
    public final int[][] indexGrid;
    public LayerIndex layerIndex;
    /**
     * Section id to its SectionRecord, whose slots hold 1-based positions into sections: the first
     * fly point and, when there are two slots, the second.
     */
    public Map<Integer, SectionRecord> sectionMap;
    /**
     * Fly icon type per section id, indexed by id; spinnerIndexFor returns 0 for ids past its end.
     */
    public List<Integer> indexList;
    /**
     * Per section id, the stored value that applyChanges compares with the id field; a differing
     * value with offset 0 counts as none.
     */
    public Map<Integer, IntValue> valueMap;
    /**
     * applyChanges only sizes the flag buffer while this list is empty.
     */
    public List<Integer> extraIndexList;
    /**
     * Section id to its map number; mapNumberFor returns 0 for ids that are missing here.
     */
    public Map<Integer, Integer> indexMap;
    /**
     * Which target the search dialog's pick goes to in onPickerSelected: 0 the heal-location map,
     * 1 the first fly point, 2 the second fly point.
     */
    public int selectKind;
    public RichTextItem selectedItem;
    public MapInfo mapInfo;
    /**
     * Cursor cell passed in with the last map touch; onCancel moves the cursor back to it when the
     * save prompt is backed out of.
     */
    public Point pendingPoint;
    /**
     * Section id waiting to be shown once the save prompt is answered; -1 means no switch is
     * waiting.
     */
    public int pendingEntries;
    public int mode;
    /**
     * Built on first use by getPackedBuffer and reused after that.
     */
    public PackedBuffer packedBuffer;

    public FlyPointEditor() {

        // Rows by columns, so cells are read as indexGrid[y][x]; Java starts every cell at 0.
        indexGrid = new int[WorldMapImageView.regionHeight][WorldMapImageView.regionWidth];

        layerIndex = new LayerIndex();
        sectionMap = new HashMap<>();

        indexList = new ArrayList<>();
        valueMap = new HashMap<>();

        extraIndexList = new ArrayList<>();
        indexMap = new HashMap<>();

        selectKind = 0;
        selectedItem = null;
        mapInfo = new MapInfo(null);

        pendingPoint = null;
        pendingEntries = -1;
        mode = 0;

        packedBuffer = null;
    }

    /**
     * Opens the map picker for the heal-location map. Spinner position 0 is the placeholder, so
     * while it is selected there is no section and the picker stays closed.
     */
    private void onSearchGroup(View view) {
        if (mapSpinner.getSelectedItemPosition() == 0) {
            showToast("请先选择地图名称");
            return;
        }

        int x = 0;
        int y = 0;
        // 当前选中
        Triple group = mapInfo.group;
        // The picker starts at the current map only if the map index still knows that position;
        // otherwise it opens at 0,0.
        if (group != null && layerIndex.findPosition(group.x, group.y) != null) {
            x = group.x;
            y = group.y;
        }

        // Set before showing, so that onPickerSelected sends the pick to the heal-location map.
        selectKind = 0;
        searchDialog.showAt(x, y);
    }

    /**
     * Same steps as onSearchGroup, but it starts at the section record's x/y and sends the pick to
     * the first fly point through selectKind 1.
     */
    private void onSearchSection(View view) {
        if (mapSpinner.getSelectedItemPosition() == 0) {
            showToast("请先选择地图名称");
            return;
        }

        int x = 0;
        int y = 0;
        SectionRecord section = mapInfo.section;
        if (section != null && layerIndex.findPosition(section.getX(), section.getY()) != null) {
            x = section.getX();
            y = section.getY();
        }

        selectKind = 1;
        searchDialog.showAt(x, y);
    }

    /**
     * Handles a tap on the region map. x/y are turned into a grid cell whose section id gets
     * shown, and x2/y2 are kept as the cell the cursor returns to if the save prompt is cancelled.
     */
    private void onMapTouched(int x, int y, int x2, int y2) {
        Point gridPos = mapView.toSectionPoint(x, y);
        // 取索引
        int index = indexGrid[gridPos.y][gridPos.x];
        pendingPoint = new Point(x2, y2);
        // 有未保存的修改时先确认
        if (mapInfo.editing) {
            // The switch is parked here; onApplyClick, resetSelection or onCancel settles it.
            pendingEntries = index;
            exportFile.show();
        } else {
            // The spinner follows the tapped section; an id with no spinner entry selects the
            // placeholder.
            mapSpinner.setSelection(positionOf(index));
            applyIndex(index);
        }
    }

    /**
     * Spinner selection handler. A false flag is ignored, so only a selection passed with true
     * reloads the section or raises the save prompt.
     */
    private void onSectionPicked(int i, boolean ok) {
        if (!ok) return;

        // richItems is the same list the spinner was given, so the position indexes it directly,
        // and getIndex gives the section id.
        RichTextItem selected = richItems.get(i);
        int index = selected.getIndex();
        if (mapInfo.editing) {
            pendingEntries = index;
            exportFile.show();
        } else {
            applyIndex(index);
        }
    }

    /**
     * Handles the save choice of the prompt. applyChanges only attaches the processor; the write,
     * and the parked switch after it, happen later in saveResult. With no switch parked, nothing
     * is saved here.
     */
    private void onApplyClick(View view) {
        if (pendingEntries != -1) {
            // The spinner goes back to the edited map so its edits are saved; saveResult then
            // shows the map switched to.
            mapSpinner.setSelection(positionOf(mapInfo.index));
            applyChanges();
        }
        // Puts the item held in selectedItem back into the spinner and the picker, redraws the
        // heal-map, section and layer rows from mapInfo, then clears it so that this runs once.
        if (selectedItem != null) {
            int index = positionOf(selectedItem.getIndex());
            mapSpinner.setItemAt(index, selectedItem);
            searchDialog.restoreSelections(selectedItem);
            applyGroup(mapInfo.group);
            applySection(mapInfo.section);
            applyLayer(mapInfo.layer, mapInfo.layerMask);
            selectedItem = null;
        }
    }

    private void onReset(View view) {
        resetSelection();
    }

    /**
     * Hides the soft keyboard once the dialog is dismissed.
     */
    private void onDialogDismiss(DialogInterface dialog) {
        progress.hideProgress();
    }

    private void onSectionDialogDismiss(DialogInterface dialog) {
        progress.hideProgress();
    }

    /**
     * Hides the soft keyboard before the spinner popup opens and returns false, which
     * onSpinnerPopShow passes on to the spinner.
     */
    private boolean onBack() {
        progress.hideProgress();
        return false;
    }

    /**
     * Backing out of the save prompt. The parked switch is dropped, and the cursor goes back once
     * to the cell saved by the last map touch. The spinner returns to the edited section, so its
     * edits stay on screen.
     */
    private void onCancel() {
        pendingEntries = -1;
        if (pendingPoint != null) {
            mapView.moveCursorTo(pendingPoint.x, pendingPoint.y);
            pendingPoint = null;
        }
        mapSpinner.setSelection(positionOf(mapInfo.index));
    }


    /**
     * Writes the cursor's cell as text. A one-digit x gets an extra space so that y starts in the
     * same column: x 5, y 12 gives "x: 5    y: 12", and x 15 gives "x: 15   y: 12".
     */
    private void updateCoordinates() {
        Point point = mapView.getMapSectionPoint();
        String x = String.valueOf(point.x);
        String y = String.valueOf(point.y);
        StringBuilder sb = new StringBuilder();
        sb.append("x: ").append(x);
        if (x.length() == 1) {
            sb.append(" ");
        }
        sb.append("   y: ").append(y);
        dirty.setText(sb.toString());
    }

    /**
     * Drops the section's heal-location map. groupLabel and groupClearButton are the same views as
     * mapNameLabel and confirmButton, so this updates the heal-map row. It does not set
     * mapInfo.editing.
     */
    private void onClearGroup(View view) {
        groupLabel.setText("无");
        groupClearButton.setEnabled(false);
        mapInfo.group = null;
    }

    /**
     * sectionPanel, mapNameView and coordinateLabel are the first fly point's panel, map label and
     * clear row, so this clears the first fly point's row; applySection(null) also calls it with a
     * null view.
     */
    private void onClearSection(View view) {
        sectionPanel.setVisibility(View.GONE);
        mapNameView.setText("无");
        coordinateLabel.setEnabled(false);
        mapInfo.section = null;
    }

    /**
     * layerPanel and layerButton are the second fly point's row and button, aliases set in
     * initViews; applyLayer(null) calls this with a null view.
     */
    private void onClearLayer(View view) {
        layerPanel.setVisibility(View.GONE);
        imagePtrCheck.setText("无");
        layerButton.setEnabled(false);
        mapInfo.layer = null;
    }

    /**
     * Bound to valueControl. It sets the bit numbered by the control's value in mapInfo.bitMask
     * and marks the section edited; a false flag leaves everything as it is.
     */
    private void onGroupSet(int index, boolean obj) {
        if (obj) {
            mapInfo.bitMask = Quint.setBit(mapInfo.bitMask, index);
            mapInfo.editing = true;
        }
    }

    /**
     * Bound to intervalLayout: clears the bit numbered by the value, the counterpart of
     * onGroupSet.
     */
    private void onGroupClear(int index, boolean b) {
        if (b) {
            mapInfo.bitMask = Quint.clearBit(mapInfo.bitMask, index);
            mapInfo.editing = true;
        }
    }


    /**
     * Bound to xEdit. The value goes into mapInfo.section through SectionRecord.withValue, whose
     * returned record replaces the old one.
     */
    private void onSectionSet(int index, boolean obj) {
        if (obj) {
            mapInfo.section = SectionRecord.withValue(mapInfo.section, index);
            mapInfo.editing = true;
        }
    }

    /**
     * Bound to yEdit: stores the value as the section record's flag through withFlag.
     */
    private void onSectionToggle(int index, boolean b) {
        if (b) {
            mapInfo.section = SectionRecord.withFlag(mapInfo.section, index);
            mapInfo.editing = true;
        }
    }


    /**
     * Bound to widthEdit. It works like onSectionSet, but for mapInfo.layer, which applyLayer
     * shows in widthEdit and zEdit.
     */
    private void onLayerSet(int index, boolean obj) {
        if (obj) {
            mapInfo.layer = SectionRecord.withValue(mapInfo.layer, index);
            mapInfo.editing = true;
        }
    }

    /**
     * Bound to zEdit: stores the value as the layer record's flag.
     */
    private void onLayerToggle(int index, boolean b) {
        if (b) {
            mapInfo.layer = SectionRecord.withFlag(mapInfo.layer, index);
            mapInfo.editing = true;
        }
    }

    /**
     * Bound to idEdit. applyChanges reads the field's value itself later, so only the edited mark
     * is set here.
     */
    private void onEditingChanged(int index, boolean changed) {
        if (changed) {
            mapInfo.editing = true;
        }
    }

    public List<Triple> tripleList;
    public NumberEditText type1YEdit;
    public TextView type1Label;
    public NumberEditText type2YEdit;
    public View type2Row;
    public TextView type2Label;
    public View type1Row;
    public NumberEditText type1XEdit;
    public View type0Button;
    public TextView statusText;
    public View type1Button;
    public NumberEditText type2XEdit;
    public PokeTextSpinner spinner;
    public View type2Button;
    public Map<Integer, AppActivityManager> managerMap;
    public View extraView;
    public TextView type0Label;
    public List<Integer> indices;
    public List<Integer> flyIndices;
    public Map<Integer, Integer> groupMap;
    /**
     * Which region point onMapClick sets: 0 the heal-map triple, 1 type1Point, 2 type2Point; for
     * any other value it only sets needsRefresh.
     */
    public int editType;
    /**
     * The spinner item that a rename replaced, kept only when its position was above 0.
     */
    public RichTextItem lastSelected;
    public MapInfo currentMap;

    /**
     * Confirm handler of the name dialog. Empty text shows a toast and returns false; otherwise
     * the spinner item at the selected position is replaced by a new one holding the typed text.
     */
    private boolean onNameEdited(View view, Editable text) {
        if (text.length() == 0) {
            showToast("\u5730\u56fe\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a");
            return false;
        }
        int position = spinner.getSelectedItemPosition();
        RichTextItem item = new RichTextItem(text);
        RichTextItem oldItem = richItems.get(position);
        // Copying the section id and label lets lookups by id, such as positionOf, still find the
        // item.
        item.setIndex(oldItem.getIndex());
        item.setLabel(oldItem.getLabel());
        // Position -1 marks the name as changed: applyChanges builds mapNameBuffer only for items
        // whose position is 0 or less.
        item.withPosition(-1);
        if (oldItem.getPosition() > 0) {
            lastSelected = oldItem;
        }
        spinner.setItemAt(position, item);
        // The picker and the three region-point rows are refreshed from currentMap, and
        // focusSection also puts the spinner back on the shown section.
        searchDialog.restoreSelections(item);
        bindTriple(currentMap.triple);
        loadSection(currentMap.type1Point);
        MapInfo map = currentMap;
        focusSection(map.type2Point,
                map.index);
        currentMap.needsRefresh = true;
        return true;
    }

    /**
     * Runs MapLoadTask, given this editor and a new empty AtomicReference, through runBackground,
     * which hands it to showLoading; refreshRegionInfo calls this last, after the tables are read.
     */
    public final void loadAsync() {
        AtomicReference reference = new AtomicReference<>();
        runBackground(new MapLoadTask(this, reference));
    }

    // Draws the 64x64 tilemap of the region map background, 8 pixels per tile.
    public final Bitmap renderBackground(int width, int height) {
        // The addresses of the background graphics, palette and tilemap come from the ROM mapping;
        // showMapInfo lists the same three, with the same 224 taken off the palette one.
        RomMapping romMapping = reader.getActionList().getMapping();
        TileSet tiles = reader.readCompressedImage(romMapping.sRegionMapBg_GfxLZ(), romMapping.sRegionMapBg_Pal()
                - 224, 8, 256).getTiles();
        byte[] tilemap = reader.getPaletteColor(romMapping.sRegionMapBg_TilemapLZ()).getBytes();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int index = 0;
        // 64 rows by 64 columns of 8-pixel tiles make 512 by 512 pixels, the size getPreview asks
        // for. The tilemap must hold at least 4096 bytes, or the array read throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 64; ++i) {
            for (int j = 0; j < 64; ++j) {
                // Each tilemap byte is one tile number, masked to 0..255. index advances for all
                // 4096 cells, skipped ones included, so row i always starts at byte i*64.
                Bitmap tile = tiles.cropTile(tilemap[index++] & 0xFF);
                int px = j * 8, py = i * 8;
                // Tiles whose top-left corner lies outside the bitmap are skipped; for width 256
                // only columns j 0..31 are drawn. A tile that starts inside and runs past the edge
                // is clipped by the canvas.
                if (px < bitmap.getWidth() && py < bitmap.getHeight()) {
                    canvas.drawBitmap(tile, px, py, null);
                }
            }
        }
        return bitmap;
    }

    /**
     * Sets the region point chosen by editType to the map at x/y; taps where layerIndex has no
     * entry are ignored.
     */
    public final void onMapClick(int x, int y) {
        LayerEntry entry = layerIndex.getEntry(x,
                y);
        if (entry == null) {
            return;
        }
        int type = editType;
        if (type != 0) {
            if (type != 1) {
                if (type == 2) {
                    type2Label.setText(entry.getName());
                    type2Button.setEnabled(true);
                    Size size = entry.getSize();
                    // The offsets are half the map's size with integer division, so a 21 by 15 map
                    // gives 10 and 7.
                    int halfWidth = size.getWidth() / 2;
                    int halfHeight = size.getHeight() / 2;
                    currentMap.type2Point = new MapPoint(x,
                            y, halfWidth, halfHeight);
                    // 0 is View.VISIBLE.
                    type2Row.setVisibility(0);
                    type2XEdit.setValue(halfWidth);
                    type2YEdit.setValue(halfHeight);
                }
            } else {
                type1Label.setText(entry.getName());
                type1Button.setEnabled(true);
                Size size = entry.getSize();
                int halfWidth = size.getWidth() / 2;
                int halfHeight = size.getHeight() / 2;
                currentMap.type1Point = new MapPoint(x,
                        y, halfWidth, halfHeight);
                type1Row.setVisibility(0);
                type1XEdit.setValue(halfWidth);
                type1YEdit.setValue(halfHeight);
            }
        } else {
            type0Label.setText(entry.getName());
            type0Button.setEnabled(true);
            MapInfo map = currentMap;
            Triple triple = map.triple;
            // The heal-map triple keeps the index of the old triple, or -1 when there was none;
            // only x/y change.
            int index = triple == null ? -1 : triple.index;
            map.triple = new Triple(x, y, index);
        }
        currentMap.needsRefresh = true;
    }

    public final void postRefresh() {
        // View.post runs refreshMap on the view's UI thread, so it can be called from the
        // background load.
        mapView.post(() -> refreshMap());
    }

	public NumberEditText destXEdit;
	public NumberEditText pointXEdit;
	public NumberEditText destYEdit;
	public NumberEditText pointYEdit;
	public View flyPointPanel;
	public View mapNameRow;
	public TextView coordCaption;
	public NumberControlView quantityControl;
	public View toggleButton;
	public TextView mapNameLabel;
	public TextView pointMapLabel;
	/**
	 * Preview bitmap cached by getPreview and rebuilt when it is null or recycled.
	 */
	public Bitmap progressDialog;
	public View confirmButton;
	public View customPanel;
	public NumberEditText mapNumberEdit;
	public View mapButton;


	public Map<Integer, SectionRecord> sectionRecords;



	/**
	 * Shows section arg and resets mapInfo to it, dropping any edits. Ids outside equationEditor
	 * get no heal map, and ids with no section record have no fly point from a record.
	 */
	@SuppressLint("SetTextI18n")
	public final void selectIndex(int arg) {
		progress.hideProgress();
		Triple triple = arg >= 0 && arg < this.equationEditor.size() ? this.equationEditor.get(arg) : null;
		// The toggle is off only for the id equal to ActionListAdapter.mapsecNone.
		boolean b = arg != ActionListAdapter.mapsecNone;
		this.toggleButton.setEnabled(b);
		SectionRecord sectionRecord = this.sectionMap.get(arg);
		int section_count = 1;
		FlyPoint section_r1 = null;
		FlyPoint section_r2;
		if (sectionRecord != null) {
			// slots hold 1-based indices into sections
			int[] slots = sectionRecord.slots;
			// A slot value of 3 gives sections.get(2); 0, or a value past the end of the list,
			// gives no point.
			int num1 = slots[0] - 1;
			if(num1 >= 0 && num1 < this.sections.size()) {
				section_r1 = this.sections.get(num1);
			}
			// A record with two slots has a second fly point and raises section_count to 2, so
			// slots {3, 5} yield sections 2 and 4 with a count of 2.
			if (slots.length != 2) {
				section_r2 = null;
			} else {
				++section_count;
				int num2 = slots[1] - 1;
				if(num2 >= 0 && num2 < this.sections.size()) {
					section_r2 = this.sections.get(num2);
				} else {
					section_r2 = null;
				}
			}
		} else {
			section_r2 = null;
		}
		// When the section record gives no first point, the triple's sectionIndex, also 1-based,
		// supplies it.
		if (triple != null) {
			int secIndex = triple.sectionIndex - 1;
			if(section_r1 == null && secIndex >= 0 && secIndex < this.sections.size())
				section_r1 = this.sections.get(secIndex);
		}
		// A heal map whose map the index does not know is shown as 无 and stored as null.
		if(!this.updateMapLabel(triple)) {
			triple = null;
		}
		int mapNumberVal = mapNumberFor(arg);
		this.mapNumberEdit.setValue(mapNumberVal);
		int gameDataIndexVal = this.spinnerIndexFor(arg);
		// A stored type above 3 selects entry 0; values from 0 to 3 are passed on as they are.
		this.loading.setSelection(gameDataIndexVal > 3 ? 0 : gameDataIndexVal);
		this.updatePointLabels(section_r1);
		this.updateFlyPoint(section_r2, section_count);
		Quint customQuantityVal = this.customQuantityEdit.get(arg);
		if(customQuantityVal == null) {
			this.customPanel.setVisibility(View.GONE);
		} else {
			this.customPanel.setVisibility(View.VISIBLE);
			this.quantityControl.setValue(customQuantityVal.quantity);
			this.intervalLayout.setValue(customQuantityVal.interval);
		}
		this.refreshSelection();
		// Everything shown now matches the ROM, so editing starts as false; the fields below are
		// what applyChanges and saveResult work from.
		this.mapInfo.editing = false;
		this.mapInfo.index = arg;
		this.mapInfo.group = triple;
		this.mapInfo.firstSection = section_r1;
		this.mapInfo.secondSection = section_r2;
		this.mapInfo.sectionCount = section_count;
		this.mapInfo.customQuantity = customQuantityVal;
		this.mapInfo.selectedSlot = gameDataIndexVal;
	}

	/**
	 * With two fly points the captions get the number 1 and the second point's row is filled from
	 * secondSection. With any other count the captions drop the number and the second row is left
	 * as it was.
	 */
	@SuppressLint("SetTextI18n")
	public final void updateFlyPoint(FlyPoint secondSection, int sectionCount) {
			if (sectionCount == 2) {
				this.statusLabel.setVisibility(View.VISIBLE);
				this.startIndexEdit.setText("飞行点地图1：");
				this.coordCaption.setText("飞行点坐标1（X/Y）：");
				if (secondSection == null) {
					this.mapNameRow.setVisibility(View.GONE);
					this.imagePtrCheck.setText("无");
					this.mapButton.setEnabled(false);
				} else {
					this.mapNameRow.setVisibility(View.VISIBLE);
					// A map the index does not know is shown as its group and number in brackets
					// instead of a name.
					MapBlock mapBlock = this.layerIndex.findBlock(secondSection.getGroup(), secondSection.getNumber());
					if (mapBlock == null) {
						TextView textView = this.imagePtrCheck;
						textView.setText("<未知地图>(" + secondSection.getGroup() + "," + secondSection.getNumber() + ")");
					} else {
						this.imagePtrCheck.setText(mapBlock.getName());
					}
					this.mapButton.setEnabled(true);
					this.destXEdit.setValue(secondSection.getX());
					this.destYEdit.setValue(secondSection.getY());
				}
			} else {
				this.statusLabel.setVisibility(View.GONE);
			this.startIndexEdit.setText("飞行点地图：");
			this.coordCaption.setText("飞行点坐标（X/Y）：");
		}
	}

	/**
	 * Builds the PackedBuffer once from its hex bytes and three named fields, each given a byte
	 * offset and a size, and returns the same instance on every later call.
	 */
	public final PackedBuffer getPackedBuffer() {
		if (packedBuffer == null) {
			packedBuffer = new PackedBuffer(
					"00B518B40004000CD5282EDA041C00F007F8002290422AD00B4900F02FF817E006B581B007494000401800880749009169460A88824202D04A88824200D1002001B006BD0000E00891D70908FEFEFFFF3A2C04D0492C06D000280CD009E0002803D0042008E0002801D1002004E0012002E0022000E0032018BC02BC0847C046",
					new PackedBuffer.FieldSpec("MAPSEC_NONE", 0x8, 1),
					new PackedBuffer.FieldSpec("sFlyPosFlags", 0x44, 4),
					new PackedBuffer.FieldSpec("FlagGet", 0x48, 4)
			);
		}
		return packedBuffer;
	}

	/**
	 * Preview of this editor: the label 大地图 with the 512 by 512 background, rendered on first use
	 * and again whenever the cached bitmap is null or recycled.
	 */
	@Override
	public Pair<String, Bitmap> getPreview() {
		if (BitmapUtils.isNullOrRecycled(progressDialog)) {
			progressDialog = renderBackground(512, 512);
		}
		return new Pair<>("大地图", progressDialog);
	}

	/**
	 * Shows the first fly point. null hides its panel and disables its clear row; otherwise the
	 * row shows its map name, or group and number when the map is unknown, and its x/y.
	 */
	@SuppressLint("SetTextI18n")
	public final void updatePointLabels(FlyPoint firstSection) {
			if (firstSection == null) {
				this.flyPointPanel.setVisibility(View.GONE);
				this.pointMapLabel.setText("无");
				this.coordinateLabel.setEnabled(false);
			} else {
				this.flyPointPanel.setVisibility(View.VISIBLE);
			MapBlock mapBlock = this.layerIndex.findBlock(firstSection.getGroup(), firstSection.getNumber());
			if (mapBlock == null) {
				TextView textView = this.pointMapLabel;
				textView.setText("<未知地图>(" + firstSection.getGroup() + "," + firstSection.getNumber() + ")");
			} else {
				this.pointMapLabel.setText(mapBlock.getName());
			}
			this.coordinateLabel.setEnabled(true);
			this.pointXEdit.setValue(firstSection.getX());
			this.pointYEdit.setValue(firstSection.getY());
		}
	}

	/**
	 * Shows the heal map's name and enables its button only when the triple is not null and its
	 * map is known. It returns whether the map was shown, which selectIndex and onPickerSelected
	 * use to drop the triple.
	 */
	public final boolean updateMapLabel(Triple triple) {
		if(triple != null) {
			MapBlock mapBlock = this.layerIndex.findBlock(triple.mapGroup, triple.mapNumber);
			if(mapBlock != null) {
				this.mapNameLabel.setText(mapBlock.getName());
				this.confirmButton.setEnabled(true);
				return true;
			}
		}
		this.mapNameLabel.setText("无");
		this.confirmButton.setEnabled(false);
		return false;
	}

    public List<Integer> cachedIds;

    public TextView pickLabel;
    public TextView addLabel;
    public EditTextDialog nameDialog;

    public View flyRow;
    public View flagRow;
    public View clearRow;
    public NumberEditText idEdit;
    public NumberEditText zEdit;

    /**
     * Wires every view to its handler. initViews calls this last, after each view field used here
     * has been found, because a field that is still null would throw NullPointerException here.
     */
    public final void bindListeners() {
        mapView.setOnCoordClickListener(this::onCoordClicked);
        mapSpinner.setOnItemSelectedListener(this::onSpinnerSelected);
        mapSpinner.setOnInterceptPopShow(this::onSpinnerPopShow);
        pickLabel.setOnClickListener(this::onPickLabelClicked);
        addLabel.setOnClickListener(this::onAddLabelClicked);
        imagePtrCheck.setOnClickListener(this::onImageClicked);
        nameDialog.setOnConfirmListener(this::onNameEdited);

        flyRow.setOnClickListener(this::onFlyRowClicked);
        flagRow.setOnClickListener(this::onFlagRowClicked);
        coordinateLabel.setOnClickListener(this::onCoordinateLabelClicked);
        clearRow.setOnClickListener(this::onClearRowClicked);
        valueControl.setOnValueChangedListener(this::onValueControlChanged);
        intervalLayout.setOnValueChangedListener(this::onIntervalChanged);
        yEdit.setOnIntValueChangedListener(this::onYChanged);
        idEdit.setOnIntValueChangedListener(this::onIdChanged);
        widthEdit.setOnIntValueChangedListener(this::onWidthChanged);
        xEdit.setOnIntValueChangedListener(this::onXChanged);
        zEdit.setOnIntValueChangedListener(this::onZChanged);
    }

    // Collects, by name, the buffers that the pending changes need before they can be written.
    @Override
    public void applyChanges() {
        // The processor's get collects ByteChunks under fixed names, each sized for what the edits
        // need; process then receives an address and the collected map and hands both to
        // saveResult.
        attachProcessor(new Processor() {
            @Override
            public LayerMap get() {
                LayerMap reader = new LayerMap();
                // With the placeholder selected there is no section, so the empty map is returned.
                if (FlyPointEditor.getNameSpinner(FlyPointEditor.this).getSelectedItemPosition() == 0) {
                    return reader;
                }
                RichTextItem label = FlyPointEditor.getNameSpinner(FlyPointEditor.this).getSelectedItem();
                int mapIndex = FlyPointEditor.getMapInfo(FlyPointEditor.this).index;
                // Only a renamed item, with position 0 or less, needs its name written. The chunk
                // gets the header id, the new bytes with their terminator, and the byte length of
                // the name stored now.
                if (label.getPosition() <= 0) {
                    reader.put("mapNameBuffer",
                            new ByteChunk(FlyPointEditor.getMapInfo(FlyPointEditor.this).header.id,
                                    label.getTerminatedBytes(),
                                    FlyPointEditor.getNameProvider(FlyPointEditor.this)
                                            .getMapName(FlyPointEditor.getMapInfo(FlyPointEditor.this).header.id),
                                    true));
                }
                // A section id past the cached table needs room for the whole sMapHealLocations
                // table: 3 bytes per id plus one.
                if (mapIndex >= FlyPointEditor.getCachedIds(FlyPointEditor.this).size()) {
                    ByteChunk chunk = ByteChunk.create();
                    chunk.setCapacity(ActionListAdapter.mapsecNone * 3 + 1, true);
                    reader.put("mapHealLocationsBuffer", chunk);
                }
                HealLocations.Location location = FlyPointEditor.getMapInfo(FlyPointEditor.this).activity;
                boolean flyFlagsAdded = false;
                int hasExtra = 0;
                // hasExtra counts how many of the two heal locations held in mapInfo are not yet
                // in the table, from 0 to 2.
                if (location != null && !FlyPointEditor.getIdList(FlyPointEditor.this)
                        .contains(FlyPointEditor.getMapInfo(FlyPointEditor.this).activity)) {
                    hasExtra++;
                }
                if (FlyPointEditor.getMapInfo(FlyPointEditor.this).colorSpinner != null
                        && !FlyPointEditor.getIdList(FlyPointEditor.this)
                        .contains(FlyPointEditor.getMapInfo(FlyPointEditor.this).colorSpinner)) {
                    hasExtra++;
                }
                if (hasExtra > 0) {
                    int recordIndex = FlyPointEditor.getHeaderReader(FlyPointEditor.this).getBlockInfo().getBlockIndex();
                    int sectionOffset = FlyPointEditor.getRowReader(FlyPointEditor.this).getBlockInfo().getBlockOffset();
                    ByteChunk chunk = ByteChunk.create();
                    // Reads the 8-byte row of the heal cursor's record: the table offset plus the
                    // record index times 8.
                    byte[] data = FlyPointEditor.getDataReader(FlyPointEditor.this).readBytes(sectionOffset + recordIndex * 8, 8);
                    boolean allInvalid = true;
                    for (int i = 0, len = data.length; i < len; i++) {
                        byte b = data[i];
                        // Any byte other than 0xFF (-1) or 0x7F means the row is in use.
                        if (b != -1 && b != Byte.MAX_VALUE) {
                            allInvalid = false;
                            break;
                        }
                    }
                    if (!allInvalid) {
                        // Room is 512 bytes while the table has fewer than 64 entries, else 8
                        // bytes per entry counting the extras, so 70 entries and 1 extra give 568.
                        // A row of only 0xFF/0x7F bytes leaves the chunk at its default size.
                        chunk.setCapacity(FlyPointEditor.getIdList(FlyPointEditor.this).size() < 64 ? 512
                                : (FlyPointEditor.getIdList(FlyPointEditor.this).size() + hasExtra) * 8, true);
                    }
                    reader.put("healLocationBuffer", chunk);
                }
                int targetId = FlyPointEditor.getIdEdit(FlyPointEditor.this).getIntValue();
                // The id field's values 0, 65535 and 65278, or any pending ids, skip the flag
                // buffer.
                if (targetId != 0 && targetId != 65535 && targetId != 65278
                        && FlyPointEditor.getPendingIds(FlyPointEditor.this).isEmpty()) {
                    NumericValue current = (IntValue) FlyPointEditor.getFlyIntValues(FlyPointEditor.this).get(mapIndex);
                    // A stored value that differs from the field and has offset 0 is treated as
                    // none.
                    if (!NumberUtils.isEqual(current, Integer.valueOf(targetId)) && current != null && current.getOffset() == 0) {
                        current = null;
                    }
                    if (current == null) {
                        // With no stored value there is room for two bytes per section id, and the
                        // icon table below is then needed as well.
                        ByteChunk chunk = ByteChunk.create();
                        chunk.setCapacity(ActionListAdapter.mapsecNone * 2, true);
                        reader.put("flyPosFlagsBuffer", chunk);
                        flyFlagsAdded = true;
                    }
                }
                // && binds tighter than ||, so the icon table is needed when flags were added, or
                // when there are no fly points and the selected icon type differs from
                // mapInfo.flyIconIndex.
                if (flyFlagsAdded || FlyPointEditor.getFlyPoints(FlyPointEditor.this).isEmpty()
                        && FlyPointEditor.getMapInfo(FlyPointEditor.this).flyIconIndex
                        != FlyPointEditor.getFlySpinner(FlyPointEditor.this).getSelectedItemPosition()) {
                    ByteChunk chunk = ByteChunk.create();
                    chunk.setCapacity(NumberUtils.iconOffset(ActionListAdapter.mapsecNone)
                            + FlyPointEditor.this.getFlyIconInfo().flyIconOffset, true);
                    reader.put("flyIconTypeTableBuffer", chunk);
                }
                return reader;
            }

            @Override
            public void process(int flag, LayerMap result) {
                // flag is the address the collected chunks are written from.
                FlyPointEditor.applyResult(FlyPointEditor.this, flag, result);
            }
        });
    }

    public TextView headerLabel;

    public TextView titleLabel;
    public NumberEditText offsetEdit;

    public View actionRow, regionRow;

    public PokeTextSpinner cyclingSpinner;
    public SearchPickerDialog pickerDialog;
    public TextView regionLabel;

    public View negativeButton;
    public View pickerRow;
    public View pickerSpinnerRow;

    public NumberControlView durationLayout;
    public MessageDialog2 addressDialog;
    public View titleBar;
    public List<RichTextItem> items;


    /**
     * Builds the screen in an order that matters: views first, then the spinner items, the
     * dialogs, the map index (refreshPicker), the ROM tables (refreshRegionInfo), and the
     * listeners last.
     */
    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        inflateView(R.layout.activity_fly_point_edit);
        // progress hides the soft keyboard for the dialog and spinner handlers.
        progress = new InputController(activity);

        cyclingSpinner = (PokeTextSpinner) findView(R.id.cycle_spin);
        headerLabel = (TextView) findView(R.id.text_status);
        titleLabel = (TextView) findView(R.id.text_name);
        actionRow = findView(R.id.title_block);
        xEdit = (NumberEditText) findView(R.id.spin_x);
        widthEdit = (NumberEditText) findView(R.id.spin_width);
        imagePtrCheck = (TextView) findView(R.id.image_ptr);
        regionRow = findView(R.id.spacer_1);
        yEdit = (NumberEditText) findView(R.id.spin_y);
        heightEdit = (NumberEditText) findView(R.id.spin_height);
        offsetEdit = (NumberEditText) findView(R.id.spin_index);
        statusLabel = findView(R.id.spacer_2);
        startIndexEdit = (TextView) findView(R.id.title_data_ptr);
        regionLabel = (TextView) findView(R.id.text_region);
        negativeButton = findView(R.id.button_automatic);
        durationLayout = (NumberControlView) findView(R.id.spin_lang_up);
        intervalLayout = (NumberControlView) findView(R.id.spin_lang_down);
        titleBar = findView(R.id.bar_title);
        pickerRow = findView(R.id.block_region);
        coordinateLabel = findView(R.id.block_name);
        pickerSpinnerRow = findView(R.id.block_pos);
        loading = (Spinner) findView(R.id.spin_color);
        dirty = (TextView) findView(R.id.status_label);
        // The section's views the handlers and selectIndex use; the spinner and the picker under
        // each name the handlers call them by.
        mapSpinner = spinner = cyclingSpinner;
        toggleButton = findView(R.id.fly_toggle);
        mapNumberEdit = findView(R.id.fly_map_number);
        // Two names for one view: through these aliases, the handlers written for sections, layers
        // and groups act on the fly point rows.
        flyPointPanel = sectionPanel = findView(R.id.fly_point_panel);
        pointMapLabel = mapNameView = findView(R.id.fly_point_map);
        pointXEdit = findView(R.id.fly_point_x);
        pointYEdit = findView(R.id.fly_point_y);
        coordCaption = findView(R.id.fly_coord_caption);
        mapNameRow = layerPanel = findView(R.id.fly_dest_row);
        mapButton = layerButton = findView(R.id.fly_dest_button);
        destXEdit = findView(R.id.fly_dest_x);
        destYEdit = findView(R.id.fly_dest_y);
        customPanel = findView(R.id.fly_custom_panel);
        quantityControl = findView(R.id.fly_quantity);
        mapNameLabel = findView(R.id.fly_heal_map);
        confirmButton = findView(R.id.fly_heal_map_button);
        pickLabel = findView(R.id.fly_pick_heal_map);
        addLabel = findView(R.id.fly_pick_section);
        flyRow = findView(R.id.fly_row);
        flagRow = findView(R.id.fly_flag_row);
        // The clear row, the group clear button and the heal-map button are one view, and
        // groupLabel is the heal-map label, so onClearGroup updates the heal-map row.
        clearRow = groupClearButton = confirmButton;
        groupLabel = mapNameLabel;
        valueControl = findView(R.id.fly_value);
        idEdit = findView(R.id.fly_id);
        zEdit = findView(R.id.fly_z);
        // Starts empty, so selectIndex hides the custom panel until entries are added.
        customQuantityEdit = new HashMap<>();
        // The region map points a renamed section shows again (onNameEdited) are the section's own.
        currentMap = mapInfo;
        type0Label = findView(R.id.fly_type0_label);
        type0Button = findView(R.id.fly_type0_button);
        type1Row = findView(R.id.fly_type1_row);
        type1Label = findView(R.id.fly_type1_label);
        type1Button = findView(R.id.fly_type1_button);
        type1XEdit = findView(R.id.fly_type1_x);
        type1YEdit = findView(R.id.fly_type1_y);
        type2Row = findView(R.id.fly_type2_row);
        type2Label = findView(R.id.fly_type2_label);
        type2Button = findView(R.id.fly_type2_button);
        type2XEdit = findView(R.id.fly_type2_x);
        type2YEdit = findView(R.id.fly_type2_y);

        // Spinner position 0 is the placeholder added below, so each section's position is its
        // place in getRegionList plus one.
        items = new ArrayList<>(getRegionList());
        // Placeholder entry for "none" at the top of the list
        RichTextItem richTextItem = new RichTextItem("无");
        richTextItem.setLabel("[--]");
        items.add(0, richTextItem);

        // The labels follow the fly icon types: 0 none, 1 town, 2 red frame.
        loading.setAdapter(new ArrayAdapter<>(activity, R.layout.item_array, new String[]{"无", "城镇", "红框"}));

        mapView = (WorldMapImageView) findView(R.id.map_view);
        cyclingSpinner.setDataList(items);
        // richItems and items name the same list that was handed to the spinner.
        richItems = items;
        pickerDialog = new SearchPickerDialog(activity);
        // searchDialog and pickerDialog name the same dialog.
        searchDialog = pickerDialog;
        pickerDialog.setSelectionListener((first, second) -> onPickerSelected(first, second));
        pickerDialog.setOnShowListener(di -> onPickerShow(di));
        nameDialog = new EditTextDialog(activity, "修改地图名称");
        nameDialog.setShowSoftKeyboard(true);
        nameDialog.setOnShowListener(di -> onNameDialogShow(di));
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage("地图数据改变，是否保存？");
        builder.setNegativeText("不保存");
        builder.setPositiveText("保存");
        builder.setCancelable(true);
        builder.setCanceledOnTouchOutside(false);
        builder.setOnPositiveClick(view -> onPositiveClick(view));
        builder.setOnNegativeClick(view -> onNegativeClick(view));
        builder.setOnCancelClick(() -> onCancelClick());

        exportFile = builder.create();
        refreshPicker();
        refreshRegionInfo();
        bindListeners();
    }

    @Override
    public void showMapInfo() {
        // Shows the ROM addresses of the region map graphics in a dialog that is created once and
        // reused.
        if (addressDialog == null) {
            addressDialog = new MessageDialog2(activity);
            addressDialog.setTitle("地址信息");
            addressDialog.setCancelable(true);
        }

        RomMapping data = reader.getActionList().getMapping();

        // 大地图图片地址
        String gfxLzAddr = NumberUtils.toHexString(data.sRegionMapBg_GfxLZ());
        // 大地图调色板地址
        String palAddr = NumberUtils.toHexString(data.sRegionMapBg_Pal() - 224);

        // 大地图raw地址
        String tilemapAddr = NumberUtils.toHexString(data.sRegionMapBg_TilemapLZ());

        // 城镇缩略图图片地址
        String cityGfxAddr = NumberUtils.toHexString(data.sRegionMapCityZoomTiles_Gfx());
        // 城镇缩略图文字图片地址
        String cityTextGfxAddr = NumberUtils.toHexString(data.gRegionMapCityZoomText_Gfx());
        // 城镇缩略图调色板地址
        String cityPalAddr = NumberUtils.toHexString(data.gRegionMapCityZoomTiles_Pal());

        // 男主角头像图片地址
        String brendanGfxAddr = NumberUtils.toHexString(data.sRegionMapPlayerIcon_BrendanGfx());
        // 男主角头像调色板地址
        String brendanPalAddr = NumberUtils.toHexString(data.sRegionMapPlayerIcon_BrendanPal());
        // 女主角头像图片地址
        String mayGfxAddr = NumberUtils.toHexString(data.sRegionMapPlayerIcon_MayGfx());
        // 女主角头像调色板地址
        String mayPalAddr = NumberUtils.toHexString(data.sRegionMapPlayerIcon_MayPal());

        // Each line fills its template by replacing the $ placeholder with the hex address, which
        // follows the 0x prefix.
        String body = "大地图图片地址：0x$gfxLzAddr".replace("$gfxLzAddr", gfxLzAddr)
                + "\n大地图调色板地址：0x$palAddr".replace("$palAddr", palAddr)
                + "\n大地图raw地址：0x$tilemapAddr".replace("$tilemapAddr", tilemapAddr)

                + "\n城镇缩略图图片地址：0x$cityGfxAddr".replace("$cityGfxAddr", cityGfxAddr)
                + "\n城镇缩略图文字图片地址：0x$cityTextGfxAddr".replace("$cityTextGfxAddr", cityTextGfxAddr)
                + "\n城镇缩略图调色板地址：0x$cityPalAddr".replace("$cityPalAddr", cityPalAddr)

                + "\n男主角头像图片地址：0x$brendanGfxAddr".replace("$brendanGfxAddr", brendanGfxAddr)
                + "\n男主角头像调色板地址：0x$brendanPalAddr".replace("$brendanPalAddr", brendanPalAddr)
                + "\n女主角头像图片地址：0x$mayGfxAddr".replace("$mayGfxAddr", mayGfxAddr)
                + "\n女主角头像调色板地址：0x$mayPalAddr".replace("$mayPalAddr", mayPalAddr);

        addressDialog.setBody(body);
        addressDialog.show();
    }

    // The handlers bindListeners and the save prompt name, each handing on to the handler
    // written for that view.

    private void onCoordClicked(int x, int y, int lastX, int lastY) {
        onMapTouched(x, y, lastX, lastY);
    }

    private void onSpinnerSelected(int position, boolean byUser) {
        onSectionPicked(position, byUser);
    }

    private boolean onSpinnerPopShow() {
        return onBack();
    }

    private void onPickLabelClicked(View view) {
        onSearchGroup(view);
    }

    private void onAddLabelClicked(View view) {
        onSearchSection(view);
    }

    private void onClearRowClicked(View view) {
        onClearGroup(view);
    }

    private void onCoordinateLabelClicked(View view) {
        onClearSection(view);
    }

    private void onImageClicked(View view) {
        onClearLayer(view);
    }

    private void onValueControlChanged(int index, boolean changed) {
        onGroupSet(index, changed);
    }

    private void onIntervalChanged(int index, boolean changed) {
        onGroupClear(index, changed);
    }

    private void onXChanged(int index, boolean changed) {
        onSectionSet(index, changed);
    }

    private void onYChanged(int index, boolean changed) {
        onSectionToggle(index, changed);
    }

    private void onWidthChanged(int index, boolean changed) {
        onLayerSet(index, changed);
    }

    private void onZChanged(int index, boolean changed) {
        onLayerToggle(index, changed);
    }

    private void onIdChanged(int index, boolean changed) {
        onEditingChanged(index, changed);
    }

    // Save prompt: "保存" saves, then applies the pending switch, "不保存" drops the edits, back cancels.
    private void onPositiveClick(View view) {
        onApplyClick(view);
    }

    private void onNegativeClick(View view) {
        onReset(view);
    }

    private void onCancelClick() {
        onCancel();
    }

    // ----- State the handlers and the save step share, and the members they call -----

    /** Hides the soft keyboard the name dialog leaves open. */
    public InputController progress;

    /** The fly points of the fly table in table order; section records hold 1-based indices. */
    public List<FlyPoint> sections = new ArrayList<>();

    /** The sHealLocations entries in table order. */
    public List<HealLocations.Location> healLocations = new ArrayList<>();

    /** Position of a region id in the name spinner; the placeholder "无" (position 0) for none. */
    public final int positionOf(int index) {
        // Linear search from 1 that skips the placeholder. With items still null, before
        // initViews, or with an unknown id, the result is 0. On FireRed, where ids start at 88, id
        // 90 is at position 3.
        if (items == null) {
            return 0;
        }
        for (int i = 1; i < items.size(); i++) {
            if (items.get(i).getIndex() == index) {
                return i;
            }
        }
        return 0;
    }

    /** Shows the region with this id and remembers where its name is stored. */
    public final void applyIndex(int index) {
        // mapInfo.header holds the offset of the section's name text, which applyChanges uses to
        // size the new name.
        selectIndex(index);
        mapInfo.header = new MapInfo.Header(nameOffsetOf(index));
        mapInfo.editing = false;
    }

    /** "不保存": drops the edits, then shows the region the user switched to (or the same one). */
    public final void resetSelection() {
        // The parked id takes precedence over the current one. Clearing it before applyIndex means
        // no later save switches again.
        int index = pendingEntries != -1 ? pendingEntries : mapInfo.index;
        pendingEntries = -1;
        mapSpinner.setSelection(positionOf(index));
        applyIndex(index);
    }

    public final void refreshMap() {
        // The grid is handed over again, then invalidate makes the view redraw.
        mapView.setMapSectionIdTable(indexGrid);
        mapView.invalidate();
    }

    /** The map number stored for the section (0 when none). */
    public final int mapNumberFor(int index) {
        Integer number = indexMap.get(index);
        return number == null ? 0 : number;
    }

    /** The fly icon type of the section: 0 none, 1 town, 2 red frame. */
    public final int spinnerIndexFor(int index) {
        return index >= 0 && index < indexList.size() ? indexList.get(index) : 0;
    }

    /** Puts the map cursor on the section shown. */
    public final void refreshSelection() {
        // Row-major scan: the cursor goes to the first cell, top row first, that holds
        // mapInfo.index; with no such cell the cursor stays where it is.
        for (int y = 0; y < indexGrid.length; y++) {
            for (int x = 0; x < indexGrid[y].length; x++) {
                if (indexGrid[y][x] == mapInfo.index) {
                    mapView.moveCursorTo(x, y);
                    return;
                }
            }
        }
    }

    /** The second fly point is picked like the first one (selectKind 2). */
    private void onFlyRowClicked(View view) {
        // Needs a section chosen. The picker starts at the second point's group and number when
        // the map index knows them, else at 0,0.
        if (mapSpinner.getSelectedItemPosition() == 0) {
            showToast("请先选择地图名称");
            return;
        }
        int x = 0;
        int y = 0;
        FlyPoint point = mapInfo.secondSection;
        if (point != null && layerIndex.findPosition(point.getGroup(), point.getNumber()) != null) {
            x = point.getGroup();
            y = point.getNumber();
        }
        selectKind = 2;
        searchDialog.showAt(x, y);
    }

    /** Opens the name dialog on the selected region's name. */
    private void onFlagRowClicked(View view) {
        if (mapSpinner.getSelectedItemPosition() == 0) {
            showToast("请先选择地图名称");
            return;
        }
        nameDialog.show();
    }

    private void onPickerShow(DialogInterface dialog) {
        progress.hideProgress();
    }

    private void onNameDialogShow(DialogInterface dialog) {
        RichTextItem item = cyclingSpinner.getSelectedItem();
        if (item != null) {
            // The dialog opens on the current name text of the selected item.
            nameDialog.setText(item.getText());
        }
    }

    /**
     * A map picked in the search dialog: selectKind 0 sets the heal-location map, 1 the first fly
     * point's map and 2 the second one's (x/y kept when the point existed).
     */
    public final void onPickerSelected(int group, int number) {
        // 0: the new triple keeps the old heal index, or 0 when there was none, and is dropped if
        // its map is unknown.
        if (selectKind == 0) {
            Triple old = mapInfo.group;
            mapInfo.group = new Triple(group, number, old == null ? 0 : old.healIndex);
            if (!updateMapLabel(mapInfo.group)) {
                mapInfo.group = null;
            }
        } else if (selectKind == 1) {
            FlyPoint old = mapInfo.firstSection;
            // A point made for a section with no fly point gets offset 0, which writeFlyPoint
            // skips; an existing point keeps its offset and x/y.
            mapInfo.firstSection = old == null ? new FlyPoint(0, group, number, 0, 0)
                    : new FlyPoint(old.getOffset(), group, number, old.getX(), old.getY());
            updatePointLabels(mapInfo.firstSection);
        } else {
            FlyPoint old = mapInfo.secondSection;
            mapInfo.secondSection = old == null ? new FlyPoint(0, group, number, 0, 0)
                    : new FlyPoint(old.getOffset(), group, number, old.getX(), old.getY());
            updateFlyPoint(mapInfo.secondSection, mapInfo.sectionCount);
        }
        // Every pick marks the section edited, even one whose heal map was dropped.
        mapInfo.editing = true;
    }

    /** Binds the maps of the open ROM (the map editor's map list) to the picker. */
    public final void refreshPicker() {
        // layerIndex is replaced by the map editor's repository, so lookups by group and number
        // use the maps loaded there.
        layerIndex = activity.getAdvanceMapActivity().getMapRepository();
        pickerDialog.bindLayerIndex(layerIndex);
    }

    /**
     * Reads the region data of the ROM: the heal-location map of every section (sMapHealLocations,
     * 3 bytes each), the heal locations, and then draws the background in the background.
     */
    public final void refreshRegionInfo() {
        RomMapping mapping = reader.getActionList().getMapping();
        equationEditor = new ArrayList<>();
        // One 3-byte entry for each id below mapsecNone; the three bytes become the Triple's three
        // fields.
        int base = mapping.sMapHealLocations();
        for (int i = 0; i < ActionListAdapter.mapsecNone; i++) {
            int offset = base + i * 3;
            equationEditor.add(new Triple(reader.readUnsignedByte(offset),
                    reader.readUnsignedByte(offset + 1), reader.readUnsignedByte(offset + 2)));
        }
        // cachedIds holds one heal index per section id, in the same order.
        cachedIds = new ArrayList<>();
        for (int i = 0; i < equationEditor.size(); i++) {
            cachedIds.add(equationEditor.get(i).healIndex);
        }
        healLocations = new ArrayList<>();
        int healBase = reader.getActionList().healLocations();
        for (Triple triple : equationEditor) {
            // The heal table is read up to the highest heal index in use. With heal indexes 3, 1
            // and 5, the first adds entries 0 to 2, the second adds none and the third adds 3 and
            // 4. sections gets a FlyPoint at each same offset, so both lists stay in step.
            if (triple.healIndex > healLocations.size()) {
                for (int i = healLocations.size(); i < triple.healIndex; i++) {
                    healLocations.add(new HealLocations.Location(reader, healBase + i * HealLocations.ENTRY_SIZE));
                    sections.add(new FlyPoint(reader, healBase + i * HealLocations.ENTRY_SIZE));
                }
            }
        }
        // Loading starts only after the tables above are read.
        loadAsync();
    }

    /** Names of every region id, from the ROM's region-map name table. */
    public final List<RichTextItem> getRegionList() {
        List<RichTextItem> list = new ArrayList<>();
        // FireRed lists start at id 88, other versions at 0. Ids with no text get an empty item,
        // so positions stay in step with ids.
        int first = reader.getActionList().version.isFireRedProject() ? 88 : 0;
        for (int id = first; id < ActionListAdapter.mapsecNone; id++) {
            RichTextItem item = reader.readText(id);
            if (item == null) {
                item = new RichTextItem("");
            }
            item.setIndex(id);
            list.add(item);
        }
        return list;
    }

    /** Offset of the name text of a region id (0 when it has none). */
    public final int nameOffsetOf(int id) {
        // Follows the pointer that sits at namePointerOf(id).
        return reader.readIntPointer(namePointerOf(id));
    }

    /** Where the pointer to a region's name sits: FireRed 4-byte pointers from id 88, else 8-byte entries. */
    public final int namePointerOf(int id) {
        int base = reader.getActionList().mapNameDataOffset();
        if (reader.getActionList().version.isFireRedProject()) {
            // FireRed uses 4 bytes per id from 88, so id 90 is at base+8. Otherwise the pointer is
            // the second word of an 8-byte entry, so id 3 is at base+28.
            return base + (id - 88) * 4;
        }
        return base + id * 8 + 4;
    }

    /** Bytes the name at this offset takes now, terminator included. */
    public final int getMapName(int textOffset) {
        // Decodes the text from the ROM only to measure it; applyChanges passes this length along
        // with the new name.
        return new RichTextItem(reader, textOffset).loadFromReader().encodedLength();
    }

    public final void bindTriple(Triple triple) {
        // Uses the triple's mapGroup and mapNum; a null triple or an unknown map shows 无 and
        // disables the button.
        MapBlock block = triple == null ? null : layerIndex.findBlock(triple.mapGroup, triple.mapNum);
        type0Label.setText(block == null ? "无" : block.getName());
        type0Button.setEnabled(block != null);
    }

    public final void loadSection(MapPoint point) {
        // Shows type1Point in its row without changing the point; null hides the row.
        if (point == null) {
            type1Row.setVisibility(View.GONE);
            type1Label.setText("无");
            type1Button.setEnabled(false);
            return;
        }
        MapBlock block = layerIndex.findBlock(point.getGroup(), point.getNumber());
        type1Label.setText(block == null ? "<未知地图>(" + point.getGroup() + "," + point.getNumber() + ")" : block.getName());
        type1Button.setEnabled(true);
        type1Row.setVisibility(View.VISIBLE);
        type1XEdit.setValue(point.x);
        type1YEdit.setValue(point.y);
    }

    public final void focusSection(MapPoint point, int index) {
        if (point == null) {
            type2Row.setVisibility(View.GONE);
            type2Label.setText("无");
            type2Button.setEnabled(false);
        } else {
            MapBlock block = layerIndex.findBlock(point.getGroup(), point.getNumber());
            type2Label.setText(block == null ? "<未知地图>(" + point.getGroup() + "," + point.getNumber() + ")" : block.getName());
            type2Button.setEnabled(true);
            type2Row.setVisibility(View.VISIBLE);
            type2XEdit.setValue(point.x);
            type2YEdit.setValue(point.y);
        }
        // The spinner is also put back on section index, which after a rename shows the same
        // section again.
        spinner.setSelection(positionOf(index));
    }

    public final void applyGroup(Triple group) {
        // The return value is not used here, so the triple is kept even if its map is unknown.
        updateMapLabel(group);
    }

    public final void applySection(SectionRecord section) {
        // null clears the row through onClearSection with no view; otherwise xEdit shows the
        // record's value and yEdit its flag.
        if (section == null) {
            onClearSection(null);
            return;
        }
        sectionPanel.setVisibility(View.VISIBLE);
        coordinateLabel.setEnabled(true);
        xEdit.setValue(section.value);
        yEdit.setValue(section.flag);
    }

    public final void applyLayer(SectionRecord layer, int mask) {
        // null clears through onClearLayer; otherwise mask goes to valueControl along with the
        // layer's value and flag.
        if (layer == null) {
            onClearLayer(null);
            return;
        }
        layerPanel.setVisibility(View.VISIBLE);
        layerButton.setEnabled(true);
        widthEdit.setValue(layer.value);
        zEdit.setValue(layer.flag);
        valueControl.setValue(mask);
    }

    public final void runBackground(OpenCloseAction action) {
        showLoading(action);
    }

    public final MapInfo getFlyIconInfo() {
        // The same MapInfo as mapInfo; applyChanges reads flyIconOffset from it.
        return mapInfo;
    }

    /** The heal-location table with the record of the shown section. */
    public final TableCursor healCursor() {
        Triple group = mapInfo.group;
        // An existing heal index n points at record n-1. Index 0, or no heal map, points at
        // healLocations.size(), the slot after the last one read, while heal index 4 gives 3.
        int index = group != null && group.healIndex > 0 ? group.healIndex - 1 : healLocations.size();
        return new TableCursor(reader.getActionList().healLocations(), index);
    }

    /**
     * Writes what the save step collected, from the free-space address on: the new name (its
     * pointer moved to it) and the section's heal-location map; the fly points shown are written
     * over their own entries.
     */
    public final void saveResult(int address, LayerMap result) {
        // offset moves past each chunk written, so a later chunk follows the one before it.
        int offset = address;
        ByteChunk name = result.get("mapNameBuffer");
        if (name != null) {
            // encodeDefault returns the number of bytes it wrote. This section's name pointer then
            // goes to where the chunk was written, and the header follows it so the next save
            // measures the new name.
            offset += name.encodeDefault(reader, offset, true);
            reader.writePointer(namePointerOf(mapInfo.index), name.getWritePos());
            mapInfo.header = new MapInfo.Header(name.getWritePos());
        }
        Triple group = mapInfo.group;
        // The three bytes go back in the order refreshRegionInfo read them; a negative index
        // writes nothing.
        if (group != null && mapInfo.index >= 0) {
            int at = reader.getActionList().getMapping().sMapHealLocations() + mapInfo.index * 3;
            reader.writeByte(at, group.mapGroup);
            reader.writeByte(at + 1, group.mapNum);
            reader.writeByte(at + 2, group.healIndex);
            if (mapInfo.index < equationEditor.size()) {
                equationEditor.set(mapInfo.index, group);
            }
        }
        // Fly point coordinates come from the edit fields at save time, not from the FlyPoint
        // objects.
        writeFlyPoint(mapInfo.firstSection, pointXEdit, pointYEdit);
        writeFlyPoint(mapInfo.secondSection, destXEdit, destYEdit);
        // Written to the file as the door editor's save does; the map editor keeps no note of it.
        reader.save();
        mapInfo.editing = false;
        showToast("保存成功");
        // The parked switch runs only after the write and the save, so the edits are stored for
        // the section they were made on.
        if (pendingEntries != -1) {
            mapSpinner.setSelection(positionOf(pendingEntries));
            applyIndex(pendingEntries);
            pendingEntries = -1;
        }
    }

    /**
     * Writes a fly point over its entry of the heal-location table with the coordinates of its
     * fields, and keeps the entry read. A point picked for a section without one has no entry.
     */
    public final void writeFlyPoint(FlyPoint point, NumberEditText x, NumberEditText y) {
        // Offset 0 marks a point with no table entry, such as one made by onPickerSelected.
        if (point == null || point.getOffset() == 0) {
            return;
        }
        // Entry number from the offset: an offset three entries past the start of the table gives
        // i 3, which must be below the size of both caches, or set throws
        // IndexOutOfBoundsException.
        int i = (point.getOffset() - reader.getActionList().healLocations()) / HealLocations.ENTRY_SIZE;
        HealLocations.Location location = new HealLocations.Location(point.getGroup(), point.getNumber(),
                x.getIntValue(), y.getIntValue());
        location.writeTo(reader, point.getOffset());
        healLocations.set(i, location);
        // The FlyPoint is read back from the bytes just written, so the cache matches the ROM.
        sections.set(i, new FlyPoint(reader, point.getOffset()));
    }

    // Static accessors the save step uses.

    public static PokeTextSpinner getNameSpinner(FlyPointEditor editor) {
        return editor.cyclingSpinner;
    }

    public static MapInfo getMapInfo(FlyPointEditor editor) {
        return editor.mapInfo;
    }

    /**
     * The editor itself supplies getMapName.
     */
    public static FlyPointEditor getNameProvider(FlyPointEditor editor) {
        return editor;
    }

    public static List<Integer> getCachedIds(FlyPointEditor editor) {
        return editor.cachedIds;
    }

    public static List<HealLocations.Location> getIdList(FlyPointEditor editor) {
        return editor.healLocations;
    }

    /**
     * Both this and getRowReader build a new cursor from healCursor; applyChanges takes the block
     * index from one and the block offset from the other.
     */
    public static TableCursor getHeaderReader(FlyPointEditor editor) {
        return editor.healCursor();
    }

    public static TableCursor getRowReader(FlyPointEditor editor) {
        return editor.healCursor();
    }

    public static RomAccessor getDataReader(FlyPointEditor editor) {
        return editor.reader;
    }

    public static NumberEditText getIdEdit(FlyPointEditor editor) {
        return editor.idEdit;
    }

    public static List<Integer> getPendingIds(FlyPointEditor editor) {
        return editor.extraIndexList;
    }

    public static Map<Integer, IntValue> getFlyIntValues(FlyPointEditor editor) {
        return editor.valueMap;
    }

    public static List<FlyPoint> getFlyPoints(FlyPointEditor editor) {
        return editor.sections;
    }

    public static Spinner getFlySpinner(FlyPointEditor editor) {
        return editor.loading;
    }

    /**
     * address is the flag value that process received.
     */
    public static void applyResult(FlyPointEditor editor, int address, LayerMap result) {
        editor.saveResult(address, result);
    }
}
