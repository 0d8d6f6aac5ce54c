/*
 * Edits region-map sections of the ROM. loadRegionData reads the mapsec names, heal-location map
 * triples, section sizes, corners and heal locations, and loadSectionBitmaps draws the four
 * region-map pictures and reads their region and dungeon id grids. Tapping the picture or choosing
 * in the x/y spinners resolves a region id and a dungeon id, and bindSectionState fills the panel
 * from the tables; it runs the game's lookup routines in a Thumb emulator to learn each id's map
 * section. Edits set model.modified and progressDialog.needsConfirm, and while those are set a
 * switch is parked in the pending fields. The confirm dialog then saves, discards and resumes, or
 * restores the old selection, and saveRegion writes the panel back in place.
 */
package app.worldmap.editor;

import androidx.appcompat.app.AppCompatActivity;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.text.Editable;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import app.cache.bitmap.LayerIndex;
import app.cache.bitmap.Rect2;
import app.cache.bitmap.TileRecord;
import app.cache.bitmap.Triple;
import app.cache.bitmap.MapBlock;
import app.cache.codec.image.TileGroup;
import app.cache.rom.tools.io.ActionListAdapter;
import app.gba.editor.core.rom.RomAccessor;
import app.cache.codec.gba.color.GbaColor;
import app.data.numeric.IntValue;
import app.data.numeric.NumericValue;
import app.disasm.thumb.ThumbCpu;
import app.disasm.thumb.ThumbDecoder.Instruction;
import app.input.codec.RichTextItem;
import app.core.util.codec.lz77.TileSet;
import app.cache.core.map.bitmap.MapInfo;
import app.rom.tools.model.map.event.FlyPoint;
import app.ui.dialog.InputDialog;
import app.tools.core.model.map.MapLocation;
import app.core.editor.data.map.point.MapPoint;
import app.tools.core.table.entry.TableEntry;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.EditTextDialog;
import app.ui.dialog.MapSaveTask;
import app.ui.dialog.MessageDialog2;
import app.ui.dialog.MessageDialog;
import app.ui.dialog.SearchPickerDialog;
import app.util.BitmapUtils;
import app.util.PackedBuffer;
import app.util.NumberUtils;
import app.core.tools.input.InputController;
import app.romhack.core.buffer.model.HealLocations;
import app.db.callback.Processor;
import app.cache.codec.image.LayerMap;
import app.codec.lz77.Lz77Codec;
import android.os.Bundle;
import android.util.Pair;
import androidx.annotation.Nullable;
import com.bralerex.tools.R;
import com.bralerex.tools.activity.WorldMapEditorActivity;
import com.bralerex.tools.utils.rom.RomMapping;
import com.bralerex.tools.widget.NumberControlView;
import com.bralerex.tools.widget.NumberEditText;
import com.bralerex.tools.widget.PokeTextSpinner;
import com.bralerex.tools.widget.WorldMapImageView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses reader, activity, inflateView, findView, showToast and attachProcessor from
 * BaseMapActivity; none of them is declared in this class.
 */
public class MapEditDialog extends BaseMapActivity {
    /** The patch code of the three fly map routines (see getFlyPosPatch, getFlyPosPatchAlt, getPlayerOverridePatch). */
    public static final String FLY_POS_PATCH =
            "00B512B40004000C7E38472800D913E040000C49401800880C4C84420CD0002484420BD0084C00F00CF800060321002800D00221081C02E0012000E0002012BC00BD2047C8380C08D1E60608FFFF0000A408A508A608A708A808A908AA08AB08AC08AD08AE08AF08B008B108B208B308B408FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFB508B608B708B808B908BA08BB08BC08BD08BE08BF08C008C108C208FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF66090000";
    /**
     * getFlyPosPatchAlt wraps this string with the same two field names, placed at bytes 100 and
     * 104 instead.
     */
    public static final String FLY_POS_PATCH_ALT =
            "00B51CB40004000C58386D2800D915E00B2819D04000134940180088154C84420CD00024A0420BD00F4C00F01AF800060321002800D00221081C02E0012000E000201CBC02BC0847032008490968084A89180918087804060B20002CDAD10020EFE7204754360C08D1E60608D499030297470000FFFF000090089108920893089408950896089708980899089A08A208A308FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF9B089C089D089E089F08A008A108FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF0000";
    /**
     * getPlayerOverridePatch wraps this string with a single 4-byte field,
     * sPlayerPositionRegionMapOverrides at byte 188.
     */
    public static final String PLAYER_OVERRIDE_PATCH =
            "F0B5FFF7DDFE0006040EFF25FF26C52C3CD0201C58380006040E28490A680878C42824D8012040428446224F0B1C1006000EA04216D11004011661450ED0386840790006001681420CD1100C0006050E160E0CE0B82C3F0008500003100C0006050E160E04331A681878C428DFD92806021601204042824202D1FFF7B5FE05E00D4801680A80300600164880FDF728F80006000E084C21680223CA5E00254B5F002100F0BFF921680006000E8882F0BC01BC004708500003E4990302003E0C08";


    public NumberEditText mGroupIdEdit;
    public PokeTextSpinner mMapSpinnerB;
    public WorldMapImageView mSectionImage;
    public TextView mSelectionLabel;
    public List<RichTextItem> mMapNameItems;
    public NumberEditText mLayerIdEdit;
    public View mSearchButton;
    public View mOpenDirButton;
    public View mDividerView;
    public TextView mAddressLabel;
    public NumberEditText mWidthEdit;
    public View mButtonLayout;
    public List<MapLocation> mLocations;
    public View mHeaderView;
    public View mFooterView;
    public List<MapPoint> mAllPoints;
    public View mPanelView;
    public NumberControlView mWidthControl;
    public MessageDialog2 mNoticeDialog;
    public MapSaveTask mSaveTask;
    public NumberControlView mHeightControl;
    public TextView mInfoLabel;
    public View mToolbarView;
    public NumberControlView mOffsetControl;
    public TextView mSectionLabel;
    public NumberEditText mHeightEdit;
    public Spinner mSectionSpinner;
    public MessageDialog mMessageDialog;
    public InputDialog mInputDialog;
    public LinearLayout mBottomBar;
    public NumberControlView mActionControl;
    public PokeTextSpinner mMapSpinnerA;
    public SearchPickerDialog mPickerDialog;
    public ConfirmDialog mConfirmDialog;
    /**
     * Four slots, one for each region-map section the section spinner offers.
     */
    public Bitmap[] mSectionBitmaps = new Bitmap[4];
    public Bitmap[] mPreviewBitmaps = new Bitmap[4];
    public int[] mSectionIndices = new int[4];
    /**
     * onSectionSelected checks this list and ignores every section choice while it is empty.
     */
    public List<int[][]> mMatrixHistory = new ArrayList<>();
    public List<int[][]> mMatrixFuture = new ArrayList<>();
    public LayerIndex mLayerIndex = new LayerIndex();
    // 0: the picker fills the section's location, 1: the section's point
    public int mPickTarget = 0;
    public List<Integer> mEntryIds = new ArrayList<>();
    public Map<Integer, TableEntry> mEntryMap = new HashMap<>();
    public List<Integer> mOtherEntryIds = new ArrayList<>();
    public Map<Integer, TableEntry> mOtherEntryMap = new HashMap<>();
    public List<Size> mRectSizes = new ArrayList<>();
    public List<Point> mTileOffsets = new ArrayList<>();
    public List<MapPoint> mSectionPoints = new ArrayList<>();
    public List<MapPoint> mPendingPoints = new ArrayList<>();
    /**
     * Section state read by the m-prefixed handlers: selectedIndex, modified, location, point, and
     * the points map that applyPointResult keys by list position.
     */
    public SectionRecord mCurrentSection = new SectionRecord(null);
    public Point mPickPoint = null;
    public int mEditIndex = -1;
    public int mLastSortIndex = -1;
    // Section chosen while the current one had unsaved changes
    public int mPendingSectionIndex = -1;
    public int mMatrixSlotIndex = 0;
    public RichTextItem mSelectedLayerItem = null;
    // true when the name dialog edits the item of spinner A, false for spinner B
    public boolean mUpdatingMapSpinner = true;
    // Index of the point being replaced, -1 appends a new one
    public int mPendingLayerId = -1;
    public PackedBuffer mBaseData = null;
    public PackedBuffer mAlterData = null;
    public PackedBuffer mTempData = null;

    /**
     * Selection callback for the m-prefixed section spinner. Reselecting the shown section does
     * nothing. A modified section parks the new index in mPendingSectionIndex and asks through
     * mConfirmDialog instead of switching.
     */
    public void onSectionSelected(AdapterView view, View view1, int i, long l) {
        if (mMatrixHistory.isEmpty()) {
            return;
        }
        SectionRecord section = mCurrentSection;
        if (section.selectedIndex == i) {
            return;
        }
        if (section.modified) {
            mPendingSectionIndex = i;
            mConfirmDialog.show();
        } else {
            mPendingSectionIndex = -1;
            loadSection(i);
        }
    }

    /**
     * Confirm callback of the point picker, wired in openSectionPicker. A null point from the
     * picker's format runs the given fallback, which openSectionPicker sets to removeSelectedItem.
     * mPendingLayerId -1 appends the point under key mSectionPoints.size(), so with three points
     * the new one gets key 3 and keys keep matching list positions. Any other value replaces that
     * slot in both the map and the list.
     */
    private void applyPointResult(Runnable runnable) {
        MapPoint point = MapPoint.fromFormat(sectionPicker.buildFormat());
        if (point == null) {
            runnable.run();
            return;
        }
        int i = mPendingLayerId;
        if (i == -1) {
            mCurrentSection.points.put(mSectionPoints.size(), point);
            mSectionPoints.add(point);
        } else {
            mCurrentSection.points.put(i, point);
            mSectionPoints.set(mPendingLayerId, point);
        }
        // Lists every point of the section. showEntries ignores its cell filter when it is given a
        // map, so the 0, 0 here has no effect.
        showPoints(mCurrentSection.points, 0, 0);
        mCurrentSection.modified = true;
    }

    /**
     * Hands the dismissal to mHelper, which hides the soft keyboard the picker leaves open.
     */
    private void onPickerDismiss(DialogInterface di) {
        mHelper.onDialogDismissed();
    }

    /**
     * Position 0 of the name spinner is the "无" entry, so the picker stays closed until a region
     * name is chosen.
     */
    private void onPickLocationClick(View view) {
        if (mMapSpinnerA.getSelectedItemPosition() == 0) {
            showToast("\u8bf7\u5148\u9009\u62e9\u5730\u56fe\u540d\u79f01");
            return;
        }
        MapLocation location = mCurrentSection.location;
        int group;
        int number;
        // The picker opens on the section's current map when the layer index knows its group and
        // number, and on group 0, number 0 otherwise.
        if (location != null
                && mLayerIndex.find(location.group,
                location.number) != null) {
            group = location.group;
            number = location.number;
        } else {
            number = 0;
            group = 0;
        }
        // 0 tells onMapPicked to store the choice as the heal-location map of the bound region.
        mPickTarget = 0;
        mPickerDialog.showAt(group, number);
    }

