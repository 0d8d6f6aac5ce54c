package app.worldmap.editor;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import com.bralerex.tools.widget.NumberControlView;
import com.bralerex.tools.widget.NumberEditText;
import com.bralerex.tools.widget.PokeTextSpinner;
import com.bralerex.tools.widget.WorldMapImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.ui.dialog.ConfirmDialog;
import app.core.tools.dialog.InputDialog;
import app.ui.dialog.MessageDialog2;
import app.ui.dialog.SearchPickerDialog;
import app.cache.bitmap.Quint;
import app.cache.bitmap.Triple;
import app.cache.bitmap.LayerIndex;
import app.worldmap.editor.SectionRecord;
import app.core.tools.input.InputController;
import app.input.codec.RichTextItem;
import app.data.numeric.IntValue;

public class FlyPointEditor extends BaseMapActivity {

    public InputController primaryInput;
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
    public Map<Integer, Quint> customQuantityEdit;
    public View statusLabel;
    public TextView groupLabel;
    public final int[][] indexGrid;
    public LayerIndex layerIndex;
    public Map<Integer, SectionEntry> sectionMap;
    public List<Integer> indexList;
    public Map<Integer, IntValue> valueMap;
    public List<Integer> extraIndexList;
    public Map<Integer, Integer> indexMap;
    public int selectKind;
    public RichTextItem selectedItem;
    public MapInfo mapInfo;
    public Point pendingPoint;
    public int pendingEntries;
    public int mode;
    public Bitmap packedBuffer;

    public FlyPointEditor() {

        // One map index per cell, sized from the image view's row and column counts.
        indexGrid = new int[WorldMapImageView.ROW_COUNT][WorldMapImageView.COLUMN_COUNT];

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
        // -1 means no map switch is waiting for confirmation.
        pendingEntries = -1;
        mode = 0;

        packedBuffer = null;
    }

    private void onSearchGroup(View view) {
        // Spinner position 0 means no map is chosen, so there is nothing to search.
        if (mapSpinner.getSelectedItemPosition() == 0) {
            showToast("请先选择地图名称");
            return;
        }

        int x = 0;
        int y = 0;
        // 当前选中
        Triple group = mapInfo.group;
        // Opens the picker at the current group only if the layer index can place it; otherwise it
        // opens at 0,0.
        if (group != null && layerIndex.findPosition(group.x, group.y) != null) {
            x = group.x;
            y = group.y;
        }

        // 0 marks the picker result as a group pick; the section search uses 1.
        selectKind = 0;
        searchDialog.showAt(x, y);
    }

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
     * Converts the touch to a grid cell; the grid is indexed row-first, so the cell's y comes
     * before its x.
     */
    private void onMapTouched(int x, int y, int x2, int y2) {
        Point gridPos = mapView.getCellPoint(x, y);
        // 取索引
        int index = indexGrid[gridPos.y][gridPos.x];
        // Kept so that cancelling the confirm dialog can move the cursor back to this point.
        pendingPoint = new Point(x2, y2);
        // 有未保存的修改时先确认
        if (mapInfo.editing) {
            pendingEntries = index;
            exportFile.show();
        } else {
            mapSpinner.setSelection(positionOf(index));
            applyIndex(index);
        }
    }

    private void onSectionPicked(int i, boolean ok) {
        if (!ok) return;

        RichTextItem selected = richItems.get(i);
        int index = selected.getGroupIndex();
        if (mapInfo.editing) {
            pendingEntries = index;
            exportFile.show();
        } else {
            applyIndex(index);
        }
    }

    private void onApplyClick(View view) {
        // -1 means no switch is pending; it is reset after use so a second apply does not switch
        // again.
        if (pendingEntries != -1) {
            // The spinner is moved before applyIndex runs, so both show the same map.
            mapSpinner.setSelection(positionOf(pendingEntries));
            applyIndex(pendingEntries);
            pendingEntries = -1;
        }
        // selectedItem is used once and then cleared, so a later apply does not rewrite the
        // spinner item.
        if (selectedItem != null) {
            int index = positionOf(selectedItem.getGroupIndex());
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

    private void onDialogDismiss(DialogInterface dialog) {
        progress.hideProgress();
    }

    private void onSectionDialogDismiss(DialogInterface dialog) {
        progress.hideProgress();
    }

    private boolean onBack() {
        progress.hideProgress();
        return false;
    }

    private void onCancel() {
        // Drops any deferred switch and puts the spinner back on the map still being edited.
        pendingEntries = -1;
        if (pendingPoint != null) {
            mapView.moveCursorTo(pendingPoint.x, pendingPoint.y);
            pendingPoint = null;
        }
        mapSpinner.setSelection(positionOf(mapInfo.selectedIndex));
    }


    private void updateCoordinates() {
        Point point = mapView.getMapSectionPoint();
        String x = String.valueOf(point.x);
        String y = String.valueOf(point.y);
        StringBuilder sb = new StringBuilder();
        sb.append("x: ").append(x);
        // Pads a one-digit x so the y field stays in the same column, e.g. x=5 gives "x: 5    y:
        // 12" and x=15 gives "x: 15   y: 12".
        if (x.length() == 1) {
            sb.append(" ");
        }
        sb.append("   y: ").append(y);
        dirty.setText(sb.toString());
    }

    private void onClearGroup(View view) {
        groupLabel.setText("无");
        groupClearButton.setEnabled(false);
        mapInfo.group = null;
    }

    private void onClearSection(View view) {
        sectionPanel.setVisibility(View.GONE);
        mapNameView.setText("无");
        coordinateLabel.setEnabled(false);
        mapInfo.section = null;
    }

    private void onClearLayer(View view) {
        layerPanel.setVisibility(View.GONE);
        imagePtrCheck.setText("无");
        layerButton.setEnabled(false);
        mapInfo.layer = null;
    }

    private void onGroupSet(int index, boolean obj) {
        // Acts only when the flag is true, and marks the map as edited so a later map switch asks
        // for confirmation first.
        if (obj) {
            mapInfo.bitMask = Quint.setBit(mapInfo.bitMask, index);
            mapInfo.editing = true;
        }
    }

    private void onGroupClear(int index, boolean b) {
        if (b) {
            mapInfo.bitMask = Quint.clearBit(mapInfo.bitMask, index);
            mapInfo.editing = true;
        }
    }


    private void onSectionSet(int index, boolean obj) {
        if (obj) {
            mapInfo.section = SectionRecord.withValue(mapInfo.section, index);
            mapInfo.editing = true;
        }
    }

    private void onSectionToggle(int index, boolean b) {
        if (b) {
            mapInfo.section = SectionRecord.withFlag(mapInfo.section, index);
            mapInfo.editing = true;
        }
    }


    private void onLayerSet(int index, boolean obj) {
        if (obj) {
            mapInfo.layer = SectionRecord.withValue(mapInfo.layer, index);
            mapInfo.editing = true;
        }
    }

    private void onLayerToggle(int index, boolean b) {
        if (b) {
            mapInfo.layer = SectionRecord.withFlag(mapInfo.layer, index);
            mapInfo.editing = true;
        }
    }

    private void onEditingChanged(int index, boolean changed) {
        if (changed) {
            mapInfo.editing = true;
        }
    }


}
