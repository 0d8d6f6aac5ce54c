/*
 * Keeps a section's items in a local list and reports every change to registered item callbacks,
 * turning local indices into adapter-wide positions by adding positionOffset. Mutators such as
 * insert, removeAt, setItems and clear edit the list first and then call the dispatch methods,
 * which describe each change as a changed prefix followed by a removed or changed tail. Removal
 * and range-change dispatches also pass the new size to empty holders. Context and RecyclerView
 * are taken lazily from the first parent given to onCreateViewHolder, and the span methods map
 * each position to a column figure for grid layouts.
 */
package app.drag.sort;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import app.list.contract.ItemBinder;
import app.list.contract.ItemCallback;
import app.list.contract.ItemFilter;
import app.list.contract.PositionListener;
import app.ui.list.state.ModuleState;
import app.util.fn.compare.ElementConsumer;

public abstract class BaseSectionAdapter<T> {
    public final List<T> items = new ArrayList<>();
    public List<ItemCallback> callbacks = new ArrayList<>();
    public List<PositionListener> emptyHolders = new ArrayList<>();
    public boolean hasPlaceholder = false;
    public Runnable placeholder = null;
    public int headerCount = 0;
    /**
     * Added to a local index to get the position the callbacks see; an offset of 3 turns local
     * index 2 into 5.
     */
    public int positionOffset = 0;
    /**
     * Position most recently passed to the wrapped item binder; stays -1 until the wrapper built
     * in setItemBinder first runs.
     */
    public int changedIndex = -1;
    public Context context = null;
    public RecyclerView recyclerView = null;
    public ItemBinder<T> itemBinder = null;
    public ItemFilter<T> itemFilter = null;
    public int spanCount = 1;

