/*
 * Reads a list of text entries from the ROM's species name table by splitting the index range
 * across three worker tasks. Each task appends to one shared copy-on-write list and counts down
 * one shared latch. loadParallel waits on that latch, sorts the entries by the index each was
 * given, and stores how many there were in the static sizes map. The next load for the same layer
 * name then uses that number as its split point instead of the default.
 */
package app.base.fetch.model.cache;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.base.fetch.model.Logger;
import app.input.codec.RichTextItem;
import app.cache.rom.tools.io.ActionListAdapter;
import app.gba.editor.core.rom.RomAccessor;

public class PokemonLoader {
    /**
     * Shared by all loaders and keyed by the ROM's layer name; holds the number of entries the
     * last load for that name returned.
     */
    public static final Map<String, Integer> sizes = new HashMap<>();

    public final RomAccessor rom;
    public final boolean extended;
    /**
     * Cleared and refilled by each load, and load returns this same list object, so a later load
     * changes a list handed out earlier.
     */
    public final CopyOnWriteArrayList<RichTextItem> results = new CopyOnWriteArrayList<>();

    public PokemonLoader(RomAccessor GameSession) {
        this(GameSession, false);
    }

    public PokemonLoader(RomAccessor GameSession, boolean extended) {
        this.rom = GameSession;
        this.extended = extended;
    }

    public void clearResults() {
        results.clear();
    }

    // Entry count cached per ROM from a previous load, 411 otherwise
    public final int countFor() {
        Integer count = sizes.get(rom.getLayerName());
        if (count != null) return count;
        return 411;
    }


    public List<RichTextItem> load() {
        Logger.start("ReadIPokemonListHelper");
        clearResults();
        loadParallel();
        return results;
    }

    public final void loadParallel() {
        int count = countFor();

        // With the default count of 411, the three tasks cover indices 1 to 204, 205 to 410, and
        // 411 onward; index 0 is never read.
        ExecutorService exec = Executors.newFixedThreadPool(3);
        CountDownLatch latch = new CountDownLatch(3);
        exec.execute(new EmptyStub(rom, results, latch, 1, count / 2, extended));
        exec.execute(new EmptyStub(rom, results, latch, count / 2, count, extended));
        // A limit of -1 leaves this task unbounded, so it runs until canRead fails or it has read
        // 5000 entries.
        exec.execute(new EmptyStub(rom, results, latch, count, -1, extended));

        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        exec.shutdown();

        // Tasks append in whatever order they run, so sorting by each item's index restores table
        // order.
        Collections.sort(results, Comparator.comparingInt(RichTextItem::getIndex));

        // Caches the number of entries found, not the highest index, as the split point for the
        // next load of this layer.
        sizes.put(rom.getLayerName(), results.size());
        Logger.stop("ReadIPokemonListHelper");
    }

    public static class EmptyStub implements Runnable {
        public final RomAccessor rom;
        public final CopyOnWriteArrayList<RichTextItem> results;
        public final CountDownLatch latch;
        public final int first;
        public final int limit;
        public final boolean extended;

        public EmptyStub(RomAccessor GameSession, CopyOnWriteArrayList<RichTextItem> results,
                         CountDownLatch latch, int first, int limit, boolean extended) {
            this.rom = GameSession;
            this.first = first;
            this.limit = limit;
            this.results = results;
            this.latch = latch;
            this.extended = extended;
        }

        @Override
        public final void run() {
            int i = first;
            final int totalShiftingSize = 5000;
            boolean expansion = rom.getActionList().isMonExpansion();
            // Caps each task at 5000 entries even when every index stays readable.
            for (int count = 0; count < totalShiftingSize; count++) {
                // Stops at the task's exclusive limit when that limit is positive, or at the first
                // index canRead rejects; no later index is tried.
                if ((limit > 0 && i >= limit) || !canRead(i)) {
                    break;
                }
                // Without expansion, entry 412 is the egg and entries 413-439 reuse entry 201
                RichTextItem item = expansion ? makeItem(i) :
                        i == 412 ? new RichTextItem(rom, rom.getActionList().getMapping().gText_EggNickname(),
                                11, true) :
                                i < 413 || i > 439 ? makeItem(i) :
                                        makeItem(201);
                // Items built from entry 201 still carry the loop index, so each one sorts into
                // its own place.
                item.setIndex(i);
                results.add(item);
                i++;
            }

            latch.countDown();
        }


        public RichTextItem makeItem(int index) {
            ActionListAdapter data = rom.getActionList();
            // Each name record is 11 bytes, so index 3 starts 33 bytes past the species name
            // table.
            int offset = data.speciesNamesOffset() + index * 11;
            return new RichTextItem(rom, offset, 11, true);
        }

        public boolean canRead(int index) {
            boolean truncated = false;
            ActionListAdapter data = rom.getActionList();
            // Without extended mode or expansion, every index from 412 up is rejected before the
            // ROM is touched.
            if (!extended && !data.isMonExpansion() && index >= 412) {
                return truncated;
            }

            int offset = data.speciesNamesOffset() + index * 11;
            int mode = ActionListAdapter.speciesCount;
            // A record whose 11 bytes pass isRangeFree is accepted without the pointer checks
            // below.
            if (rom.isRangeFree(offset, 11, index, mode)) {
                return true;
            }

            if (!extended) {
                return truncated;
            }

            // In extended mode, a record that fails the range check is still accepted if this
            // index's icon, front pic and palette table entries (4, 8 and 8 bytes apart per index)
            // all hold usable values.
            int address = rom.readInt(data.monIconOffset() + index * 4);
            int sizeAddr = rom.readInt(data.frontPicTableOffset() + index * 8);
            int flagAddr = rom.readInt(data.monPalOffset() + index * 8);

            final boolean addressValid = address > 0;
            final boolean sizeValid = sizeAddr > 0 && RomAccessor.isRomPointer(sizeAddr);
            // The palette pointer is passed through clearFlag before its 15-byte range is checked.
            final boolean flagValid = flagAddr > 0 && !rom.checkRange(RomAccessor.clearFlag(flagAddr), 15);

            return addressValid && sizeValid && flagValid;
        }
    }
}
