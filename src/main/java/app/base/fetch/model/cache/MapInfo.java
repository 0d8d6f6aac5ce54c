package app.base.fetch.model.cache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.app.fetch.fetch.fetch.util.Comparators;
import app.app.fetch.fetch.fetch.util.Sorter;
import app.base.fetch.model.Logger;
import app.input.codec.RichTextItem;
import app.base.fetch.model.io.ActionListAdapter;
import app.base.fetch.model.io.RomAccessor;

/**
 * Loads 44-byte table entries from the ROM into items, split across three range tasks that share
 * one list.
 */
public class MapInfo {
  /**
   * Shared by all instances and keyed by ROM key; holds the item count found by the last load,
   * which the next load uses as its split point.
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
   * Falls back to ActionListAdapter.DEFAULT_COUNT for a ROM key that has not been loaded yet.
   */
  public final int getItemCount() {
    Integer resolved = countByKey.get(romAccessor.getRomKey());
    return resolved == null ? ActionListAdapter.DEFAULT_COUNT : resolved;
  }

  public final void loadItems() {
    int resolved = getItemCount();
    ExecutorService executor = Executors.newFixedThreadPool(3);
    // The count must equal the three tasks submitted below; await waits for three count-downs.
    CountDownLatch latch = new CountDownLatch(3);
    // Index 0 is never requested; the ranges split at half the expected count and at the count
    // itself, and the last range ends at -1.
    executor.execute(new RangeTask(romAccessor, items, latch, resolved, 1, resolved / 2));
    executor.execute(new RangeTask(romAccessor, items, latch, resolved, resolved / 2, resolved));
    executor.execute(new RangeTask(romAccessor, items, latch, resolved, resolved, -1));
    try {
      latch.await();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    executor.shutdown();
    Sorter.sortItems(items, Comparators.comparing(RichTextItem::sortKey));
    // The stored count becomes the split point for the next load of the same ROM key.
    countByKey.put(romAccessor.getRomKey(), items.size());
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
    public boolean isValid(int index) {
      // Entry i starts at tableOffset + 44 * i; for index 3 that is tableOffset + 132. The byte at
      // offset 14 may equal the index.
      int base = romAccessor.getHeader().getTableOffset() + index * 44;
      return romAccessor.isMatch(base, 14, index, activity)
          || (romAccessor.readByteAt(base + 14) == index);
    }

    @Override
    public RichTextItem createItem(int index) {
      int base = romAccessor.getHeader().getTableOffset() + index * 44;
      return new RichTextItem(romAccessor, base, 14, true);
    }
  }
}
