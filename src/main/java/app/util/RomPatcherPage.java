/*
 * Serves the local ROM patcher web page, unpacking it from a bundled asset into its own directory
 * when the index page is missing or the stored version preference is not 12.
 */
package app.util;

import java.io.File;

import app.core.tools.settings.AppPaths;
import app.assets.io.TileFormat;
import app.assets.io.FileDeleter;

public class RomPatcherPage {
    public static String getIndexUrl() {
        File indexPage = new File(AppPaths.romPatcherDir, "index.html");
        if (!indexPage.exists() || PrefsHelper.getInstance().getInt("RomPatcherFileVersion") != 12) {
            extractRomPatcher();
        }
        // The returned URL points at the unpacked copy so it can be loaded as a local file.
        return "file:///" + indexPage.getAbsolutePath();
    }

    public static void extractRomPatcher() {
        File patcherDir = new File(AppPaths.romPatcherDir);
        if (patcherDir.exists()) {
            FileDeleter.delete(patcherDir);
        }
        TileFormat.extractAsset("libRomPatcher.so", patcherDir);
        PrefsHelper.getInstance().putInt("RomPatcherFileVersion", 12);
    }
}
