/*
 * Binds a filter mode to an AdvanceCallback as a RomAccessor; after register adds it to AppPaths,
 * each entry passed to process is forwarded with that same mode.
 */
package app.palette.editor.image.fragment;

import app.cache.FilterMode;
import app.palette.editor.rom.AppPaths;
import app.editor.callback.FileEntry;
import app.palette.editor.rom.RomAccessor;

/**
 * Passes each processed entry to {@link AdvanceCallback#applyFilter} together with the
 * captured filter mode.
 */
public final class Layer implements RomAccessor {

    public final AdvanceCallback callback;
    /**
     * Set once in the constructor and reused for every entry.
     */
    public final FilterMode filterMode;

    public Layer(AdvanceCallback callback, FilterMode filterMode) {
        this.callback = callback;
        this.filterMode = filterMode;
    }

    @Override
    public void register() {
        AppPaths.register(this);
    }

    @Override
    public final void process(FileEntry entry) {
        callback.applyFilter(filterMode, entry);
    }
}
