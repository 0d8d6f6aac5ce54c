/*
 * Builds an index of image headers read from a ROM pointer table, then sets each header's size
 * from a second table. Two RangeWorker threads read table slots 0–149 and 150–1999 into one shared
 * ItemIndex and count down a latch, which buildIndex waits on before reading the index. Then, for
 * each type key, it walks pointer entries spaced 8 bytes apart to count them, and writes that
 * count into every header of the type. load stamps startTime before building, so it is the timed
 * entry point.
 */
package app.base.fetch.model.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.gba.editor.core.rom.RomAccessor;
import app.gfx.tileset.ImageHeader;

public class BaseListAdapter {
  public final ItemIndex index = new ItemIndex();

  public final RomAccessor romAccessor;

  public BaseListAdapter(RomAccessor romAccessor) {
    this.romAccessor = romAccessor;
  }

  /**
   * Set by load just before buildIndex runs; buildIndex measures elapsed milliseconds from it.
   */
  public long startTime;

  public final Map<Integer, ImageHeader> buildIndex() {
    ExecutorService executor = Executors.newFixedThreadPool(2);
    CountDownLatch latch = new CountDownLatch(2);
    executor.execute(new RangeWorker(romAccessor, index, 0, 150, latch));
    executor.execute(new RangeWorker(romAccessor, index, 150, 2000, latch));
    try {
      // Blocks until both workers have counted down; if interrupted, the trace is printed and
      // indexing goes on with whatever the workers have added so far.
      latch.await();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    executor.shutdown();
    String log = "用时：" + (System.currentTimeMillis() - startTime) + "毫秒";
    // Type keys are table addresses, so sorting them lets each key's walk stop at the next key.
    List<Integer> sortKeyList = new ArrayList<>(ItemIndex.byTypeOf(index).keySet());
    Collections.sort(sortKeyList);
    for (int i = 0; i < sortKeyList.size(); i++) {
      int self = sortKeyList.get(i);
      // -1 is used for the last key, and no address equals it, so the last walk ends only on a
      // zero pointer or the 150 cap.
      int next = i + 1 < sortKeyList.size() ? sortKeyList.get(i + 1) : -1;
      List<Integer> keyList = new ArrayList<>();
      int j = 0;
      for (; j < 150; j++) {
        // With self = 0x1000 and next = 0x1018, entries 0x1000, 0x1008 and 0x1010 are read, and j
        // = 3 hits next, giving size 3 unless a zero pointer comes first.
        int unsigned = 8 * j + self;
        if (unsigned == next) {
          break;
        }
        int offset = romAccessor.readIntPointer(unsigned);
        if (offset == 0) {
          break;
        }
        keyList.add(offset);
      }
      int newSize = keyList.size();
      // j reaches 150 only when neither stop fired; then the count of the type's first header
      // replaces the walked size, if such a header exists.
      if (j >= 150) {
        ImageHeader item = index.findByType(self);
        if (item != null) {
          newSize = item.getCount();
        }
      }
      // Every header of this type gets the same value for size and length.
      for (ImageHeader item : index.headersOfType(self)) {
        item.setSize(newSize);
        item.setLength(newSize);
      }
    }
    return ItemIndex.headersOf(index);
  }

  public Map<Integer, ImageHeader> load() {
    startTime = System.currentTimeMillis();
    return buildIndex();
  }

  /**
   * Four maps over the same headers: id to header, group to ids, type to ids and type to groups;
   * copy-on-write lists give iterators a snapshot while workers add.
   */
  public static class ItemIndex {
    public final ConcurrentHashMap<Integer, ImageHeader> headers = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Integer, List<Integer>> idsByGroup = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Integer, List<Integer>> idsByType = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Integer, List<Integer>> groupsByType = new ConcurrentHashMap<>();

    /**
     * Returns the live type map itself, so its key set reflects every add.
     */
    public static ConcurrentHashMap byTypeOf(ItemIndex index) {
      return index.idsByType;
    }

    public static ConcurrentHashMap headersOf(ItemIndex index) {
      return index.headers;
    }

    public void add(ImageHeader item) {
      // Both range workers add at once: each get and put pair must not interleave.
      synchronized (this) {
        int id = item.id;
        headers.put(id, item);
        List<Integer> groupItemIds = idsByGroup.get(item.group);
        if (groupItemIds == null) {
          idsByGroup.put(item.group, groupItemIds = new CopyOnWriteArrayList<>());
        }
        groupItemIds.add(id);
        List<Integer> typeItemIds = idsByType.get(item.type);
        if (typeItemIds == null) {
          idsByType.put(item.type, typeItemIds = new CopyOnWriteArrayList<>());
        }
        typeItemIds.add(id);
        List<Integer> typeGroupIds = groupsByType.get(item.type);
        if (typeGroupIds == null) {
          groupsByType.put(item.type, typeGroupIds = new CopyOnWriteArrayList<>());
        }
        // One group entry is appended per item, so a type's group list can hold the same group
        // more than once.
        typeGroupIds.add(item.group);
      }
    }

    /**
     * Ids with no header entry are skipped, and an unknown type yields an empty list.
     */
    public List<ImageHeader> headersOfType(int sortKey) {
      List<Integer> ids = idsByType.get(sortKey);
      List<ImageHeader> headerList = new ArrayList<>();
      if (ids != null) {
        for (int id : ids) {
          ImageHeader item = headers.get(id);
          if (item != null) {
            headerList.add(item);
          }
        }
      }
      return headerList;
    }

    /**
     * Takes the first group recorded for the type, then that group's first id; returns null if
     * either list is absent or empty.
     */
    public ImageHeader findByType(int sortKey) {
      List<Integer> groupIds = groupsByType.get(sortKey);
      ImageHeader item = null;
      if (groupIds != null && !groupIds.isEmpty()) {
        List<Integer> ids = idsByGroup.get(groupIds.get(0));
        if (ids != null && !ids.isEmpty()) {
          item = headers.get(ids.get(0));
        }
      }
      return item;
    }
  }

  public static class RangeWorker implements Runnable {
    public final RomAccessor romAccessor;
    public final ItemIndex index;
    public final int start;
    public final int end;
    public final CountDownLatch latch;

    public RangeWorker(
        RomAccessor romAccessor, ItemIndex index, int start, int end, CountDownLatch latch) {
      this.romAccessor = romAccessor;
      this.index = index;
      this.start = start;
      this.end = end;
      this.latch = latch;
    }

    @Override
    public void run() {
      int imageBase = romAccessor.getActionList().objectEventGraphicsInfoPointers();
      for (int i = start; i < end; i++) {
        // Slot i is a 4-byte pointer at imageBase + 4*i, so slot 150 sits at imageBase + 600.
        int base = romAccessor.readIntPointer(4 * i + imageBase);
        ImageHeader item = new ImageHeader(romAccessor, base);
        // The first invalid header ends this worker's range, so the later slots in that range are
        // never read.
        if (!item.isValid()) {
          break;
        }
        index.add(item);
      }
      latch.countDown();
    }
  }
}