    /**
     * Same flow as onPickLocationClick, but for the fly point's map; mPickTarget 1 routes the
     * choice to the fly point in onMapPicked.
     */
    private void onPickPointClick(View view) {
        if (mMapSpinnerA.getSelectedItemPosition() == 0) {
            showToast("\u8bf7\u5148\u9009\u62e9\u5730\u56fe\u540d\u79f01");
            return;
        }
        MapPoint point = mCurrentSection.point;
        // group starts at 0, so the branch for an unknown point only has to reset number.
        int group = 0;
        int number;
        if (point != null
                && mLayerIndex.find(point.getGroup(),
                point.getNumber()) != null) {
            group = point.getGroup();
            number = point.getNumber();
        } else {
            number = 0;
        }
        mPickTarget = 1;
        mPickerDialog.showAt(group, number);
    }

    /**
     * Handles the result of the name dialog. An empty name is refused by returning false.
     * mUpdatingMapSpinner picks which spinner's position is edited, but both spinners receive the
     * new item at that position so they stay in step.
     */
    private boolean onMapNameEntered(View view, Editable editable) {
        if (editable.length() == 0) {
            showToast("\u5730\u56fe\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a");
            return false;
        }
        int selectedItemPosition = (mUpdatingMapSpinner ? mMapSpinnerA
                : mMapSpinnerB).getSelectedItemPosition();
        RichTextItem newItem = new RichTextItem(editable);
        RichTextItem oldItem = mMapNameItems.get(selectedItemPosition);
        // The new item keeps the old index and label, so it still stands for the same mapsec; its
        // position is reset to -1.
        newItem.setIndex(oldItem.getIndex());
        newItem.setLabel(oldItem.getLabel());
        newItem.withPosition(-1);
        if (oldItem.getPosition() > 0) {
            mSelectedLayerItem = oldItem;
        }
        mPickerDialog.restoreSelections(newItem);
        mMapSpinnerA.setItemAt(selectedItemPosition, newItem);
        mMapSpinnerB.setItemAt(selectedItemPosition, newItem);
        showLocation(mCurrentSection.location);
        showPoint(mCurrentSection.point);
        mCurrentSection.modified = true;
        return true;
    }

    /**
     * Opens the name dialog on spinner A's current item and records that the result belongs to A;
     * the B handler below does the same for B.
     */
    private void onEditNameAClick(View view) {
        int selectedItemPosition = mMapSpinnerA.getSelectedItemPosition();
        RichTextItem item = mMapNameItems.get(selectedItemPosition);
        mUpdatingMapSpinner = true;
        mInputDialog.setText(item.getText());
        mInputDialog.show();
    }

    private void onEditNameBClick(View view) {
        int selectedItemPosition = mMapSpinnerB.getSelectedItemPosition();
        RichTextItem item = mMapNameItems.get(selectedItemPosition);
        mUpdatingMapSpinner = false;
        mInputDialog.setText(item.getText());
        mInputDialog.show();
    }

    /**
     * A change that arrives with z false leaves both the point and the modified flag as they are;
     * the y handler below follows the same rule.
     */
    private void onPointXChanged(int i, boolean z) {
        if (z) {
            SectionRecord section = mCurrentSection;
            section.point = MapPoint.withX(section.point,
                    i);
            mCurrentSection.modified = true;
        }
    }

    private void onPointYChanged(int i, boolean z) {
        if (z) {
            SectionRecord section = mCurrentSection;
            section.point = MapPoint.withY(section.point,
                    i);
            mCurrentSection.modified = true;
        }
    }

    /**
     * Marks the section modified for the remaining number fields, under the same z rule.
     */
    private void onValueChanged(int i, boolean z) {
        if (z) {
            mCurrentSection.modified = true;
        }
    }

    /**
     * Moving the spinner fires its selection listener, which does the actual switch; position 0 is
     * the lower bound.
     */
    private void onPrevSectionClick(View view) {
        int selectedItemPosition = mSectionSpinner.getSelectedItemPosition();
        if (selectedItemPosition > 0) {
            selectedItemPosition--;
            mSectionSpinner.setSelection(selectedItemPosition);
        }
    }

    /**
     * 3 is the last of the four section positions, so the button stops there.
     */
    private void onNextSectionClick(View view) {
        int selectedItemPosition = mSectionSpinner.getSelectedItemPosition();
        if (selectedItemPosition < 3) {
            selectedItemPosition++;
            mSectionSpinner.setSelection(selectedItemPosition);
        }
    }

    /**
     * Same keyboard handling as onPickerDismiss, for the confirm dialog.
     */
    private void onConfirmDismiss(DialogInterface di) {
        mHelper.onDialogDismissed();
    }

    /**
     * Save button of the save-before-switching dialog built in initViews.
     */
    private void onApplyClick(View view) {
        applyChanges();
    }

    /**
     * First mapsec that has a row in the name, heal-map, dimension and corner tables read by
     * loadRegionData. A spinner position is id - 88 + 1 because position 0 is "无", so mapsec 90
     * sits at position 3.
     */
    private static final int INDEX_OFFSET = 88;

    /**
     * Found in initViews. xSpinner lists region map sections and ySpinner lists dungeon ones, and
     * both are backed by richItems.
     */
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
    /**
     * Holds the shown section index, the needsConfirm flag the confirm flow checks, and the x/y
     * indexes and preview values that onConfirmClick and restoreSelection fall back to.
     */
    public SectionRecord progressDialog = new SectionRecord(null);
    /**
     * View position of the last map tap; restoreSelection moves the cursor there once and then
     * clears it.
     */
    public Point cursorPoint = null;

    // Pending state used while a "confirm before switching" dialog is shown.
    public int pendingValueX = -1;
    public int pendingValueY = -1;
    public int pendingSectionIndex = -1;
    public RichTextItem pendingSection = null;
    /**
     * Chooses which spinner onConfirmClick writes pendingSection into: x when true, y when false.
     */
    public boolean useXSpinner = true;

    private void onPickerOpen(int action, View view) {
        openSectionPicker(action);
    }

    /**
     * Runs once a parked change may go ahead, including from resetInputState after a discard. A
     * pending section switch is handled on its own and returns. Otherwise a pending x/y pair is
     * selected and bound, and then a pending item is written into its spinner.
     */
    private void onConfirmClick(View view) {
        if (pendingSectionIndex != -1) {
            // A section switch was pending - apply it now.
            showSectionBitmap(pendingSectionIndex);
            pendingSectionIndex = -1;
            return;
        }

        if (pendingValueX != -1 && pendingValueY != -1) {
            int col = pendingValueX;
            int row = pendingValueY;
            // Example: pendingValueX 95 selects x position 95 - 88 + 1 = 8.
            xSpinner.setSelection(col - INDEX_OFFSET + 1);
            ySpinner.setSelection(row - INDEX_OFFSET + 1);
            bindSectionState(col, row);
            pendingValueX = -1;
            pendingValueY = -1;
        }

        if (pendingSection != null) {
            if (useXSpinner) {
                // The item's own index gives its spinner slot, so it replaces the entry for the
                // same mapsec.
                xSpinner.setItemAt(pendingSection.getIndex() - INDEX_OFFSET + 1, pendingSection);
            } else {
                ySpinner.setItemAt(pendingSection.getIndex() - INDEX_OFFSET + 1, pendingSection);
            }
            optionPicker.restoreSelections(pendingSection);
            bindNextSectionPreview(progressDialog.nextPreview);
            refreshSelectedSection(progressDialog.nextSection);
            pendingSection = null;
        }
    }

    /**
     * Add button: index -1 makes openSectionPicker start a new entry at the cursor's cell instead
     * of editing an existing one.
     */
    private void onClearClick(View view) {
        openSectionPicker(-1);
    }

    /**
     * Discard button: drops the edits, then carries out whatever was waiting.
     */
    private void onResetClick(View view) {
        resetInputState();
    }

    /**
     * Cancel handler of the confirm dialog; it undoes the selection that opened the dialog. A
     * waiting section switch sends the spinner back to the shown section. Otherwise the pending
     * pair is dropped and both spinners return to the bound indexes.
     */
    private void restoreSelection() {
        if (pendingSectionIndex != -1) {
            pendingSectionIndex = -1;
            sectionSpinner.setSelection(progressDialog.sectionIndex);
            return;
        }

        pendingValueX = -1;
        pendingValueY = -1;

        if (cursorPoint != null) {
            mapView.moveCursorTo(cursorPoint.x, cursorPoint.y);
            cursorPoint = null;
        }

        xSpinner.setSelection(progressDialog.xIndex - INDEX_OFFSET + 1);
        ySpinner.setSelection(progressDialog.yIndex - INDEX_OFFSET + 1);
    }

