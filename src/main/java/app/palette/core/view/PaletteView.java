package app.palette.core.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.cache.codec.gba.color.GbaColor;

/**
 * One palette on the import page: a check box to choose it, its title, and its colors as a grid
 * of swatches, 16 to a row. Tapping a swatch selects it and reports it to the listener; tapping
 * the title reports the palette to the item click listener. The list given to setColorList is
 * kept, not copied, so changes made to it show on the next refresh.
 */
public class PaletteView {

    /**
     * A swatch was tapped: the palette's title, the swatch index and its color.
     */
    public interface TextChangedDefaults {
        void onColorClick(String title, int index, GbaColor color);
    }

    public interface ItemClickListener {
        void onItemClick(String title);
    }

    /**
     * The check box of the palette changed.
     */
    public interface ValueBinder {
        void onCheckedChanged(String key, boolean selected);
    }

    public static class Builder {
        public final Context context;
        public final String title;
        public boolean selectable = false;

        public Builder(Context context, String title) {
            this.context = context;
            this.title = title;
        }

        /**
         * Whether the palette shows a check box and can be chosen.
         */
        public Builder setSelected(boolean selectable) {
            this.selectable = selectable;
            return this;
        }

        public PaletteView build() {
            return new PaletteView(this);
        }
    }

    public static final int COLUMNS = 16;

    public final String title;
    public final LinearLayout root;
    public final CheckBox checkBox;
    public final TextView titleView;
    public final SwatchView swatchView;
    public List<GbaColor> colors = new ArrayList<>();
    public int selectedIndex = 0;
    public TextChangedDefaults listener;
    public ItemClickListener itemClickListener;
    public ValueBinder dataListener;
    /**
     * Set while setChecked runs, so a change made in code is not reported back.
     */
    public boolean updating = false;

    public PaletteView(Builder builder) {
        Context context = builder.context;
        title = builder.title;
        float density = context.getResources().getDisplayMetrics().density;

        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (4 * density);
        root.setPadding(pad, pad, pad, pad);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        checkBox = new CheckBox(context);
        checkBox.setVisibility(builder.selectable ? View.VISIBLE : View.GONE);
        checkBox.setOnCheckedChangeListener((button, checked) -> {
            if (!updating && dataListener != null) {
                dataListener.onCheckedChanged(title, checked);
            }
        });
        header.addView(checkBox);
        titleView = new TextView(context);
        titleView.setText(title);
        titleView.setPadding(pad, pad, pad, pad);
        titleView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(title);
            }
        });
        header.addView(titleView);
        root.addView(header);

        swatchView = new SwatchView(context, (int) (18 * density));
        root.addView(swatchView);
    }

    public View getView() {
        return root;
    }

    public void setChecked(boolean checked) {
        updating = true;
        checkBox.setChecked(checked);
        updating = false;
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setListener(TextChangedDefaults listener) {
        this.listener = listener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setDataListener(ValueBinder dataListener) {
        this.dataListener = dataListener;
    }

    /**
     * The list itself is kept.
     */
    public void setColorList(List<GbaColor> colors) {
        this.colors = colors;
        refresh();
    }

    public void setColors(GbaColor[] colors) {
        setColorList(new ArrayList<>(Arrays.asList(colors)));
    }

    public List<GbaColor> getColors() {
        return colors;
    }

    public int getColorCount() {
        return colors.size();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Replaces the color of the selected swatch.
     */
    public void setSelectedColor(int argb) {
        if (selectedIndex >= 0 && selectedIndex < colors.size()) {
            colors.set(selectedIndex, GbaColor.valueOfAndroid(argb));
        }
        refresh();
    }

    /**
     * Call after the color list changed.
     */
    public void refresh() {
        if (selectedIndex >= colors.size()) {
            selectedIndex = 0;
        }
        swatchView.requestLayout();
        swatchView.invalidate();
    }

    public final class SwatchView extends View {
        public final int cellSize;
        public final Paint fill = new Paint();
        public final Paint frame = new Paint();

        public SwatchView(Context context, int cellSize) {
            super(context);
            this.cellSize = cellSize;
            frame.setStyle(Paint.Style.STROKE);
            frame.setStrokeWidth(Math.max(2, cellSize / 8f));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int rows = (colors.size() + COLUMNS - 1) / COLUMNS;
            setMeasuredDimension(cellSize * COLUMNS, cellSize * Math.max(rows, 1));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (int i = 0; i < colors.size(); i++) {
                int left = (i % COLUMNS) * cellSize;
                int top = (i / COLUMNS) * cellSize;
                GbaColor color = colors.get(i);
                fill.setColor(color == null ? Color.BLACK : color.toAndroidARGB() | 0xFF000000);
                canvas.drawRect(left, top, left + cellSize, top + cellSize, fill);
            }
            if (selectedIndex >= 0 && selectedIndex < colors.size()) {
                int left = (selectedIndex % COLUMNS) * cellSize;
                int top = (selectedIndex / COLUMNS) * cellSize;
                float inset = frame.getStrokeWidth() / 2;
                frame.setColor(Color.WHITE);
                canvas.drawRect(left + inset, top + inset, left + cellSize - inset, top + cellSize - inset, frame);
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return true;
            }
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return super.onTouchEvent(event);
            }
            int column = (int) (event.getX() / cellSize);
            int row = (int) (event.getY() / cellSize);
            int index = row * COLUMNS + column;
            if (column < 0 || column >= COLUMNS || index < 0 || index >= colors.size()) {
                return true;
            }
            selectedIndex = index;
            invalidate();
            if (listener != null) {
                listener.onColorClick(title, index, colors.get(index));
            }
            return true;
        }
    }
}
