/*
 * Carries the density utils and palette format chosen for an export and, acting as
 * ActivityDelegate, hands them with the selected file to the PaletteFragment; finishing keeps the
 * interface default.
 */
package app.palette.editor.image.fragment;

import app.palette.core.image.DensityUtils;
import app.cache.PaletteFormat;
import app.editor.callback.FileEntry;
import app.editor.callback.ActivityDelegate;
import app.palette.fragment.PaletteFragment;

/**
 * Passes each processed entry to {@link PaletteFragment#onExportFileChosen} together with the captured
 * density utils and palette format.
 */
public final class TileFormat implements ActivityDelegate {

    public final DensityUtils densityUtils;
    public final PaletteFormat paletteFormat;
    public final PaletteFragment appUtils;

    public TileFormat(PaletteFragment appUtils, DensityUtils densityUtils, PaletteFormat paletteFormat) {
        this.appUtils = appUtils;
        this.densityUtils = densityUtils;
        this.paletteFormat = paletteFormat;
    }

    @Override
    public void onFinished() {
        ActivityDelegate.super.onFinished();
    }

    @Override
    public final void onFileSelected(FileEntry entry) {
        // The two captured values are fixed at construction, so every selection made through this
        // delegate reaches the fragment with the same density utils and palette format.
        appUtils.onExportFileChosen(densityUtils, paletteFormat, entry);
    }
}