    /**
     * mapX and mapY become a section-grid cell. The region id comes from matrixHistory and the
     * dungeon id from redoStack for the shown section. Example: a tap on cell (4, 2) of section 1
     * reads matrixHistory.get(1)[2][4] and redoStack.get(1)[2][4].
     */
    private void onMapSectionTapped(int mapX, int mapY, int viewX, int viewY) {
        Point mapPoint = mapView.toSectionPoint(mapX, mapY);
        cursorPoint = new Point(viewX, viewY);

        int sectionIndex = sectionSpinner.getSelectedItemPosition();
        int column = matrixHistory.get(sectionIndex)[mapPoint.y][mapPoint.x];
        int row = redoStack.get(sectionIndex)[mapPoint.y][mapPoint.x];

        // With unsaved changes, the pair waits in pendingValueX and pendingValueY until the
        // confirm dialog is answered.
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

    /**
     * Ignores selections that are not flagged userInitiated. The item's index is a mapsec id, so
     * an x change keeps the bound dungeon index and goes through the same confirm rule as a map
     * tap.
     */
    private void onXItemSelected(int position, boolean userInitiated) {
        if (!userInitiated) return;
        int selected = richItems.get(position).getIndex();
        if (progressDialog.needsConfirm) {
            pendingValueX = selected;
            pendingValueY = progressDialog.yIndex;
            confirmDialog.show();
        } else {
            bindSectionState(selected, progressDialog.yIndex);
        }
    }

    /**
     * Mirror of onXItemSelected for the dungeon spinner; it keeps the bound region index.
     */
    private void onYItemSelected(int position, boolean userInitiated) {
        if (!userInitiated) return;
        int selected = richItems.get(position).getIndex();
        if (progressDialog.needsConfirm) {
            pendingValueX = progressDialog.xIndex;
            pendingValueY = selected;
            confirmDialog.show();
        } else {
            bindSectionState(progressDialog.xIndex, selected);
        }
    }

    /**
     * Click handler of showInfoButton, which bindSectionState shows when no region map section is
     * chosen.
     */
    private void showMissingMapName(View view) {
        showToast("请先选择地图名称1");
    }

    /**
     * Builds the coordinate label and lists the entries on the cell under the cursor.
     */
    private void onCursorMoved() {
        Point target = mapView.getMapSectionPoint();
        String xStr = String.valueOf(target.x);
        String yStr = String.valueOf(target.y);

        StringBuilder label = new StringBuilder("x: ").append(xStr);
        // A one-digit x gets an extra space so that "y:" starts in the same column as after a
        // two-digit x. For example, x 5 gives "x: 5    y: 12" and x 15 gives "x: 15   y: 12".
        if (xStr.length() == 1) {
            label.append(" ");
        }
        label.append("   y: ").append(yStr);
        coordinateLabel.setText(label.toString());

        // Passing null makes showEntries gather the entries from exportFile that lie on this cell.
        showEntries(null, target.x, target.y);
    }

    // At the given address, stores the value held in register 0 for the section,
    // taken from the last collected ldr with that address when there is one;
    // otherwise collects matching ldr instructions for that lookup.
    private void collectLoadInstruction(int basePc, List<Instruction> loadRegs,
                                        int sectionId, ThumbCpu cpu, Instruction instr) {
        // Called for each instruction the emulated routine reaches. Reaching basePc ends the run:
        // r0 is read there, and cpu.stop() halts the emulation.
        if (basePc == instr.getAddress()) {
            int loadedValue = cpu.readRegister(0);
            Instruction source = null;
            // Searches from the newest collected ldr backwards, so when two loads match r0 the
            // later one wins.
            for (int i = loadRegs.size() - 1; i >= 0; i--) {
                Instruction candidate = loadRegs.get(i);
                if (candidate.getAddress() == loadedValue) {
                    source = candidate;
                    break;
                }
            }
            if (source != null) {
                // setOffset attaches the address derived from operand 1 to the value built from
                // operand 2.
                int srcAddr = RomAccessor.toAddress(source.getValue(1));
                NumericValue field = IntValue.valueOf(source.getValue(2));
                field.setOffset(srcAddr);
                ((Map) valueMap).put(sectionId, field);
            } else {
                valueMap.put(sectionId, IntValue.valueOf(loadedValue));
            }
            cpu.stop();
            return;
        }

        // Collected for the backward search above; all other instructions are ignored.
        if ("ldr".equals(instr.getMnemonic())
                && instr.lastOperand().kind == 'J') {
            loadRegs.add(instr);
        }
    }

    // Selects the x and y values stored for the current map point in the given section.
    private void applySectionAt(int regionIndex) {
        Point target = mapView.getMapSectionPoint();
        int column = matrixHistory.get(regionIndex)[target.y][target.x];
        int row = redoStack.get(regionIndex)[target.y][target.x];
        xSpinner.setSelection(column - INDEX_OFFSET + 1);
        ySpinner.setSelection(row - INDEX_OFFSET + 1);
        bindSectionState(column, row);
    }

    // ===== Fields =====
    public NumberEditText valueEditor;
    public List<RichTextItem> richItems;
    public List<Triple> records;
    public NumberControlView numberControl;
    public Spinner spinner;
    public Bitmap[] bitmaps = new Bitmap[4];
    public int[] sectionIndices = new int[4];

    public LayerIndex layerIndex = new LayerIndex();

    public int offsetIndex = 0;
    public List<Integer> pendingIds = new ArrayList<>();

    public Map<Integer, IntValue> intValues = new HashMap<>();
    public List<Integer> sectionIds = new ArrayList<>();
    public SectionRecord model = new SectionRecord(null);


    public int selectedIndex = -1;

    public PackedBuffer packedBuffer = null;

    // Stores the value written at memBase, taken from the latest ldr into the base register,
    // or remembers ldr instructions that read memory for later matching.
    private void collectLoadNodes(int accessSize, List<Instruction> loads,
                                   int memBase, ThumbCpu cpu, Instruction instr) {
        // The first parameter is the address at which r0 is read and the run stops, as in
        // collectLoadInstruction. Here a load matches when its operand 2 equals r0, and the result
        // goes into valueMap under memBase, which is the mapsec the caller passes.
        if (accessSize == instr.getAddress()) {
            int base = cpu.readRegister(0);
            Instruction matchedLoad = null;
            for (int i = loads.size() - 1; i >= 0; --i) {
                Instruction candidate = loads.get(i);
                if (candidate.getValue(2) == base) {
                    matchedLoad = candidate;
                    break;
                }
            }
            if (matchedLoad != null) {
                // readOffset turns operand 1 into the offset here, where collectLoadInstruction
                // uses toAddress.
                int offset = RomAccessor.readOffset(matchedLoad.getValue(1));
                NumericValue value = IntValue.valueOf(matchedLoad.getValue(2));
                value.setOffset(offset);
                ((Map) valueMap).put(memBase, value);
            } else {
                valueMap.put(memBase, IntValue.valueOf(base));
            }
            cpu.stop();
        } else if ("ldr".equals(instr.getMnemonic())
                && instr.lastOperand().kind == 'J') {
            loads.add(instr);
        }
    }

    /**
     * Delete action of the entry picker; selectedIndex -1 means no entry is selected, and nothing
     * happens.
     */
    private void removeSelectedItem() {
        if (selectedIndex == -1) {
            return;
        }

        // ArrayList.remove(int) shifts later entries down by one. showEntries then rebuilds the
        // rows from exportFile, so their click indexes match the new positions.
        exportFile.remove(selectedIndex);
        model.entries.remove(Integer.valueOf(selectedIndex));
        Point cursor = mapView.getMapSectionPoint();
        showEntries(null, cursor.x, cursor.y);
        // needsConfirm makes the next section, x or y switch ask before the removal is discarded.
        model.modified = true;
        progressDialog.needsConfirm = true;
    }

    public NumberEditText numberEditText;
    public PokeTextSpinner formatSpinner;
    public TextView statusText;
    public List<Triple> tileTriples;
    public NumberControlView widthControl;
    public MessageDialog2 messageDialog;
    public MapSaveTask saveTask;
    public NumberControlView heightControl;
    public PokeTextSpinner typeSpinner;
    public SearchPickerDialog searchPicker;
    public Bitmap[] previewBitmaps = new Bitmap[4];
    public Bitmap[] tileBitmaps = new Bitmap[4];
    public int[] sectionOffsets = new int[4];
    public List<int[][]> tileMatrices = new ArrayList<>();
    public List<Integer> selectedIds = new ArrayList<>();
    public SectionRecord sectionRecord = new SectionRecord(null);
    public int sectionIndex = -1;
    public int regionIndex = -1;
    public int tileIndex = -1;
    public int currentIndex = 0;

    // Static accessors for the dialog's state.

    public static WorldMapEditorActivity hostForLoad(MapEditDialog dialog) {
        // Every hostFor* accessor returns this same inherited activity field; only the names
        // differ.
        return dialog.activity;
    }

    public static List selectedIdsOf(MapEditDialog dialog) {
        return dialog.selectedIds;
    }

    /**
     * The three buffer accessors return the lazily built patch buffers: this one gives the
     * fly-position patch, mapBufferOf the alternate one and tileBufferOf the player-override
     * patch.
     */
    public static PackedBuffer layerBufferOf(MapEditDialog dialog) {
        return dialog.buildLayerBuffer();
    }

    /**
     * Setters here return their argument, so a caller can assign the value and use it in one
     * expression.
     */
    public static List setPendingIds(MapEditDialog dialog, List list) {
        dialog.pendingIds = list;
        return list;
    }

    public static List setTileMatrices(MapEditDialog dialog,
            List list) {
        dialog.tileMatrices = list;
        return list;
    }

    public static WorldMapEditorActivity hostForSave(MapEditDialog dialog) {
        return dialog.activity;
    }

    public static PokeTextSpinner typeSpinnerOf(MapEditDialog dialog) {
        return dialog.typeSpinner;
    }

    public static int currentIndexOf(MapEditDialog dialog) {
        return dialog.currentIndex;
    }

    public static WorldMapEditorActivity hostForExport(MapEditDialog dialog) {
        return dialog.activity;
    }

    public static WorldMapEditorActivity hostForImport(MapEditDialog dialog) {
        return dialog.activity;
    }

    public static WorldMapEditorActivity hostForSearch(MapEditDialog dialog) {
        return dialog.activity;
    }

    public static int[] setSectionOffsets(MapEditDialog dialog,
            int[] offsets) {
        dialog.sectionOffsets = offsets;
        return offsets;
    }

    public static WorldMapEditorActivity hostForPreview(MapEditDialog dialog) {
        return dialog.activity;
    }

    public static WorldMapEditorActivity hostForTiles(MapEditDialog dialog) {
        return dialog.activity;
    }

    public static PokeTextSpinner formatSpinnerOf(MapEditDialog dialog) {
        return dialog.formatSpinner;
    }

    public static WorldMapEditorActivity hostForLayers(MapEditDialog dialog) {
        return dialog.activity;
    }

    public static WorldMapEditorActivity hostForPalette(MapEditDialog dialog) {
        return dialog.activity;
    }

    public static WorldMapEditorActivity hostForResize(MapEditDialog dialog) {
        return dialog.activity;
    }

    /**
     * Writes one region-grid cell through applyTileRecord.
     */
    public static void dispatchTileRecord(MapEditDialog dialog, int index,
            TileRecord record) {
        dialog.applyTileRecord(index, record);
    }

    public static WorldMapEditorActivity hostForUndo(MapEditDialog dialog) {
        return dialog.activity;
    }

    public static Map entryMapOf(MapEditDialog dialog) {
        return dialog.entryMap;
    }

    public static WorldMapEditorActivity hostForRedo(MapEditDialog dialog) {
        return dialog.activity;
    }

    public static WorldMapEditorActivity hostForCopy(MapEditDialog dialog) {
        return dialog.activity;
    }

    /**
     * Example: id 100 gives spinner position 13.
     */
    public static int mapIndexOf(MapEditDialog dialog, int index) {
        return dialog.mapIndex(index);
    }

    public static SearchPickerDialog searchPickerOf(MapEditDialog dialog) {
        return dialog.searchPicker;
    }

    public static PackedBuffer mapBufferOf(MapEditDialog dialog) {
        return dialog.buildMapBuffer();
    }

    public static NumberControlView widthControlOf(MapEditDialog dialog) {
        return dialog.widthControl;
    }

    public static WorldMapEditorActivity hostForPaste(MapEditDialog dialog) {
        return dialog.activity;
    }

    public static WorldMapEditorActivity hostForClear(MapEditDialog dialog) {
        return dialog.activity;
    }

    public static WorldMapEditorActivity hostForFill(MapEditDialog dialog) {
        return dialog.activity;
    }

    public static WorldMapEditorActivity hostForSelect(MapEditDialog dialog) {
        return dialog.activity;
    }

    public static WorldMapEditorActivity hostForDraw(MapEditDialog dialog) {
        return dialog.activity;
    }

    public static List setMapEntries(MapEditDialog dialog,
            List list) {
        dialog.mapEntries = list;
        return list;
    }

    public static int setCurrentIndex(MapEditDialog dialog, int index) {
        dialog.currentIndex = index;
        return index;
    }

    public static WorldMapEditorActivity hostForZoom(MapEditDialog dialog) {
        return dialog.activity;
    }

    public static WorldMapEditorActivity hostForScroll(MapEditDialog dialog) {
        return dialog.activity;
    }

    public static WorldMapEditorActivity hostForRefresh(MapEditDialog dialog) {
        return dialog.activity;
    }

    public static TextView statusTextOf(MapEditDialog dialog) {
        return dialog.statusText;
    }

    public static WorldMapEditorActivity hostForReset(MapEditDialog dialog) {
        return dialog.activity;
    }

    public static int setRegionIndex(MapEditDialog dialog, int index) {
        dialog.regionIndex = index;
        return index;
    }

    public static List setTileEntries(MapEditDialog dialog,
            List list) {
        dialog.tileEntries = list;
        return list;
    }

    public static PackedBuffer tileBufferOf(MapEditDialog dialog) {
        return dialog.buildTileBuffer();
    }

    public static WorldMapEditorActivity hostForApply(MapEditDialog dialog) {
        return dialog.activity;
    }

    public static WorldMapEditorActivity hostForCommit(MapEditDialog dialog) {
        return dialog.activity;
    }

    public static WorldMapEditorActivity hostForCancel(MapEditDialog dialog) {
        return dialog.activity;
    }

    public static WorldMapEditorActivity hostForDialog(MapEditDialog dialog) {
        return dialog.activity;
    }

    public static NumberEditText numberEditTextOf(MapEditDialog dialog) {
        return dialog.numberEditText;
    }

    public static WorldMapEditorActivity hostForSpinner(MapEditDialog dialog) {
        return dialog.activity;
    }

    public static WorldMapEditorActivity hostForInput(MapEditDialog dialog) {
        return dialog.activity;
    }

    public static WorldMapEditorActivity hostForMessage(MapEditDialog dialog) {
        return dialog.activity;
    }

    public static WorldMapEditorActivity hostForTask(MapEditDialog dialog) {
        return dialog.activity;
    }



    public LinearLayout buttonRow;

    public NumberControlView offsetControl;

    public EditTextDialog renameDialog;
    public SearchPickerDialog searchDialog;
    public MessageDialog infoDialog;

    public TextView emptyLabel;
    public TextView addressInfoText;

    public NumberEditText coordinateEdit;
    public NumberControlView scaleControl;

    public List<int[][]> customQuantityEdit = new ArrayList<>();
    public List<Integer> indexList = new ArrayList<>();
    public List<Size> sizeList = new ArrayList<>();
    public List<Point> pointList = new ArrayList<>();

    public int selectedRow = -1;
    public int selectedColumn = -1;
    public boolean enabled = true;
    public int lastIndex = -1;



    // Static accessors to this dialog's state.

    public static List getRecords(MapEditDialog dialog) {
        return dialog.records;
    }

    public static NumberControlView getOffsetControl(MapEditDialog dialog) {
        return dialog.offsetControl;
    }

    /**
     * Every RomAccessor accessor in this group returns dialog.reader, whatever its name.
     */
    public static RomAccessor getRomReader(MapEditDialog dialog) {
        return dialog.reader;
    }

    public static RomAccessor fetchRomReader(MapEditDialog dialog) {
        return dialog.reader;
    }

    public static NumberEditText getCoordinateEdit(MapEditDialog dialog) {
        return dialog.coordinateEdit;
    }

    public static RomAccessor obtainRomReader(MapEditDialog dialog) {
        return dialog.reader;
    }

    public static RomAccessor accessRomReader(MapEditDialog dialog) {
        return dialog.reader;
    }

    public static List setPointList(MapEditDialog dialog, List list) {
        dialog.pointList = list;
        return list;
    }

    public static WorldMapImageView getMapView(MapEditDialog dialog) {
        return dialog.mapView;
    }

    public static RomAccessor resolveRomReader(MapEditDialog dialog) {
        return dialog.reader;
    }

    public static RomAccessor lookupRomReader(MapEditDialog dialog) {
        return dialog.reader;
    }

    public static List getSizeList(MapEditDialog dialog) {
        return dialog.sizeList;
    }

    public static Map getValueMap(MapEditDialog dialog) {
        return dialog.valueMap;
    }

    public static RomAccessor getReader(MapEditDialog dialog) {
        return dialog.reader;
    }

    public static Bitmap[] getPreviewBitmaps(MapEditDialog dialog) {
        return dialog.previewBitmaps;
    }

    public static RomAccessor fetchReader(MapEditDialog dialog) {
        return dialog.reader;
    }

    public static RomAccessor obtainReader(MapEditDialog dialog) {
        return dialog.reader;
    }

    public static List getItemList(MapEditDialog dialog) {
        return dialog.itemList;
    }

    public static int getSelectedColumn(MapEditDialog dialog) {
        return dialog.selectedColumn;
    }

    public static RomAccessor accessReader(MapEditDialog dialog) {
        return dialog.reader;
    }

    public static RomAccessor resolveReader(MapEditDialog dialog) {
        return dialog.reader;
    }

    public static List getCustomQuantityEdit(MapEditDialog dialog) {
        return dialog.customQuantityEdit;
    }

    /**
     * Renders a 240x160 map picture for callers outside the class; see renderMapBitmap.
     */
    public static Bitmap renderMapBitmapOf(MapEditDialog dialog,
            TileSet background, byte[] bs,
            GbaColor[] colors) {
        return dialog.renderMapBitmap(background, bs, colors);
    }

    public static RomAccessor lookupReader(MapEditDialog dialog) {
        return dialog.reader;
    }

    public static NumberControlView getNumberControl(MapEditDialog dialog) {
        return dialog.numberControl;
    }

    public static RomAccessor getRomSource(MapEditDialog dialog) {
        return dialog.reader;
    }

    public static RomAccessor fetchRomSource(MapEditDialog dialog) {
        return dialog.reader;
    }

    public static RomAccessor obtainRomSource(MapEditDialog dialog) {
        return dialog.reader;
    }

    public static RomAccessor accessRomSource(MapEditDialog dialog) {
        return dialog.reader;
    }

    public static RomAccessor resolveRomSource(MapEditDialog dialog) {
        return dialog.reader;
    }

    public static List getPointList(MapEditDialog dialog) {
        return dialog.pointList;
    }

    /**
     * Returns the same activity field as the hostFor* accessors, typed as AppCompatActivity.
     */
    public static AppCompatActivity getActivity(MapEditDialog dialog) {
        return dialog.activity;
    }

    public static RomAccessor lookupRomSource(MapEditDialog dialog) {
        return dialog.reader;
    }

    public static List setLoadedList(MapEditDialog dialog, List list) {
        dialog.loadedList = list;
        return list;
    }

    public static int setSelectedRow(MapEditDialog dialog,
            int i) {
        dialog.selectedRow = i;
        return i;
    }

    public static RomAccessor getRomInput(MapEditDialog dialog) {
        return dialog.reader;
    }

    public static RomAccessor fetchRomInput(MapEditDialog dialog) {
        return dialog.reader;
    }

    public static int getSelectedRow(MapEditDialog dialog) {
        return dialog.selectedRow;
    }

    public static RomAccessor obtainRomInput(MapEditDialog dialog) {
        return dialog.reader;
    }

    public static RomAccessor accessRomInput(MapEditDialog dialog) {
        return dialog.reader;
    }

    public static RomAccessor resolveRomInput(MapEditDialog dialog) {
        return dialog.reader;
    }

    public static List setSizeList(MapEditDialog dialog,
            List sizeList) {
        dialog.sizeList = sizeList;
        return sizeList;
    }

    /**
     * Returns the region-grid list, one int[row][column] per section; the dungeon grids are kept
     * in redoStack.
     */
    public static List getMatrixHistory(MapEditDialog dialog) {
        return dialog.matrixHistory;
    }

    public static RomAccessor lookupRomInput(MapEditDialog dialog) {
        return dialog.reader;
    }

    public static List setCustomQuantityEdit(MapEditDialog dialog,
            List list) {
        dialog.customQuantityEdit = list;
        return list;
    }

    /**
     * Behaves like a user choosing x spinner position i.
     */
    public static void selectMap(MapEditDialog dialog,
            int i) {
        dialog.onMapSelected(i);
    }

    /**
     * Modes for onTileSelected. Edit mode shows the block in the left label, and select-area mode
     * shows it in the status label and proposes half its size.
     */
    private static final int MODE_EDIT       = 0;
    private static final int MODE_SELECT_AREA = 1;

    public LayerIndex layers = new LayerIndex();


    public LinearLayout listContainer;
    public View         previewPanel;
    public TextView     leftLabel;
    public TextView     statusLabel;
    public View         leftButton;
    public View         confirmDialogButton;
    public NumberEditText widthEdit;
    public NumberEditText heightEdit;


    /**
     * Starts in edit mode.
     */
    public int editMode = MODE_EDIT;

    /**
     * Fills both grids row by row from consecutive indices starting at {@code startIndex};
     * the second grid continues where the first one ends.
     */
    public final void fillGrids(int[][] planeA, int[][] planeB, int startIndex) {
        for (int plane = 0; plane < 2; plane++) {
            for (int row = 0; row < WorldMapImageView.regionHeight; row++) {
                for (int col = 0; col < WorldMapImageView.regionWidth; col++) {
                    // Reads one unsigned byte per cell from the ROM, so grid values range from 0
                    // to 255.
                    int fontCode = reader.readUnsignedByte(startIndex);
                    if (plane == 0) {
                        planeA[row][col] = fontCode;
                    } else {
                        planeB[row][col] = fontCode;
                    }
                    // The index is not reset between planes, so with 32 cells per grid a start of
                    // 10 fills planeA from 10..41 and planeB from 42..73.
                    startIndex++;
                }
            }
        }
    }

    /**
     * Grid cells that have no block in the layer index are ignored.
     */
    public final void onTileSelected(int x, int y) {
        MapBlock block = layers.findBlock(x, y);
        if (block == null) return;

        switch (editMode) {
            case MODE_EDIT:
                leftLabel.setText(block.getName());
                leftButton.setEnabled(true);
                // The new Triple keeps the previous lastTile's mapX as its third value, or -1 for
                // the first selection.
                model.lastTile =new Triple(x, y, model.lastTile == null ? -1 : model.lastTile.mapX);
                break;

            case MODE_SELECT_AREA:
                statusLabel.setText(block.getName());
                confirmDialogButton.setEnabled(true);
                Size size = block.getSize();
                // The area is half the block's size: a 16x8 block gives an 8x4 area at (x, y).
                int areaW = size.getWidth() / 2;
                int areaH = size.getHeight() / 2;
                model.bounds = new TileGroup.Grid.Rect2(x, y, areaW, areaH);
                previewPanel.setVisibility(View.VISIBLE);
                widthEdit.setValue(areaW);
                heightEdit.setValue(areaH);
                break;
        }
        // Every handled tile marks the model dirty, whichever mode ran.
        model.dirty = true;
    }

    /**
     * Posts the redraw to the map view's message queue, so it runs after the current call chain,
     * such as bindSectionState, has finished.
     */
    public final void scheduleRefresh() {
        mapView.post(() -> refreshView());
    }

    /**
     * Rebuilds the entry list from scratch. Given a map, it lists those rows as they are and
     * ignores filterX and filterY. Given null, it gathers the exportFile entries whose x and y
     * equal the filter, keyed by their list index.
     */
    @SuppressLint("SetTextI18n")
    public final void showEntries(LinkedHashMap<Integer, Rect2> entries, int filterX, int filterY) {
        listContainer.removeAllViews();

        // Without a given map, collect every record that lies on the given tile.
        if (entries == null) {
            entries = new LinkedHashMap<>();
            for (int i = 0; i < exportFile.size(); i++) {
                Rect2 rec = exportFile.get(i);
                if (rec.x == filterX && rec.y == filterY) {
                    entries.put(i, rec);
                }
            }
        }
        // Kept in the model as the rows now on screen.
        model.exportMap = entries;
        emptyLabel.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);

        for (Map.Entry<Integer, Rect2> entry : entries.entrySet()) {
            final int     recordIndex = entry.getKey();
            final Rect2 rec         = entry.getValue();

            View row = LayoutInflater.from(activity).inflate(R.layout.item_entry_select, null, false);
            TextView nameView  = row.findViewById(R.id.tv_entry_name);
            TextView idView    = row.findViewById(R.id.tv_entry_id);
            TextView coordView = row.findViewById(R.id.tv_entry_coords);

            // rec.index is a mapsec minus 88, the form loadFlyMapLayout stores, so adding 1 gives
            // its name spinner position. For example, mapsec 105 is stored as 17 and named by
            // richItems[18]. An index of -1 lands on position 0 ("无"), and indexes outside the
            // list fall back to it too.
            int nameIdx = rec.index + 1;
            if (nameIdx < 0 || nameIdx >= richItems.size()) nameIdx = 0;
            nameView.setText(richItems.get(nameIdx).toString());
            // 0xFF is shown as -1
            idView.setText(String.valueOf(rec.value == 0xFF ? -1 : rec.value));
            coordView.setText("(" + rec.x + "," + rec.y + ")");

            // The row remembers its key; for gathered rows this is the position in exportFile that
            // openSectionPicker edits.
            row.setOnClickListener(v -> onEntrySelected(recordIndex, v));
            // -1 and -2 are MATCH_PARENT for the width and WRAP_CONTENT for the height.
            listContainer.addView(row, new ViewGroup.LayoutParams(-1, -2));
        }
    }

