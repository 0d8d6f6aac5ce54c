package app.drag.sort;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.list.ui.drag.sort.GbaColor;

/**
 * Holder used by SectionAdapter. Before each bind the adapter hands over the drag callback and
 * the RecyclerView of the section the item belongs to.
 */
public abstract class ViewHolder<T> extends GbaColor<T> {
    public ItemTouchHelper.Callback dragCallback = null;
    public RecyclerView recyclerView = null;

    public ViewHolder(@LayoutRes int id, @NonNull ViewGroup parent) {
        super(id, parent);
    }

    public <V extends View> V findViewById(@IdRes int id) {
        return findView(id);
    }

    public <V extends View> V getView(@IdRes int id) {
        return findView(id);
    }

    public ItemTouchHelper.Callback getDragCallback() {
        return dragCallback;
    }

    public void setDragCallback(ItemTouchHelper.Callback dragCallback) {
        this.dragCallback = dragCallback;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void onViewAttached() {
    }
}
