package app.editor.shape.ui.color;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerex.tools.R;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.cache.codec.gba.color.GbaColor;
import app.drag.sort.LayoutAdapter;
import app.drag.sort.ViewHolder;

/**
 * A row of colour swatches. A click selects or deselects a colour, and a long press drags it to
 * another place in the row; each move is reported to the move listener.
 */
public class ColorSelector extends LayoutAdapter<GbaColor> {

    /**
     * Selected colours by index; setColors clears it.
     */
    public final Set<Integer> selected = new HashSet<>();
    public OnMoveListener moveListener;
    /**
     * Attached to the list the first time a swatch view is created for it.
     */
    public ItemTouchHelper touchHelper;

    public interface OnMoveListener {
        void onColorMoved(GbaColor color, int fromPosition, int toPosition);
    }

    public ColorSelector() {
        super(R.layout.item_palette_color);
    }

    public void setOnMoveListener(OnMoveListener listener) {
        this.moveListener = listener;
    }

    public void setColors(List<GbaColor> colors) {
        selected.clear();
        setItems(colors);
    }

    public int getSelectedCount() {
        return selected.size();
    }

    @Override
    public ViewHolder<GbaColor> onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder<GbaColor> holder = super.onCreateViewHolder(parent, viewType);
        if (touchHelper == null && recyclerView != null) {
            touchHelper = new ItemTouchHelper(new MoveCallback(this));
            touchHelper.attachToRecyclerView(recyclerView);
        }
        return holder;
    }

    @Override
    public void onBind(ViewHolder<GbaColor> holder, GbaColor color, int index, int position) {
        View swatch = holder.findView(R.id.view_palette_color);
        swatch.setBackgroundColor(color.toAndroidARGB());
        holder.itemView.setSelected(selected.contains(index));
        holder.itemView.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition != RecyclerView.NO_POSITION) {
                toggleSelected(toLocalPosition(adapterPosition));
            }
        });
    }

    public final void toggleSelected(int index) {
        if (!selected.remove(index)) {
            selected.add(index);
        }
        notifyItemChangedAtIndex(index);
    }

    /**
     * Moves the colour at fromPosition to toPosition, shifting the ones between by one, and
     * reports the move. Positions outside the row are refused.
     */
    public boolean moveColor(int fromPosition, int toPosition) {
        int from = toLocalPosition(fromPosition);
        int to = toLocalPosition(toPosition);
        if (from < 0 || to < 0 || from >= size() || to >= size()) {
            return false;
        }
        // Swatches shown as selected are redrawn, since the selection is cleared below.
        for (int index : selected) {
            notifyItemChangedAtIndex(index);
        }
        GbaColor color = getItem(from);
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        // Selections are kept by index, so they no longer fit once colours have moved.
        selected.clear();
        if (moveListener != null) {
            moveListener.onColorMoved(color, from, to);
        }
        return true;
    }

    public static class MoveCallback extends ItemTouchHelper.Callback {
        public final ColorSelector selector;

        public MoveCallback(ColorSelector selector) {
            this.selector = selector;
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            return makeMovementFlags(ItemTouchHelper.START | ItemTouchHelper.END, 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
            int fromPosition = source.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            if (selector.moveColor(fromPosition, toPosition)) {
                recyclerView.getAdapter().notifyItemMoved(fromPosition, toPosition);
            }
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        }
    }
}