    // Map section editor: binds the selected section and its region and dungeon values,
    // renders the map preview and shows hints.

    // 缓存的地图图片
    public Bitmap[] sectionBitmaps = new Bitmap[4];

    public TextView mapNameLabel;
    public View layerButton;
    public View linkButton;

    public View detailGroup;
    public NumberEditText sectionIdEdit;
    public NumberEditText sectionValueEdit;
    public View showInfoButton;


    /** 根据数据显示索引图集指定图片显示 */
    public final void showSectionBitmap(int index) {
        // The picture and the id grid are set together, so taps resolve against the section on
        // screen.
        mapView.setImageBitmap(sectionBitmaps[index]);
        mapView.setMapSectionIdTable(matrixHistory.get(index));
        // Posted so that afterSectionShown runs after the view has taken the new picture; it then
        // records the section and rebinds from the cursor cell.
        mapView.post(() -> afterSectionShown(index));
    }

    /**
     * The dialog is created on first use and reused; each call rebuilds the message with the
     * cursor's current cell.
     */
    public final void showMapSectionHint() {
        if (infoDialog == null) infoDialog = new MessageDialog(activity);
        Point pt = mapView.getMapSectionPoint();
        String msg = "如果玩家所在地图的【地图名称】和【地图号】与设定值匹配，" +
                "则修正大地图定位坐标为(" + pt.x + "," + pt.y + ")\n\n" +
                "注：不判断【地图库】，如果设定【地图号】为-1，则只匹配【地图名称】";
        infoDialog.setMessage(msg);
        infoDialog.show();
    }

