package app.rom.tools.callback;

import com.bralerex.tools.activity.AdvanceMapActivity;

/**
 * Collects the tileset ids of every map for the map editor, off the UI thread.
 */
public final class TilesetIdCallback implements Runnable {
    public final AdvanceMapActivity activity;

    public TilesetIdCallback(AdvanceMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshEventIds();
    }
}
