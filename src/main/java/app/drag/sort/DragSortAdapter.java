/*
 * Reorders this section's rows by drag. The constructor attaches an ItemTouchHelper, driven by the
 * nested DragCallback, to the given RecyclerView. A drag starts through startDrag or, if enabled,
 * by long press. On each reported move, DragCallback.onMove calls moveItem to shift the element in
 * the backing list and then notifies the RecyclerView's adapter. When the helper clears the
 * dropped view, onDragFinished resets the dragging flag and calls notifyAllChanged.
 */
package app.drag.sort;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import app.util.VibratorHelper;

/**
 * Base adapter for layouts that enable drag sorting of data changes at the same time.
 */
public abstract class DragSortAdapter<T> extends LayoutAdapter<T> {
    public RecyclerView recyclerView;
    public DragCallback dragCallback;
    public ItemTouchHelper touchHelper;

    public boolean dragging = false;

    /**
     * The helper is attached at once, so recyclerView must be the list that shows this adapter's
     * rows; the callback keeps a reference back to this adapter.
     */
    public DragSortAdapter(RecyclerView recyclerView, int layoutRes) {
        super(layoutRes);

        this.recyclerView = recyclerView;
        this.dragCallback = new DragCallback(this);
        this.touchHelper = new ItemTouchHelper(dragCallback);
        this.touchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Overrides must call super so that dragging is cleared and notifyAllChanged still runs after
     * every drop.
     */
    @CallSuper
    public void onDragFinished() {
        dragging = false;
        notifyAllChanged();
    }

    /**
     * index is an adapter position. findViewHolderForAdapterPosition gives null when that row has
     * no laid-out view, for example when it is scrolled off screen; then nothing happens and false
     * is returned.
     */
    public boolean startDrag(int index) {
        RecyclerView.ViewHolder itemView = recyclerView.findViewHolderForAdapterPosition(index);
        if (itemView != null) {
            VibratorHelper.vibrate();
            touchHelper.startDrag(itemView);
            // Only this path sets the flag; drags begun by long press through the callback leave
            // it false until onDragFinished.
            dragging = true;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public ItemTouchHelper.Callback getDragCallback() {
        return dragCallback;
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * Adjacent swaps shift the items in between by one slot. Example: [A,B,C,D] from 0 to 2 gives
     * swap(0,1) [B,A,C,D], then swap(1,2) [B,C,A,D]. Equal indices run no swap and still return
     * true.
     */
    public boolean moveItem(int positionFrom, int positionTo) {
        //Se traducen las posiciones a los de la lista de los datos.
        int indexFrom = toLocalPosition(positionFrom);
        int indexTo = toLocalPosition(positionTo);

        // A position that translates to a negative index is refused without touching the list.
        if (indexFrom < 0 || indexTo < 0) {
            return false;
        }

        int totalItems = getItemCount();
        List<T> currentList = getItems();
        if (totalItems <= indexFrom || totalItems <= indexTo) {
            return false;
        }

        if (indexFrom < indexTo) {
            for (int i = indexFrom; i < indexTo; i++) {
                Collections.swap(currentList, i, i + 1);
            }
        } else {
            for (int i = indexFrom; i > indexTo; i--) {
                Collections.swap(currentList, i, i - 1);
            }
        }
        return true;
    }

    public void onItemSwiped(int position, int direction) {
    }

    /**
     * Drag callback with swiping off and long-press drag off by default, so drags normally begin
     * through startDrag.
     */
    public static class DragCallback extends ItemTouchHelper.Callback {
        public DragSortAdapter<?> adapter;
        public boolean dragEnabled = true;
        public boolean longPressEnabled = false;

        public DragCallback(DragSortAdapter<?> adapter) {
            this.adapter = adapter;
        }

        /**
         * Wrapped in a method so it can be posted as a method reference.
         */
        private void finishDrag() {
            adapter.onDragFinished();
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Check that we are not in the middle of a layout
            if (recyclerView.isComputingLayout()) {
                // RecyclerView throws IllegalStateException on adapter notifications during layout
                // computation, and onDragFinished notifies, so it is deferred to a later
                // message-loop pass.
                recyclerView.post(this::finishDrag);
            } else {
                adapter.onDragFinished();
            }
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // With dragging disabled, zero flags keep the row from being either dragged or swiped.
            if (dragEnabled) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    // Swipe flags are set here too, but isItemViewSwipeEnabled returns false, so
                    // user gestures never start a swipe.
                    return makeMovementFlags(
                            ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END,
                            ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END);
                } else {
                    return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
                }
            }
            return makeMovementFlags(0, 0);
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return longPressEnabled;
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
            int fromPosition = source.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            if (adapter.moveItem(fromPosition, toPosition)) {
                // Notifies the adapter set on the RecyclerView, such as a SectionAdapter wrapping
                // this section, using the untranslated global positions, and only when the list
                // really changed.
                recyclerView.getAdapter().notifyItemMoved(fromPosition, toPosition);
            }
            // Returning true even after a refused move tells ItemTouchHelper that the move was
            // accepted.
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            adapter.onItemSwiped(viewHolder.getAdapterPosition(), direction);
        }
    }
}
