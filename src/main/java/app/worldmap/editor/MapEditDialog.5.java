package app.worldmap.editor;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Size;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import app.cache.bitmap.LayerIndex;
import app.data.numeric.IntValue;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.EditTextDialog;
import app.ui.dialog.MessageDialog;
import app.ui.dialog.SearchPickerDialog;
import app.util.PackedBuffer;
import app.cache.io.RomReader;
import app.codec.lz77.BackgroundResult;
import app.codec.lz77.PaletteColor;
import com.bralerex.tools.widget.NumberControlView;
import com.bralerex.tools.widget.NumberEditText;
import com.bralerex.tools.widget.WorldMapImageView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Editor screen state held in public fields, plus static helpers that read or replace that state
 * for code holding only a dialog reference.
 */
public class MapEditDialog extends BaseMapActivity {

    public List<LayerIndex> records;

    public LinearLayout buttonRow;

    public WorldMapImageView mapView;
    public NumberControlView offsetControl;

    public EditTextDialog renameDialog;
    public SearchPickerDialog searchDialog;
    public ConfirmDialog confirmDialog;
    public MessageDialog infoDialog;

    public TextView emptyLabel;
    public TextView addressInfoText;

    public NumberEditText coordinateEdit;
    /**
     * Fixed at four slots, so valid indices are 0 to 3; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public Bitmap[] previewBitmaps = new Bitmap[4];
    public NumberControlView scaleControl;

    /**
     * Each entry is a two-dimensional int array; the outer list itself starts empty, never null.
     */
    public List<int[][]> matrixHistory = new ArrayList<>();
    public List<int[][]> customQuantityEdit = new ArrayList<>();
    public Map<Integer, IntValue> valueMap = new HashMap<>();
    public List<Integer> indexList = new ArrayList<>();
    public List<Size> sizeList = new ArrayList<>();
    public List<Point> pointList = new ArrayList<>();

    /**
     * Row and column both start at -1, before anything has been chosen.
     */
    public int selectedRow = -1;
    public int selectedColumn = -1;
    public boolean enabled = true;
    public int lastIndex = -1;

    /**
     * Stays null until assigned, so readers must check it before use.
     */
    public PackedBuffer packedBuffer = null;

    public NumberControlView numberControl;

    // Static accessors to this dialog's state.

    public static List getRecords(MapEditDialog dialog) {
        // Every static helper dereferences its dialog argument, so passing null throws
        // NullPointerException.
        return dialog.records;
    }

    public static NumberControlView getOffsetControl(MapEditDialog dialog) {
        return dialog.offsetControl;
    }

    public static RomReader getRomReader(MapEditDialog dialog) {
        return dialog.romReader;
    }

    public static RomReader fetchRomReader(MapEditDialog dialog) {
        return dialog.romReader;
    }

    public static NumberEditText getCoordinateEdit(MapEditDialog dialog) {
        return dialog.coordinateEdit;
    }

    public static RomReader obtainRomReader(MapEditDialog dialog) {
        return dialog.romReader;
    }

    public static RomReader accessRomReader(MapEditDialog dialog) {
        return dialog.romReader;
    }

    /**
     * Stores the caller's list itself, not a copy, and returns it so the assignment can sit inside
     * an expression. The raw List is not checked, so its elements must be Point or later reads
     * through pointList throw ClassCastException.
     */
    public static List setPointList(MapEditDialog dialog, List list) {
        dialog.pointList = list;
        return list;
    }

    public static WorldMapImageView getMapView(MapEditDialog dialog) {
        return dialog.mapView;
    }

    public static RomReader resolveRomReader(MapEditDialog dialog) {
        return dialog.romReader;
    }

    public static RomReader lookupRomReader(MapEditDialog dialog) {
        return dialog.romReader;
    }

    /**
     * Returns the live list, so changes made by the caller are seen by the dialog.
     */
    public static List getSizeList(MapEditDialog dialog) {
        return dialog.sizeList;
    }

    public static Map getValueMap(MapEditDialog dialog) {
        return dialog.valueMap;
    }

    public static RomReader getReader(MapEditDialog dialog) {
        return dialog.romReader;
    }

