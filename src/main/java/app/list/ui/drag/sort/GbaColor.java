/*
 * Base view holder that inflates a layout, binds one item of type T with its section and position,
 * and attaches optional click and long-click callbacks to the item view. Set the binder or filter
 * before calling bind, because bind only attaches listeners for the callbacks present at that
 * moment.
 */
package app.list.ui.drag.sort;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.list.contract.ItemBinder;
import app.list.contract.ItemFilter;

public abstract class GbaColor<T> extends RecyclerView.ViewHolder {
    public ItemBinder<T> clickBinder = null;
    public ItemFilter<T> longClickFilter = null;
    // Cache of views looked up by id
    public final SparseArray<View> v = new SparseArray<>();

    /**
     * The inflated view is not attached to parent; parent only supplies the context and layout
     * params.
     */
    public GbaColor(@LayoutRes int id, @NonNull ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(id, parent, false));
    }

    public abstract void bindItem(T data, int sec, int pos);

    private boolean onLongClick(Object obj, int sec, int pos, View view) {
        return longClickFilter.accept((T) obj, sec, pos);
    }

    private void onClick(Object obj, int sec, int pos, View view) {
        clickBinder.bind((T) obj, sec, pos);
    }

    public void bind(T data, int sec, int pos, List<Object> payloads) {

        // Listeners are cleared first because holders are reused. Without this, a rebind with null
        // data or without callbacks would keep the previous item's listeners.
        itemView.setOnClickListener(null);
        itemView.setOnLongClickListener(null);
        if (data == null) {
            return;
        }

        if (clickBinder != null) {
            // The lambda captures data, sec and pos from this bind call, so a click reports the
            // values as they were bound.
            itemView.setOnClickListener(it -> onClick(data, sec, pos, it));
        }
        if (longClickFilter != null) {
            itemView.setOnLongClickListener(it -> onLongClick(data, sec, pos, it));
        }

        // A null or empty payload list triggers a full bindItem. Otherwise only bindPayload runs,
        // and it does nothing unless overridden.
        if (payloads == null || payloads.isEmpty()) {
            bindItem(data, sec, pos);
        } else {
            bindPayload(data, sec, pos, payloads);
        }
    }

    public void onRecycle() {
    }

    public void bindPayload(T data, int sec, int pos, List<Object> payloads) {
    }

    public void onDetach() {
    }

    public <V extends View> V findView(int id) {
        View view = v.get(id);
        // If the id is not found, null is stored, which SparseArray reads as absent, so the same
        // lookup is repeated on every call.
        if (view == null) {
            view = itemView.findViewById(id);
            v.put(id, view);
        }
        return (V) view;
    }

    public void setLongClickFilter(ItemFilter<T> longClickFilter) {
        this.longClickFilter = longClickFilter;
    }

    public void setClickBinder(ItemBinder<T> clickBinder) {
        this.clickBinder = clickBinder;
    }
}
