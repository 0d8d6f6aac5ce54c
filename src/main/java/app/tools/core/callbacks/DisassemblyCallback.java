/*
 * File-selection delegate that remembers a row and column position and, when an entry is chosen,
 * asks the disassembly activity to export lines at that position into that entry.
 */
package app.tools.core.callbacks;

import com.bralerex.tools.activity.DisassemblyActivity;

import app.editor.callback.FileEntry;
import app.editor.callback.ActivityDelegate;

public final class DisassemblyCallback
        implements ActivityDelegate {

    public final DisassemblyActivity activity;
    public final int row;
    public final int column;

    public DisassemblyCallback(DisassemblyActivity activity, int row, int column) {
        this.activity = activity;
        this.row = row;
        this.column = column;
    }

    @Override
    public void onFinished() {
        // Keeps the interface's default finishing behaviour unchanged.
        ActivityDelegate.super.onFinished();
    }

    @Override
    public final void onFileSelected(FileEntry entry) {
        activity.exportLinesAt(row, column, entry);
    }
}
