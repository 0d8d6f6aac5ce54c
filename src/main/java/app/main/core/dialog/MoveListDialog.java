/*
 * Dialog that edits one number per text row plus a trailing default row, then rebuilds a map of
 * ByteTriple values from the edits. show copies the incoming map and labels, turns them into one
 * Integer per row (-1 where a row has no value) and hands them to the adapter. The adapter writes
 * user edits back into that list. buildMap then merges the list with the copied map, which must
 * still hold the entry passed to the last show.
 */
package app.main.core.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerex.tools.R;
import com.bralerex.tools.widget.NumberControlView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.ui.base.BaseDialog2;
import app.drag.sort.SectionAdapter;
import app.drag.sort.LayoutAdapter;
import app.drag.sort.ViewHolder;
import app.cache.index.ByteTriple;
import app.cache.IntRange2;
import app.input.codec.RichTextItem;
import app.ui.dialog.ConfirmListener;

public class MoveListDialog extends BaseDialog2 {

    /**
     * The dialog's own copy of the map passed to show, keyed by row position, with 0xFF standing
     * for the default row.
     */
    public LinkedHashMap<Integer, ByteTriple> valueMap = new LinkedHashMap<>();
    public ConfirmListener confirmListener;
    public RecyclerView recyclerView;
    /**
     * Created in the constructor, so it already exists when onCreate wraps it in a SectionAdapter.
     */
    public EmptyStub adapter;
    public List<RichTextItem> items;

    public MoveListDialog(Context context) {
        super(context);

        items = new ArrayList<>();
        adapter = new EmptyStub();
    }

    /**
     * Row adapter whose data holds one Integer per row: -1 shows an add handle, any other value
     * shows a number control set to that value.
     */
    public static class EmptyStub extends LayoutAdapter<Integer> {

        /**
         * Row labels, read by position in onBind, so it needs as many entries as the data list.
         */
        public List<RichTextItem> items;

        public EmptyStub() {
            super(R.layout.item_move_list);
            items = new ArrayList<>();
        }

        /**
         * Replaces the row's -1 with 5, so the row then holds a value that buildMap will keep.
         */
        private void onHandleClick(int position, View view) {
            setItem(position, 5);
        }

        private void applyItem(int position, int n) {
            setItem(position, n);
        }

        /**
         * Only changes flagged as coming from the user are written back into the adapter's data.
         */
        private void onValueChanged(int position, int n, boolean fromUser) {
            if (fromUser) {
                // Applied later through the RecyclerView's message queue.
                getRecyclerView().post(() -> applyItem(position, n));
            }
        }

        @Override
        public void onBind(ViewHolder<Integer> holder,
                               Integer t, int position, int size) {
            final TextView textView = holder.findViewById(R.id.text_view);
            final NumberControlView controlView = holder.findViewById(R.id.digit_view);
            final View handleView = holder.findViewById(R.id.btn_add);

            // Set text in TextView
            textView.setText(items.get(position).toString());

            // Limits the control to the UINT8 range of IntRange2.
            controlView.setValueRange(IntRange2.UINT8);
            controlView.setOnValueChangedListener((value, fromUser) ->
                    onValueChanged(position, value, fromUser));

            handleView.setOnClickListener(v -> onHandleClick(position, v));

            if (t == -1) {
                controlView.setVisibility(View.GONE);
                handleView.setVisibility(View.VISIBLE);
            } else {
                controlView.setVisibility(View.VISIBLE);
                handleView.setVisibility(View.GONE);
                controlView.setValue(t);
            }
        }

        /**
         * Labels are stored before the data is set, so any binding that setItems triggers reads
         * the new labels.
         */
        public void update(List<RichTextItem> items, List<Integer> data) {
            this.items = items;
            setItems(data);
        }
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    /**
     * The dialog is dismissed before the listener runs, so the listener is called after the dialog
     * has closed.
     */
    private void onConfirmClick(View view) {
        dismiss();
        if (confirmListener != null)
            confirmListener.onConfirm(view);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.dialog_move_list);
        setFullWidth();

        recyclerView = findViewById(R.id.recycler_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        SectionAdapter sectionAdapter = new SectionAdapter(adapter);
        recyclerView.setAdapter(sectionAdapter);

        final View btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this::onCancelClick);

        final View btnConfirm = findViewById(R.id.btn_ok);
        btnConfirm.setOnClickListener(this::onConfirmClick);
    }

    /**
     * Precondition: valueMap must contain key 0xFF, because its value fills the default row and
     * get(0xFF) is dereferenced directly.
     */
    public void show(List<RichTextItem> items,
                     LinkedHashMap<Integer, ByteTriple> valueMap) {
        super.show();
        this.valueMap.clear();
        this.valueMap.putAll(valueMap);
        this.items.clear();
        this.items.addAll(items);
        // Appended after the caller's labels, so the default row is always the last row.
        this.items.add(new RichTextItem(0xFF, "默认", 2));

        List<Integer> data = new ArrayList<>();
        // Runs over the caller's list, so the loop ends before the appended default row. Example:
        // two labels, valueMap {0: second 3, 0xFF: second 7} gives data [3, -1, 7].
        for (int i = 0; i < items.size(); i++) {
            ByteTriple triple = this.valueMap.get(i);
            if (triple == null)
                data.add(-1);
            else
                data.add(triple.getSecond());
        }

        data.add(this.valueMap.get(0xFF).getSecond());
        adapter.update(this.items, data);
    }

    public void setConfirmListener(ConfirmListener listener) {
        confirmListener = listener;
    }

    /**
     * Rebuilds the map from the edited rows. Existing entries keep their first and third values
     * and take the row's current number, keyed by the triple's first value. Remaining rows that
     * are not -1 become new triples (row, value, 0). Example: data [3, 4, 7] after the user filled
     * row 1 gives entries 0, 1 as (1, 4, 0), and 0xFF with 7.
     */
    public LinkedHashMap<Integer, ByteTriple> buildMap() {
        LinkedHashMap<Integer, ByteTriple> map = new LinkedHashMap<>();
        List<Integer> newValues = adapter.getItems();
        Set<Map.Entry<Integer, ByteTriple>> entrySet = valueMap.entrySet();

        Set<Integer> usedPositions = new HashSet<>();

        for (Map.Entry<Integer, ByteTriple> entry : entrySet) {
            int position = entry.getKey();
            // The default entry lives in the last row of the adapter data.
            if (position == 0xFF)
                position = newValues.size() - 1;

            int n = newValues.get(position);
            // Marks the row as taken so the second loop does not add it again.
            usedPositions.add(position);
            ByteTriple t = entry.getValue();
            ByteTriple triple = new ByteTriple(t.getFirst(), n, t.getThird());
            map.put(t.getFirst(), triple);
        }


        for (int i = 0; i < newValues.size(); i++) {
            if (usedPositions.contains(i)) continue;
            // -1 means no value is set at this position
            if (newValues.get(i) == -1) continue;
            ByteTriple t = new ByteTriple(i, newValues.get(i), 0);
            map.put(i, t);
        }

        // Move the default entry to the end.
        ByteTriple last = map.remove(0xFF);
        // Re-inserting moves 0xFF after every other key in the LinkedHashMap's insertion order.
        map.put(0xFF, last);

        return map;
    }
}
