package app.core.rom.editor.delay;

import app.db.callback.CallbackUtils;
import app.db.callback.LifecycleCallbacks;

/**
 * Its update step queues runnable on adapter; the other hooks pass this object to CallbackUtils.
 */
public final class TileCodec implements LifecycleCallbacks {
    public final ActionListAdapter adapter;
    public final Runnable runnable;

    public TileCodec(ActionListAdapter adapter, Runnable runnable) {
        this.adapter = adapter;
        this.runnable = runnable;
    }

    @Override
    public void onOpen() {
        CallbackUtils.close(this);
    }

    @Override
    public void onClose() {
        CallbackUtils.open(this);
    }

    @Override
    public void onExit() {
        CallbackUtils.update(this);
    }

    @Override
    public final void onUpdate() {
        adapter.enqueue(runnable);
    }
}
