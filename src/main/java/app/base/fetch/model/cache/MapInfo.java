/*
 * Loads RichTextItem records from a ROM item table in parallel and caches how many were found for
 * each layer name. getItems starts a Logger timer and clears the shared list. loadItems then
 * splits the index range among three RangeTask threads that append to that list. When they finish,
 * it sorts the list by index, stores its size in countByKey for the next load, and stops the
 * timer.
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

public class MapInfo {
  /**
   * Static, so every MapInfo shares these counts, keyed by romAccessor.getLayerName().
   */
  final static public Map<String, Integer> countByKey = new HashMap<>();

  public final RomAccessor romAccessor;
  public final CopyOnWriteArrayList<RichTextItem> items = new CopyOnWriteArrayList<>();

  public MapInfo(RomAccessor romAccessor) {
    this.romAccessor = romAccessor;
  }

  public void clearItems() {
    items.clear();
  }

  /**
   * Falls back to ActionListAdapter.itemUse for a ROM key that has not been loaded yet.
   */
  public final int getItemCount() {
    Integer resolved = countByKey.get(romAccessor.getLayerName());
    return resolved == null ? ActionListAdapter.itemUse : resolved;
  }

  public final void loadItems() {
    int resolved = getItemCount();
    ExecutorService executor = Executors.newFixedThreadPool(3);
    CountDownLatch latch = new CountDownLatch(3);
    // With resolved = 300 the tasks get 1 to 150, 150 to 300, and 300 with end -1; index 0 is
    // passed to no task.
    executor.execute(new RangeTask(romAccessor, items, latch, resolved, 1, resolved / 2));
    executor.execute(new RangeTask(romAccessor, items, latch, resolved, resolved / 2, resolved));
    executor.execute(new RangeTask(romAccessor, items, latch, resolved, resolved, -1));
    try {
      latch.await();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    executor.shutdown();
    // Tasks append in thread order, so the list is sorted by item index only once all of them have
    // finished.
    Collections.sort(items, Comparator.comparingInt(RichTextItem::getIndex));
    // On the next load for this layer, getItemCount returns this size instead of the fallback.
    countByKey.put(romAccessor.getLayerName(), items.size());
    Logger.stop("ReadItemListHelper");
  }

  public List<RichTextItem> getItems() {
    Logger.start("ReadItemListHelper");
    clearItems();
    loadItems();
    return items;
  }

  static public class RangeTask extends BaseTask {
    public int activity;

    public RangeTask(
        RomAccessor romAccessor,
        CopyOnWriteArrayList<RichTextItem> adapter,
        CountDownLatch latch,
        int activity,
        int start,
        int end) {
      super(romAccessor, adapter, latch, start, end);
      this.activity = activity;
    }

    @Override
    public boolean shouldContinue(int index) {
      // Records are 44 bytes: index 3 starts at itemDataOffset + 132. When its first 14 bytes are
      // not free, its byte at +14 must read 3.
      int base = reader.getActionList().itemDataOffset() + index * 44;
      return reader.isRangeFree(base, 14, index, activity)
          || (reader.readUnsignedByte(base + 14) == index);
    }

    @Override
    public RichTextItem createItem(int index) {
      int base = reader.getActionList().itemDataOffset() + index * 44;
      // Reads the record's first 14 bytes at the same 44-byte base that shouldContinue checks.
      return new RichTextItem(reader, base, 14, true);
    }
  }
}
