package app.tree.ui.list.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.cache.codec.image.IndexedSource;
import app.tree.adapter.SparseViewHolder;

/**
 * Base adapter for an expandable list of groups and their children.
 *
 * <p>Concrete subclasses implement {@link #bindGroup} and {@link #bindChild}
 * to bind their data into the inflated row views.</p>
 *
 * @param <T> the group type
 * @param <M> the child data type contained within each group
 */
public abstract class BaseListAdapter<T extends IndexedSource<M>, M>
        extends RecyclerView.Adapter<SparseViewHolder> {

    public Context context;

    // Active RecyclerView reference; set in onAttachedToRecyclerView, cleared in onDetached
    @Nullable
    public RecyclerView recyclerView = null;

    /**
     * Measured pixel height of a group row. Captured on first inflation via
     * {@code view.post()}.
     */
    public int groupHeight = 0;

    /**
     * Measured pixel height of a child row. Captured on first inflation via
     * {@code view.post()}.
     */
    public int childHeight = 0;

    public final int groupLayoutRes;
    public final int childLayoutRes;

    public TileFormat<T> imagePtrCheck;

    public OnGroupClickListener onGroupClickListener;
    public MapInfo onChildClickListener;

    // Optional listener notified when a group is expanded or collapsed
    public GbaColor colorSpinner;

    /** Long-click listener for child rows. */
    public OnChildLongClickListener longClickListener;

    /** Invoked when a group header row is tapped. */
    public interface OnGroupClickListener {
        void onGroupClick(int groupIndex, boolean isExpanded);
    }

    /** Invoked when a child row is tapped. */
    public interface MapInfo {
        void onChildClick(int groupIndex, int childIndex);
    }

    /** Provides long-click callbacks on child rows. */
    public interface OnChildLongClickListener {
        void onChildLongClick(int groupIndex, int childIndex);
    }

    /** Notified when a group is expanded or collapsed. */
    public interface GbaColor {
        void onGroupExpand(int groupIndex);
        void onGroupCollapse(int groupIndex);
    }

    /**
     * Click listener for group rows; toggles the group and reports its new state.
     */
    public final View.OnClickListener groupClickListener = view -> {
        // The tag holds the group index written in onBindViewHolder. This listener is shared by
        // every group row, so the tag is what tells recycled rows apart.
        int pos = (int) view.getTag();
        // Toggling first means the reported flag is the new state, not the one before the tap.
        toggleGroup(pos);
        if (onGroupClickListener != null)
            onGroupClickListener.onGroupClick(pos, imagePtrCheck.isGroupExpanded(pos));
    };

    /** Shared click listener for child rows; reads the position tag from the view. */
    public final View.OnClickListener childClickListener = view -> {
        if (onChildClickListener != null) {
            // Child tags are (group, child) pairs written at bind time.
            Pair<Integer, Integer> pos = (Pair<Integer, Integer>) view.getTag();
            onChildClickListener.onChildClick(pos.first, pos.second);
        }
    };

    /** Shared long-click listener for child rows. */
    public final View.OnLongClickListener childLongClickListener = view -> {
        if (longClickListener != null) {
            Pair<Integer, Integer> pos = (Pair<Integer, Integer>) view.getTag();
            longClickListener.onChildLongClick(pos.first, pos.second);
            // Returning true consumes the long press, so no click follows. With no listener the
            // press is not consumed.
            return true;
        }
        return false;
    };

    /**
     * @param context         context used for layout inflation
     * @param items           initial data set
     * @param groupLayoutRes  layout resource for group (header) rows
     * @param childLayoutRes  layout resource for child rows
     */
    public BaseListAdapter(Context context, List<T> items, int groupLayoutRes, int childLayoutRes) {
        this(context, items, groupLayoutRes, childLayoutRes, false);
    }

    public BaseListAdapter(Context context, List<T> items, int groupLayoutRes, int childLayoutRes, boolean brief) {
        this.context        = context;
        this.groupLayoutRes = groupLayoutRes;
        this.childLayoutRes = childLayoutRes;
        this.imagePtrCheck  = new TileFormat<>(items, brief);
    }

    public void setItems(List<T> items) {
        setData(items, false);
    }

    @Override
    public int getItemCount() {
        return imagePtrCheck.getFlatCount();
    }

    @Override
    public int getItemViewType(int flat) {
        // Group rows are type 2 and child rows type 1. onCreateViewHolder treats every type other
        // than 1 as a group.
        return imagePtrCheck.resolve(flat).second == -1 ? 2 : 1;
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

    /**
     * @return the attached {@link LinearLayoutManager}, or {@code null} if unavailable
     */
    @Nullable
    public LinearLayoutManager getLinearLayoutManager() {
        if (recyclerView == null) return null;
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        return lm instanceof LinearLayoutManager ? (LinearLayoutManager) lm : null;
    }

    @Nullable
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Scrolls so the specified child is visible, expanding the group if needed.
     * Does nothing until both row heights have been measured.
     */
    public void scrollToChildPosition(int grIdx, int chIdx) {
        // The heights are set only after rows have been laid out, so an early call returns without
        // scrolling.
        if (groupHeight == 0 || childHeight == 0) return;
        LinearLayoutManager lm = getLinearLayoutManager();
        if (lm == null) return;

        // Expanding first puts the child rows into the flat list before the scroll.
        if (!isGroupExpanded(grIdx)) expandGroup(grIdx);

        // getFlatPosition counts only the groups before grIdx, so the expansion just made does not
        // shift it.
        int flatTarget = imagePtrCheck.getFlatPosition(grIdx) + chIdx;
        flatTarget++; // the group's header row comes before its children

        int offsetRows = 0; // rows to keep above the target, at most two
        // This walks back through earlier groups, and an empty group counts as one row. For
        // example, chIdx 5 gives 2, so the list scrolls two rows above flatTarget. The result is
        // clamped at 0.
        for (int g = grIdx; g >= 0 && offsetRows < 2; g--) {
            int iter = (g == grIdx) ? chIdx : imagePtrCheck.getGroup(g).getCount();
            if (iter <= 0) {
                offsetRows++; // empty group contributes one group row
                continue;
            }
            for (int i = iter - 1; i >= 0 && offsetRows < 2; i--) {
                offsetRows++; // each child row also contributes to scroll offset
            }
        }
        // Align slightly before the target so the row doesn't sit at the very top edge
        lm.scrollToPositionWithOffset(Math.max(flatTarget - offsetRows, 0), 0);
    }

    // ── ViewHolder creation ───────────────────────────────────────────────────
    @NonNull
    @Override
    public final SparseViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int viewType
    ) {
        int layoutRes = (viewType == 1) ? childLayoutRes : groupLayoutRes;
        View v = LayoutInflater.from(context).inflate(layoutRes, parent, false);

        if (viewType == 1) {
            // Capture child row height on first layout pass
            if (childHeight == 0) {
                // Posted so the height is read after the row has been measured. At inflation it is
                // still 0.
                v.post(() -> captureChildHeight(v));
            }
            // Assign shared listeners; tag is set per-bind in onBindViewHolder
            v.setOnClickListener(childClickListener);
            v.setOnLongClickListener(childLongClickListener);
        } else {
            // Capture group row height on first layout pass
            if (groupHeight == 0) {
                // Same deferral for group rows. Only rows created before a height is captured post
                // this.
                v.post(() -> captureGroupHeight(v));
            }
            v.setOnClickListener(groupClickListener);
        }

        return new SparseViewHolder(v);
    }

    // ── Bind calls ───────────────────────────────────────────────────────────
    @Override
    public final void onBindViewHolder(@NonNull SparseViewHolder viewHolder, int index) {
        Pair<Integer, Integer> pos = imagePtrCheck.resolve(index);
        int grIdx = pos.first, chIdx = pos.second;
        // A chIdx of -1 from resolve marks a group row.
        if (chIdx == -1) {
            // Group row — store index on the view for the shared click listener
            viewHolder.itemView.setTag(grIdx);
            bindGroup(viewHolder, imagePtrCheck.getGroup(grIdx), grIdx);
        } else {
            // Child row — store (grIdx, chIdx) pair for the shared click listener
            viewHolder.itemView.setTag(pos);
            bindChild(viewHolder, imagePtrCheck.getGroup(grIdx).getItem(chIdx), grIdx, chIdx);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SparseViewHolder viewHolder, int index, @NonNull List<Object> diffs) {
        // Empty payload list means RecyclerView requested a full rebind (e.g. notifyDataSetChanged)
        if (diffs.isEmpty()) {
            onBindViewHolder(viewHolder, index);
        } else {
            Pair<Integer, Integer> pos = imagePtrCheck.resolve(index);
            int grIdx = pos.first, chIdx = pos.second;
            if (chIdx == -1) {
                viewHolder.itemView.setTag(grIdx);
                bindPayloads(viewHolder, imagePtrCheck.getGroup(grIdx), grIdx, diffs);
            } else {
                viewHolder.itemView.setTag(pos);
                bindChildPayloads(viewHolder, imagePtrCheck.getGroup(grIdx).getItem(chIdx), grIdx, chIdx, diffs);
            }
            // Forward the expand/collapse payload to the concrete subclass
            final String groupExpandCollapse = "groupExpandCollapse";
            // Only the first payload is checked, so the expand/collapse key has to come first to
            // reach onGroupExpandCollapse. The check runs after the payload bind for both row
            // kinds.
            if (groupExpandCollapse.equals(diffs.get(0))) {
                onGroupExpandCollapse(viewHolder, imagePtrCheck.items.get(grIdx), grIdx);
            }
        }
    }

    /**
     * Called when a group row is rebound with the expand/collapse payload.
     * Override to apply visual state (e.g. arrow rotation, background colour).
     */
    public abstract void onGroupExpandCollapse(@NonNull SparseViewHolder holder, T group, int grIdx);

    /** Binds a group row. */
    public abstract void bindGroup(@NonNull SparseViewHolder holder, T group, int grIdx);

    /**
     * Partial-rebind with payload list. Defaults to a full {@link #bindGroup} call;
     * override to handle individual payload keys.
     */
    public void bindPayloads(SparseViewHolder holder, T group, int grIdx, @NonNull List<Object> diffs) {
        bindGroup(holder, group, grIdx);
    }

    public abstract void bindChild(SparseViewHolder holder, M child, int grIdx, int chIdx);

    /** Partial-rebind fallback; defaults to a full {@link #bindChild} call. */
    public void bindChildPayloads(SparseViewHolder holder, M child, int grIdx, int chIdx, @NonNull List<Object> payloads) {
        bindChild(holder, child, grIdx, chIdx);
    }

    // Height-capture helpers
    private void captureGroupHeight(View v) {
        groupHeight = v.getMeasuredHeight();
    }

    private void captureChildHeight(View v) {
        childHeight = v.getMeasuredHeight();
    }

    public final void collapseGroup(int grIndex) {
        // The state changes before the notifications, so getItemCount already reflects the
        // collapse when RecyclerView asks.
        imagePtrCheck.setGroupExpanded(grIndex, false);
        int count = imagePtrCheck.getGroup(grIndex).getCount();
        final int pos = imagePtrCheck.getFlatPosition(grIndex);
        // The header is rebound with the expand/collapse payload, so a subclass can update it
        // without a full bind.
        notifyItemChanged(pos, "groupExpandCollapse");
        if (count > 0) {
            // The children sit directly after the header, so the removed range starts at pos + 1.
            notifyItemRangeRemoved(pos + 1, count);
        }
        if (colorSpinner != null) {
            colorSpinner.onGroupCollapse(grIndex);
        }
    }

    public final void expandGroup(int grIndex) {
        imagePtrCheck.setGroupExpanded(grIndex, true);
        final int pos = imagePtrCheck.getFlatPosition(grIndex);
        int count = imagePtrCheck.getGroup(grIndex).getCount();
        notifyItemChanged(pos, "groupExpandCollapse");
        if (count > 0) {
            notifyItemRangeInserted(pos + 1, count);
            // The list scrolls only when the last group expands, and then to that group's first
            // child row.
            if (grIndex == imagePtrCheck.items.size() - 1 && recyclerView != null) {
                recyclerView.smoothScrollToPosition(pos + 1);
            }
        }
        if (colorSpinner != null) {
            colorSpinner.onGroupExpand(grIndex);
        }
    }

    public T getGroup(int grIndex) {
        return imagePtrCheck.getGroup(grIndex);
    }

    public M getChild(int grIndex, int chIndex) {
        T g = getGroup(grIndex);
        // getGroup returns null for an out-of-range index, and that null is passed on here.
        if (g == null) return null;
        return g.getItem(chIndex);
    }

    public boolean isGroupExpanded(int grIndex) {
        return imagePtrCheck.isGroupExpanded(grIndex);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(List<T> items, boolean brief) {
        // Expansion state lives on the items themselves, so rebuilding the mapper loses none of
        // it. The full refresh covers every position that may change.
        this.imagePtrCheck = new TileFormat<>(items, brief);
        notifyDataSetChanged();
    }

    public void setOnChildClickListener(MapInfo listener) {
        this.onChildClickListener = listener;
    }

    public void setLongClickListener(OnChildLongClickListener listener) {
        this.longClickListener = listener;
    }

    public final void toggleGroup(int groupIndex) {
        if (isGroupExpanded(groupIndex)) {
            collapseGroup(groupIndex);
        } else {
            expandGroup(groupIndex);
        }
    }

    /**
     * Notifies the adapter that the child at {@code (grIdx, chIdx)} has changed.
     *
     * @param grIdx   index of the parent group
     * @param chIdx   index of the child within the group
     * @param payload payload passed to {@code notifyItemChanged}
     */
    public void notifyChildChanged(int grIdx, int chIdx, @Nullable Object payload) {
        int flatIdx = imagePtrCheck.getFlatPosition(grIdx) + chIdx + 1; // +1 skips the group header row
        notifyItemChanged(flatIdx, payload);
    }

    /**
     * Maps flat adapter positions onto a list of groups.
     *
     * <p>Each flat index is in one of two states:</p>
     * <ul>
     *   <li><b>Group row</b> — {@code child == -1}, {@code group} is the
     *       items index of the {@code T} to render.</li>
     *   <li><b>Child row</b> — {@code child} is the index inside the
     *       group; {@code group} is the group's items index.</li>
     * </ul>
     */
    public static class TileFormat<T extends IndexedSource<?>> {

        /**
         * The list is referenced directly, so adding or removing groups elsewhere changes the flat
         * positions. The adapter still has to be notified of those changes.
         */
        public List<T> items;

        /**
         * @param items raw data list; referenced directly, not copied
         * @param brief not used
         */
        public TileFormat(List<T> items, boolean brief) {
            this.items = items;
        }

        public boolean isGroupExpanded(int index) {
            return items.get(index).isExpanded();
        }

        public void setGroupExpanded(int index, boolean val) {
            items.get(index).setExpanded(val);
        }

        /**
         * An out-of-range index gives null instead of throwing.
         */
        public T getGroup(int gIdx) {
            if (gIdx < 0 || gIdx >= items.size()) {
                return null;
            }
            return items.get(gIdx);
        }

        /**
         * One expanded group of 3 children plus one collapsed group of 2 gives 1 + 3 + 1 = 5.
         */
        public int getFlatCount() {
            int size = 0;
            for (int i = 0; i < items.size(); i++) {
                size += 1;
                if (items.get(i).isExpanded())
                    size += items.get(i).getCount();
            }
            return size;
        }

        /**
         * With group 0 expanded to 3 children, index 2 gives (0, 1) and index 4 gives (1, -1).
         */
        public Pair<Integer, Integer> resolve(int index) {
            for (int i = 0, left = index; i < items.size(); i++) {
                if (left == 0)
                    return new Pair<>(i, -1);
                left--;
                if (!items.get(i).isExpanded()) {
                    continue;
                }
                if (left < items.get(i).getCount()) {
                    return new Pair<>(i, left);
                }
                left -= items.get(i).getCount();
            }
            // An index past the end maps to the first group's header.
            return new Pair<>(0, -1);
        }

        /**
         * Returns the flat index of the group's header row. With group 0 expanded to 3 children,
         * group 1 sits at 4.
         */
        public int getFlatPosition(int groupIndex) {
            int pos = 0;
            for (int i = 0; i < groupIndex; i++) {
                pos += 1;
                if (items.get(i).isExpanded())
                    pos += items.get(i).getCount();
            }
            return pos;
        }
    }
}
