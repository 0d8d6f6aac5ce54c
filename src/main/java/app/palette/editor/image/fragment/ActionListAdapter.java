/*
 * Binds a palette format to an AdvanceCallback as a RomAccessor: once register hands the adapter
 * to AppPaths, every entry passed to process is forwarded with that same format.
 */
package app.palette.editor.image.fragment;

import app.cache.PaletteFormat;
import app.palette.editor.rom.AppPaths;
import app.editor.callback.FileEntry;
import app.palette.editor.rom.RomAccessor;

/**
 * Passes each processed entry to {@link AdvanceCallback#applyFormat} together with the
 * captured palette format.
 */
public final class ActionListAdapter implements RomAccessor {

    public final AdvanceCallback callback;
    /**
     * Set once in the constructor, so every entry this adapter processes uses the same format.
     */
    public final PaletteFormat format;

    public ActionListAdapter(AdvanceCallback callback, PaletteFormat format) {
        this.callback = callback;
        this.format = format;
    }

    @Override
    public void register() {
        AppPaths.register(this);
    }

    @Override
    public final void process(FileEntry entry) {
        callback.applyFormat(format, entry);
    }
}