    public static Bitmap[] getPreviewBitmaps(MapEditDialog dialog) {
        return dialog.previewBitmaps;
    }

    public static RomReader fetchReader(MapEditDialog dialog) {
        return dialog.romReader;
    }

    public static RomReader obtainReader(MapEditDialog dialog) {
        return dialog.romReader;
    }

    public static List getItemList(MapEditDialog dialog) {
        return dialog.itemList;
    }

    public static int getSelectedColumn(MapEditDialog dialog) {
        return dialog.selectedColumn;
    }

    public static RomReader accessReader(MapEditDialog dialog) {
        return dialog.romReader;
    }

    public static RomReader resolveReader(MapEditDialog dialog) {
        return dialog.romReader;
    }

    public static List getCustomQuantityEdit(MapEditDialog dialog) {
        return dialog.customQuantityEdit;
    }

    /**
     * Passes all three arguments straight through to renderMapBitmap.
     */
    public static Bitmap renderMapBitmapOf(MapEditDialog dialog,
            BackgroundResult background, byte[] bs,
            PaletteColor[] colors) {
        return dialog.renderMapBitmap(background, bs, colors);
    }

    public static RomReader lookupReader(MapEditDialog dialog) {
        return dialog.romReader;
    }

    public static NumberControlView getNumberControl(MapEditDialog dialog) {
        return dialog.numberControl;
    }

    public static RomReader getRomSource(MapEditDialog dialog) {
        return dialog.romReader;
    }

    public static RomReader fetchRomSource(MapEditDialog dialog) {
        return dialog.romReader;
    }

    public static RomReader obtainRomSource(MapEditDialog dialog) {
        return dialog.romReader;
    }

    public static RomReader accessRomSource(MapEditDialog dialog) {
        return dialog.romReader;
    }

    public static RomReader resolveRomSource(MapEditDialog dialog) {
        return dialog.romReader;
    }

    public static List getPointList(MapEditDialog dialog) {
        return dialog.pointList;
    }

    public static AppCompatActivity getActivity(MapEditDialog dialog) {
        return dialog.activity;
    }

    public static RomReader lookupRomSource(MapEditDialog dialog) {
        return dialog.romReader;
    }

    /**
     * Same contract as setPointList: the reference is kept and handed back unchanged.
     */
    public static List setLoadedList(MapEditDialog dialog, List list) {
        dialog.loadedList = list;
        return list;
    }

    /**
     * Returns the stored value; -1 puts the selection back to its starting state.
     */
    public static int setSelectedRow(MapEditDialog dialog,
            int i) {
        dialog.selectedRow = i;
        return i;
    }

    public static RomReader getRomInput(MapEditDialog dialog) {
        return dialog.romReader;
    }

    public static RomReader fetchRomInput(MapEditDialog dialog) {
        return dialog.romReader;
    }

    public static int getSelectedRow(MapEditDialog dialog) {
        return dialog.selectedRow;
    }

    public static RomReader obtainRomInput(MapEditDialog dialog) {
        return dialog.romReader;
    }

    public static RomReader accessRomInput(MapEditDialog dialog) {
        return dialog.romReader;
    }

    public static RomReader resolveRomInput(MapEditDialog dialog) {
        return dialog.romReader;
    }

    /**
     * The reference is kept as given; elements must be Size for typed reads to succeed.
     */
    public static List setSizeList(MapEditDialog dialog,
            List sizeList) {
        dialog.sizeList = sizeList;
        return sizeList;
    }

    public static List getMatrixHistory(MapEditDialog dialog) {
        return dialog.matrixHistory;
    }

    public static RomReader lookupRomInput(MapEditDialog dialog) {
        return dialog.romReader;
    }

    /**
     * Keeps the given reference; elements must be int[][] like the field's declared type.
     */
    public static List setCustomQuantityEdit(MapEditDialog dialog,
            List list) {
        dialog.customQuantityEdit = list;
        return list;
    }

    public static void selectMap(MapEditDialog dialog,
            int i) {
        // Runs the dialog's own selection handler with the given index.
        dialog.onMapSelected(i);
    }
}
