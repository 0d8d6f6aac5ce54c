/*
 * Static helpers that announce app-wide changes by calling the inherited sendBroadcast with fixed
 * action strings; map-name updates first store the list in the shared AppContext so receivers can
 * read it.
 */
package app.util;

import java.util.List;

import app.tools.core.settings.AppContext;
import app.input.codec.RichTextItem;
import app.activity.RomAccessor;

public class FolderPickerActivity extends RomAccessor {
    public static void onPluginUpdated() {
        sendBroadcast("com.bralerex.tools.beta.PLUGIN_UPDATE");
    }

    public static void onGbaRomUpdated() {
        sendBroadcast("com.bralerex.tools.beta.GBA_ROM_UPDATE");
    }

    public static void onGbaRomLoaded() {
        sendBroadcast("com.bralerex.tools.beta.GBA_ROM_LOADED");
    }

    public static void onMapNamesUpdated(List<RichTextItem> mapNames) {
        // A null or empty list neither replaces the stored items nor broadcasts.
        if (mapNames == null || mapNames.isEmpty()) {
            return;
        }

        AppContext.getInstance().setRichTextItems(mapNames);
        sendBroadcast("com.bralerex.tools.beta.MAP_NAME_UPDATE");
    }

    /** onMapNamesUpdated under the name the world map editor uses. */
    public static void show(List<RichTextItem> mapNames) {
        onMapNamesUpdated(mapNames);
    }
}
