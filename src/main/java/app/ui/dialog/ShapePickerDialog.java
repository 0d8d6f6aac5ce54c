/*
 * Lets the user pick a shape, a fill style and a corner roundness for an EditableImageView, then
 * writes the choice back to that view. showFor copies the view's current mode, round size and fill
 * into the dialog's controls and into the grid adapter. The grid, the seek bar and the fill
 * checkbox then change the adapter's selected name and filled flag. onApplyClick turns that name
 * back into a ShapeType, sets it on the stored view and then calls the optional confirm listener.
 * showFor has to run before apply, because apply writes into the view that showFor stored.
 */
package app.ui.dialog;

import com.bralerex.tools.R;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerex.tools.widget.EditableImageView;

import java.util.LinkedHashMap;
import java.util.Map;

import app.ui.base.BaseDialog2;
import app.drag.sort.SectionAdapter;
import app.drag.sort.LayoutAdapter;
import app.drag.sort.ViewHolder;
import app.cache.codec.image.BiMap;
import app.editor.shape.tool.mode.ShapeType;

public class ShapePickerDialog extends BaseDialog2 {

    public ShapeListAdapter shapeAdapter = new ShapeListAdapter();
    /**
     * Maps display names to shape types in both directions. Only the seven base names are keys, so
     * a rounded name must lose its prefix before get. showFor uses getKey to turn the view's mode
     * back into a name.
     */
    public BiMap<String, ShapeType> shapeByName = new BiMap<String, ShapeType>() {{
        put("直线", ShapeType.LINE);
        put("正方形", ShapeType.SQUARE);
        put("长方形", ShapeType.RECTANGLE);
        put("三角形", ShapeType.TRIANGLE);
        put("菱形", ShapeType.RHOMBUS);
        put("圆形", ShapeType.CIRCLE);
        put("椭圆", ShapeType.OVAL);
    }};

    public EditableImageView targetImage;
    public CheckBox fillCheck;
    public SeekBar roundSeekBar;
    public TextView roundLabel;
    public LinearLayout roundRow, fillRow;

    public ConfirmListener confirmListener;

