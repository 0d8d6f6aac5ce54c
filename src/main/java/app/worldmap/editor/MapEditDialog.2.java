package app.worldmap.editor;

import android.graphics.Point;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import app.cache.io.RomReader;
import app.input.codec.RichTextItem;
import app.disasm.thumb.ThumbCpu;
import app.disasm.thumb.ThumbDecoder.Instruction;
import app.data.numeric.IntValue;
import app.data.numeric.NumericValue;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.SearchPickerDialog;
import com.bralerex.tools.widget.NumberEditText;
import com.bralerex.tools.widget.PokeTextSpinner;
import com.bralerex.tools.widget.WorldMapImageView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapEditDialog extends BaseMapActivity {

    /**
     * Spinner position is id - INDEX_OFFSET + 1, so id 88 sits at position 1 and id 90 at position
     * 3.
     */
    private static final int INDEX_OFFSET = 88;

    public WorldMapImageView mapView;
    public Spinner sectionSpinner;
    public PokeTextSpinner xSpinner;
    public PokeTextSpinner ySpinner;
    public NumberEditText valueEdit;
    public NumberEditText numberEdit;
    public TextView coordinateLabel;
    public TextView currentSectionLabel;
    public SearchPickerDialog optionPicker;
    public ConfirmDialog confirmDialog;

    // One matrix per section spinner entry, indexed [row][column]; the first list holds
    // the x values, the second the y values.
    public List<int[][]> matrixHistory = new ArrayList<>();
    public List<int[][]> redoStack = new ArrayList<>();
    // Values resolved from the collected load instructions, keyed by section id.
    public Map<Integer, IntValue> valueMap = new HashMap<>();

    public List<RichTextItem> sectionItems;
    public SectionRecord progressDialog = new SectionRecord(null);
    public Point cursorPoint = null;

    // Pending state used while a "confirm before switching" dialog is shown.
    public int pendingValueX = -1;
    public int pendingValueY = -1;
    public int pendingSectionIndex = -1;
    public RichTextItem pendingSection = null;
    public boolean useXSpinner = true;

    private void onPickerOpen(int action, View view) {
        openSectionPicker(action);
    }

    private void onConfirmClick(View view) {
        // A pending section switch takes precedence and returns early, leaving any pending x/y
        // values for a later confirm.
        if (pendingSectionIndex != -1) {
            // A section switch was pending - apply it now.
            showSectionBitmap(pendingSectionIndex);
            pendingSectionIndex = -1;
            return;
        }

        if (pendingValueX != -1 && pendingValueY != -1) {
            int col = pendingValueX;
            int row = pendingValueY;
            // Spinners are moved before bindSectionState so they show the values being bound.
            xSpinner.setSelection(col - INDEX_OFFSET + 1);
            ySpinner.setSelection(row - INDEX_OFFSET + 1);
            bindSectionState(col, row);
            // Cleared only after binding, so a later confirm does not reapply the same values.
            pendingValueX = -1;
            pendingValueY = -1;
        }

        // Stores the chosen item in the x spinner or the y spinner according to useXSpinner.
        if (pendingSection != null) {
            if (useXSpinner) {
                xSpinner.setItemAt(pendingSection.getId() - INDEX_OFFSET + 1, pendingSection);
            } else {
                ySpinner.setItemAt(pendingSection.getId() - INDEX_OFFSET + 1, pendingSection);
            }
            optionPicker.restoreSelections(pendingSection);
            bindNextSectionPreview(progressDialog.nextPreview);
            refreshSelectedSection(progressDialog.nextSection);
            pendingSection = null;
        }
    }

    private void onClearClick(View view) {
        openSectionPicker(-1);
    }

    private void onResetClick(View view) {
        resetInputState();
    }

    private void restoreSelection() {
        // Cancelling a section switch puts the section spinner back to the committed sectionIndex
        // and skips the x/y rollback.
        if (pendingSectionIndex != -1) {
            pendingSectionIndex = -1;
            sectionSpinner.setSelection(progressDialog.sectionIndex);
            return;
        }

        pendingValueX = -1;
        pendingValueY = -1;

        // Returns the cursor to the point recorded by the last tap, then forgets it so a later
        // cancel does not reuse it.
        if (cursorPoint != null) {
            mapView.moveCursorTo(cursorPoint.x, cursorPoint.y);
            cursorPoint = null;
        }

        // Spinners fall back to the committed xIndex and yIndex.
        xSpinner.setSelection(progressDialog.xIndex - INDEX_OFFSET + 1);
        ySpinner.setSelection(progressDialog.yIndex - INDEX_OFFSET + 1);
    }

    private void onMapSectionTapped(int mapX, int mapY, int viewX, int viewY) {
        Point mapPoint = mapView.toMapPoint(mapX, mapY);
        // Kept so a cancelled confirm can move the cursor back here.
        cursorPoint = new Point(viewX, viewY);

        int sectionIndex = sectionSpinner.getSelectedItemPosition();
        // Both matrices are indexed [y][x], so the section spinner position must be a valid index
        // into each list.
        int column = matrixHistory.get(sectionIndex)[mapPoint.y][mapPoint.x];
        int row = redoStack.get(sectionIndex)[mapPoint.y][mapPoint.x];

        if (progressDialog.needsConfirm) {
            pendingValueX = column;
            pendingValueY = row;
            confirmDialog.show();
        } else {
            xSpinner.setSelection(column - INDEX_OFFSET + 1);
            ySpinner.setSelection(row - INDEX_OFFSET + 1);
            bindSectionState(column, row);
        }
    }

    private void onXItemSelected(int position, boolean userInitiated) {
        // Selections not made by the user are ignored, so the setSelection calls elsewhere in this
        // class do not bind again.
        if (!userInitiated) return;
        int selected = sectionItems.get(position).getId();
        if (progressDialog.needsConfirm) {
            pendingValueX = selected;
            // Only x changes; y keeps its committed value.
            pendingValueY = progressDialog.yIndex;
            confirmDialog.show();
        } else {
            bindSectionState(selected, progressDialog.yIndex);
        }
    }

    private void onYItemSelected(int position, boolean userInitiated) {
        if (!userInitiated) return;
        int selected = sectionItems.get(position).getId();
        if (progressDialog.needsConfirm) {
            pendingValueX = progressDialog.xIndex;
            // Only y changes; x keeps its committed value.
            pendingValueY = selected;
            confirmDialog.show();
        } else {
            bindSectionState(progressDialog.xIndex, selected);
        }
    }

    private void showMissingMapName(View view) {
        showMessage("请先选择地图名称1");
    }

    private void onCursorMoved() {
        Point target = mapView.getMapSectionPoint();
        String xStr = String.valueOf(target.x);
        String yStr = String.valueOf(target.y);

        StringBuilder label = new StringBuilder("x: ").append(xStr);
        // Pads single-digit x values so the y part keeps the same column, e.g. "x: 5    y: 3" and
        // "x: 12   y: 3".
        if (xStr.length() == 1) {
            label.append(" ");
        }
        label.append("   y: ").append(yStr);
        coordinateLabel.setText(label.toString());

        showEntries(null, target.x, target.y);
    }

    // At the given address, stores the value held in register 0 for the section,
    // taken from the last collected ldr with that address when there is one;
    // otherwise collects matching ldr instructions for that lookup.
    private void collectLoadInstruction(int basePc, List<Instruction> loadRegs,
                                        int sectionId, ThumbCpu cpu, Instruction instr) {
        if (basePc == instr.getOpcode()) {
            int loadedValue = cpu.getRegister(0);
            Instruction source = null;
            // Searches backwards so the most recently collected ldr with that address wins.
            for (int i = loadRegs.size() - 1; i >= 0; i--) {
                Instruction candidate = loadRegs.get(i);
                if (candidate.getAddress() == loadedValue) {
                    source = candidate;
                    break;
                }
            }
            if (source != null) {
                int srcAddr = RomReader.toAddress(source.operand(1));
                NumericValue field = IntValue.valueOf(source.operand(2));
                field.setOffset(srcAddr);
                ((Map) valueMap).put(sectionId, field);
            } else {
                valueMap.put(sectionId, IntValue.valueOf(loadedValue));
            }
            // Returns right after storing, so the matching instruction is never added to loadRegs.
            cpu.flushState();
            return;
        }

        if ("ldr".equals(instr.getMnemonic())
                && instr.getFirstOperand().getOpcode()) {
            loadRegs.add(instr);
        }
    }

    // Selects the x and y values stored for the current map point in the given section.
    private void applySectionAt(int regionIndex) {
        Point target = mapView.getMapSectionPoint();
        // regionIndex must be a valid index into both matrix lists.
        int column = matrixHistory.get(regionIndex)[target.y][target.x];
        int row = redoStack.get(regionIndex)[target.y][target.x];
        xSpinner.setSelection(column - INDEX_OFFSET + 1);
        ySpinner.setSelection(row - INDEX_OFFSET + 1);
        bindSectionState(column, row);
    }
}
