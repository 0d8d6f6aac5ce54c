/*
 * Dialog that shows a drag-sortable list of PackedCoordinate rows, each with a spinner of label
 * choices and a number field. The label list is set separately and shared by every row. Rows are
 * reordered by touching a handle, and after any drag every item is marked dirty. getSelectedItems
 * returns the adapter's list in its current order.
 */
package app.main.core.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerex.tools.R;
import com.bralerex.tools.widget.NumberEditText;
import com.bralerex.tools.widget.PokeTextSpinner;

import java.util.ArrayList;
import java.util.List;

import app.app.core.core.core.activity.DensityUtils;
import app.ui.base.BaseDialog2;
import app.drag.sort.DragSortAdapter;
import app.drag.sort.SectionAdapter;
import app.drag.sort.ViewHolder;
import app.input.codec.RichTextItem;
import app.cache.io.PackedCoordinate;
import app.ui.dialog.ConfirmListener;

public class PokeSettingsDialog extends BaseDialog2 {

    /**
     * Shared spinner data for every row, replaced by reference through setItems.
     */
    public List<RichTextItem> items = new ArrayList<>();
    public EmptyStub adapter;
    public RecyclerView recyclerView;
    public ConfirmListener confirmListener;

    public PokeSettingsDialog(Context context) {
        super(context);
    }

    /**
     * The constructor reads dialog.recyclerView, so it can only be built once onCreate has found
     * that view.
     */
    public static class EmptyStub extends DragSortAdapter<PackedCoordinate> {
        public PokeSettingsDialog dialog;

        public EmptyStub(PokeSettingsDialog dialog) {
            super(dialog.recyclerView, R.layout.item_poke_setting_item);
            this.dialog = dialog;
        }

        private boolean onTouch(int position, View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Ignores a press that arrives while a drag is already in progress.
                if (!isDragging())
                    startDrag(position);
            }
            // Returning false leaves the touch event unconsumed.
            return false;
        }

        @Override
        public void onDragFinished() {
            super.onDragFinished();
            // Every item is flagged after a drag, not just the moved one, since a reorder can
            // shift the positions of all rows.
            forEach(item -> item.dirty = true);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onBind(ViewHolder<PackedCoordinate> holder,
                               PackedCoordinate item, int position, int adapterPosition) {

            final PokeTextSpinner textSpinner = holder.findViewById(R.id.spinner_view);
            textSpinner.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    DensityUtils.getAppDimenPixelSize(R.dimen.spinner_font_size));
            textSpinner.setDataList(dialog.items);
            // index is a position in dialog.items and has to fall inside that list.
            textSpinner.setSelection(item.index);

            final NumberEditText editText = holder.findViewById(R.id.edit_text);
            editText.initView();
            editText.setValue(item.group);

            final View handleView = holder.findViewById(R.id.handle_view);
            // Uses adapterPosition so the drag starts from the row's place in the wrapping
            // adapter.
            handleView.setOnTouchListener((v, event) -> onTouch(adapterPosition, v, event));
        }
    }

    private void onConfirmClick(View view) {
        dismiss();
        if (confirmListener != null)
            confirmListener.onConfirm(view);
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.dialog_poke_settings);
        setFullWidth();

        // Must be assigned before EmptyStub is constructed below.
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        adapter = new EmptyStub(this);
        SectionAdapter sectionAdapter = new SectionAdapter(adapter);
        recyclerView.setAdapter(sectionAdapter);

        final View btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this::onCancelClick);

        final View btnConfirm = findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this::onConfirmClick);
    }

    /**
     * Stores the list reference without copying it. Rows read it when they bind, so it needs to be
     * set before rows are shown.
     */
    public void setItems(List<RichTextItem> items) {
        this.items = items;
    }

    public void show(List<PackedCoordinate> positions) {
        super.show();
        // adapter is only assigned in onCreate, so this call relies on super.show() having run
        // onCreate first.
        adapter.setItems(positions);
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Returns the whole list, not a subset, in its current order after any drags. Returns an empty
     * list if onCreate has not run yet.
     */
    public List<PackedCoordinate> getSelectedItems() {
        if (adapter == null)
            return new ArrayList<>();
        return adapter.getItems();
    }
}
