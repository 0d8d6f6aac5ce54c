/*
 * Shows a tile-picker dialog whose content pane can be resized by dragging the edit button
 * sideways, and which closes when its background is tapped. The constructor sets the upper width
 * bound from the screen size and then wires the listeners. Each move event passes the drag
 * distance to adjustWidth, which clamps the pane's layout width between minWidth and the upper
 * bound. The lower bound is taken from the pane's measured width on the first touch.
 */
package app.mapeditor.tileselect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bralerex.tools.R;

import app.app.core.core.core.activity.DensityUtils;

public class ItemSelectedForwarder2 extends AbstractTilePickerDialog {
    private static final String PressedColor = "#999999";
    private static final String NormalColor = "#dddddd";

    /**
     * Width bounds in pixels, where 0 means unset: a maxWidth of 0 falls back to the background's
     * measured width, and a minWidth of 0 is filled in on the first touch.
     */
    public int maxWidth = 0;
    public int minWidth = 0;

    /**
     * Tints for the drag handle while it is pressed and after it is released.
     */
    public ColorStateList pressedTint = ColorStateList.valueOf(Color.parseColor(PressedColor));
    public ColorStateList normalTint = ColorStateList.valueOf(Color.parseColor(NormalColor));

    /**
     * These views are looked up in field initializers, which run after the superclass constructor
     * and before the constructor body, so setupListeners can use them.
     */
    public View backgroundView = findViewById(R.id.ItemSelector_content);
    public View contentView = findViewById(R.id.ylayoutRight);
    public ImageView dragHandle = (ImageView) findViewById(R.id.drag_handle);

    // 拖动调整宽度
    public final void adjustWidth(float deltaX) {
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        // The new width is the current layout width plus the drag offset, for example 300 + 50 =
        // 350.
        int newWidth = (int) (params.width + deltaX);

        int effectiveMax = (maxWidth <= 0)
                ? backgroundView.getMeasuredWidth()
                : maxWidth;

        // Continuing the example with a max of 320 and a min of 200, 350 becomes 320. The minimum
        // is applied last, so it wins if it exceeds the maximum.
        params.width = Math.max(Math.min(newWidth, effectiveMax), minWidth);
        contentView.setLayoutParams(params);
    }

    // 背景点击关闭对话框
    private void onBackgroundClick(View v) {
        dismiss();
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupListeners() {
        View editButton = findViewById(R.id.Button_Edit);
        editButton.setOnTouchListener(new View.OnTouchListener() {
            // The x position at press time, in the button's own coordinates; every move is
            // measured from this point, not from the previous move.
            public float startX = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The pane's first measured width becomes its minimum, so dragging can never make
                // it narrower than it was at first.
                if (minWidth == 0) {
                    minWidth = contentView.getMeasuredWidth();
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        dragHandle.setImageTintList(pressedTint);
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        float deltaX = event.getX() - startX;
                        adjustWidth(deltaX);
                        return true;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        dragHandle.setImageTintList(normalTint);
                        return true;

                    default:
                        return true;
                }
            }
        });

        backgroundView.setOnClickListener(this::onBackgroundClick);

        // 主布局消耗点击事件，避免触发关闭
        contentView.setOnClickListener(v -> {});
    }

    public ItemSelectedForwarder2(Context context) {
        super(context, R.layout.item_selector);
        // The maximum width is the display width minus a 20dp margin.
        maxWidth = DensityUtils.getDisplayWidth(context) - DensityUtils.dpToPx(context, 20.0F);
        setupListeners();
    }

}
