/*
 * Scans ROM data for a run of fixed-stride text entries and collects them as RichTextItem objects,
 * then records how many were found for the current layer name and reads two lists of 16-bit item
 * numbers bounded by that count. start resets the timer and the cancel flag, then runs search on
 * the calling thread. search appends items until an entry fails validation, the data ends or a cap
 * is reached, then calls finish. runAsync later loads each collected item on one background thread
 * and signals a Handler when done.
 */
package app.base.fetch.model.cache;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.gba.editor.core.rom.RomAccessor;
import app.input.codec.RichTextItem;

public class TextChangedDefaults {
    /**
     * Shared by every instance and keyed by layer name; search passes the stored count to
     * validation and falls back to 354 when no scan on that layer has finished yet.
     */
    public static final Map<String, Integer> sizeByKey = new HashMap<>();
    public final List<RichTextItem> items;
    public final RomAccessor accessor;
    public List<Integer> candidateList;
    public List<Integer> skillList;
    public boolean finished = false;
    /**
     * Position of the next item runAsync loads; nothing resets it, so a later runAsync resumes
     * where the previous one stopped.
     */
    public int index = 0;
    public long startTime;
    public boolean cancelled = false;

    public TextChangedDefaults(RomAccessor gameSession, List<RichTextItem> items) {
        this.items = items;
        this.accessor = gameSession;
    }

    public static int getIndex(TextChangedDefaults defaults) {
        return defaults.index;
    }

    public static int nextIndex(TextChangedDefaults defaults) {
        // Post-increment: returns the old position, then advances it by one.
        return defaults.index++;
    }

    public static boolean isCancelled(TextChangedDefaults defaults) {
        return defaults.cancelled;
    }

    public static List getCandidates(TextChangedDefaults defaults) {
        return defaults.items;
    }

    public final void finish() {
        if (!finished) {
            finished = true;
            if (!items.isEmpty()) {
                RichTextItem item = items.get(0);
                item.loadFromReader();
            }
            // The count stored here becomes the size argument of later searches on the same layer
            // name, in this or any other instance.
            sizeByKey.put(accessor.getLayerName(), items.size());
            fillLists();
        }
        String elapsedTimeStr = "用时：" + (System.currentTimeMillis() - startTime) + "毫秒";
    }

    public final void search() {
        if (items == null) {
            return;
        }
        Integer size = sizeByKey.get(accessor.getLayerName());
        if (size == null) {
            size = 354;
        }
        int begin = accessor.getActionList().moveNameOffset();
        int range = accessor.maxStep(begin);
        // Items are numbered from 1, so with no items yet the first entry checked is at begin +
        // range; with begin 100 and range 20 the targets run 120, 140, 160.
        int idx = items.size() + 1;
        int target = begin + idx * range;
        int maxIdx = 3000;
        // Entries follow each other at a fixed stride; stop at the first invalid one or the end of the data
        while (!cancelled) {
            if (finished) {
                break;
            }
            boolean search = accessor.isValidText(target, range, idx, size, -1);
            if (!search) {
                finish();
                break;
            }
            RichTextItem item = new RichTextItem(accessor, target, range, true);
            item.setIndex(idx);
            items.add(item);
            idx = items.size() + 1;
            target = begin + idx * range;
            // Stops once the next target reaches the end of the data or one more item would exceed
            // the 3000-item cap.
            if (target >= accessor.size() || items.size() + 1 > maxIdx) {
                finish();
                break;
            }
        }
    }

    public void start() {
        long startTime = System.currentTimeMillis();
        // Kept in the field so finish can measure elapsed time from here.
        this.startTime = startTime;
        cancelled = false;
        search();
    }

    public List<Integer> getSkillList() {
        // Throws NullPointerException with this message until fillLists has run through finish.
        return Objects.requireNonNull(skillList, "技能列表未初始化");
    }

    public final void fillLists() {
        // Each table is read as consecutive unsigned shorts, stopping at a zero or at a value
        // above the item count, so kept values are valid 1-based item numbers; the first table is
        // capped at 10 entries and the second at 500.
        int seed = accessor.getActionList().hmMovesOffset();
        accessor.setPosition(seed);
        candidateList = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            int val = accessor.readUnsignedShortNext();
            if (val > items.size() || val == 0) {
                break;
            }
            candidateList.add(val);
        }
        seed = accessor.getActionList().tmHmMoves();
        accessor.setPosition(seed);
        skillList = new ArrayList<>();
        for (int i = 0; i < 500; i++) {
            int val = accessor.readUnsignedShortNext();
            if (val > items.size() || val == 0) {
                break;
            }
            skillList.add(val);
        }
    }

    public List<Integer> getCandidateList() {
        return Objects.requireNonNull(candidateList, "技能列表未初始化");
    }

    /**
     * The single task loads items from the current index onward, stopping early if cancelled, and
     * sends the message even after a cancel.
     */
    public void runAsync(Handler h, int what) {
        cancelled = false;
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                while (getIndex(TextChangedDefaults.this) < getCandidates(TextChangedDefaults.this).size()
                        && !isCancelled(TextChangedDefaults.this)) {
                    RichTextItem item = (RichTextItem) getCandidates(TextChangedDefaults.this)
                            .get(getIndex(TextChangedDefaults.this));
                    item.loadFromReader();
                    nextIndex(TextChangedDefaults.this);
                }
                if (h != null) {
                    h.sendEmptyMessage(what);
                }
            }
        });
        // shutdown still lets the already queued task run to the end, then frees the thread.
        executorService.shutdown();
    }

}
