package app.util;

import java.util.List;

import app.settings.AppContext;
import app.input.codec.RichTextItem;
import app.util.event.BroadcastSender;

public class FolderPickerActivity extends BroadcastSender {
    public static void onPluginUpdated() {
        broadcast("com.bralerex.tools.beta.PLUGIN_UPDATE");
    }

    public static void onGbaRomUpdated() {
        broadcast("com.bralerex.tools.beta.GBA_ROM_UPDATE");
    }

    public static void onGbaRomLoaded() {
        broadcast("com.bralerex.tools.beta.GBA_ROM_LOADED");
    }

    public static void onMapNamesUpdated(List<RichTextItem> mapNames) {
        // A null or empty list changes nothing and sends no broadcast.
        if (mapNames == null || mapNames.isEmpty()) {
            return;
        }

        // The names are stored before broadcasting, so receivers read the new list.
        AppContext.getInstance().updateMapNames(mapNames);
        broadcast("com.bralerex.tools.beta.MAP_NAME_UPDATE");
    }
}
