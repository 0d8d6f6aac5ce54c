/*
 * Generic RecyclerView adapter that keeps its own copy of the rows in an ArrayList, inflates one
 * layout for every row and leaves per-row drawing to subclasses through bindItem. Every bind goes
 * through onBindViewHolder, which re-registers click and long-click handlers that capture the
 * bound position and later look the row up again with getItem. The mutating helpers change the
 * list first and then send the matching fine-grained notifications, so callers should change rows
 * through them rather than through the live list from getItems. The attached RecyclerView is
 * tracked so runOnMainThread has a view to post to.
 */
package app.tree.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import LordaLia.LordaLia.EmptyStub.EmptyStub.EmptyStub.ui.EmptyHolder;
import LordaLia.LordaLia.util.util.util.LordaLia.TileFormat;
import app.db.callback.PairMatcher;
import app.util.fn.compare.ElementConsumer;
import app.util.fn.compare.TileSet;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<SparseViewHolder> {

    public final Context context;
    /**
     * Owned by the adapter: the constructors copy the caller's rows into it, so later changes to
     * the passed list or array are not seen here.
     */
    public final List<T> items = new ArrayList<>();
    public final int layoutResId;

    public OnItemClickListener<T> onItemClickListener;
    public OnItemLongClickListener<T> longClickListener;

    /**
     * Set while attached and cleared on detach; runOnMainThread needs it non-null.
     */
    public RecyclerView recyclerView = null;

    public BaseListAdapter(Context context, @LayoutRes int layoutResId) {
        this(context, new ArrayList<T>(), layoutResId);
    }

    public BaseListAdapter(Context context, T[] items, @LayoutRes int layoutResId) {
        // Arrays.asList only wraps the array; the three-argument constructor then copies its rows.
        this(context, Arrays.asList(items), layoutResId);
    }

    public BaseListAdapter(Context context, List<T> items, @LayoutRes int layoutResId) {
        this.context = context;
        this.items.addAll(items);
        this.layoutResId = layoutResId;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Nullable
    public T getItem(int position) {
        if (isInvalidPosition(position)) {
            return null;
        }
        return items.get(position);
    }


    public void addItem(T item) {
        items.add(item);
        // Appending at the end shifts no existing position, so one insert notification is enough.
        notifyItemInserted(items.size() - 1);
    }

    public void setItems(@Nullable List<T> items) {
        // A null or empty list empties the adapter through clear, which redraws everything.
        if (items == null || items.isEmpty()) {
            clear();
            return;
        }

        int oldSize = this.items.size();
        int newSize = items.size();

        this.items.clear();
        this.items.addAll(items);

        notifyItemsReplaced(oldSize, newSize);
    }

    public void addAll(List<T> items) {
        int oldSize = this.items.size();
        int newSize = items.size();

        this.items.addAll(items);

        // newSize is the count added, not the new total: with 3 rows and 2 added, positions 3 and
        // 4 are reported inserted.
        notifyItemRangeInserted(oldSize, newSize);
    }

    public List<T> getItems() {
        // Returns the live list, so editing it directly sends no notifications.
        return items;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public final void onBindViewHolder(@NonNull SparseViewHolder holder, int position) {
        // Handlers are re-registered on every bind because they capture this position, which
        // changes as rows move or are removed.
        setupClickListeners(holder.itemView, position);
        bindItem(holder, items.get(position), position);
    }


    @Override
    public final void onBindViewHolder(@NonNull SparseViewHolder holder, int position, @NonNull List<Object> payloads) {
        // No payloads means a full rebind; otherwise bindPayloads runs, which by default also
        // falls back to bindItem.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            setupClickListeners(holder.itemView, position);
            bindPayloads(holder, items.get(position), position, payloads);
        }
    }


    public boolean hasItems() {
        return !items.isEmpty();
    }

    @Override
    public SparseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false so the RecyclerView adds the view itself while the parent still
        // supplies layout params; viewType is ignored because one layout serves every row.
        View view = inflater.inflate(layoutResId, parent, false);
        return new SparseViewHolder(view);
    }


    @SuppressLint("NotifyDataSetChanged")
    public final void setupClickListeners(@NonNull View itemView, int position) {
        if (isClickEnabled()) {
            if (isThrottleEnabled()) {
                // With throttling on, clicks are registered through
                // EmptyHolder.setOnDebouncedClickListener; otherwise a plain click listener is
                // set.
                EmptyHolder.setOnDebouncedClickListener(itemView, v -> handleThrottledClick(position, v));
            } else {
                itemView.setOnClickListener(v -> handleClick(position, v));
            }
        }

        if (isLongClickEnabled()) {
            itemView.setOnLongClickListener(v -> handleLongClick(position, v));
        }
    }

    private void handleClick(int position, View view) {
        if (onItemClickListener != null) {
            // The captured position may be stale after a list change; a miss triggers a full
            // redraw so rows rebind with current positions.
            T item = getItem(position);
            if (item == null) {
                notifyDataSetChanged();
            } else {
                onItemClickListener.onItemClick(item, position);
            }
        }
    }

    private void handleThrottledClick(int position, View view) {
        if (onItemClickListener != null) {
            T item = getItem(position);
            if (item == null) {
                notifyDataSetChanged();
            } else {
                onItemClickListener.onItemClick(item, position);
            }
        }
    }

    /**
     * Returns true only when the position was stale and the redraw consumed the event; otherwise
     * it returns false.
     */
    private boolean handleLongClick(int position, View view) {
        if (longClickListener != null) {
            T item = getItem(position);
            if (item == null) {
                notifyDataSetChanged();
                return true;
            }
            longClickListener.onItemLongClick(item, position);
        }
        return false;
    }


    public abstract void bindItem(SparseViewHolder holder, T item, int position);

    /**
     * Hook for partial updates; the default ignores the payloads and does a full bind.
     */
    public void bindPayloads(SparseViewHolder holder, T item, int position, List<Object> payloads) {
        bindItem(holder, item, position);
    }


    /**
     * These three hooks default to true; subclasses override them to switch off clicks, long
     * clicks or the throttled click path.
     */
    public boolean isLongClickEnabled() {
        return true;
    }

    public boolean isClickEnabled() {
        return true;
    }

    public boolean isThrottleEnabled() {
        return true;
    }


    @Nullable
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }




    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(T item, int position);
    }

    public interface OnItemLongClickListener<T> {
        boolean onItemLongClick(T item, int position);
    }

    public int safeIndexOf(T item) {
        // Null returns -1 without scanning; otherwise it matches by equals, like indexOf.
        return (item == null) ? -1 : items.indexOf(item);
    }

    public void forEachItem(ElementConsumer<T> action) {
        for (T item : items) {
            action.accept(item);
        }
    }

    public int indexOf(T item) {
        return items.indexOf(item);
    }

    public void notifyItemsReplaced(int oldSize, int newSize) {
        // Example: old 5, new 3 rebinds 0..2 and removes 2 rows from position 3; old 2, new 4
        // rebinds 0..1 and inserts 2 rows at position 2.
        if (oldSize == newSize) {
            notifyItemRangeChanged(0, newSize);
        } else if (oldSize > newSize) {
            notifyItemRangeChanged(0, newSize); // Rebind existing items
            notifyItemRangeRemoved(newSize, oldSize - newSize); // Remove extra
        } else {
            notifyItemRangeChanged(0, oldSize); // Rebind existing items
            notifyItemRangeInserted(oldSize, newSize - oldSize); // Add new
        }
    }

    public List<T> copyItems() {
        // Snapshot: changes to the returned list do not touch the adapter.
        return new ArrayList<>(items);
    }

    public void forEachAndNotify(ElementConsumer<T> action) {
        TileSet.forEach(items, action);
        // Every row is reported changed after the action runs, since it may have altered any of
        // them.
        notifyItemRangeChanged(0, items.size());
    }


    public void removeItem(T item) {
        int index = items.indexOf(item);
        if (index != -1) {
            removeAt(index);
        }
    }

    public int indexOfBy(Object param, PairMatcher matcher) {
        // Returns the first index whose row the matcher accepts against param, or -1 when nothing
        // matches or either argument is null.
        if (param == null || matcher == null) return -1;

        for (int i = 0; i < items.size(); i++) {
            if (matcher.compare(items.get(i), param)) {
                return i;
            }
        }
        return -1;
    }

    public void setItem(int index, T newItem) {
        // ArrayList.set throws IndexOutOfBoundsException for an index outside 0..size-1; there is
        // no range check here.
        items.set(index, newItem);
        notifyItemChanged(index);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public int size() {
        return items.size();
    }

    public void runOnMainThread(Runnable runnable) {
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView == null) return;
        // Runs inline when TileFormat.isMainThread() is true, otherwise queues it with View.post
        // on the RecyclerView; while detached the runnable is dropped.
        if (TileFormat.isMainThread()) runnable.run();
        else recyclerView.post(runnable);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void removeAt(int index) {
        int oldSize = items.size();
        items.remove(index);
        notifyItemRemoved(index);

        int remainingItems = oldSize - 1;
        // Rows after index moved down one, so they are rebound to refresh their captured
        // positions: with 5 rows, removing index 1 rebinds positions 1..3, while removing the last
        // (index 4) needs no rebind.
        if (index != remainingItems) {
            notifyItemRangeChanged(index, remainingItems - index);
        }
    }

    public boolean isInvalidPosition(int position) {
        // Valid positions are 0 to size-1; getItem and getItemOrNull use this to return null
        // instead of throwing.
        return position < 0 || position >= items.size();
    }

    @Nullable
    public T getItemOrNull(int position) {
        return isInvalidPosition(position) ? null : items.get(position);
    }
}
