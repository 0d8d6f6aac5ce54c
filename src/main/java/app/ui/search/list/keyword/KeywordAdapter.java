/*
 * Shows KeywordItem rows in a RecyclerView, each with a label and a description, inflated from a
 * chosen layout. The adapter keeps its own list, which setItems replaces while clearing the
 * selection. Row clicks go through handleItemClick to the EmptyStub listener. setSelectedPosition
 * moves the single highlighted row and refreshes the rows involved. EmptyHolder caches child views
 * by id so repeated binds skip findViewById.
 */
package app.ui.search.list.keyword;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.bralerex.tools.R;

import app.css.rule.KeywordItem;

public class KeywordAdapter extends RecyclerView.Adapter<KeywordAdapter.EmptyHolder> {
    /**
     * May be null, and then clicks are ignored.
     */
    public EmptyStub listener;
    public final Context context;
    public List<KeywordItem> items = new ArrayList<>();
    /**
     * -1 means no row is selected.
     */
    public int selectedPosition = -1;
    /**
     * The layout must contain tv_keyword and tv_desc TextViews, because bindItem looks both up.
     */
    public final int layoutId;

    public KeywordAdapter(Context context) {
        this(context, new ArrayList<>(), R.layout.vm_auto_completion_item);
    }

    public KeywordAdapter(Context context, List<KeywordItem> list, int layoutId) {
        this.context = context;
        // The elements are copied into the adapter's own list, so later changes to the caller's
        // list do not show here.
        items.addAll(list);
        this.layoutId = layoutId;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).hashCode();
    }

    @Nullable
    public KeywordItem getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    public int getLayoutId() {
        return layoutId;
    }

    public void setItems(List<KeywordItem> list) {
        // The old selection index could point past the end of the new list, so it is cleared
        // first.
        selectedPosition = -1;
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    private void handleItemClick(int position, View v) {
        if (listener != null) {
            KeywordItem item = getItem(position);
            // Position was captured when the row was bound, so if the list has shrunk since, it
            // may no longer exist.
            if (item == null) {
                // The clicked row is stale; redraw the list
                notifyDataSetChanged();
            } else {
                listener.onItemClick(item, position);
            }
        }
    }

    public void bindItem(EmptyHolder holder, KeywordItem item, int position) {
        // Only the row whose position equals selectedPosition is marked selected, so -1 marks
        // none.
        holder.itemView.setSelected(position == selectedPosition);
        TextView tvKeyword = holder.getView(R.id.tv_keyword);
        TextView tvDesc = holder.getView(R.id.tv_desc);
        tvKeyword.setText(item.label);
        tvDesc.setText(item.description);
    }

    @Override
    public void onBindViewHolder(@NonNull EmptyHolder holder, int position, @NonNull List<Object> payloads) {
        // Payloads such as "update" are ignored, and a full rebind is done, which also reapplies
        // the selected state.
        onBindViewHolder(holder, position);
    }

    @NonNull
    @Override
    public EmptyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new EmptyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EmptyHolder holder, int position) {
        // The listener is set again on every bind because recycled holders would otherwise report
        // an old position.
        holder.itemView.setOnClickListener((v) -> handleItemClick(position, v));
        KeywordItem item = items.get(position);
        bindItem(holder, item, position);
    }

    public void setOnItemClickListener(EmptyStub listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        // Refresh both the newly and the previously selected rows
        Set<Integer> updateList = new HashSet<>();
        // A set avoids notifying the same row twice. With 2 selected, choosing 5 refreshes rows 2
        // and 5, and choosing 5 again refreshes only 5.
        updateList.add(position);
        if (selectedPosition != -1) {
            updateList.add(selectedPosition);
        }
        selectedPosition = position;
        for (Integer i : updateList) {
            notifyItemChanged(i, "update");
        }
    }

    public interface EmptyStub {
        void onItemClick(KeywordItem item, int position);
    }

    public static class EmptyHolder extends RecyclerView.ViewHolder {
        public final SparseArray<View> views = new SparseArray<>();

        public EmptyHolder(View itemView) {
            super(itemView);
        }

        // Looks up a child view once and caches it by id
        public <T extends View> T getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                // A missing id stores null, so the lookup is repeated on later calls.
                views.put(id, view);
            }
            return (T) view;
        }
    }
}
