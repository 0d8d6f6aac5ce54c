/*
 * Lets the user edit a palette of up to 256 colours, shown as a 16-column grid. The EmptyStub
 * adapter starts from the saved colours, padded with transparent slots. Tapping a slot records it
 * in selectedIndex and then either opens the colour picker or, when the check box is ticked,
 * removes that slot's colour. The picker's listener writes the chosen colour back through
 * applyColor and setColor. Confirm closes the dialog and calls the listener, and getSelectedColors
 * reads the palette up to the first empty slot. Throughout these methods, transparent marks an
 * empty slot.
 */
package app.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import com.bralerex.tools.R;

import app.color.picker.WhereClause;
import app.common.core.text.AppActivityManager;
import app.drag.sort.LayoutAdapter;
import app.drag.sort.SectionAdapter;
import app.drag.sort.ViewHolder;
import app.settings.AppPreferences;
import app.ui.base.BaseDialog2;

public class ColorPickerDialog extends BaseDialog2 {
    public EmptyStub colorSpinner = new EmptyStub();
    public WhereClause colorPicker;
    public ConfirmListener listener;
    /**
     * The slot last tapped, or -1 before any tap; setColor, showColorPicker and
     * removeSelectedColor index with it, so they depend on a tap having come first.
     */
    public int selectedIndex = -1;
    public CheckBox keepOpenCheckBox;

    public ColorPickerDialog(Context context) {
        super(context);
    }

    /**
     * Sends the picker's colour to the slot last tapped, through setColor.
     */
    void applyColor(WhereClause picker, @ColorInt int c) {
        setColor(c);
    }


    private void onColorItemClick(Integer color, int position, int index) {
        // The slot is recorded first because both branches act on selectedIndex.
        this.selectedIndex = position;
        if (keepOpenCheckBox.isChecked()) {
            removeSelectedColor();
        } else {
            showColorPicker();
        }
    }

    private void onConfirmClick(View v) {
        // The dialog closes before the listener is told, so the listener runs with the dialog
        // already dismissed.
        dismiss();
        if (listener != null) {
            listener.onConfirm(v);
        }
    }

    private void onCancelClick(View v) {
        dismiss();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_color_picker);
        setWidthRatio(0.95);
        setCanceledOnTouchOutside(false);
        keepOpenCheckBox = findViewById(R.id.item_keep);

        findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClick);
        findViewById(R.id.btn_confirm).setOnClickListener(this::onConfirmClick);

        RecyclerView rv = findViewById(R.id.color_rv);
        // Sixteen columns match EmptyStub.getSpanCount, which gives a 16 by 16 grid for the 256
        // slots.
        GridLayoutManager lm = new GridLayoutManager(getContext(), 16);
        rv.setLayoutManager(lm);
        rv.setAdapter(new SectionAdapter(colorSpinner));

        colorSpinner.setItemBinder(this::onColorItemClick);
    }

    @Override
    public void show() {
        super.show();
        // Each showing starts with the box unticked, so taps open the picker until the user ticks
        // it again.
        keepOpenCheckBox.setChecked(false);
    }

    /**
     * Example: with the palette [red, T, T, T, ...] and slot 3 set to blue, the result is [red,
     * black, black, blue, T, ...]; slots after the chosen one are left as they are.
     */
    public final void setColor(@ColorInt int color) {
        List<Integer> colors = colorSpinner.copyItems();
        // Empty slots before the selected one become black so the palette has no gaps
        for (int i = 0; i < selectedIndex; i++) {
            if (colors.get(i) == Color.TRANSPARENT) {
                colors.set(i, Color.BLACK);
            }
        }
        colors.set(selectedIndex, color);
        colorSpinner.setItems(colors);
    }

    public List<Integer> getSelectedColors() {
        List<Integer> result = new ArrayList<>();
        List<Integer> colors = colorSpinner.copyItems();
        // Reads at most 256 slots and stops at the first transparent one, so [red, T, blue, ...]
        // returns only [red].
        for (int i = 0; i < 256; i++) {
            int c = colors.get(i);
            if (c == Color.TRANSPARENT) {
                break;
            }
            result.add(c);
        }
        return result;
    }

    public final void showColorPicker() {
        // The picker is built on the first call only; later calls just show it again and load the
        // colour.
        if (colorPicker == null) {
            WhereClause.ValueBinder b = new WhereClause.ValueBinder(context);
            b.setHasAlpha(false);
            b.setShowSwatch(true);
            b.setListener(new ColorListenerImpl(this));
            colorPicker = b.build();
            colorPicker.dialog.setCancelable(false);
            colorPicker.dialog.setCanceledOnTouchOutside(true);
        }
        // Built without alpha, so the alpha bar stays hidden.
        colorPicker.show();
        // An empty slot leaves the reused picker on whatever colour it showed last, instead of
        // loading transparent.
        int selected = colorSpinner.getItem(selectedIndex);
        if (selected != Color.TRANSPARENT) {
            colorPicker.setColor(selected);
        }
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public final void removeSelectedColor() {
        // A slot that is already empty is left alone.
        if (colorSpinner.getItem(selectedIndex) == Color.TRANSPARENT) {
            return;
        }
        // Later colours move down one slot and an empty slot goes on the end, so the palette keeps
        // its size with no gap: removing slot 1 from [red, green, blue, T, ...] gives [red, blue,
        // T, T, ...].
        List<Integer> colors = colorSpinner.copyItems();
        colors.remove(selectedIndex);
        colors.add(Color.TRANSPARENT);
        colorSpinner.setItems(colors);
    }


    static class ColorListenerImpl implements AppActivityManager {
        private final ColorPickerDialog d;

        ColorListenerImpl(ColorPickerDialog d) {
            this.d = d;
        }

        // The picker's OK button: the chosen colour goes into the selected slot.
        @Override
        public void onColorMoved(WhereClause picker, int color) {
            d.applyColor(picker, color);
        }

        // Live changes while dragging and the picker's other buttons leave the slot as it is.
        @Override
        public void onColorAdded(WhereClause picker, int color) {
        }

        @Override
        public void onColorUpdated(WhereClause picker) {
        }

        @Override
        public void onColorRemoved(WhereClause picker, int color) {
        }
    }

    /**
     * The list this adapter holds is the palette itself, read through copyItems and replaced
     * through setItems.
     */
    public static class EmptyStub extends LayoutAdapter<Integer> {
        public EmptyStub() {
            super(R.layout.item_color2);
            List<Integer> savedColors = AppPreferences.getPicEditorForceColors();
            List<Integer> sourceColors = new ArrayList<>(savedColors);
            // Pad the palette to 256 entries with transparent placeholders
            int needs = 256 - sourceColors.size();
            for (int i = 0; i < needs; i++) {
                sourceColors.add(Color.TRANSPARENT);
            }
            super.setItems(sourceColors);
        }

        @Override
        public void onBind(ViewHolder<Integer> viewHolder, Integer item, int position, int sectionIndex) {
            // Transparent slots draw as blank cells, which shows where the palette ends.
            viewHolder.getView(R.id.color_view).setBackgroundColor(item);
        }

        public int getSpanCount() {
            return 16;
        }
    }

}
