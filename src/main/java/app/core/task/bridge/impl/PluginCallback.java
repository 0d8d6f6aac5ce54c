package app.core.task.bridge.impl;

import com.bralerex.tools.web.jsinterface.PluginApi;

import app.core.task.PaletteSlot.ActivityDelegate;
import app.core.task.PaletteSlot.BlockEditorHelper;
import app.core.task.PaletteSlot.FileEntry;

/**
 * Adapter forwarding the delegate calls to the plugin API with its fixed index and name.
 */
public final class PluginCallback implements ActivityDelegate {
    public final PluginApi api;
    public final int index;
    public final String name;

    public PluginCallback(PluginApi api, int index, String name) {
        this.api = api;
        this.index = index;
        this.name = name;
    }

    @Override
    public void register() {
        BlockEditorHelper.register(this);
    }

    @Override
    public final void invoke(FileEntry file) {
        api.call(index, name, file);
    }
}
