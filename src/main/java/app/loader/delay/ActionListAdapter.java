/*
 * Runs loadFromReader on each RichTextItem in the list through a TaskRunner, then passes the
 * optional callback to MainThread.runOnMain unless the runner was cancelled. load stores the list
 * and gives the runner a TileCodec built from this adapter and the callback, while process walks
 * the items.
 */
package app.loader.delay;

import java.util.ArrayList;
import java.util.List;

import app.core.rom.editor.delay.TileCodec;
import app.input.codec.RichTextItem;
import app.ui.base.MainThread;

public class ActionListAdapter {

    public List<RichTextItem> items = new ArrayList<>();

    public TaskRunner taskRunner = new TaskRunner();

    private void runIfNotCancelled(Runnable callback) {
        if (taskRunner.isCancelled()) {
            return;
        }
        if (callback != null) {
            callback.run();
        }
    }

    private void processItems(Runnable callback) {
        for (RichTextItem item : items) {
            // Cancellation is checked before each item, so at most the item in progress finishes
            // after cancel.
            if (taskRunner.isCancelled()) {
                return;
            }
            if (item == null) {
                continue;
            }
            item.loadFromReader();
        }

        // The cancel check repeats when the posted runnable runs, so a cancel arriving after the
        // loop still suppresses the callback.
        MainThread.runOnMain(() -> runIfNotCancelled(callback));
    }

    public void cancel() {
        taskRunner.cancel();
    }

    public void load(List<RichTextItem> list, Runnable callback) {
        if (list == null || list.isEmpty()) {
            return;
        }
        items = list;
        start(callback);
    }

    public final void start(Runnable callback) {
        taskRunner.run(new TileCodec(this, callback));
    }

    public void load(List<RichTextItem> list) {
        load(list, null);
    }

    public void process(Runnable callback) {
        processItems(callback);
    }
}