    /**
     * Opens the entry editor for exportFile[index], or for a new entry when index is -1.
     */
    public final void openSectionPicker(int index) {
        // Built once. Its confirm callback stores the edited point through applyPointResult, which
        // falls back to removing the entry when the picker yields none. Its delete callback
        // removes the entry directly.
        if (sectionPicker == null) {
            sectionPicker = new MapSaveTask(activity, richItems);
            Runnable removeAction = this::removeSelectedItem;
            sectionPicker.setConfirmCallback(() -> applyPointResult(removeAction));
            sectionPicker.setDeleteCallback(removeAction);
        }
        Rect2 target = null;
        if (index != -1) {
            target = exportFile.get(index);
        }
        selectedIndex = index;
        // Both fields take the index, so removal and replacement act on the same entry.
        mPendingLayerId = index;
        boolean rectMode = target != null;
        if (target == null) {
            Point pt = mapView.getMapSectionPoint();
            // A new entry starts with index 0, value -1 and the cursor's cell, and rectMode is
            // false for it.
            target = new Rect2(0, -1, pt.x, pt.y);
        }

        sectionPicker.showFormat(target, rectMode);
    }

    /** 用图块表和调色板渲染 240x160 的地图图片 */
    public final Bitmap renderMapBitmap(TileSet tileSet, byte[] tileTable, GbaColor[] colors) {

        // Draws a 30x20 grid of 8x8 tiles onto a 240x160 bitmap that is first filled with colour
        // 0.
        final Bitmap result = Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(result);
        c.drawColor(colors[0].toAndroidARGB());

        // Each tilemap entry is a little-endian 16-bit GBA background entry: bits 0-9 hold the
        // tile, bits 10 and 11 the flips, and bits 12-15 the palette.
        GbaColor[][] coloset = GbaColor.parsePalettes(colors);
        int tid, pid, flip, total = tileTable.length / 2;
        for (int i = 0; i < total; i++) {
            int b1 = tileTable[i * 2] & 0xFF;
            int b2 = tileTable[i * 2 + 1] & 0xFF;
            // Example: bytes 0x05, 0x34 make 0x3405. That gives palette 3, tile 5, and flip
            // (0x3405 & 0xC00) >> 8 = 4, which is bit 10 alone.
            int stat = (b2 << 8) | b1;
            pid = stat >> 12;
            tid = (stat & 0x3FF);
            flip = (stat & 0xC00) >> 8;
            // A palette number beyond those parsed from the colours falls back to palette 0.
            if (pid >= coloset.length) pid = 0;

            int col = i % 30, row = i / 30;
            Bitmap bg = tileSet.renderTile(tid, coloset[pid]);
            switch (flip) {
                case 4: bg = BitmapUtils.flipInPlace(bg, true, false);break;
                case 8: bg = BitmapUtils.flipInPlace(bg, false, true);break;
                case 12: bg = BitmapUtils.flipInPlace(bg, true, true);break;
                default: break;
            }
            int start_x = col * 8, start_y = row * 8;
            // Tiles past the 600th land on row 20 or below (y 160 and up) and are not drawn; a
            // null tile image is skipped too.
            if (bg != null && start_x <= 232 && start_y <= 152) {
                c.drawBitmap(bg, start_x, start_y, null);
            }
        }
        return result;
    }

    /**
     * Binds the panel to a region id (x) and a dungeon id (y); mapsecNone in either one hides that
     * id's group. Returns at once until loadRegionData has filled records.
     */
    @SuppressLint("SetTextI18n")
    public final void bindSectionState(int regionIndex, int dungeonIndex) {
        if (records == null) return;

        boolean regionActive = regionIndex != ActionListAdapter.mapsecNone;
        boolean dungeonActive = dungeonIndex != ActionListAdapter.mapsecNone;

        layerButton.setEnabled(regionActive);
        yEnabledRow.setEnabled(dungeonActive);
        mapInfoGroup.setVisibility(regionActive ? View.VISIBLE : View.GONE);
        yGroup.setVisibility(dungeonActive ? View.VISIBLE : View.GONE);
        showInfoButton.setVisibility(regionActive ? View.GONE : View.VISIBLE);

        // A region id maps to its table row by subtracting 88, so id 90 uses row 2. For mapsecNone
        // the offset stays at mapsecNone, past the last row, so the record, size and corner fall
        // back to none, 1x1 and (0, 0).
        int offset = regionIndex - (regionActive ? 88 : 0);
        // The working entry list is reset to a new copy of the loaded entries, so list edits made
        // under the previous selection are dropped.
        exportFile = new ArrayList<>(baseExports);
        Triple record = null;
        FlyPoint section = null;

        if (offset >= 0 && offset < records.size()) {
            record = records.get(offset);
            // healIndex is 1-based: 0 means no heal location, and 1 picks sectionList[0].
            int sectionIndex = record.healIndex - 1;
            if (sectionIndex >= 0 && sectionIndex < sectionList.size()) {
                section = sectionList.get(sectionIndex);
            }
        }

        Size size = (offset >= 0 && offset < sectionSizes.size())
                ? sectionSizes.get(offset)
                : new Size(1, 1);

        Point point = (offset >= 0 && offset < sectionPoints.size())
                ? sectionPoints.get(offset)
                : new Point(0, 0);

        widthControl.setValue(size.getWidth());
        heightControl.setValue(size.getHeight());
        numberControl.setValue(point.x);
        yControl.setValue(point.y);
        scheduleRefresh();

        // A heal map that mapLookup does not know is dropped, so saveRegion later leaves that
        // table row unwritten.
        if (!bindNextSectionPreview(record)) {
            record = null;
        }

        refreshSelectedSection(section);
        // These may run the game routine through the emulator the first time a mapsec is asked
        // for; later calls read a cache.
        xEdit.setValue(getRegionMapSection(regionIndex));
        yEdit.setValue(getDungeonMapSection(dungeonIndex));
        model.hasMap = false;
        // The model keeps what the panel now shows; saveRegion and onMapPicked read it back.
        model.spinnerPosition = layerSpinner.getSelectedItemPosition();
        model.regionIndex = regionIndex;
        model.dungeonIndex = dungeonIndex;
        model.groupEntry = record;
        model.selectedGroup = section;
        model.sectionSize = size;
        model.sectionPoint = point;
    }

