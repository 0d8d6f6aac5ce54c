/*
 * Builds the names and locations of the plugin SDK files and keeps the unpacked SDK on disk in
 * step with FILE_VERSION. getIndexFile unpacks the SDK again when its index page is missing or the
 * version stored in preferences differs. extractSdk records the new version only after the asset
 * has been unpacked.
 */
package app.plugin.sdk;

import java.io.File;

import app.assets.io.TileFormat;
import app.assets.io.FileDeleter;
import app.core.tools.settings.AppPaths;
import app.util.PrefsHelper;

public class SdkPaths {
    /**
     * Compared with the "PluginSdkFileVersion" preference; changing this value makes the next
     * getIndexFile call delete and unpack the whole SDK again.
     */
    public static final int FILE_VERSION = 130;

    /**
     * Version 1 keeps the bare name and any other version gets an "sdk<n>_" prefix, so 2 gives
     * "sdk2_editExtension_main_script"; the style and view names follow the same rule.
     */
    public static String getMainScriptName(int sdkVersion) {
        if (sdkVersion == 1) {
            return "editExtension_main_script";
        } else {
            return "sdk" + sdkVersion + "_editExtension_main_script";
        }
    }

    public static String getMainStyleName(int sdkVersion) {
        if (sdkVersion == 1) {
            return "editExtension_main_style";
        } else {
            return "sdk" + sdkVersion + "_editExtension_main_style";
        }
    }

    public static File getIndexFile(int sdkVersion) {
        File indexFile = new File(AppPaths.pluginSdkDir + "/sdk" + sdkVersion + "/index.html");
        // Re-extraction replaces every SDK version, not just the requested one, because extractSdk
        // deletes the whole SDK directory.
        if (!indexFile.exists() || isSdkOutdated()) {
            extractSdk();
        }
        return indexFile;
    }

    public static boolean isSdkOutdated() {
        // The default of 0 means a fresh install with no stored version counts as outdated.
        return PrefsHelper.getInstance().getInt("PluginSdkFileVersion", 0) != FILE_VERSION;
    }

    public static String getSdk1Url() {
        return "file://" + AppPaths.pluginSdkDir + "/sdk1";
    }

    public static String getMainViewName(int sdkVersion) {
        if (sdkVersion == 1) {
            return "editExtension_main_view";
        } else {
            return "sdk" + sdkVersion + "_editExtension_main_view";
        }
    }

    public static void extractSdk() {
        File sdkDir = new File(AppPaths.pluginSdkDir);
        if (sdkDir.exists()) {
            // Removing the old tree first keeps files from a previous SDK version from lingering
            // beside the new ones.
            FileDeleter.delete(sdkDir);
        }
        TileFormat.extractAsset("libPluginSdk.so", sdkDir);
        PrefsHelper.getInstance().putInt("PluginSdkFileVersion", FILE_VERSION);
    }

}