    /**
     * Null is ignored, and a callback already present by equals is not added again, so each change
     * reaches it once.
     */
    public void addCallback(ItemCallback callback) {
        if (callback == null) {
            return;
        }
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void forEach(ElementConsumer<T> consumer) {
        for (T item : items) {
            consumer.accept(item);
        }
    }

    public void addEmptyHolder(PositionListener emptyHolder) {
        if (emptyHolder == null) {
            return;
        }
        if (!emptyHolders.contains(emptyHolder)) {
            emptyHolders.add(emptyHolder);
        }
    }

    public BaseSectionAdapter<?> getNestedAdapter() {
        return null;
    }

    /**
     * Callbacks hear of the whole data set before empty holders receive the current size.
     */
    public void attach() {
        for (ItemCallback callback : callbacks) {
            callback.onDataSetChanged(this);
        }
        notifyEmptyChanged();
    }

    /**
     * Each holder receives the item count, so 0 signals an empty section.
     */
    public void notifyEmptyChanged() {
        for (PositionListener emptyHolder : emptyHolders) {
            emptyHolder.onPosition(size());
        }
    }

    public ItemFilter<T> getItemFilter() {
        return itemFilter;
    }

    public void setItemFilter(ItemFilter<T> itemFilter) {
        this.itemFilter = itemFilter;
    }

    /**
     * Subclasses mark header rows by local index; headers always get span 1 in getSpanSizeAt and
     * are collected by getSpanStartPositions.
     */
    public boolean isHeader(int position) {
        return false;
    }

    public @IntRange(from = 1) int getSpanSize(int position) {
        return getDefaultSpanSize();
    }

    public Context getContext() {
        return context;
    }

    public void setItemBinder(ItemBinder<T> itemBinder) {
        // The given binder is wrapped so that changedIndex records each bound position before that
        // binder runs.
        this.itemBinder = (item, position, extra) -> {
            changedIndex = position;
            itemBinder.bind(item, position, extra);
        };
    }

    public BaseSectionAdapter<T> setPlaceholder(Runnable holder) {
        hasPlaceholder = true;
        this.placeholder = holder;
        return this;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    // A section without drag sorting hands no drag callback to its holders.
    public ItemTouchHelper.Callback getDragCallback() {
        return null;
    }

    public ItemBinder<T> getItemBinder() {
        return itemBinder;
    }

    public @IntRange(from = 0, to = 900) int getViewType(int position) {
        return 0;
    }

    /**
     * Needs context to be set, either directly or by the first onCreateViewHolder call.
     */
    public String getString(@StringRes int id, Object... args) {
        return context.getString(id, args);
    }

    public boolean isPlaceholderEnabled() {
        return hasPlaceholder;
    }

    public int getDefaultSpanSize() {
        return 1;
    }

    public Runnable getPlaceholder() {
        return placeholder;
    }

    public BaseSectionAdapter<T> clearPlaceholder() {
        // setPlaceholder sets hasPlaceholder to true, so the flag has to be reset after that call.
        setPlaceholder(null);
        hasPlaceholder = false;
        return this;
    }

    public abstract ViewHolder<T> createViewHolder(ViewGroup parent, int viewType);

    public ViewHolder<ModuleState> onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    public ViewHolder<ModuleState> onCreateEmptyViewHolder(ViewGroup parent) {
        return null;
    }

    public ViewHolder<ModuleState> onCreateFooterViewHolder(ViewGroup parent) {
        return null;
    }

    public final int getSpanSizeAt(int position) {
        // Converts the adapter-wide position to a local one before asking isHeader and
        // getSpanSize.
        position -= positionOffset;
        return isHeader(position) ? 1 : getSpanSize(position);
    }

    public int getSpanSizeFor(int position) {
        // Returns spanCount divided by the span size at that position; with spanCount 4, a span
        // size of 2 gives 2, while a span size of 3 throws because 4 is not a multiple of 3.
        int maxSpanSize = spanCount;
        if (maxSpanSize <= 1) {
            return 1;
        }
        int spanSize = getSpanSizeAt(position);
        if (maxSpanSize % spanSize != 0) {
            throw new RuntimeException("最大列数必须是所取列数的整数倍,maxSpanSize:" + maxSpanSize + ",spanCount:" + spanSize);
        }
        return maxSpanSize / spanSize;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public ViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the first parent seen supplies context and recyclerView; later parents never
        // replace them.
        if (context == null) {
            context = parent.getContext();
        }
        if (recyclerView == null && parent instanceof RecyclerView) {
            recyclerView = (RecyclerView) parent;
        }
        return createViewHolder(parent, viewType);
    }


    public int getChangedIndex() {
        return changedIndex;
    }


    public void add(T item) {
        insert(size(), item);
    }


    public void insert(int position, T item) {
        // Out-of-range positions are clamped to 0 through size; inserting at 10 into 3 items
        // appends at index 3.
        if (position < 0) {
            position = 0;
        }
        int start = size();
        if (position > items.size()) {
            position = items.size();
        }
        items.add(position, item);
        // For that append, dispatchSizeChange(3, 4, 3) reports indices 0 to 2 through
        // onItemRangeChanged and then index 3 through dispatchRangeChanged.
        dispatchSizeChange(start, size(), position);
    }


    public int indexOf(T item) {
        if (item == null) {
            return -1;
        }
        return items.indexOf(item);
    }


    public void remove(T item) {
        // An item that is not in the list gives -1, which removeAt ignores.
        int position = items.indexOf(item);
        removeAt(position);
    }


    public void removeAt(int position) {
        if (position < 0 || position >= size()) {
            return;
        }
        // Removing index 1 of 4 reports index 0 as a range change, then onItemRemoved for index 1
        // with count 1, then size 3 to empty holders.
        int start = size();
        items.remove(position);
        dispatchSizeChange(start, size(), position);
    }


    public int getPositionOffset() {
        return positionOffset;
    }

    public void setPositionOffset(int positionOffset) {
        this.positionOffset = positionOffset;
    }

    public int toLocalPosition(int position) {
        return position - positionOffset;
    }


    public void setItemArray(T[] model) {
        setItems(Arrays.asList(model));
    }


    public void clear() {
        // An empty list returns early so no callbacks fire; otherwise the whole former range is
        // reported removed.
        if (items.isEmpty()) {
            return;
        }
        int count = size();
        items.clear();
        dispatchRemoved(0, count);
    }


    public void setHeaderCount(int count) {
        this.headerCount = count;
    }


    public List<Integer> getSpanStartPositions() {
        // Scans local indices and returns the adapter-wide positions of header rows; with the
        // default isHeader the list is empty.
        List<Integer> positions = new ArrayList<>();
        int size = size();
        for (int i = 0; i < size; i++) {
            if (isHeader(i)) {
                positions.add(i + positionOffset);
            }
        }
        return positions;
    }


    public void setItem(int position, T model) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        items.set(position, model);
        notifyItemChangedAtIndex(position);
    }


    public void setItems(List<T> items) {
        if (items == null) {
            // A null list is handled as a clear.
            clear();
            return;
        }
        int oldSize = size();
        int newSize = items.size();
        // The argument is copied before this.items is cleared, since a caller may pass the list
        // returned by getItems, which the clear would otherwise empty.
        items = new ArrayList<>(items);
        this.items.clear();
        this.items.addAll(items);
        // Equal sizes notify the whole range without informing empty holders; shrinking from 5 to
        // 2 reports 0–1 changed and 2–4 removed, while growing from 2 to 5 reports 0–1 through
        // onItemRangeChanged and 2–4 through onItemChanged.
        if (oldSize == newSize) {
            notifyAllChanged();
        } else if (oldSize > newSize) {
            dispatchInserted(0, newSize);
            dispatchRemoved(newSize, oldSize - newSize);
        } else {
            dispatchInserted(0, oldSize);
            dispatchRangeChanged(oldSize, newSize - oldSize);
        }
    }


    public void setSingleItem(T model) {
        List<T> items = new ArrayList<>();
        items.add(model);
        setItems(items);
    }


    public void setItemWithPayload(int position, T model, Object payload) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        items.set(position, model);
        notifyItemChangedAt(position, payload);
    }


