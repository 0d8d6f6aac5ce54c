/*
 * Adapts a file-picker callback to the plugin API: the slot index and name captured at
 * construction travel with each selected file into importPicEntry, while completion falls through
 * to the interface's default handling.
 */
package app.core.task.bridge.impl;

import com.bralerex.tools.web.jsinterface.PluginApi;

import app.editor.callback.ActivityDelegate;
import app.editor.callback.FileEntry;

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
    public void onFinished() {
        ActivityDelegate.super.onFinished();
    }

    @Override
    public final void onFileSelected(FileEntry file) {
        // Every selection uses the same index and name, so one instance serves one slot.
        api.importPicEntry(index, name, file);
    }
}
