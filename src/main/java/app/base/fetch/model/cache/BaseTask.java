package app.base.fetch.model.cache;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import app.input.codec.RichTextItem;
import app.gba.editor.core.rom.RomAccessor;

/**
 * Base task class
 */
public abstract class BaseTask implements Runnable {

    // members defines
    public final int limit, start;
    public final RomAccessor reader;
    public final CountDownLatch latch;
    public final CopyOnWriteArrayList<RichTextItem> items;

    /**
     * Constructs a baseline task
     * @param reader rom reader
     * @param items rich text list
     * @param latch latch counted down when loading is done
     * @param start start loading line index
     * @param limit exclusive end line index, no limit when not positive
     */
    public BaseTask(RomAccessor reader, CopyOnWriteArrayList<RichTextItem> items, CountDownLatch latch, int start, int limit) {
        this.reader = reader;
        this.start = start;
        this.limit = limit;
        this.items = items;
        this.latch = latch;
    }

    @Override
    public final void run() {
        // The first item is built before shouldContinue is consulted, so it gets only the limit
        // check. With a positive limit and start >= limit nothing is added.
        int line = start;
        do {
            // break when limit exists and reaches
            if (limit > 0 && line >= limit) break;
            // create items
            RichTextItem item = createItem(line);
            // Each item carries its own line index, so its place in the shared list does not have
            // to match its line.
            item.setIndex(line);
            items.add(item);
            line++;
        } while (shouldContinue(line));
        // Counted down only after the last add, so a thread waiting on the latch sees every item
        // this task produced.
        latch.countDown();
    }

    /**
     * Creates the item of a line
     * @param line loading line index
     * @return created item
     */
    public abstract RichTextItem createItem(int line);

    /**
     * Test case to continue the loading
     * @param line next loading line index
     * @return true if need load next
     */
    public abstract boolean shouldContinue(int line);
}
