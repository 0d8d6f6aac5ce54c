package app.palette.editor.image.fragment;

import app.palette.editor.codec.DensityUtils;
import app.cache.PaletteFormat;
import app.palette.editor.rom.AppPaths;
import app.editor.callback.FileEntry;
import app.palette.editor.rom.RomAccessor;

/**
 * Passes each processed entry to {@link AppUtils#loadEntry} together with the captured
 * density utils and palette format.
 */
public final class TileFormat implements RomAccessor {

    public final DensityUtils densityUtils;
    public final PaletteFormat paletteFormat;
    public final AppUtils appUtils;

    public TileFormat(AppUtils appUtils, DensityUtils densityUtils, PaletteFormat paletteFormat) {
        this.appUtils = appUtils;
        this.densityUtils = densityUtils;
        this.paletteFormat = paletteFormat;
    }

    @Override
    public void register() {
        // Registers this instance itself, with all three fields already set by the constructor.
        AppPaths.register(this);
    }

    @Override
    public final void process(FileEntry entry) {
        // Every entry gets the same captured density utils and palette format; only the entry
        // changes between calls.
        appUtils.loadEntry(densityUtils, paletteFormat, entry);
    }
}
