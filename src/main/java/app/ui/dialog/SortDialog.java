/*
 * Shows a list of numbers as colour swatches that the user can reorder by dragging or by a
 * move-to-top button, then hands back the values in their new order. setValues shows the dialog,
 * pairs each value with its starting index and loads the adapter. getSelectedValues reads the
 * adapter's list back and keeps only the values. The title may be set before or after creation,
 * and confirm dismisses before calling the listener.
 */
package app.ui.dialog;

import com.bralerex.tools.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.cache.IntPair;
import app.drag.sort.DragSortAdapter;
import app.drag.sort.SectionAdapter;
import app.drag.sort.ViewHolder;
import app.ui.base.BaseDialog2;

public class SortDialog extends BaseDialog2 {
    public String title;
    public TextView titleView;
    public SelectionAdapter adapter;
    public ConfirmListener listener;

    public SortDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sort_window);
        // Taps outside the window leave the dialog open.
        setCanceledOnTouchOutside(false);
        titleView = findViewById(R.id.title);
        // A title set before onCreate is only stored, so it is applied here once the view exists.
        if (title != null) {
            titleView.setText(title);
        }
        RecyclerView recyclerView = findViewById(R.id.recycler_view_sort);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new SelectionAdapter(recyclerView);
        recyclerView.setAdapter(new SectionAdapter(adapter));
        findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClick);
        findViewById(R.id.btn_ok).setOnClickListener(this::onConfirmClick);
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

    public void setValues(List<? extends Number> values) {
        // On the first call, showing runs onCreate, which creates the adapter used below.
        super.show();
        List<IntPair> list = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            // Each value keeps its original position as its index, so for example [7, 3] becomes
            // (0,7),(1,3). intValue truncates any non-integer number.
            list.add(new IntPair(i, values.get(i).intValue()));
        }
        adapter.setItems(list);
        SelectionAdapter.scrollAdapterToTop(adapter);
    }

    public void setTitleText(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public List<Integer> getSelectedValues() {
        if (adapter == null) {
            return new ArrayList<>();
        }
        List<Integer> selected = new ArrayList<>();
        for (IntPair idx : adapter.getItems()) {
            // Only the values are returned, in the adapter's current order, and the original
            // indexes are dropped.
            selected.add(idx.value);
        }
        return selected;
    }

    public static class SelectionAdapter extends DragSortAdapter<IntPair> {
        public final RecyclerView recyclerView;

        public SelectionAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_dialog_sort);
            this.recyclerView = recyclerView;
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public void onBind(ViewHolder<IntPair> vh, IntPair item, int position, int dragPos) {
            View btnDrag = vh.findViewById(R.id.btn_drag);
            TextView indexView = vh.findViewById(R.id.index_val);
            View colorView = vh.findViewById(R.id.weather_color);
            View moveTop = vh.findViewById(R.id.btn_move_top);
            // The label shows the entry's starting index while the swatch uses the value itself as
            // a colour int, so a row's origin stays visible after it moves.
            indexView.setText(String.valueOf(item.index));
            colorView.setBackgroundColor(item.value);
            // position is captured when the row is bound. Because moveToTop redraws the whole
            // list, rows are rebound with fresh positions after each move.
            moveTop.setOnClickListener(v -> onMoveToTopClick(position, v));
            btnDrag.setOnTouchListener((view, event) -> onItemTouch(dragPos, view, event));
        }

        private void onMoveToTopClick(int position, View v) {
            moveToTop(position);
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

        public final void scrollToTop() {
            recyclerView.scrollToPosition(0);
        }

        // Moves the entry at the given position to the head of the list and redraws everything.
        @SuppressLint("NotifyDataSetChanged")
        public final void moveToTop(int position) {
            List<IntPair> list = getItems();
            // Removing first and then reinserting at 0 shifts the earlier entries down one, so
            // [A,B,C] with position 2 becomes [C,A,B].
            list.add(0, list.remove(position));
            recyclerView.scrollToPosition(0);
            // The notification goes to the RecyclerView's adapter, which is the SectionAdapter
            // wrapping this one, rather than to this adapter directly.
            recyclerView.getAdapter().notifyDataSetChanged();
        }

        public static void scrollAdapterToTop(SelectionAdapter adapter) {
            adapter.scrollToTop();
        }
    }
}