    public ShapePickerDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_shape_picker);
        setWidthRatio(0.75);
        setCanceledOnTouchOutside(false);

        roundRow = findViewById(R.id.layout_roundness);
        roundSeekBar = findViewById(R.id.seek_round);
        roundLabel = findViewById(R.id.text_round_value);
        fillRow = findViewById(R.id.layout_fill_option);
        fillCheck = findViewById(R.id.check_fill);

        // A max of 4 gives progress 0..4. Both the label and the applied round size add one, so
        // the user sees and applies 1..5, while a round size of 0 on the view means not rounded.
        roundSeekBar.setMax(4);
        roundSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                roundLabel.setText(String.valueOf(i + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        RecyclerView shapeListView = findViewById(R.id.recycle_shapes);
        shapeListView.setLayoutManager(new GridLayoutManager(context, 3));
        shapeListView.setAdapter(new SectionAdapter(shapeAdapter));

        fillRow.setOnClickListener(this::onFillRowClick);
        fillCheck.setOnCheckedChangeListener(this::onFillChanged);
        shapeAdapter.setItemBinder(this::onShapeSelected);
        findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClicked);
        findViewById(R.id.btn_apply).setOnClickListener(this::onApplyClick);
    }

    @SuppressWarnings("unused")
    private void onApplyClick(View view) {
        dismiss();
        String selected = shapeAdapter.getSelectedShape();
        // For example, 圆角正方形 becomes 正方形, which is the key for SQUARE, and a progress of 2 becomes
        // round size 3. Any other name sets round size 0.
        if (selected.contains("圆角")) {
            // strip the rounded-corner prefix to get the base shape name
            selected = selected.substring(2);
            targetImage.setRoundSize(roundSeekBar.getProgress() + 1);
        } else {
            targetImage.setRoundSize(0);
        }

        // Every grid name maps to a key here: the seven base names directly, and the two rounded
        // names after their prefix is stripped.
        ShapeType type = shapeByName.get(selected);
        // The adapter's filled flag matches the checkbox, because onFillChanged and showFor both
        // set it.
        targetImage.setPolygonFill(shapeAdapter.filled);
        targetImage.setMode(type);

        // The listener runs after the view is updated, so it sees the new mode, fill and round
        // size.
        if (confirmListener != null) {
            confirmListener.onConfirm(view);
        }
    }

    @SuppressWarnings("unused")
    private void onCancelClicked(View view) {
        dismiss();
    }

    /**
     * Returns the icon of the current selection in the current fill style. Both icon maps share
     * the same nine keys, so any name that selectShape accepted has an entry.
     */
    public int getSelectedIconRes() {
        return shapeAdapter.filled ?
           ShapeListAdapter.getFilledIcons().get(shapeAdapter.getSelectedShape()) :
           ShapeListAdapter.getOutlineIcons().get(shapeAdapter.getSelectedShape());
    }

    @SuppressWarnings("unused")
    private void onShapeSelected(String shape, int position, int tag) {
        // selectShape ignores names that are not in the grid. The roundness row below follows only
        // the clicked name.
        shapeAdapter.selectShape(shape);
        if (shape.contains("圆角")) {
            roundRow.setVisibility(View.VISIBLE);
        } else {
            roundRow.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("unused")
    private void onFillChanged(CompoundButton compoundButton, boolean b) {
        // notifyAllChanged rebinds every cell, so every icon switches between its outline and
        // filled drawable.
        shapeAdapter.filled = b;
        shapeAdapter.notifyAllChanged();
    }

    @SuppressWarnings("unused")
    private void onFillRowClick(View view) {
        // Toggling the box fires onFillChanged, so a click anywhere on the row acts like a click
        // on the box.
        fillCheck.setChecked(!fillCheck.isChecked());
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
    }

    public void showFor(EditableImageView imageView) {
        // On a Dialog, show() runs onCreate the first time, and onCreate finds the views used
        // below.
        show();
        targetImage = imageView;

        boolean isFillVisible = imageView.isPolygonFill();
        // setChecked fires onFillChanged only when the state changes, so the adapter flag is set
        // again further down.
        fillCheck.setChecked(isFillVisible);

        ShapeType mode = imageView.getMode();
        int roundness = imageView.getRoundSize();

        // The view's mode gives a base name. For a SQUARE or RECTANGLE with round size above 0,
        // the prefix is added so the rounded grid entry gets selected. The seek bar is also set
        // one lower: round size 3 gives progress 2.
        String shapeName = shapeByName.getKey(mode);
        switch (mode) {
            case SQUARE:
            case RECTANGLE: {
                if (roundness > 0) {
                    roundRow.setVisibility(View.VISIBLE);
                    roundSeekBar.setProgress(roundness - 1);

                    shapeName = "圆角" + shapeName;
                } else {
                    roundRow.setVisibility(View.GONE);
                }
            } break;
            default: {
                roundRow.setVisibility(View.GONE);
            } break;
        }

        shapeAdapter.filled = isFillVisible;
        shapeAdapter.selectShape(shapeName);
        shapeAdapter.notifyAllChanged();
    }

    /**
     * Grid adapter over the nine shape names, in the insertion order of ICONS_OUTLINE. It keeps
     * the selected name and a filled flag, and onBind reads both to highlight a cell and choose
     * its icon.
     */
    public static class ShapeListAdapter extends LayoutAdapter<String> {

        public static final Map<String, Integer> ICONS_OUTLINE = new LinkedHashMap<String, Integer>() {{
            put("直线", R.drawable.ic_shape_line);
            put("正方形", R.drawable.ic_shape_square);
            put("长方形", R.drawable.ic_shape_rect);
            put("三角形", R.drawable.ic_shape_triangle);
            put("菱形", R.drawable.ic_shape_rhombus);
            put("圆形", R.drawable.ic_shape_circle);
            put("椭圆", R.drawable.ic_shape_oval);
            put("圆角正方形", R.drawable.ic_shape_square_rounded);
            put("圆角长方形", R.drawable.ic_shape_rect_rounded);
        }};

        public static final Map<String, Integer> ICONS_FILLED = new LinkedHashMap<String, Integer>() {{
            put("直线", R.drawable.ic_shape_line);
            put("正方形", R.drawable.ic_shape_square_filled);
            put("长方形", R.drawable.ic_shape_rect_filled);
            put("三角形", R.drawable.ic_shape_triangle_filled);
            put("菱形", R.drawable.ic_shape_rhombus_filled);
            put("圆形", R.drawable.ic_shape_circle_filled);
            put("椭圆", R.drawable.ic_shape_oval_filled);
            put("圆角正方形", R.drawable.ic_shape_square_rounded_filled);
            put("圆角长方形", R.drawable.ic_shape_rect_rounded_filled);
        }};

        public static Map<String, Integer> getOutlineIcons() {
            return ICONS_OUTLINE;
        }

        public static Map<String, Integer> getFilledIcons() {
            return ICONS_FILLED;
        }

        public boolean filled = false;
        /**
         * Starts on the line entry, so a selection exists even before showFor runs.
         */
        public String selectedName = "直线";

        public ShapeListAdapter() {
            super(R.layout.grid_item_shape);
            setItemArray(ICONS_OUTLINE.keySet().toArray(new String[0]));
        }

        @Override
        public int getDefaultSpanSize() {
            return 3;
        }

        /**
         * Moves the highlight by rebinding the old cell and the new cell. An unknown name returns
         * early and leaves the selection unchanged. If the new name equals the old one, the same
         * index is notified twice.
         */
        public void selectShape(String shape) {
            int targetIndex = indexOf(shape);
            if (targetIndex == -1) return;

            int oldSelected = indexOf(selectedName);
            selectedName = shape;
            if (oldSelected != -1) {
                notifyItemChangedAtIndex(oldSelected);
            }
            notifyItemChangedAtIndex(targetIndex);
        }

        public String getSelectedShape() {
            return selectedName;
        }

        @Override
        public void onBind(ViewHolder<String> holder, String item, int position, int tag) {
            // Marks only the cell whose name equals selectedName, so exactly one cell shows as
            // selected.
            holder.itemView.setSelected(item.equals(selectedName));

            TextView nameText = (TextView) holder.findViewById(R.id.text_shape_name);
            View iconImage = holder.findViewById(R.id.img_shape_icon);

            nameText.setText(item);
            // Both maps hold every item name, so the lookup never returns null for a grid item.
            iconImage.setBackgroundResource(filled ?
                    ICONS_FILLED.get(item) :
                    ICONS_OUTLINE.get(item));
        }
    }
}
