/*
 * Picks a type from a spinner and a group number, and packs both into a PackedCoordinate. Every
 * show resets the spinner to 0 and the group to 1 and clears the cached coordinate. getCoordinate
 * builds the coordinate lazily from the widgets and caches it until the next reset. Commit closes
 * the dialog before notifying the listener; reset only closes it.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import com.bralerex.tools.R;
import com.bralerex.tools.widget.NumberEditText;
import com.bralerex.tools.widget.PokeTextSpinner;

import java.util.ArrayList;
import java.util.List;

import app.app.core.core.core.activity.DensityUtils;
import app.input.codec.RichTextItem;
import app.cache.io.PackedCoordinate;

public class FilterDialog extends KeyboardAwareDialog {
    public ConfirmListener confirmListener;
    public PokeTextSpinner typeSpinner;
    public NumberEditText groupEdit;
    /**
     * Kept so that items set before onCreate reach the spinner when it is built.
     */
    public List<RichTextItem> items = new ArrayList<>();
    public PackedCoordinate coordinate;

    public FilterDialog(Context context) {
        super(context);
    }

    /**
     * Dismisses before calling the listener with the clicked view.
     */
    private void onSaveClick(View v) {
        dismiss();
        if (confirmListener != null) {
            confirmListener.onConfirm(v);
        }
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_dialog);
        typeSpinner = findViewById(R.id.spinner_type);
        typeSpinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.getAppDimenPixelSize(R.dimen.text_size_normal));
        typeSpinner.setDataList(items);
        groupEdit = findNumberEditText(R.id.edit_group);
        // The group is entered without the soft keyboard.
        groupEdit.disableSoftInput();
        findViewById(R.id.filter_reset).setOnClickListener(this::onCancelClick);
        findViewById(R.id.filter_commit).setOnClickListener(this::onSaveClick);
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show(), which creates the widgets on the first show.
        resetSelection();
    }


    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setItems(List<RichTextItem> items) {
        this.items = items;
        if (typeSpinner != null) {
            typeSpinner.setDataList(items);
        }
    }

    /**
     * Returns without doing anything if onCreate has not bound the views yet.
     */
    public final void resetSelection() {
        if (typeSpinner == null) return;
        typeSpinner.setSelection(0);
        groupEdit.setValue(1);
        this.coordinate = null;
    }

    /**
     * The first call fixes the value, and later widget changes are ignored until resetSelection
     * clears it. For example, group 3 with type position 2 gives PackedCoordinate.of(3, 2).
     */
    public PackedCoordinate getCoordinate() {
        if (coordinate == null) {
            coordinate = PackedCoordinate.of(groupEdit.getIntValue(), typeSpinner.getSelectedItemPosition());
        }
        return coordinate;
    }
}
