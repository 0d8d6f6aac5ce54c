package app.worldmap.editor;

import android.graphics.Bitmap;
import android.widget.TextView;
import com.bralerex.tools.widget.NumberControlView;
import com.bralerex.tools.widget.NumberEditText;
import com.bralerex.tools.widget.PokeTextSpinner;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import app.ui.dialog.SearchPickerDialog;
import app.ui.dialog.MapSaveTask;
import app.ui.dialog.MessageDialog2;
import app.cache.codec.image.TileGroup.Triple;
import app.cache.codec.image.TileGroup.LayerIndex;
import app.cache.bitmap.TileRecord;
import app.util.PackedBuffer;
import app.util.ui.EditorHost;

/**
 * The static methods give outside code read and write access to this dialog's fields and private
 * helpers.
 */
public class MapEditDialog extends BaseMapActivity {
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
    /**
     * The bitmap and offset arrays each start with four slots, all null or zero until filled.
     */
    public Bitmap[] previewBitmaps = new Bitmap[4];
    public Bitmap[] tileBitmaps = new Bitmap[4];
    public int[] sectionOffsets = new int[4];
    public List<int[][]> tileMatrices = new ArrayList<>();
    public LayerIndex layerIndex = new LayerIndex();
    public List<Integer> selectedIds = new ArrayList<>();
    public List<Integer> pendingIds = new ArrayList<>();
    public SectionRecord sectionRecord = new SectionRecord(null);
    /**
     * The three index fields start at -1 and keep it until something sets them; regionIndex
     * changes here only through setRegionIndex.
     */
    public int sectionIndex = -1;
    public int regionIndex = -1;
    public int tileIndex = -1;
    public int currentIndex = 0;
    public PackedBuffer packedBuffer = null;

    // Static accessors for the dialog's state.

    public static EditorHost hostForLoad(MapEditDialog dialog) {
        // Every hostFor* accessor returns the same host field, so the suffix in the name never
        // changes the result.
        return dialog.host;
    }

    public static List selectedIdsOf(MapEditDialog dialog) {
        // The live list is returned, so the caller's edits change the dialog's selection directly.
        return dialog.selectedIds;
    }

    public static PackedBuffer layerBufferOf(MapEditDialog dialog) {
        // This builds a buffer on every call rather than returning the packedBuffer field, which
        // starts null.
        return dialog.buildLayerBuffer();
    }

    public static List setPendingIds(MapEditDialog dialog, List list) {
        // The caller's list becomes the field itself, not a copy, so later changes to it by the
        // caller show through. Like every setter here, it returns its argument so the call can sit
        // inside an expression.
        dialog.pendingIds = list;
        return list;
    }

    public static List setTileMatrices(MapEditDialog dialog,
            List list) {
        // The raw List is not checked here, so each element must be an int[][] or reading it back
        // as one will throw ClassCastException.
        dialog.tileMatrices = list;
        return list;
    }

    public static EditorHost hostForSave(MapEditDialog dialog) {
        return dialog.host;
    }

    public static PokeTextSpinner typeSpinnerOf(MapEditDialog dialog) {
        return dialog.typeSpinner;
    }

    public static int currentIndexOf(MapEditDialog dialog) {
        return dialog.currentIndex;
    }

    public static EditorHost hostForExport(MapEditDialog dialog) {
        return dialog.host;
    }

    public static EditorHost hostForImport(MapEditDialog dialog) {
        return dialog.host;
    }

    public static EditorHost hostForSearch(MapEditDialog dialog) {
        return dialog.host;
    }

    public static int[] setSectionOffsets(MapEditDialog dialog,
            int[] offsets) {
        // The array is stored as given, with no length check and no copy, so it may not keep the
        // four entries the field starts with.
        dialog.sectionOffsets = offsets;
        return offsets;
    }

    public static EditorHost hostForPreview(MapEditDialog dialog) {
        return dialog.host;
    }

    public static EditorHost hostForTiles(MapEditDialog dialog) {
        return dialog.host;
    }

    public static PokeTextSpinner formatSpinnerOf(MapEditDialog dialog) {
        return dialog.formatSpinner;
    }

    public static EditorHost hostForLayers(MapEditDialog dialog) {
        return dialog.host;
    }

    public static EditorHost hostForPalette(MapEditDialog dialog) {
        return dialog.host;
    }

    public static EditorHost hostForResize(MapEditDialog dialog) {
        return dialog.host;
    }

    public static void dispatchTileRecord(MapEditDialog dialog, int index,
            TileRecord record) {
        // The index and record pass through unchanged.
        dialog.applyTileRecord(index, record);
    }

    public static EditorHost hostForUndo(MapEditDialog dialog) {
        return dialog.host;
    }

    public static Map entryMapOf(MapEditDialog dialog) {
        return dialog.entryMap;
    }

    public static EditorHost hostForRedo(MapEditDialog dialog) {
        return dialog.host;
    }

    public static EditorHost hostForCopy(MapEditDialog dialog) {
        return dialog.host;
    }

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

    public static EditorHost hostForPaste(MapEditDialog dialog) {
        return dialog.host;
    }

    public static EditorHost hostForClear(MapEditDialog dialog) {
        return dialog.host;
    }

    public static EditorHost hostForFill(MapEditDialog dialog) {
        return dialog.host;
    }

    public static EditorHost hostForSelect(MapEditDialog dialog) {
        return dialog.host;
    }

    public static EditorHost hostForDraw(MapEditDialog dialog) {
        return dialog.host;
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

    public static EditorHost hostForZoom(MapEditDialog dialog) {
        return dialog.host;
    }

    public static EditorHost hostForScroll(MapEditDialog dialog) {
        return dialog.host;
    }

    public static EditorHost hostForRefresh(MapEditDialog dialog) {
        return dialog.host;
    }

    public static TextView statusTextOf(MapEditDialog dialog) {
        return dialog.statusText;
    }

    public static EditorHost hostForReset(MapEditDialog dialog) {
        return dialog.host;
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

    public static EditorHost hostForApply(MapEditDialog dialog) {
        return dialog.host;
    }

    public static EditorHost hostForCommit(MapEditDialog dialog) {
        return dialog.host;
    }

    public static EditorHost hostForCancel(MapEditDialog dialog) {
        return dialog.host;
    }

    public static EditorHost hostForDialog(MapEditDialog dialog) {
        return dialog.host;
    }

    public static NumberEditText numberEditTextOf(MapEditDialog dialog) {
        return dialog.numberEditText;
    }

    public static EditorHost hostForSpinner(MapEditDialog dialog) {
        return dialog.host;
    }

    public static EditorHost hostForInput(MapEditDialog dialog) {
        return dialog.host;
    }

    public static EditorHost hostForMessage(MapEditDialog dialog) {
        return dialog.host;
    }

    public static EditorHost hostForTask(MapEditDialog dialog) {
        return dialog.host;
    }
}
