/*
 * Builds, from a ROM, one list of map headers per map group, and tags each header with a text item
 * chosen by the byte at header offset 20. readGroupList walks a table of group pointers. If the
 * first map of the first group is missing or empty, it falls back to scanAllRows, which asks an
 * emulated CPU to run the ROM's own header lookup for each group and map pair. Both paths first
 * call initTileSets to fill the shared tileSets map that getTileSet reads. readGroupList splits
 * the groups across five EmptyStub tasks and waits on a latch before returning.
 */
package app.base.fetch.model.cache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.cache.bitmap.BaseListAdapter;
import app.cache.core.map.bitmap.MapInfo;
import app.base.fetch.model.Logger;
import app.input.codec.RichTextItem;
import app.cache.rom.tools.io.ActionListAdapter;
import app.gba.editor.core.rom.RomAccessor;
import app.disasm.thumb.ThumbCpu;
import app.settings.Constants;

/**
 * 地图图块集管理器
 */
public class TileSet {

    /**
     * Stays null until initTileSets runs, and getTileSets throws while it is null. Keys are entry
     * indexes, kept in insertion order.
     */
    public LinkedHashMap<Integer, RichTextItem> tileSets = null;
    public final RomAccessor rom;

    public TileSet(RomAccessor accessor) {
        this.rom = accessor;
    }

    /**
     * 深度扫描地图
     */
    public final List<BaseListAdapter> scanAllRows() {
        Logger.start("深度扫描地图");
        initTileSets();
        List<BaseListAdapter> rows = new ArrayList<>();

        // Routine address that is run with the group in register 0 and the map in register 1; its
        // result is read back from register 0.
        int overworldLoader = rom.getActionList().getMapping()
                .Overworld_GetMapHeaderByGroupAndId();

        ThumbCpu cpu = rom.getStub();

        boolean isTooDeep = false;
        // The scan ends after 100 groups, or once a group whose map 0 is empty has been scanned.
        for (int group = 0; group < 100 && !isTooDeep; group++) {
            BaseListAdapter row = new BaseListAdapter(0, group);
            List<MapInfo> mapBlocks = new ArrayList<>();
            int failCount = 0;

            for (int map = 0; map < 500; map++) {
                // The CPU is reset before every call so that register state from the previous map
                // cannot leak into this lookup.
                cpu.reset();
                cpu.setRegisterChained(0, group);
                cpu.setRegisterChained(1, map);
                cpu.start(overworldLoader, 50, false, null);

                int blockPointer = RomAccessor.clearFlag(cpu.readRegister(0));

                if (MapInfo.isEmpty(rom, blockPointer)) {
                    if (map == 0) isTooDeep = true;
                    // failCount is not reset after a hit, so a group ends after ten empty slots in
                    // total, not ten in a row.
                    failCount++;
                    if (failCount >= 10) {
                        break;
                    }
                } else {
                    // The byte at offset 20 of the map header selects the name entry.
                    int index = rom.readUnsignedByte(blockPointer + 20);
                    RichTextItem tileSet = getTileSet(index);
                    tileSet.setIndex(index);
                    // 创建 Block
                    mapBlocks.add(new MapInfo(rom, blockPointer, tileSet,
                            group, map));
                }
            }

            // Groups that found no maps are left out of the result.
            if (!mapBlocks.isEmpty()) {
                row.setItems(mapBlocks);
                rows.add(row);
            }
        }
        Logger.stop("深度扫描地图");
        return rows;
    }

