package app.list.ui.drag.sort;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.list.contract.PositionListener;
import app.list.ui.drag.sort.holder.ContentHolder;
import app.list.ui.drag.sort.holder.EmptyViewHolder;
import app.list.ui.drag.sort.holder.TextChangedDefaults;
import app.list.ui.drag.sort.holder.TileFormat;
import app.ui.list.state.LoadState;
import app.ui.list.state.ModuleState;

/**
 * Wraps another consumer and shows a single status row whose state follows that consumer's item
 * count.
 */
public class Layer extends ElementConsumer<ModuleState> implements PositionListener {
    public final ModuleState stub = new ModuleState();
    public ElementConsumer<?> consumer = null;

    public Layer(ElementConsumer<?> consumer) {
        this.consumer = consumer;
        // Registered before the first state update so that later count changes reach
        // onCountChanged.
        if (consumer != null) {
            consumer.addListener(this);
        }
        setItems(stub);
        // A missing consumer counts as empty.
        updateState(consumer == null || consumer.isEmpty() ?
                LoadState.EMPTY : LoadState.SUCCESS);
    }

    @Override
    public void onCountChanged(int count) {
        // A count of zero or below shows the empty state.
        updateState(count > 0 ? LoadState.SUCCESS : LoadState.EMPTY);
    }

    @Override
    public int getItemCount(int section) {
        // The count always comes from the status row, whatever section is asked for.
        return stub.size();
    }

    @NonNull
    @Override
    public GbaColor<ModuleState> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Without a wrapped consumer every row gets a blank holder.
        if (consumer == null) {
            return new EmptyViewHolder<>(parent);
        }

        // Prefer the wrapped consumer's holder, fall back to this adapter's default
        GbaColor<ModuleState> h = null;
        switch (viewType) {
            case 0:
                h = consumer.onCreateTextHolder(parent);
                h = h != null ? h : onCreateTextHolder(parent);
                break;
            case 1:
                h = consumer.onCreateHeaderViewHolder(parent);
                h = h != null ? h : onCreateHeaderViewHolder(parent);
                break;
            case 2:
                h = consumer.onCreateTileHolder(parent);
                h = h != null ? h : onCreateTileHolder(parent);
                break;
        }
        // An unknown view type also ends with a blank holder.
        return h != null ? h : new EmptyViewHolder<>(parent);
    }

    @Override
    public GbaColor<ModuleState> onCreateHeaderViewHolder(@NonNull ViewGroup parent) {
        return new ContentHolder(parent);
    }

    @Override
    public ElementConsumer<?> getConsumer() {
        return consumer;
    }

    @Override
    public GbaColor<ModuleState> onCreateTextHolder(@NonNull ViewGroup parent) {
        return new TextChangedDefaults(parent);
    }

    @Override
    public GbaColor<ModuleState> onCreateTileHolder(@NonNull ViewGroup parent) {
        return new TileFormat(parent, consumer);
    }

    public final void updateState(LoadState loadState) {
        int state = loadState == null ? 0 : loadState.getValue();
        // When the row's size already equals the new state value, nothing is stored or notified. A
        // null state counts as 0.
        if (stub.size() == state) {
            return;
        }
        // Without a consumer the stored state is always 0.
        if (consumer == null) {
            stub.setState(0);
        } else {
            stub.setState(state);
        }
        // Only the row at position 0 is refreshed.
        notifyItemChanged(0);
    }
}
