/*
 * Holds the widgets and data of a map-editor screen and exposes them through static methods that
 * take the screen instance, so other code can read or replace its fields. Most of these methods
 * are plain getters. The many getRomReaderN variants all return the same inherited romReader, so
 * any one of them can stand in for another. The set methods assign a field and return the value
 * they stored. The only instance behaviour shown is a private handler that fills an edit dialog
 * from the item chosen in a spinner and then shows it.
 */
package app.worldmap.editor;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import app.cache.bitmap.LayerIndex;
import app.cache.bitmap.Triple;
import app.cache.io.RomReader;
import app.data.numeric.IntValue;
import app.input.codec.RichTextItem;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.EditTextDialog;
import app.util.PackedBuffer;
import com.bralerex.tools.widget.NumberEditText;
import com.bralerex.tools.widget.PokeTextSpinner;
import java.util.List;
import java.util.Map;

public class FlyDestIcons extends BaseMapActivity {
    /**
     * Holds a list of Triple entries that setEquationEditor replaces as a whole, so a caller gets
     * the new list rather than a merged one.
     */
    public List<Triple> equationEditor;
    public EditTextDialog editDialog;
    public TextView imagePtrCheck;
    public ConfirmDialog confirmDialog;
    public View panelView;
    /**
     * showItemEditor indexes this list by the selected position of pokeSpinner, not the spinner
     * field, so its order must match that spinner's entries one to one.
     */
    public List<RichTextItem> items;
    public Spinner spinner;
    public NumberEditText numberInput;
    public PackedBuffer packedBuffer;
    public PokeTextSpinner pokeSpinner;
    public TextView labelView;
    /**
     * Declared final, so the array reference cannot be reassigned after construction, though its
     * cells can still change.
     */
    public final int[][] valueTable;
    public LayerIndex layerIndex;
    public Map<Integer, TileFormat> tileFormats;
    /**
     * Replaced as a whole by setPendingIds.
     */
    public List<Integer> pendingIds;
    public Map<Integer, IntValue> intValues;
    public List<Integer> entryIds;
    public Map<Integer, Integer> indexMap;
    public Point position;
    /**
     * Written through setPendingEntries.
     */
    public int pendingEntries;
    public int exportDialog;
    public Bitmap bitmap;

    /**
     * Returns the reference to the inherited romReader rather than a copy, so every caller shares
     * one reader with this screen.
     */
    public static RomReader getRomReader(FlyDestIcons icons) {
        return icons.romReader;
    }

    /**
     * Reads through the getPackedBuffer() method instead of the packedBuffer field, so the result
     * is whatever that method returns.
     */
    public static PackedBuffer getBuffer(FlyDestIcons icons) {
        return icons.getPackedBuffer();
    }

    public static NumberEditText getNumberInput(FlyDestIcons icons) {
        return icons.numberInput;
    }

    public static TextView getImagePtrCheck(FlyDestIcons icons) {
        return icons.imagePtrCheck;
    }

    public static RomReader getRomReader2(FlyDestIcons icons) {
        return icons.romReader;
    }

    /**
     * Returns exportDialog as a plain int and changes nothing.
     */
    public static int getExportDialog(FlyDestIcons icons) {
        return icons.exportDialog;
    }

    public static RomReader getRomReader3(FlyDestIcons icons) {
        return icons.romReader;
    }

    public static RomReader getRomReader4(FlyDestIcons icons) {
        return icons.romReader;
    }

    public static RomReader getRomReader5(FlyDestIcons icons) {
        return icons.romReader;
    }

    public static RomReader getRomReader6(FlyDestIcons icons) {
        return icons.romReader;
    }

    public static RomReader getRomReader7(FlyDestIcons icons) {
        return icons.romReader;
    }

    public static RomReader getRomReader8(FlyDestIcons icons) {
        return icons.romReader;
    }

    public static RomReader getRomReader9(FlyDestIcons icons) {
        return icons.romReader;
    }

    public static RomReader getRomReader10(FlyDestIcons icons) {
        return icons.romReader;
    }

    public static RomReader getRomReader11(FlyDestIcons icons) {
        return icons.romReader;
    }

    public static RomReader getRomReader12(FlyDestIcons icons) {
        return icons.romReader;
    }

    public static RomReader getRomReader13(FlyDestIcons icons) {
        return icons.romReader;
    }

    public static RomReader getRomReader14(FlyDestIcons icons) {
        return icons.romReader;
    }

    /**
     * Assigns the inherited flyEntries field and returns the same list. For example, x =
     * setFlyEntries(icons, list) leaves x and icons.flyEntries pointing at one list, so a change
     * through either is seen by both.
     */
    public static List setFlyEntries(FlyDestIcons icons, List list) {
        icons.flyEntries = list;
        return list;
    }