    /**
     * 读取地图列表
     */
    public List<BaseListAdapter> readGroupList() {
        final int groupCount = rom.getActionList()
                .mapGroupsOffset();

        // Two dereferences: the group table entry, then that group's first map pointer.
        int pointer = rom.readIntPointer(rom.readIntPointer(groupCount)); // 读取第一组第一张地图的地址

        if (pointer <= 0 || MapInfo.isEmpty(rom,
                pointer)) {
            return scanAllRows();
        }

        final List<BaseListAdapter> rows = new ArrayList<>();
        final Map<Integer, BaseListAdapter> rowPointerMap = new HashMap<>();

        Logger.start("读取地图组列表");
        initTileSets();
        int i;
        do {
            // Group table entries are 4 bytes apart, and reading stops at the first pointer that
            // is not positive. The new row's position is rows.size().
            i = rom.readIntPointer(groupCount + rows.size() * 4);
            if (i <= 0) {
                break;
            }
            BaseListAdapter row = new BaseListAdapter(i,
                    rows.size());
            rows.add(row);
            // Workers use this map to detect where the next group's map table begins.
            rowPointerMap.put(i, row);
        } while (true);

        // 多线程填充数据
        final int totalRowSize = rows.size();
        final int corePoolSize = 5;
        ExecutorService executor = Executors.newFixedThreadPool(corePoolSize);
        CountDownLatch latch = new CountDownLatch(5);

        // 计算分割
        int perCount = totalRowSize / corePoolSize;
        int[] spCount = new int[corePoolSize];
        Arrays.fill(spCount, perCount);
        // The remainder goes to the last task. For example, 12 groups gives perCount 2 and slices
        // {2,2,2,2,4}; 3 groups gives perCount 0, so the last task takes all three.
        spCount[corePoolSize - 1] += totalRowSize % corePoolSize;

        int startIndex = 0;
        EmptyStub stub;
        for (int i1 = 0; i1 < corePoolSize; i1++) {
            int endIndex = startIndex + spCount[i1];
            stub = new EmptyStub(rom, startIndex, endIndex, rows,
                    rowPointerMap, this.tileSets, latch);
            executor.execute(stub);
            startIndex = endIndex;
        }

        try {
            // Returns once all five tasks have counted down, so every row has its items set.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        executor.shutdown();
        Logger.stop("读取地图组列表");
        return rows;
    }

    /**
     * 初始化基础图块集
     */
    public final void initTileSets() {
        // Each call replaces the map, so lookups made afterwards see newly built items.
        tileSets = new LinkedHashMap<>();
        Constants gameVersion = rom.getGameVersion();
        int max = ActionListAdapter.mapsecNone - 1;
        int i;
        int base = rom.getActionList().mapNameDataOffset();
        RichTextItem richText;
        // In this branch the table holds one 4-byte pointer per entry starting at index 88, so
        // entry i is read at base + 4*(i-88).
        if (gameVersion.isFireRedProject()) {
            i = 88;
            for (; i <= max; i++) {
                if (i == 86 || i == 87) continue;
                richText = new RichTextItem(rom,
                        rom.readIntPointer(base + 4 * (i - 88)), 32, true);
                richText.setIndex(i);
                richText.setShowCode(false);
                tileSets.put(i, richText);
            }
        } else {
            for (i = 0; i <= max; i++) {
                if (i == 86 || i == 87) continue;
                richText = new RichTextItem(rom,
                        rom.readIntPointer(base + 4 + 8 * i), 32, true);
                richText.setIndex(i);
                richText.setShowCode(false);
                tileSets.put(i, richText);
            }
        }
    }

    public List<RichTextItem> getTileSets() {
        if (tileSets == null) {
            throw new RuntimeException("请先调用getMapGroupList");
        }
        return new ArrayList<>(tileSets.values());
    }

    /**
     * An unknown index yields a new empty item rather than null. Callers then set its index, which
     * does not touch the map.
     */
    public RichTextItem getTileSet(int index) {
        RichTextItem richText = tileSets.get(index);
        return richText == null ? new RichTextItem("") : richText;
    }

    // 任务线程
    public static class EmptyStub implements java.lang.Runnable {

        /**
         * Half-open range [start, end) of row positions this task fills; ranges from readGroupList
         * do not overlap.
         */
        public final int start; // 起始索引
        public final int end;
        public final RomAccessor rom;

        // 列表引用
        public final List<BaseListAdapter> rows;
        // 图块集引用
        public final Map<Integer, RichTextItem> tileSets;
        public final Map<Integer, BaseListAdapter> rowMap;
        public final CountDownLatch latch;

        /**
         * @param start      起点索引
         * @param end        终点索引
         * @param rows       容器列表
         * @param tileSets   图块集
         * @param latch      同步计数器
         */
        public EmptyStub(RomAccessor rom,
                         int start, int end,
                         List<BaseListAdapter> rows,
                         Map<Integer, BaseListAdapter> rowMap,
                         Map<Integer, RichTextItem> tileSets,
                         CountDownLatch latch) {
            this.rom = rom;
            this.start = start;
            this.end = end;
            this.tileSets = tileSets;
            this.rows = rows;
            this.rowMap = rowMap;
            this.latch = latch;
        }

        @Override
        public void run() {
            try {
            int failCount;
            for (int group = start; group < end; group++) {
                BaseListAdapter row = rows.get(group);
                int base = row.getIndex();
                failCount = 0;
                List<MapInfo> blocks = new ArrayList<>();
                int map = -1;
                int index;
                int pointer;
                RichTextItem tileSet;
                MapInfo mapBlock;
                // map is incremented before use, so slots 0 through 500 are examined.
                while (map < 500) {
                    ++map;
                    index = map * 4 + base;
                    // 到达下一个组的起始地址时结束
                    if (map > 0) {
                        // Stops once the slot address is another group's table start. Slot 0 is
                        // skipped because it is this group's own start.
                        if (rowMap.containsKey(index)) break;
                    }
                    pointer = rom.readIntPointer(index);
                    if (pointer > 0 && !MapInfo.isEmpty(rom, pointer)) {
                        int tileIndex = rom.readUnsignedByte(pointer + 20);
                        tileSet = getTileSet(tileIndex);
                        tileSet.setIndex(tileIndex);
                        mapBlock = new MapInfo(rom, pointer,
                                tileSet, group, map);
                        blocks.add(mapBlock);
                        // 连续失败计数重新开始
                        failCount = 0;
                        continue;
                    }
                    ++failCount;
                    if (failCount >= 10) break;
                }
                // Each task writes only the rows in its own range.
                row.setItems(blocks);
            }
            } finally {
                // The countdown sits in finally, so a task that throws still releases the thread
                // waiting in readGroupList.
                latch.countDown();
            }
        }

        /**
         * Same empty-item fallback as the outer getTileSet, applied to the map passed in by the
         * constructor.
         */
        public final RichTextItem getTileSet(int index) {
            RichTextItem richText = tileSets.get(index);
            return richText == null ? new RichTextItem("") : richText;
        }
    }
}
