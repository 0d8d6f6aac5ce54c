/*
 * Shows a reorderable list of option rows, each with a spinner whose choices come from the shared
 * items list, and reports back when the user confirms. Callers set the spinner choices and a
 * listener, then call showWithItems. The adapter is built in onCreate, and getSelectedItems later
 * returns the rows in their dragged order. Confirm dismisses first and then notifies the listener,
 * while cancel only dismisses.
 */
package app.ui.dialog;

import com.bralerex.tools.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerex.tools.widget.PokeTextSpinner;

import java.util.ArrayList;
import java.util.List;

import app.app.core.core.core.activity.DensityUtils;
import app.drag.sort.DragSortAdapter;
import app.drag.sort.SectionAdapter;
import app.drag.sort.ViewHolder;
import app.geometry.OptionItem;
import app.input.codec.RichTextItem;
import app.ui.base.BaseDialog2;

public class PickerDialog extends BaseDialog2 {
    public ItemAdapter adapter;
    public ConfirmListener listener;
    public RecyclerView recyclerView;
    /**
     * These are the choices shown in every row's spinner. They are read at bind time, so a
     * replaced list reaches a row only when that row is bound again.
     */
    public List<RichTextItem> items = new ArrayList<>();

    public PickerDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_checkbox);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter's constructor reads recyclerView from this dialog, so the view must be
        // looked up before the adapter is built.
        adapter = new ItemAdapter(this);
        recyclerView.setAdapter(new SectionAdapter(adapter));
        findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClick);
        findViewById(R.id.btn_confirm).setOnClickListener(this::onConfirmClick);
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    private void onConfirmClick(View v) {
        dismiss();
        if (listener != null) {
            listener.onConfirm(v);
        }
    }

    public void setItems(List<RichTextItem> items) {
        this.items = items;
    }

    public void showWithItems(List<OptionItem> items) {
        // On the first call, show runs onCreate, which creates the adapter, so the items can only
        // be handed over after it.
        super.show();
        adapter.setItems(items);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public List<OptionItem> getSelectedItems() {
        if (adapter == null) {
            return new ArrayList<>();
        }
        // Returns the adapter's own list in its current order, so drag reorders are included.
        // Before onCreate there is no adapter, and an empty list is returned instead.
        return adapter.getItems();
    }

    public static class ItemAdapter extends DragSortAdapter<OptionItem> {
        public PickerDialog dialog;

        public ItemAdapter(PickerDialog dialog) {
            super(dialog.recyclerView, R.layout.item_check_box);
            this.dialog = dialog;
            dragCallback.dragEnabled = true;
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public void onBind(ViewHolder<OptionItem> vh, OptionItem item, int position, int dragPos) {
            PokeTextSpinner spinnerSelected = vh.findViewById(R.id.spinner_selected);
            // Text size unit 0 means raw pixels, matching the pixel size read from the dimension
            // resource.
            spinnerSelected.setTextSize(0, DensityUtils.getAppDimenPixelSize(R.dimen.text_size_medium));
            spinnerSelected.setDataList(dialog.items);
            spinnerSelected.setSelection(item.getSelectedIndex());
            View btnDrag = vh.findViewById(R.id.btn_drag);
            // The drag handle passes dragPos rather than position, so a drag starts from the index
            // the drag adapter supplies.
            btnDrag.setOnTouchListener((v, event) -> onItemTouch(dragPos, v, event));
        }

        // Starts a drag on touch-down unless one is already running; never consumes the event.
        private boolean onItemTouch(int position, View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!isDragging()) {
                    startDrag(position);
                }
            }
            return false;
        }
    }
}