    /** mapInfo 展示 */
    public final boolean bindNextSectionPreview(Triple record) {
        // Returns whether the record's map is known to mapLookup, and the link button is enabled
        // exactly when it is.
        if (record == null) {
            mapNameLabel.setText("无");
            linkButton.setEnabled(false);
            return false;
        }
        MapInfo info = mapLookup.findMapInfo(record.mapGroup, record.mapNum);
        if (info != null) {
            mapNameLabel.setText(info.getName());
            linkButton.setEnabled(true);
            return true;
        } else {
            mapNameLabel.setText("无");
            linkButton.setEnabled(false);
            return false;
        }
    }

    @SuppressLint("SetTextI18n")
    public final void refreshSelectedSection(FlyPoint selected) {
        // null hides the fly-point group. A fly point whose map is unknown is still shown,
        // labelled with its group and number, and its x and y fill the edits.
        if (selected == null) {
            detailGroup.setVisibility(View.GONE);
            currentSectionLabel.setText("无");
            confirmDialogButton.setEnabled(false);
        } else {
            detailGroup.setVisibility(View.VISIBLE);
            MapInfo info = mapLookup.findMapInfo(selected.getGroupId(),
                    selected.getNumber());

            if (info == null) {
                currentSectionLabel.setText("<未知地图>(" + selected.getGroupId() + "," + selected.getNumber() + ")");
            } else {
                currentSectionLabel.setText(info.getName());
            }
            confirmDialogButton.setEnabled(true);
            sectionIdEdit.setValue(selected.getX());
            sectionValueEdit.setValue(selected.getY());
        }
    }

    // 编辑面板中的控件
    public WorldMapImageView mapImage;
    public View mapInfoGroup;
    public View yGroup;
    public View yEnabledRow;
    public NumberEditText xEdit;
    public NumberEditText yEdit;
    public Spinner layerSpinner;
    public NumberControlView yControl;

    public List<RichTextItem> textItems;
    public MapSaveTask sectionPicker;
    /* Section fixes as loaded, and the working copy that the list shows and edits */
    public List<Rect2> baseExports = new ArrayList<>();
    public List<Rect2> exportFile = new ArrayList<>();
    public List<Size> sectionSizes = new ArrayList<>();
    public List<Point> sectionPoints = new ArrayList<>();
    // The fly points of the region, indexed by a record's 1-based mapNumber; filled with the
    // section sizes and points above.
    public List<FlyPoint> sectionList = new ArrayList<>();

    // Lists the load task hands over through the static accessors (setMapEntries, setTileEntries,
    // setLoadedList, getItemList, entryMapOf).
    public List mapEntries;
    public List tileEntries;
    public List loadedList;
    public List itemList;
    public Map entryMap;

    public LayerIndex mapLookup = new LayerIndex();


    /* Region map section per mapsec, indexed from mapsec 88 */
    public List<Integer> regionMapFlags = new ArrayList<>();
    /* Region map sections found so far, by mapsec */
    public Map<Integer, IntValue> regionMapCache = new HashMap<>();
    /* Dungeon map sections found so far, by mapsec */
    public Map<Integer, IntValue> dungeonMapCache = new HashMap<>();

    /* Dungeon map section per mapsec, indexed from mapsec 88 */
    public List<Integer> dungeonMapFlags = new ArrayList<>();

    /**
     * Filled lazily by the three patch getters below.
     */
    public PackedBuffer flyPosPatchAlt = null;
    public PackedBuffer flyPosPatch = null;
    public PackedBuffer playerOverridePatch = null;

    /**
     * Finds the region map section of a mapsec by trying, in order: 0 for mapsecNone and above,
     * the precomputed list when it holds anything, the cache, and last an emulated run of the
     * game's lookup routine.
     */
    public final int getRegionMapSection(int mapSec) {
        Game game;
        RomMapping rom;
        int regionMapFlag;
        int script;
        List export;
        ThumbCpu ctx;

        if (mapSec >= ActionListAdapter.mapsecNone) {
            return 0;
        }

        if (!this.regionMapFlags.isEmpty()) {
            // The list is indexed from mapsec 88. With 20 entries, mapsec 90 reads entry 2, and
            // mapsec 108 or above gets 0.
            if (mapSec >= 0 && mapSec - 88 < this.regionMapFlags.size()) {
                return this.regionMapFlags.get(mapSec - 88);
            }
            return 0;
        }

        IntValue cached = this.regionMapCache.get(mapSec);
        if (cached != null) {
            return cached.intValue();
        }

        game = Game.getInstance();
        rom = game.getRomMapping();
        // ROM offsets are turned into addresses in the 0x08000000 ROM area
        regionMapFlag = rom.FlagGet() | 0x8000000;
        script = rom.GetMapsecType();
        export = new ArrayList<>();

        ctx = Game.newScript();
        ctx.reset();
        ctx.setRegisterChained(0, mapSec);
        // The region-map permission flag is set to ThumbCpu.mask(1) before the run.
        ctx.setFlag(rom.GetRegionMapPermission() | 0x8000000, ThumbCpu.mask(1));
        // The routine runs from script with r0 = mapSec and a limit of 500. filterEntries sees
        // each instruction and stops the CPU at FlagGet's address, leaving the value in valueMap.
        ctx.start(script, 500, false, (taskCtx, taskEvent) -> {
            filterEntries(regionMapFlag, export, mapSec, taskCtx, taskEvent);
        });

        // The run leaves its value in valueMap; it is cached under the mapsec.
        if (this.valueMap.containsKey(mapSec)) {
            this.regionMapCache.put(mapSec, this.valueMap.remove(mapSec));
        }
        cached = this.regionMapCache.get(mapSec);
        if (cached != null) {
            return cached.intValue();
        }
        return 0;
    }

    /**
     * Dungeon counterpart of getRegionMapSection, with its own list and cache. Its run sets no
     * extra flag and matches loads with collectLoadNodes.
     */
    public final int getDungeonMapSection(int mapSec) {
        Game game;
        RomMapping rom;
        int dungeonMapFlag;
        int script;
        List export;
        ThumbCpu ctx;

        if (mapSec >= ActionListAdapter.mapsecNone) {
            return 0;
        }

        if (!this.dungeonMapFlags.isEmpty()) {
            if (mapSec >= 0 && mapSec - 88 < this.dungeonMapFlags.size()) {
                return this.dungeonMapFlags.get(mapSec - 88);
            }
            return 0;
        }

        IntValue cached = this.dungeonMapCache.get(mapSec);
        if (cached != null) {
            return cached.intValue();
        }

        game = Game.getInstance();
        rom = game.getRomMapping();
        dungeonMapFlag = rom.FlagGet() | 0x8000000;
        script = rom.GetDungeonMapsecType();
        export = new ArrayList<>();

        ctx = Game.newScript();
        ctx.reset();
        ctx.setRegisterChained(0, mapSec);
        ctx.start(script, 500, false, (taskCtx, taskEvent) -> {
            collectLoadNodes(dungeonMapFlag, export, mapSec, taskCtx, taskEvent);
        });

        if (this.valueMap.containsKey(mapSec)) {
            this.dungeonMapCache.put(mapSec, this.valueMap.remove(mapSec));
        }
        cached = this.dungeonMapCache.get(mapSec);
        if (cached != null) {
            return cached.intValue();
        }
        return 0;
    }

    /**
     * Built on the first call; later calls return the same buffer.
     */
    public final PackedBuffer getFlyPosPatch() {
        if (this.flyPosPatch == null) {
            this.flyPosPatch = new PackedBuffer(
                FLY_POS_PATCH,
                new PackedBuffer.FieldSpec[]{
                    new PackedBuffer.FieldSpec("sFlyPosFlags", 68, 4),
                    new PackedBuffer.FieldSpec("FlagGet", 72, 4)
                }
            );
        }
        return this.flyPosPatch;
    }

    /**
     * Same lazy build as getFlyPosPatch, for the alternate patch.
     */
    public final PackedBuffer getFlyPosPatchAlt() {
        if (this.flyPosPatchAlt == null) {
            this.flyPosPatchAlt = new PackedBuffer(
                FLY_POS_PATCH_ALT,
                new PackedBuffer.FieldSpec[]{
                    new PackedBuffer.FieldSpec("sFlyPosFlags", 100, 4),
                    new PackedBuffer.FieldSpec("FlagGet", 104, 4)
                }
            );
        }
        return this.flyPosPatchAlt;
    }

    /**
     * Same lazy build, for the player-override patch with its single field.
     */
    public final PackedBuffer getPlayerOverridePatch() {
        if (this.playerOverridePatch == null) {
            this.playerOverridePatch = new PackedBuffer(
                PLAYER_OVERRIDE_PATCH,
                new PackedBuffer.FieldSpec[]{
                    new PackedBuffer.FieldSpec("sPlayerPositionRegionMapOverrides", 188, 4)
                }
            );
        }
        return this.playerOverridePatch;
    }

