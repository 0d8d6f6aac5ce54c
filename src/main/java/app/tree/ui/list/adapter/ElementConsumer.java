/*
 * Implements an ItemTouchHelper callback that lets rows be dragged along one axis to reorder the
 * list returned by the adapter's getItems. Long press does not start drags, and swiping is
 * disabled. Each accepted move shifts entries by swapping neighbours, tells the adapter about the
 * move, then calls onOrderChanged.
 */
package app.tree.ui.list.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import app.tree.adapter.BaseListAdapter;

public class ElementConsumer<T extends BaseListAdapter<?>> extends ItemTouchHelper.Callback {

    public final T tileSet;
    public final int orientation;

    public ElementConsumer(T tileSet) {
        // Vertical is the default drag axis.
        this(tileSet, RecyclerView.VERTICAL);
    }

    public ElementConsumer(T tileSet, int orientation) {
        this.tileSet = tileSet;
        this.orientation = orientation;
    }

    public void onOrderChanged() {
        throw null;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public final int getMovementFlags(
            @NonNull RecyclerView recyclerView,
            @NonNull RecyclerView.ViewHolder viewHolder
    ) {
        // Any orientation other than VERTICAL is treated as horizontal, which allows left and
        // right drags.
        int drag = orientation == RecyclerView.VERTICAL
                ? ItemTouchHelper.UP | ItemTouchHelper.DOWN
                : ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        // Swipe flags are zero, so no swipe gesture is recognised.
        return makeMovementFlags(drag, 0);
    }

    @Override
    public final void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        /* Intentionally left blank — swipe-to-dismiss is not supported. */
    }

    @Override
    public final boolean onMove(
            @NonNull RecyclerView recyclerView,
            @NonNull RecyclerView.ViewHolder source,
            @NonNull RecyclerView.ViewHolder target
    ) {
        boolean moved = false;
        int fromPos = source.getAdapterPosition();
        int toPos   = target.getAdapterPosition();
        try {
            // A null adapter or a null or empty list leaves moved false, so the drag is reported
            // as not applied.
            List<?> items = tileSet == null ? null : tileSet.getItems();
            if (items != null && items.size() > 0) {
                // Moving from 1 to 4 swaps (1,2), (2,3), (3,4). The dragged item lands at 4, and
                // items 2 to 4 each shift up one place while keeping their order.
                if (fromPos < toPos) {
                    // Drag downward: shift each intermediate item up by one
                    for (int i = fromPos; i < toPos; i++) {
                        Collections.swap(items, i, i + 1);
                    }
                } else {
                    // Drag upward: shift each intermediate item down by one
                    for (int i = fromPos; i > toPos; i--) {
                        Collections.swap(items, i, i - 1);
                    }
                }
                tileSet.notifyItemMoved(fromPos, toPos);
                moved = true;
            }
        } catch (Exception ignored) {
            // A failed move is reported as not moved
        }
        // onOrderChanged runs outside the try block, so its exceptions are not caught here.
        if (moved) {
            onOrderChanged();
        }
        return moved;
    }
}
