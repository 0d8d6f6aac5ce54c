/*
 * Binds lifecycle events to CallbackUtils and an ActionListAdapter: onCreate registers this
 * object, onResume unregisters it, onStop clears it, and onStart gives the stored Runnable to the
 * adapter's process method.
 */
package app.core.rom.editor.delay;

import app.db.callback.CallbackUtils;
import app.db.callback.LifecycleCallbacks;
import app.loader.delay.ActionListAdapter;

public final class TileCodec implements LifecycleCallbacks {
    public final ActionListAdapter adapter;
    public final Runnable runnable;

    /**
     * Both references are fixed here, so every onStart passes the same Runnable.
     */
    public TileCodec(ActionListAdapter adapter, Runnable runnable) {
        this.adapter = adapter;
        this.runnable = runnable;
    }

    @Override
    public void onCreate() {
        CallbackUtils.register(this);
    }

    @Override
    public void onResume() {
        CallbackUtils.unregister(this);
    }

    @Override
    public void onStop() {
        CallbackUtils.clear(this);
    }

    @Override
    public final void onStart() {
        adapter.process(runnable);
    }
}