    /**
     * Runs the routine at script once per probe and reads back what it leaves in the block that
     * sMapCursor points to. Each answer is added to exportFile as an entry.
     */
    public final void loadFlyMapLayout(int script) {
        Game game;
        RomMapping rom;
        int playerCurrentMapSecFlag;
        int selectedRegionFlag;
        int playerPositionFlag;
        int saveBlock1Ptr;
        int mapCursorPointer;
        List<Rect2> locations;
        ThumbCpu ctx;
        int mapPlacement;
        int saveData;
        int mapSecId;
        int mapX;

        game = Game.getInstance();
        rom = game.getRomMapping();

        playerCurrentMapSecFlag = rom.GetPlayerCurrentMapSectionId() | 0x8000000;
        selectedRegionFlag = rom.GetSelectedRegionMap() | 0x8000000;
        playerPositionFlag = rom.GetPlayerPositionOnRegionMap() | 0x8000000;
        saveBlock1Ptr = rom.gSaveBlock1Ptr();
        mapCursorPointer = rom.sMapCursor();
        locations = new ArrayList<>();

        // Most mapsecs from 102 up to mapsecNone get one probe with value -1. 105 to 108, 129 and
        // 130 get set values, and 102 and 121 get two probes each (0 and 3, 39 and 40), so they
        // can yield two entries.
        for (int i = 102; i < ActionListAdapter.mapsecNone; i++) {
            if (i != 102) {
                if (i != 121) {
                    if (i != 129) {
                        if (i != 130) {
                            switch (i) {
                                case 105:
                                    locations.add(new Rect2(i, 1, -1, -1));
                                    continue;
                                case 106:
                                case 107:
                                case 108:
                                    locations.add(new Rect2(i, 0, -1, -1));
                                    continue;
                                default:
                                    locations.add(new Rect2(i, -1, -1, -1));
                                    continue;
                            }
                        }
                        locations.add(new Rect2(i, 35, -1, -1));
                        continue;
                    }
                    locations.add(new Rect2(i, 30, -1, -1));
                    continue;
                }
                locations.add(new Rect2(i, 39, -1, -1));
                locations.add(new Rect2(i, 40, -1, -1));
                continue;
            }
            locations.add(new Rect2(i, 0, -1, -1));
            locations.add(new Rect2(i, 3, -1, -1));
        }

        ctx = Game.newScript();
        for (Rect2 rect : locations) {
            ctx.reset();

            // Reserves 16 bytes for the result and points sMapCursor at them. The first word is
            // filled with -1, so both halfwords read back as 0xFFFF when the routine writes
            // nothing.
            mapPlacement = ctx.alloc(16);
            ctx.writeWord(mapCursorPointer, mapPlacement);
            ctx.writeWord(mapPlacement, -1);

            // The routine sees the probed mapsec through the current-mapsec flag, which is set to
            // ThumbCpu.mask(rect.index).
            ctx.setFlag(playerCurrentMapSecFlag, ThumbCpu.mask(rect.index));

            // A probe value other than -1 goes into byte 5 of a fresh block, and gSaveBlock1Ptr is
            // pointed at that block; with -1 the pointer stays as reset left it.
            if (rect.value != -1) {
                saveData = ctx.alloc(16);
                ctx.writeByte(saveData + 5, rect.value);
                ctx.writeWord(saveBlock1Ptr, saveData);
            }

            // The run stops on reaching either of the two watched addresses, or at the limit of
            // 500.
            ctx.start(script, 500, false, (cpu, instruction) -> {
                int mapId = instruction.getAddress();
                if (mapId == selectedRegionFlag || mapId == playerPositionFlag) {
                    cpu.stop();
                }
            });

            // The low bytes of the two halfwords are the result. 255 in either one, as left by the
            // -1 fill (0xFFFF & 0xFF), means no answer, and the probe is skipped.
            mapSecId = ctx.readHalfWord(mapPlacement) & 0xFF;
            mapPlacement += 2;
            mapX = ctx.readHalfWord(mapPlacement) & 0xFF;

            if (mapSecId == 255 || mapX == 255) {
                continue;
            }

            // Stored with the mapsec minus 88 as its index, the form showEntries expects, so
            // mapsec 121 becomes 33.
            this.exportFile.add(new Rect2(rect.index - INDEX_OFFSET, rect.value, mapSecId, mapX));
        }
    }

    // ----- Screen set-up, loading, saving and the handlers the members above call -----

    /** Hides the soft keyboard the name and picker dialogs leave open. */
    public InputController mHelper;

    /**
     * Finds the views, loads the tables and pictures, and then wires the listeners. loadRegionData
     * must run before the spinners receive richItems, and loadSectionBitmaps before the first
     * showSectionBitmap.
     */
    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        inflateView(R.layout.fragment_world_map_sections);
        mHelper = new InputController(activity);

        mapView = findView(R.id.map_view);
        coordinateLabel = findView(R.id.status_label);
        sectionSpinner = findView(R.id.spin_section);
        xSpinner = findView(R.id.spin_region);
        ySpinner = findView(R.id.spin_dungeon);
        layerButton = findView(R.id.button_region_hint);
        showInfoButton = findView(R.id.button_no_region);
        yEnabledRow = findView(R.id.row_dungeon);
        mapInfoGroup = findView(R.id.group_region);
        yGroup = findView(R.id.group_dungeon);
        xEdit = findView(R.id.edit_region_section);
        yEdit = findView(R.id.edit_dungeon_section);
        widthControl = findView(R.id.control_width);
        heightControl = findView(R.id.control_height);
        numberControl = findView(R.id.control_x);
        yControl = findView(R.id.control_y);
        mapNameLabel = findView(R.id.text_heal_map);
        linkButton = findView(R.id.button_heal_map);
        detailGroup = findView(R.id.group_fly_point);
        currentSectionLabel = findView(R.id.text_fly_map);
        confirmDialogButton = findView(R.id.button_fly_map);
        sectionIdEdit = findView(R.id.edit_fly_x);
        sectionValueEdit = findView(R.id.edit_fly_y);
        layerSpinner = findView(R.id.spin_layer);
        listContainer = findView(R.id.list_fixes);
        emptyLabel = findView(R.id.text_no_fixes);
        leftButton = findView(R.id.button_add_fix);

        loadRegionData();
        loadSectionBitmaps();

        sectionSpinner.setAdapter(new android.widget.ArrayAdapter<>(activity, R.layout.item_array,
                new String[]{"关都", "一～三之岛", "四～五之岛", "六～七之岛"}));
        xSpinner.setDataList(richItems);
        ySpinner.setDataList(richItems);
        optionPicker = new SearchPickerDialog(activity);
        optionPicker.setOnDismissListener(this::onPickerDismiss);
        optionPicker.bindLayerIndex(mapLookup);
        optionPicker.setSelectionListener(this::onMapPicked);
        // The m-prefixed picker and name spinner alias these, so onPickLocationClick and
        // onPickPointClick work on the same views.
        mPickerDialog = optionPicker;
        mMapSpinnerA = xSpinner;
        linkButton.setOnClickListener(this::onPickLocationClick);
        confirmDialogButton.setOnClickListener(this::onPickPointClick);

        // The save-before-switching dialog: positive saves, negative discards and goes on, and
        // cancel restores the previous selection. A touch outside it does not close it.
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage("地图数据改变，是否保存？");
        builder.setNegativeText("不保存");
        builder.setPositiveText("保存");
        builder.setCancelable(true);
        builder.setCanceledOnTouchOutside(false);
        builder.setOnPositiveClick(this::onApplyClick);
        builder.setOnNegativeClick(this::onResetClick);
        builder.setOnCancelClick(this::restoreSelection);
        confirmDialog = builder.create();