    public void updateItems(List<T> items) {
        int oldSize = size();
        int newSize = items.size();
        this.items.clear();
        this.items.addAll(items);
        if (oldSize == newSize) {
            // Same split as setItems, but the kept prefix is reported as a payload change carrying
            // "update".
            dispatchPayloadChanged(0, newSize, "update");
        } else if (oldSize > newSize) {
            dispatchPayloadChanged(0, newSize, "update");
            dispatchRemoved(newSize, oldSize - newSize);
        } else {
            dispatchPayloadChanged(0, oldSize, "update");
            dispatchRangeChanged(oldSize, newSize - oldSize);
        }
    }


    @NonNull
    public List<T> copyItems() {
        // Unlike getItems, which returns the backing list so edits through it send no
        // notifications, this gives an independent copy.
        return new ArrayList<>(items);
    }


    public List<T> getItems() {
        return items;
    }


    public boolean isEmpty() {
        return items.isEmpty();
    }


    public void notifyItemChangedAtIndex(int position) {
        if (position < 0 || position >= size()) {
            return;
        }
        for (ItemCallback callback : callbacks) {
            // Callbacks receive both the local index and the adapter-wide position.
            callback.onItemRangeChanged(this, position, 1, positionOffset + position);
        }
    }

    public void notifyItemChangedAt(int position, Object payload) {
        if (position < 0 || position >= size()) {
            return;
        }
        for (ItemCallback callback : callbacks) {
            callback.onItemPayloadChanged(this, position, 1, position + positionOffset, payload);
        }
    }


    public boolean contains(T item) {
        return items.contains(item);
    }


    public int size() {
        return items.size();
    }


    public T getItem(int index) {
        if (index < 0 || index >= items.size()) {
            return null;
        }
        return items.get(index);
    }

    public int getItemCount() {
        return size();
    }

    public int getPositionOffsetFor(int layoutCount) {
        // Sum of headerCount and the given count; 2 headers and 5 layout rows give 7.
        return headerCount + layoutCount;
    }

    // 996 marks a position that has no item
    public int getItemViewType(int position) {
        T item = getItem(position);
        // The position is used as a local index, and a null item stored in the list also yields
        // 996.
        return item == null ? 996 : getViewType(position);
    }

    public void notifyItemChanged(T item, Object payload) {
        int index = items.indexOf(item);
        notifyItemChangedAt(index, payload);
    }

    /**
     * Notifies through onItemRangeChanged and, unlike dispatchRemoved and dispatchRangeChanged,
     * does not update empty holders.
     */
    public void dispatchInserted(int localPosition, int count) {
        for (ItemCallback callback : callbacks) {
            callback.onItemRangeChanged(this, localPosition, count, positionOffset + localPosition);
        }
    }

    public void dispatchRemoved(int localPosition, int count) {
        for (ItemCallback callback : callbacks) {
            callback.onItemRemoved(this, localPosition, count);
        }
        notifyEmptyChanged();
    }

    public void dispatchRangeChanged(int localPosition, int count) {
        for (ItemCallback callback : callbacks) {
            callback.onItemChanged(this, localPosition, count);
        }
        notifyEmptyChanged();
    }

    public void dispatchPayloadChanged(int localPosition, int count, Object payload) {
        for (ItemCallback callback : callbacks) {
            callback.onItemPayloadChanged(this, localPosition, count, positionOffset + localPosition, payload);
        }
    }

    public void dispatchSizeChange(int before, int after, int position) {
        // Equal sizes report the whole list changed; otherwise indices before position are
        // reported changed and the size difference at position as removed or changed. insert and
        // removeAt change the size by one, so they take the last two branches.
        if (before == after) {
            dispatchInserted(0, after);
        } else if (before > after) {
            dispatchInserted(0, position);
            dispatchRemoved(position, before - after);
        } else {
            dispatchInserted(0, position);
            dispatchRangeChanged(position, after - before);
        }
    }

    public void notifyAllChanged() {
        for (ItemCallback callback : callbacks) {
            callback.onItemRangeChanged(this, 0, size(), positionOffset);
        }
    }

    public void notifyItemsChanged(Collection<Integer> positions, Object payload) {
        // The HashSet drops duplicate positions so each is notified once, in no fixed order;
        // out-of-range positions are skipped by notifyItemChangedAt.
        Collection<Integer> list = new HashSet<>(positions);
        for (Integer p : list) {
            notifyItemChangedAt(p, payload);
        }
    }
}
