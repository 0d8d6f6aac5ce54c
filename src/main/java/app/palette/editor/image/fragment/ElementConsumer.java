package app.palette.editor.image.fragment;

import app.palette.editor.rom.AppPaths;
import app.editor.callback.FileEntry;
import app.palette.editor.rom.RomAccessor;

/**
 * Passes each processed entry to {@link AppUtils#consume}.
 */
public final class ElementConsumer implements RomAccessor {

    public final AppUtils appUtils;

    public ElementConsumer(AppUtils appUtils) {
        this.appUtils = appUtils;
    }

    @Override
    public void register() {
        // Registers this instance itself with AppPaths.
        AppPaths.register(this);
    }

    @Override
    public final void process(FileEntry entry) {
        // Only the entry is forwarded; unlike the other accessors in this package, no extra value
        // is captured.
        appUtils.consume(entry);
    }
}