        mapView.setOnCoordClickListener(this::onMapSectionTapped);
        xSpinner.setOnItemSelectedListener(this::onXItemSelected);
        ySpinner.setOnItemSelectedListener(this::onYItemSelected);
        sectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reselecting the shown section does nothing, and positions past the four pictures
                // are ignored.
                if (position != progressDialog.sectionIndex && position < sectionBitmaps.length) {
                    showSectionBitmap(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        layerButton.setOnClickListener(view -> showMapSectionHint());
        showInfoButton.setOnClickListener(this::showMissingMapName);
        leftButton.setOnClickListener(this::onClearClick);
        // Section 0 is shown at start only when its grids were loaded.
        if (!matrixHistory.isEmpty()) {
            showSectionBitmap(0);
        }
    }

    /**
     * Reads what the screen shows from the ROM: the region names (position 0 is "无", then mapsec
     * 88 on), the heal-location map of every region (sMapHealLocations, 3 bytes each), the heal
     * locations (6 bytes: group, number, x, y), the size and top-left corner of every region
     * (sMapSectionDimensions / sMapSectionTopLeftCorners, 2 bytes each) and the maps.
     */
    public final void loadRegionData() {
        // Every table row is indexed by mapsec minus 88, so richItems position p (p >= 1) holds
        // mapsec 87 + p.
        RomMapping mapping = reader.getActionList().getMapping();
        richItems = new ArrayList<>();
        RichTextItem none = new RichTextItem("无");
        none.setIndex(ActionListAdapter.mapsecNone);
        richItems.add(none);
        records = new ArrayList<>();
        sectionSizes = new ArrayList<>();
        sectionPoints = new ArrayList<>();
        int healMaps = mapping.sMapHealLocations();
        int dimensions = mapping.sMapSectionDimensions();
        int corners = mapping.sMapSectionTopLeftCorners();
        for (int id = INDEX_OFFSET; id < ActionListAdapter.mapsecNone; id++) {
            RichTextItem name = reader.readText(id);
            // A null name becomes empty text but keeps its slot, so positions stay aligned with
            // mapsecs.
            if (name == null) {
                name = new RichTextItem("");
            }
            name.setIndex(id);
            richItems.add(name);
            int i = id - INDEX_OFFSET;
            records.add(new Triple(reader.readUnsignedByte(healMaps + i * 3),
                    reader.readUnsignedByte(healMaps + i * 3 + 1), reader.readUnsignedByte(healMaps + i * 3 + 2)));
            sectionSizes.add(new Size(reader.readUnsignedByte(dimensions + i * 2), reader.readUnsignedByte(dimensions + i * 2 + 1)));
            sectionPoints.add(new Point(reader.readUnsignedByte(corners + i * 2), reader.readUnsignedByte(corners + i * 2 + 1)));
        }
        sectionList = new ArrayList<>();
        int healBase = reader.getActionList().healLocations();
        int count = 0;
        // The heal-location count is the highest healIndex referenced. If the largest is 16,
        // sixteen FlyPoints are read, one every HealLocations.ENTRY_SIZE bytes from healBase.
        for (Triple record : records) {
            count = Math.max(count, record.healIndex);
        }
        for (int i = 0; i < count; i++) {
            sectionList.add(new FlyPoint(reader, healBase + i * HealLocations.ENTRY_SIZE));
        }
        // mLayerIndex aliases the same repository, so the picker, the labels and the lookups above
        // agree.
        mapLookup = activity.getAdvanceMapActivity().getMapRepository();
        mLayerIndex = mapLookup;
    }

    /**
     * Draws the four maps of the region map (Kanto, One/Two/Three, Four/Five and Six/Seven
     * Island, the section spinner's order) from its graphics, its 80 colours and each map's
     * tilemap, and reads each map's two section grids (map ids, then dungeon map ids) into
     * matrixHistory and redoStack.
     */
    public final void loadSectionBitmaps() {
        // All four pictures share the graphics and the 80 colours; only the tilemap and the
        // section grid differ per section.
        RomMapping mapping = reader.getActionList().getMapping();
        GbaColor[] colors = reader.decodeColors(mapping.sRegionMap_Pal(), 80);
        TileSet tiles = reader.readCompressedImage(mapping.sRegionMap_Gfx(), mapping.sRegionMap_Pal(), 8, 16).tiles;
        int[] tilemaps = {mapping.sKanto_Tilemap(), mapping.sSevii123_Tilemap(), mapping.sSevii45_Tilemap(),
                mapping.sSevii67_Tilemap()};
        int[] grids = {mapping.sRegionMapSections_Kanto(), mapping.sRegionMapSections_Sevii123(),
                mapping.sRegionMapSections_Sevii45(), mapping.sRegionMapSections_Sevii67()};
        matrixHistory = new ArrayList<>();
        redoStack = new ArrayList<>();
        for (int i = 0; i < sectionBitmaps.length; i++) {
            // The tilemaps are LZ77-compressed.
            byte[] tilemap = Lz77Codec.decodeSection(reader.holder.getBytes(), tilemaps[i]).getBytes();
            sectionBitmaps[i] = renderMapBitmap(tiles, tilemap, colors);
            int[][] regions = new int[WorldMapImageView.regionHeight][WorldMapImageView.regionWidth];
            int[][] dungeons = new int[WorldMapImageView.regionHeight][WorldMapImageView.regionWidth];
            // Both grids of a section come from one table, with the dungeon grid straight after
            // the region grid.
            fillGrids(regions, dungeons, grids[i]);
            matrixHistory.add(regions);
            redoStack.add(dungeons);
        }
    }

    /**
     * A map picked in the picker: mPickTarget 0 makes it the section's heal-location map, 1 its
     * fly point's map (x/y as the panel shows them).
     */
    private void onMapPicked(int group, int number) {
        if (mPickTarget == 0) {
            // The row is the bound region id minus 88, and the new Triple keeps the old healIndex
            // so the link to the heal location stays.
            Triple old = records.get(model.regionIndex - INDEX_OFFSET);
            model.groupEntry = new Triple(group, number, old.healIndex);
            bindNextSectionPreview(model.groupEntry);
        } else {
            model.selectedGroup = new FlyPoint(model.selectedGroup.getOffset(), group, number,
                    sectionIdEdit.getIntValue(), sectionValueEdit.getIntValue());
            refreshSelectedSection(model.selectedGroup);
        }
        model.modified = true;
        // Marks unsaved work, so the next switch asks through the confirm dialog.
        progressDialog.needsConfirm = true;
    }

    // Save: the heal-location map, the fly point and the region's size and corner as the panel
    // shows them. Everything is rewritten in place, so no free space is asked for.
    @Override
    public void applyChanges() {
        attachProcessor(new Processor() {
            @Override
            public LayerMap get() {
                // Returns an empty LayerMap; process ignores the address and the result and saves
                // in place.
                return new LayerMap();
            }

            @Override
            public void process(int address, LayerMap result) {
                saveRegion();
            }
        });
    }

    public final void saveRegion() {
        int regionIndex = model.regionIndex;
        // Without a region in 88..mapsecNone-1, nothing is written and a toast is shown.
        if (regionIndex < INDEX_OFFSET || regionIndex >= ActionListAdapter.mapsecNone) {
            showToast("请先选择地图名称1");
            return;
        }
        int i = regionIndex - INDEX_OFFSET;
        RomMapping mapping = reader.getActionList().getMapping();
        Triple record = model.groupEntry;
        if (record != null) {
            // Three bytes per row, so region 90 (row 2) is written at sMapHealLocations + 6, 7 and
            // 8.
            int at = mapping.sMapHealLocations() + i * 3;
            reader.writeByte(at, record.mapGroup);
            reader.writeByte(at + 1, record.mapNum);
            reader.writeByte(at + 2, record.healIndex);
            records.set(i, record);
        }
        FlyPoint point = model.selectedGroup;
        if (point != null) {
            // Group and number go into the first two bytes. x and y are written from the edit
            // fields as little-endian 16-bit values at +2 and +4, so typed coordinates are saved
            // even without picking a map again.
            reader.writeByte(point.getOffset(), point.getGroupId());
            reader.writeByte(point.getOffset() + 1, point.getNumber());
            reader.writeShortLE(point.getOffset() + 2, sectionIdEdit.getIntValue());
            reader.writeShortLE(point.getOffset() + 4, sectionValueEdit.getIntValue());
        }
        int dimensions = mapping.sMapSectionDimensions() + i * 2;
        reader.writeByte(dimensions, widthControl.getValue());
        reader.writeByte(dimensions + 1, heightControl.getValue());
        int corners = mapping.sMapSectionTopLeftCorners() + i * 2;
        reader.writeByte(corners, numberControl.getValue());
        reader.writeByte(corners + 1, yControl.getValue());
        // The cached lists are updated so a later bindSectionState shows the saved size and
        // corner.
        sectionSizes.set(i, new Size(widthControl.getValue(), heightControl.getValue()));
        sectionPoints.set(i, new Point(numberControl.getValue(), yControl.getValue()));
        // Written to the file as the door editor's save does; the map editor keeps no note of it.
        reader.save();
        // Clears both flags, so switching away no longer asks.
        model.modified = false;
        progressDialog.needsConfirm = false;
        showToast("保存成功");
    }

    @Override
    public Pair<String, Bitmap> getPreview() {
        int index = sectionSpinner.getSelectedItemPosition();
        // A section not drawn yet is exported as an empty 240x160 picture.
        if (index < 0 || index >= sectionBitmaps.length || BitmapUtils.isNullOrRecycled(sectionBitmaps[index])) {
            return new Pair<>("大地图", Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888));
        }
        return new Pair<>("大地图", sectionBitmaps[index]);
    }

    @Override
    public void showMapInfo() {
        // Built once; later calls only refresh the body, which lists the table addresses in hex.
        if (messageDialog == null) {
            messageDialog = new MessageDialog2(activity);
            messageDialog.setTitle("地址信息");
            messageDialog.setCancelable(true);
        }
        RomMapping data = reader.getActionList().getMapping();
        String body = "地图名称表地址：0x" + NumberUtils.toHexString(reader.getActionList().mapNameDataOffset())
                + "\n飞行地图表地址：0x" + NumberUtils.toHexString(data.sMapHealLocations())
                + "\n复活点表地址：0x" + NumberUtils.toHexString(reader.getActionList().healLocations())
                + "\n地图区域大小地址：0x" + NumberUtils.toHexString(data.sMapSectionDimensions())
                + "\n地图区域坐标地址：0x" + NumberUtils.toHexString(data.sMapSectionTopLeftCorners());
        messageDialog.setBody(body);
        messageDialog.show();
    }

    /** Lists the points of a section like the section fixes (group = name index, number, x, y). */
    public final void showPoints(LinkedHashMap<Integer, MapPoint> points, int filterX, int filterY) {
        LinkedHashMap<Integer, Rect2> entries = new LinkedHashMap<>();
        for (Map.Entry<Integer, MapPoint> entry : points.entrySet()) {
            MapPoint point = entry.getValue();
            // Rect2 takes index, value, x and y, so the group fills the name index and the number
            // fills the value column.
            entries.put(entry.getKey(), new Rect2(point.group, point.number, point.x, point.y));
        }
        showEntries(entries, filterX, filterY);
    }

    /**
     * Without a location, or with one the layer index does not know, the label shows "无" and the
     * search button is disabled.
     */
    public final void showLocation(MapLocation location) {
        MapInfo info = location == null ? null : mLayerIndex.find(location.group, location.number);
        mSectionLabel.setText(info == null ? "无" : info.getName());
        mSearchButton.setEnabled(info != null);
    }

    /**
     * The panel is hidden when there is no point; a point whose map is unknown still shows its x
     * and y.
     */
    public final void showPoint(MapPoint point) {
        MapInfo info = point == null ? null : mLayerIndex.find(point.getGroup(), point.getNumber());
        mSelectionLabel.setText(info == null ? "无" : info.getName());
        mPanelView.setVisibility(point == null ? View.GONE : View.VISIBLE);
        if (point != null) {
            mWidthEdit.setValue(point.x);
            mHeightEdit.setValue(point.y);
        }
    }

    /** "不保存": drops the edits and goes on with the switch that was waiting. */
    public final void resetInputState() {
        // The flags are cleared first, so the switch in onConfirmClick runs without asking again.
        model.modified = false;
        progressDialog.needsConfirm = false;
        onConfirmClick(null);
    }

    /**
     * Three names for the three lazily built patch buffers.
     */
    public final PackedBuffer buildLayerBuffer() {
        return getFlyPosPatch();
    }

    public final PackedBuffer buildMapBuffer() {
        return getFlyPosPatchAlt();
    }

    public final PackedBuffer buildTileBuffer() {
        return getPlayerOverridePatch();
    }

    /** Puts one cell value into the section grid at index and shows it when that grid is shown. */
    public final void applyTileRecord(int index, TileRecord record) {
        // Writes only the region grid of that section. Example: a record with x 3, y 1 and value
        // 95 on index 0 sets matrixHistory.get(0)[1][3] = 95, and the view is redrawn if that
        // section is on screen.
        matrixHistory.get(index)[record.y][record.x] = record.value;
        if (sectionSpinner.getSelectedItemPosition() == index) {
            mapView.setMapSectionIdTable(matrixHistory.get(index));
            mapView.invalidate();
        }
        model.modified = true;
        progressDialog.needsConfirm = true;
    }

    /** Spinner position of a region id (id - INDEX_OFFSET + 1). */
    public final int mapIndex(int id) {
        return id - INDEX_OFFSET + 1;
    }

    public final void onMapSelected(int position) {
        // Runs the x handler as if the user had picked this position, so a pending unsaved change
        // still asks first.
        onXItemSelected(position, true);
    }

    public final void refreshView() {
        mapView.invalidate();
    }

    private void onEntrySelected(int recordIndex, View view) {
        openSectionPicker(recordIndex);
    }

    /** After a section grid is shown: remembers it and selects the regions under the cursor. */
    public final void afterSectionShown(int index) {
        // Stores the shown section before binding; the section spinner's listener uses it to
        // ignore reselection, and restoreSelection returns to it.
        progressDialog.sectionIndex = index;
        applySectionAt(index);
    }

    /**
     * Instruction callback for the emulated run in getRegionMapSection.
     */
    private void filterEntries(int basePc, List<Instruction> loadRegs, int sectionId, ThumbCpu cpu, Instruction instr) {
        collectLoadInstruction(basePc, loadRegs, sectionId, cpu, instr);
    }

    /** Shows section index (the section spinner's choice). */
    public final void loadSection(int index) {
        // Goes straight to the section; any confirm step happens in the caller.
        showSectionBitmap(index);
    }
}
