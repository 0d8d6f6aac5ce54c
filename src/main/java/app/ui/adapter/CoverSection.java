/*
 * RecyclerView adapter for a TileCodec list whose rows can be reordered by dragging. The
 * constructor attaches an ItemTouchHelper; a long press on a row's container starts the drag and
 * vibrates, and when the order changes the Companion callback calls onDragEnd. Tapping the edit
 * icon hands the row's item to the listener. The changed flag is set by adding, removing,
 * replacing or dragging, is cleared only in the constructor, and is read through isChanged.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerex.tools.R;

import java.util.List;

import app.tree.adapter.BaseListAdapter;
import app.tree.ui.list.adapter.ElementConsumer;
import app.tree.adapter.SparseViewHolder;
import app.cache.TileCodec;
import app.util.VibratorHelper;

/**
 * TileCodec 列表的 RecyclerView 适配器，长按可拖动
 */
public class CoverSection extends BaseListAdapter<TileCodec> {

    public ItemTouchHelper touchHelper;
    public EmptyHolder listener;
    public boolean changed = false;

    public interface EmptyHolder {
        void onSelected(TileCodec selected);
    }

    public CoverSection(RecyclerView recycler, List<TileCodec> lists) {
        super(recycler.getContext(), lists, R.layout.config_item);
        // The callback is given this adapter so a finished reorder can reach onDragEnd.
        touchHelper = new ItemTouchHelper(new Companion(this));
        touchHelper.attachToRecyclerView(recycler);
        this.changed = false;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setListener(EmptyHolder listener) {
        this.listener = listener;
    }

    public void addItem(TileCodec item) {
        super.addItem(item);
        this.changed = true;
    }

    public void removeItem(TileCodec item) {
        this.changed = true;
        super.removeItem(item);
    }

    public void replaceItem(TileCodec oldItem, TileCodec newItem) {
        // A null oldItem returns without marking changed; an oldItem not in the list still sets
        // changed but leaves the list as it was.
        if (oldItem == null) return;
        this.changed = true;
        int removeIndex = indexOf(oldItem);
        if (removeIndex != -1) setItem(removeIndex, newItem);
    }

    private void onItemClick(TileCodec item, View view) {
        if (listener != null) {
            listener.onSelected(item);
        }
    }

    /**
     * Returning false reports the long click as not consumed.
     */
    private boolean onItemLongClick(SparseViewHolder holder, View v) {
        touchHelper.startDrag(holder);
        VibratorHelper.vibrate(80L);
        return false;
    }

    public static class Companion extends ElementConsumer<CoverSection> {
        public Companion(CoverSection section) {
            super(section);
        }

        @Override
        public void onOrderChanged() {
            // Reordering counts as a change, so isChanged turns true after any drag.
            tileSet.onDragEnd();
        }
    }

    public final void onDragEnd() {
        this.changed = true;
    }

    @Override
    public void bindItem(SparseViewHolder holder, TileCodec config, int position) {
        TextView mTvConfigValue = holder.findView(R.id.value);
        TextView mTvConfigName = holder.findView(R.id.name);
        mTvConfigValue.setText(config.getLabel());

        // The second line shows the action name and the content joined by one space.
        String replace = config.getAction().name + " " + config.getContent();
        mTvConfigName.setText(replace);
        // handle dragging
        View fragContainer = holder.findView(R.id.frag_container);
        View iv_edit = holder.findView(R.id.iv_edit);
        // Listeners are rebound on every bind so a recycled row acts on its current item and
        // holder.
        iv_edit.setOnClickListener(view -> onItemClick(config, view));
        fragContainer.setOnLongClickListener(view -> onItemLongClick(holder, view));
    }

}
