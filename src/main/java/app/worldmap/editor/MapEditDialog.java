package app.worldmap.editor;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.Editable;
import android.util.Size;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
import app.ui.dialog.SearchPickerDialog;
import app.ui.dialog.MapSaveTask;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.MessageDialog;
import app.ui.dialog.MessageDialog2;
import app.tools.core.dialog.InputDialog;
import app.tools.core.model.map.MapLocation;
import app.cache.bitmap.LayerIndex;
import app.tools.core.model.map.point.MapPoint;
import app.input.codec.RichTextItem;
import app.util.PackedBuffer;
import app.cache.io.RomReader;
import app.tools.core.table.entry.TableEntry;

public class MapEditDialog extends BaseMapActivity {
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
     * Four sections per map. Indices 0 to 3 bound the prev and next buttons.
     */
    public Bitmap[] mSectionBitmaps = new Bitmap[4];
    public Bitmap[] mPreviewBitmaps = new Bitmap[4];
    public int[] mSectionIndices = new int[4];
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
     * Does nothing until mMatrixHistory holds an entry, or when the chosen index is already the
     * selected one. With unsaved changes the switch waits for the confirm dialog, otherwise the
     * section loads at once.
     */
    private void onSectionSelected(AdapterView view, View view1, int i, long l) {
        if (mMatrixHistory.isEmpty()) {
            return;
        }
        SectionRecord section = mCurrentSection;
        if (section.selectedIndex == i) {
            return;
        }
        if (section.modified) {
            // The chosen index is parked here and loadSection is not called, so the current
            // section stays loaded until the dialog is answered.
            mPendingSectionIndex = i;
            mConfirmDialog.show();
        } else {
            // Cleared so no earlier parked choice is left over when loading directly.
            mPendingSectionIndex = -1;
            loadSection(i);
        }
    }

    /**
     * A null result only runs the given runnable and leaves the section untouched and unmodified.
     */
    private void applyPointResult(Runnable runnable) {
        MapPoint point = mSaveTask.getResult();
        if (point == null) {
            runnable.run();
            return;
        }
        int i = mPendingLayerId;
        // Appending uses the list size before add as the map key, so the key matches the new list
        // index. With 3 points the new one gets key 3 and list index 3. put must run before add or
        // the key shifts by one.
        if (i == -1) {
            mCurrentSection.points.put(mSectionPoints.size(), point);
            mSectionPoints.add(point);
        } else {
            mCurrentSection.points.put(i, point);
            mSectionPoints.set(mPendingLayerId, point);
        }
        showPoints(mCurrentSection.points, 0, 0);
        mCurrentSection.modified = true;
    }

    private void onPickerDismiss(DialogInterface di) {
        mHelper.onDialogDismissed();
    }

    /**
     * Spinner A at position 0 blocks picking. The picker opens on the stored location only if
     * mLayerIndex still finds its group and number, otherwise on 0, 0.
     */
    private void onPickLocationClick(View view) {
        if (mMapSpinnerA.getSelectedItemPosition() == 0) {
            showToast("\u8bf7\u5148\u9009\u62e9\u5730\u56fe\u540d\u79f01");
            return;
        }
        MapLocation location = mCurrentSection.location;
        int group;
        int number;
        if (location != null
                && mLayerIndex.find(location.group,
                location.number) != null) {
            group = location.group;
            number = location.number;
        } else {
            number = 0;
            group = 0;
        }
        // Set before select so the picker result is routed to the location.
        mPickTarget = 0;
        mPickerDialog.select(group, number);
    }

    /**
     * Same rules as the location picker. Group starts at 0, so only number needs the fallback.
     */
    private void onPickPointClick(View view) {
        if (mMapSpinnerA.getSelectedItemPosition() == 0) {
            showToast("\u8bf7\u5148\u9009\u62e9\u5730\u56fe\u540d\u79f01");
            return;
        }
        MapPoint point = mCurrentSection.point;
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
        // Set before select so the picker result is routed to the point.
        mPickTarget = 1;
        mPickerDialog.select(group, number);
    }

    /**
     * An empty name is rejected and returns false. The new item keeps the old item's color and
     * flags and replaces the same position in both spinners.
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
        newItem.setColor(oldItem.getColor());
        newItem.setFlags(oldItem.getFlags());
        newItem.setEdited(false);
        // The old item is remembered only when its address is nonzero.
        if (oldItem.getAddress() != 0) {
            mSelectedLayerItem = oldItem;
        }
        mPickerDialog.updateItem(newItem);
        mMapSpinnerA.replaceItem(selectedItemPosition, newItem);
        mMapSpinnerB.replaceItem(selectedItemPosition, newItem);
        // Location and point are shown again after the name replacement.
        showLocation(mCurrentSection.location);
        showPoint(mCurrentSection.point);
        mCurrentSection.modified = true;
        return true;
    }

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
     * Only when z is true is the point rebuilt and the section marked modified. Calls with z false
     * change nothing.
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
     * Marks the section modified only when z is true.
     */
    private void onValueChanged(int i, boolean z) {
        if (z) {
            mCurrentSection.modified = true;
        }
    }

    private void onPrevSectionClick(View view) {
        int selectedItemPosition = mSectionSpinner.getSelectedItemPosition();
        if (selectedItemPosition > 0) {
            selectedItemPosition--;
            mSectionSpinner.setSelection(selectedItemPosition);
        }
    }

    private void onNextSectionClick(View view) {
        int selectedItemPosition = mSectionSpinner.getSelectedItemPosition();
        // 3 is the last index of the four-slot section arrays, so next stops at the fourth
        // section.
        if (selectedItemPosition < 3) {
            selectedItemPosition++;
            mSectionSpinner.setSelection(selectedItemPosition);
        }
    }

    private void onConfirmDismiss(DialogInterface di) {
        mHelper.onDialogDismissed();
    }

    /**
     * Static accessor for mRomReader of the given dialog.
     */
    public static RomReader getRomReader(MapEditDialog dialog) {
        return dialog.mRomReader;
    }

    private void onApplyClick(View view) {
        applyChanges();
    }
}
