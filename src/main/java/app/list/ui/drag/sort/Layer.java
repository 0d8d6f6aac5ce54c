/*
 * Adapter with a single status row for a wrapped section adapter, whose holder follows a load
 * state derived from the wrapped adapter's item count. The row's item is the stub, and its state
 * value doubles as the view type. The constructor and onPosition pass a LoadState to updateState,
 * which stores the value and refreshes row 0. Holders come from the wrapped adapter first and fall
 * back to this class's own. With no wrapped adapter, the state is forced to 0 and every row gets
 * an EmptyHolder.
 */
package app.list.ui.drag.sort;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.drag.sort.BaseSectionAdapter;
import app.drag.sort.ViewHolder;
import app.list.contract.PositionListener;
import app.list.holder.ConfigurableTextHolder;
import app.list.holder.ContentHolder;
import app.list.holder.EmptyHolder;
import app.list.holder.TileFormat;
import app.ui.list.state.LoadState;
import app.ui.list.state.ModuleState;

public class Layer extends BaseSectionAdapter<ModuleState> implements PositionListener {
    public final ModuleState stub = new ModuleState();
    public BaseSectionAdapter<?> consumer = null;

    public Layer(BaseSectionAdapter<?> consumer) {
        this.consumer = consumer;
        if (consumer != null) {
            consumer.addEmptyHolder(this);
        }
        // stub must be the single item before updateState runs, because that call notifies a
        // change at index 0.
        setSingleItem(stub);
        // A missing or empty wrapped adapter starts as EMPTY; otherwise the state starts as
        // SUCCESS.
        updateState(consumer == null || consumer.isEmpty() ?
                LoadState.EMPTY : LoadState.SUCCESS);
    }

    @Override
    public void onPosition(int count) {
        // A zero or negative count maps to EMPTY.
        updateState(count > 0 ? LoadState.SUCCESS : LoadState.EMPTY);
    }

    @Override
    public int getViewType(int position) {
        return stub.getState();
    }

    @NonNull
    @Override
    public ViewHolder<ModuleState> createViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (consumer == null) {
            return new EmptyHolder<>(parent);
        }

        // Prefer the wrapped consumer's holder, fall back to this adapter's default
        ViewHolder<ModuleState> h = null;
        // View types 0, 1 and 2 ask the wrapped adapter for its empty, header or footer holder.
        // Any other type, or a null from both sources, ends in an EmptyHolder.
        switch (viewType) {
            case 0:
                h = consumer.onCreateEmptyViewHolder(parent);
                h = h != null ? h : onCreateEmptyViewHolder(parent);
                break;
            case 1:
                h = consumer.onCreateHeaderViewHolder(parent);
                h = h != null ? h : onCreateHeaderViewHolder(parent);
                break;
            case 2:
                h = consumer.onCreateFooterViewHolder(parent);
                h = h != null ? h : onCreateFooterViewHolder(parent);
                break;
        }
        return h != null ? h : new EmptyHolder<>(parent);
    }

    @Override
    public ViewHolder<ModuleState> onCreateHeaderViewHolder(@NonNull ViewGroup parent) {
        return new ContentHolder(parent);
    }

    @Override
    public BaseSectionAdapter<?> getNestedAdapter() {
        return consumer;
    }

    @Override
    public ViewHolder<ModuleState> onCreateEmptyViewHolder(@NonNull ViewGroup parent) {
        return new ConfigurableTextHolder(parent);
    }

    @Override
    public ViewHolder<ModuleState> onCreateFooterViewHolder(@NonNull ViewGroup parent) {
        return new TileFormat(parent, consumer);
    }

    public final void updateState(LoadState loadState) {
        // A null LoadState counts as 0. If the state is unchanged, the method returns early
        // without notifying.
        int state = loadState == null ? 0 : loadState.getValue();
        if (stub.getState() == state) {
            return;
        }
        // Without a wrapped adapter, the stored state is forced to 0 whatever value was requested.
        if (consumer == null) {
            stub.setState(0);
        } else {
            stub.setState(state);
        }
        notifyItemChangedAtIndex(0);
    }
}