    public static List setEquationEditor(FlyDestIcons icons, List list) {
        icons.equationEditor = list;
        return list;
    }

    public static RomReader getRomReader15(FlyDestIcons icons) {
        return icons.romReader;
    }

    public static RomReader getRomReader16(FlyDestIcons icons) {
        return icons.romReader;
    }

    /**
     * Opens the edit dialog with the text of the item selected in the spinner.
     * @param view Button view
     */
    private void showItemEditor(View view) {
        // If the spinner has nothing selected, getSelectedItemPosition returns -1 and the
        // items.get call below throws IndexOutOfBoundsException, so this handler needs a selection
        // first.
        int selectedItemPosition = pokeSpinner.getSelectedItemPosition();
        RichTextItem item = items.get(selectedItemPosition);
        // The text is set before show() so the dialog opens already holding the selected item's
        // current text.
        editDialog.setText(item.getText());
        editDialog.show();
    }

    public static RomReader getRomReader17(FlyDestIcons icons) {
        return icons.romReader;
    }

    public static RomReader getRomReader18(FlyDestIcons icons) {
        return icons.romReader;
    }

    public static LayerIndex getLayerIndex(FlyDestIcons icons) {
        return icons.layerIndex;
    }

    public static RomReader getRomReader19(FlyDestIcons icons) {
        return icons.romReader;
    }

    /**
     * Returns the map itself with a raw type, so callers can change its entries, and those changes
     * reach this screen.
     */
    public static Map getIntValues(FlyDestIcons icons) {
        return icons.intValues;
    }

    public static RomReader getRomReader20(FlyDestIcons icons) {
        return icons.romReader;
    }

    /**
     * Stores the value and also returns it, so it can be used inside an expression. For example,
     * setPendingEntries(icons, 3) sets pendingEntries to 3 and evaluates to 3.
     */
    public static int setPendingEntries(FlyDestIcons icons, int value) {
        icons.pendingEntries = value;
        return value;
    }

    public static RomReader getRomReader21(FlyDestIcons icons) {
        return icons.romReader;
    }

    public static RomReader getRomReader22(FlyDestIcons icons) {
        return icons.romReader;
    }

    public static RomReader getRomReader23(FlyDestIcons icons) {
        return icons.romReader;
    }

    public static RomReader getRomReader24(FlyDestIcons icons) {
        return icons.romReader;
    }

    public static RomReader getRomReader25(FlyDestIcons icons) {
        return icons.romReader;
    }

    public static RomReader getRomReader26(FlyDestIcons icons) {
        return icons.romReader;
    }

    /**
     * Assigns the given list by reference and returns it, so later changes made through the
     * caller's list show up in pendingIds.
     */
    public static List setPendingIds(FlyDestIcons icons, List list) {
        icons.pendingIds = list;
        return list;
    }

    public static RomReader getRomReader27(FlyDestIcons icons) {
        return icons.romReader;
    }

    public static RomReader getRomReader28(FlyDestIcons icons) {
        return icons.romReader;
    }

    public static RomReader getRomReader29(FlyDestIcons icons) {
        return icons.romReader;
    }

    /**
     * Returns the label widget itself, so a caller can change its text directly.
     */
    public static TextView getLabelView(FlyDestIcons icons) {
        return icons.labelView;
    }

    public static RomReader getRomReader30(FlyDestIcons icons) {
        return icons.romReader;
    }

    public static RomReader getRomReader31(FlyDestIcons icons) {
        return icons.romReader;
    }

    public static RomReader getRomReader32(FlyDestIcons icons) {
        return icons.romReader;
    }

    public static RomReader getRomReader33(FlyDestIcons icons) {
        return icons.romReader;
    }

    public static RomReader getRomReader34(FlyDestIcons icons) {
        return icons.romReader;
    }

    public static RomReader getRomReader35(FlyDestIcons icons) {
        return icons.romReader;
    }

    public static RomReader getRomReader36(FlyDestIcons icons) {
        return icons.romReader;
    }

    public static RomReader getRomReader37(FlyDestIcons icons) {
        return icons.romReader;
    }

    public static RomReader getRomReader38(FlyDestIcons icons) {
        return icons.romReader;
    }

    public static RomReader getRomReader39(FlyDestIcons icons) {
        return icons.romReader;
    }

    public static RomReader getRomReader40(FlyDestIcons icons) {
        return icons.romReader;
    }

    public static RomReader getRomReader41(FlyDestIcons icons) {
        return icons.romReader;
    }

    public static RomReader getRomReader42(FlyDestIcons icons) {
        return icons.romReader;
    }

    public static RomReader getRomReader43(FlyDestIcons icons) {
        return icons.romReader;
    }

    /**
     * Like every other getRomReaderN above, returns the same inherited romReader with no side
     * effects.
     */
    public static RomReader getRomReader44(FlyDestIcons icons) {
        return icons.romReader;
    }
}
