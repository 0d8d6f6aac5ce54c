/*
 * Keeps one map's five kinds of entries (objects, warps, triggers, events, tasks) in lists,
 * reading header offsets and counts from the ROM the first time any count is asked for. Object and
 * trigger entries are decoded from the ROM only when their lists are first requested; the other
 * three lists start empty. Adds, removals and count changes go through addEntry, addNew, removeAt
 * and setCount, which push "create" or "delete" records onto the shared HistoryStack when asked
 * to. The nested PageHeader turns an object's two numbers into a sprite bitmap and caches it.
 */
package app.cache.bitmap;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.activity.AppContext;
import app.cache.IntPair2;
import app.cache.entries.types.EmptyStub;
import app.cache.entries.types.HistoryStack;
import app.cache.entries.types.MapEvent;
import app.editor.core.cache.entries.types.MapInfo;
import app.cache.entries.types.TileFormat;
import app.cache.entries.types.TextChangedDefaults;
import app.editor.core.cache.entries.types.BaseListAdapter;
import app.gba.editor.core.rom.RomAccessor;
import app.util.BitmapUtils;
import app.cache.codec.gba.color.GbaColor;
import app.gfx.tileset.ImageHeader;
import app.gfx.tileset.TileBank;

/**
 * 该类主要用于处理和管理游戏地图相关的数据，包括地图对象、warp点、触发器、地图事件和任务等。
 * 通过对 ROM 进行访问，该类能够加载并操作这些数据，并提供数据的增、删、改、查功能。
 */
public class TileSet {
    // 各类型图标所在的位图资源，每个图标 16x16，按类型纵向排列
    public static final Bitmap sourceBitmap = BitmapUtils.loadResourceAtDensity(AppContext.getContext(), 2131165616);
    /**
     * Built last in the constructor with this instance, and receives every entry added or removed
     * with notify set.
     */
    public final HistoryStack history;  // 历史记录，记录创建和删除操作
    public final RomAccessor gameSession;  // ROM 访问器，负责与游戏 ROM 交互
    public final PageHeader pageHeader;  // 精灵图资源及位图缓存
    /**
     * ensureLoaded replaces all four pairs with new IntPair2(ptr), where ptr is 0 whenever the
     * matching count it read is 0.
     */
    public IntPair2 objectHeader = new IntPair2();  // 地图对象头部数据
    public IntPair2 warpHeader = new IntPair2();  // warp头部数据
    public IntPair2 triggerHeader = new IntPair2();  // 触发器头部数据
    public IntPair2 activity = new IntPair2();  // 地图事件头部数据
    public int colorSpinner;  // 色彩旋转器
    /**
     * Filled by ensureLoaded from the short at tileIndex + 4; loadObjects starts decoding at this
     * value.
     */
    public int objectCount;  // 地图对象数据地址
    public int warpCount;  // warp 数据地址
    public int triggerCount;  // 触发器数据地址
    public int taskCount;  // 地图事件数据地址
    public List<MapInfo> objectList;  // 地图对象列表
    public List<BaseListAdapter> warpList; // warp 列表
    public List<TextChangedDefaults> triggerList;  // 触发器列表
    public List<MapEvent> mapEvents; // 地图事件列表
    public List<TileFormat> taskList; // 任务列表

    // 构造函数，初始化 TileSet 对象
    public TileSet(RomAccessor gameSession, int tileIndex) {
        this.colorSpinner = 0;
        this.objectCount = 0;
        this.warpCount = 0;
        this.triggerCount = 0;
        this.taskCount = 0;

        // 初始化各类数据列表，地图对象和触发器列表在首次访问时加载
        this.objectList = null;
        // Warps, events and tasks start as empty lists, so they can be added to at once, unlike
        // objectList and triggerList, which stay null until loaded.
        this.warpList = new ArrayList<>();
        this.triggerList = null;
        this.mapEvents = new ArrayList<>();
        this.taskList = new ArrayList<>();

        this.pageHeader = new PageHeader(); // 创建页面头部实例
        this.loaded = false;  // 数据是否已加载
        this.gameSession = gameSession;  // 初始化ROM访问器
        // Stored before ensureLoaded has run; setTileIndex ignores calls until then.
        this.tileIndex = tileIndex;  // 设置当前地图头部数据的地址
        this.pageHeader.rom = gameSession;  // 设置页面头部的 ROM 引用

        // 初始化历史记录
        this.history = new HistoryStack(this);
    }

    // 静态方法，根据传入的类型返回对应的图标
    public static Bitmap getKindBitmap(Class<?> cls) {
        int index = 0;
        if (cls == BaseListAdapter.class) {
            index = 1;
        } else if (cls == TextChangedDefaults.class) {
            index = 2;
        } else if (cls == MapEvent.class) {
            index = 3;
        } else if (cls == TileFormat.class) {
            index = 4;
        }
        // Icons are stacked vertically in 16-pixel rows. MapInfo and any unlisted class use
        // row 0, and TextChangedDefaults uses y = 32. A new bitmap is cut on every call.
        return Bitmap.createBitmap(sourceBitmap, 0, index * 16, 16, 16);
    }

    // 向 TileSet 中添加地图元素（如地图对象、warp、触发器等）
    public void addEntry(EmptyStub entry, boolean notify) {
        // 根据 entry 的类型，将其添加到相应的列表中
        if (entry instanceof MapInfo) {
            objectList.add((MapInfo) entry);
        } else if (entry instanceof BaseListAdapter) {
            warpList.add((BaseListAdapter) entry);
        } else if (entry instanceof TextChangedDefaults) {
            triggerList.add((TextChangedDefaults) entry);
        } else if (entry instanceof MapEvent) {
            mapEvents.add((MapEvent) entry);
        } else if (entry instanceof TileFormat) {
            taskList.add((TileFormat) entry);
        }
        // 如果需要通知，记录操作历史
        if (notify) {
            history.push(entry, "create");
        }
    }

    // 设置特定类型数据的数量
    public boolean setCount(Class<?> cls, int count, boolean notify) {
        // Compares against the header value for the four header types but against the list size
        // for TileFormat. For example, header 3 and count 5 give diff 2, which means two addNew
        // calls when notify is set.
        int diff = count - countOf(cls);
        // An unchanged count returns false without touching the header or the history.
        if (diff == 0) return false;

        // 如果有变化，调整列表的长度
        if (notify) {
            // Lists are resized only when notify is set; without it only the header count below
            // changes.
            if (diff > 0) {
                for (int j = 0; j < diff; j++) addNew(cls, true);
            } else {
                // Shrinking removes from the end of the list, one removeAt per step, so each
                // removed entry gets its own "delete" record.
                for (int j = 0; j < -diff; j++)
                    removeAt(getListFor(cls).size() - 1, cls, true);
            }
        }

        // 更新对应的头部信息
        if (cls == MapInfo.class) objectHeader.second = count;
        else if (cls == BaseListAdapter.class) warpHeader.second = count;
        else if (cls == TextChangedDefaults.class) triggerHeader.second = count;
        else if (cls == MapEvent.class) activity.second = count;

        // Returns true even when only the header was updated. TileFormat has no header branch
        // above, so for it only the list can change.
        return true;
    }

    // 创建新地图元素并添加到列表中
    public void addNew(Class<?> cls, boolean notify) {
        // For TileFormat or any unlisted class, newEntry stays null, so nothing is added and
        // nothing is recorded.
        EmptyStub newEntry = null;

        // 根据类型创建新的地图元素并添加到相应的列表中
        if (cls == MapInfo.class) {
            // nextId walks objectList, so the object list must already be loaded here.
            newEntry = MapInfo.withLocalId(nextId());
            objectList.add((MapInfo) newEntry);
        } else if (cls == BaseListAdapter.class) {
            newEntry = BaseListAdapter.createRandom();
            warpList.add((BaseListAdapter) newEntry);
        } else if (cls == TextChangedDefaults.class) {
            newEntry = TextChangedDefaults.createDefault();
            triggerList.add((TextChangedDefaults) newEntry);
        } else if (cls == MapEvent.class) {
            newEntry = MapEvent.createDefault();
            mapEvents.add((MapEvent) newEntry);
        }

        // 如果需要通知，则记录历史
        if (newEntry != null && notify) {
            history.push(newEntry, "create");
        }
    }

    // 返回地图对象的图像（根据 trainerType 和 graphicsId 渲染）
    public Bitmap renderTile(MapInfo objectEvent) {
        // The trainer type selects the graphics bank and the graphics id selects the frame. The
        // result can be null when no sheet is registered for the bank or the pixel data fails the
        // range check.
        return pageHeader.getBitmap(objectEvent.getTrainerType(), objectEvent.getGraphicsId());
    }

    // 获取 warpList
    public List<BaseListAdapter> getWarpList() {
        return warpList;
    }

    // 设置 warpList
    public void setWarpList(List<BaseListAdapter> warpList) {
        this.warpList = warpList;
    }

    // 获取 mapEvents
    public List<MapEvent> getMapEvents() {
        return mapEvents;
    }

    // 设置 mapEvents
    public void setMapEvents(List<MapEvent> mapEvents) {
        this.mapEvents = mapEvents;
    }

    // 获取 taskList
    public List<TileFormat> getTaskList() {
        return taskList;
    }

    // 设置 taskList
    public void setTaskList(List<TileFormat> taskList) {
        this.taskList = taskList;
    }

    // 获取 taskList 的大小
    public int getTaskListSize() {
        return taskList.size();
    }

    // 获取指定类型的数据列表
    @SuppressWarnings("unchecked")
    public <T extends EmptyStub> List<T> getListFor(Class<?> cls) {
        if (cls == MapInfo.class) {
            return (List<T>) (List<?>) objectList;
        } else if (cls == BaseListAdapter.class) {
            return (List<T>) (List<?>) warpList;
        } else if (cls == TextChangedDefaults.class) {
            return (List<T>) (List<?>) triggerList;
        } else if (cls == MapEvent.class) {
            return (List<T>) (List<?>) mapEvents;
        } else if (cls == TileFormat.class) {
            return (List<T>) (List<?>) taskList;
        }
        // Also returns null for MapInfo and TextChangedDefaults until their lists are loaded.
        return null;
    }

    // 获取某类型的元素数量
    public int countOf(Class<?> cls) {
        if (cls == MapInfo.class) return getObjectHeaderCount();
        if (cls == BaseListAdapter.class) return getWarpHeaderSize();
        if (cls == TextChangedDefaults.class) return getTriggerHeaderCount();
        if (cls == MapEvent.class) return getActivityCount();
        // TileFormat has no header in ensureLoaded, so its count is simply the current list size.
        if (cls == TileFormat.class) return taskList.size();  // 获取 taskList 大小
        return 0;
    }

    // 获取地图对象头部数据的偏移地址
    public int getObjectOffset() {
        // The offset getters do not call ensureLoaded, so before any count accessor has run they
        // read the pairs created at field initialisation.
        return objectHeader.first;
    }

    // 获取地图事件头部数据的偏移地址
    public int getActivityOffset() {
        return activity.first;
    }

    // 获取地图事件的数量
    public int getActivityCount() {
        ensureLoaded();
        return activity.second;
    }

    // 获取地图对象数据地址
    public int getObjectCount() {
        ensureLoaded();
        return objectCount;
    }

    public int getTaskCount() {
        ensureLoaded();
        return taskCount;
    }

    // 获取触发器头部数据的偏移地址
    public int getTriggerBase() {
        return triggerHeader.first;
    }

    // 获取色彩旋转器的状态
    public int getColorSpinner() {
        return colorSpinner;
    }

    public int tileIndex;

    // Getters and Setters
    public int getTileIndex() {
        return tileIndex;
    }

    // 仅在数据加载后才允许修改
    public void setTileIndex(int tileIndex) {
        // Calls made before loading are silently dropped. A change after loading does not reload
        // anything, because loaded is already true.
        if (!loaded) return;
        this.tileIndex = tileIndex;
    }

    public HistoryStack getHistory() {
        return history;
    }

    public void loadObjects() {
        // Already loaded lists are kept as they are; reloading from the ROM needs objectList set
        // back to null.
        if (objectList != null) return;

        int count = getObjectHeaderCount();
        // Reads the value stored in objectCount as the start address, which also runs ensureLoaded
        // before the loop.
        int offset = getObjectCount();
        List<MapInfo> result = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            MapInfo obj = new MapInfo(gameSession, offset);
            result.add(obj);
            // Entries are read back to back: each one starts where the previous ended. For
            // example, two entries each of size 24 from offset X are read at X and X + 24.
            offset += obj.getSize();
        }
        objectList = result;
    }

    public int getTriggerHeaderCount() {
        ensureLoaded();
        return triggerHeader.second;
    }

    public boolean loaded;

    public void setPageMap(Map<Integer, ImageHeader> pageMap) {
        // The map is replaced by reference, and entries already in bitmapCache stay cached.
        this.pageHeader.banks = pageMap;
    }

    public boolean setCountAndNotify(Class<?> cls, int count) {
        return setCount(cls, count, true);
    }

    // The counts and the count change under the names of the map's count panel (ModelParamsHolder)

    // 地图对象数量：getObjectHeaderCount
    public int getMapInfo() {
        return getObjectHeaderCount();
    }

    // 地图事件数量：getActivityCount
    public int getMapEvent() {
        return getActivityCount();
    }

    // warp 数量：getWarpHeaderSize
    public int getTopK() {
        return getWarpHeaderSize();
    }

    // 触发器数量：getTriggerHeaderCount
    public int getTextDefaults() {
        return getTriggerHeaderCount();
    }

    // 设置数量并记录历史，数量有变化时返回 true：setCountAndNotify
    public boolean matches(Class<?> cls, int count) {
        return setCountAndNotify(cls, count);
    }

    // 取下一个可用的对象编号，超出 255 时从 0 开始找空闲编号
    public final int nextId() {
        // maxId starts at 0, so an empty object list yields 1 and id 0 is never produced by this
        // first path. Ids {0, 1, 5} give 6.
        int maxId = 0;
        for (MapInfo obj : objectList) {
            int id = obj.getLocalId();
            if (id > maxId) {
                maxId = id;
            }
        }
        int nextId = maxId + 1;
        // Once max + 1 reaches 255, the method scans 0..254 for the lowest unused id. Ids {3, 254}
        // give 255 here, and the scan returns 0.
        if (nextId >= 255) {
            for (int i = 0; i < 255; i++) {
                boolean found = false;
                for (MapInfo obj : objectList) {
                    if (obj.getLocalId() == i) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    return i;
                }
            }
            // Returned when all 255 ids from 0 to 254 are taken.
            return 0;
        }
        return nextId;
    }


    public void removeEntry(EmptyStub obj, boolean notify) {
        // indexOf uses equals, and a missing entry gives -1, which removeAt ignores. removeAt
        // compares obj.getClass() exactly, so an instance of a subclass matches none of its
        // branches and is not removed.
        if (obj instanceof MapInfo) {
            removeAt(objectList.indexOf(obj), obj.getClass(), notify);
        } else if (obj instanceof BaseListAdapter) {
            removeAt(warpList.indexOf(obj), obj.getClass(), notify);
        } else if (obj instanceof TextChangedDefaults) {
            removeAt(triggerList.indexOf(obj), obj.getClass(), notify);
        } else if (obj instanceof MapEvent) {
            removeAt(mapEvents.indexOf(obj), obj.getClass(), notify);
        } else if (obj instanceof TileFormat) {
            removeAt(taskList.indexOf(obj), obj.getClass(), notify);
        }
    }

    public void loadTriggers() {
        // Same lazy pattern as loadObjects: it decodes back-to-back entries starting at the value
        // held in triggerCount.
        if (triggerList != null) return;

        int count = getTriggerHeaderCount();
        int offset = getTriggerCount();
        List<TextChangedDefaults> result = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            TextChangedDefaults entry = new TextChangedDefaults(gameSession, offset);
            result.add(entry);
            offset += entry.getSize();
        }
        triggerList = result;
    }

    public void removeAt(int index, Class<?> clazz, boolean notify) {
        // An index outside the list, or a class that none of the branches match, leaves obj null,
        // so nothing changes and nothing is recorded.
        EmptyStub obj = null;
        if (clazz == MapInfo.class) {
            if (index < 0 || index >= objectList.size()) return;
            obj = objectList.remove(index);
        } else if (clazz == BaseListAdapter.class) {
            if (index < 0 || index >= warpList.size()) return;
            obj = warpList.remove(index);
        } else if (clazz == TextChangedDefaults.class) {
            if (index < 0 || index >= triggerList.size()) return;
            obj = triggerList.remove(index);
        } else if (clazz == MapEvent.class) {
            if (index < 0 || index >= mapEvents.size()) return;
            obj = mapEvents.remove(index);
        } else if (clazz == TileFormat.class) {
            if (index < 0 || index >= taskList.size()) return;
            obj = taskList.remove(index);
        }

        // Only the removed entry itself is pushed, so history keeps the object but not its former
        // index.
        if (obj != null && notify) {
            history.push(obj, "delete");
        }
    }

    public int getWarpCount() {
        ensureLoaded();
        return warpCount;
    }

    public List<MapInfo> getObjectList() {
        // Callers that need the loaded object list must use this getter. Reading the field
        // directly can give null.
        if (objectList == null) loadObjects();
        return objectList;
    }

    // 首次访问时从 ROM 读取头部数据；地址为 0 的部分数量记为 0
    public final void ensureLoaded() {
        // loaded is set before any read, so the body runs at most once, including when tileIndex
        // is not positive or a read throws.
        if (loaded) return;
        loaded = true;
        // With no valid header address, all counts stay 0 and the header pairs keep their initial
        // objects.
        if (tileIndex <= 0) return;

        // The four pointers are read at tileIndex plus 0, 1, 2 and 3.
        int objOff = gameSession.readInt(tileIndex);
        int warpOff = gameSession.readInt(tileIndex + 1);
        int trigOff = gameSession.readInt(tileIndex + 2);
        int actOffset = gameSession.readInt(tileIndex + 3);

        // The four counts are 16-bit reads spaced 4 apart, at +4, +8, +12 and +16.
        objectCount = gameSession.readShort(tileIndex + 4);
        warpCount = gameSession.readShort(tileIndex + 8);
        triggerCount = gameSession.readShort(tileIndex + 12);
        taskCount = gameSession.readShort(tileIndex + 16);

        // A zero count forces the pointer to 0. For example, warpCount 0 gives warpHeader built
        // from 0 whatever warpOff held.
        int objPtr = (objectCount == 0) ? 0 : objOff;
        int warpPtr = (warpCount == 0) ? 0 : warpOff;
        int trigPtr = (triggerCount == 0) ? 0 : trigOff;
        int actPtr = (taskCount == 0) ? 0 : actOffset;

        objectHeader = new IntPair2(objPtr);
        warpHeader = new IntPair2(warpPtr);
        triggerHeader = new IntPair2(trigPtr);
        activity = new IntPair2(actPtr);
    }

    public int getWarpHeaderSize() {
        ensureLoaded();
        return warpHeader.second;
    }

    public int getObjectHeaderCount() {
        ensureLoaded();
        return objectHeader.second;
    }

    public int getTriggerCount() {
        ensureLoaded();
        return triggerCount;
    }

    public int getWarpHeaderOffset() {
        return warpHeader.first;
    }

    public List<TextChangedDefaults> getTriggerList() {
        // Loads triggers on first use, the same way getObjectList loads objects.
        if (triggerList == null) loadTriggers();
        return triggerList;
    }

    // Getters and Setters
    public Map<Integer, ImageHeader> getPageMap() {
        return pageHeader.banks;
    }

    public void setColorSpinner(int colorSpinner) {
        this.colorSpinner = colorSpinner;
    }

    /**
     * Holds the ROM reference, the sheets keyed by bank offset (set through setPageMap), and
     * decoded sprites keyed by the string "bank_frame".
     */
    public static class PageHeader {
        public RomAccessor rom;
        public Map<Integer, ImageHeader> banks = new HashMap<>();   // 使用HashMap，key为Integer
        public Map<String, Bitmap> bitmapCache = new HashMap<>();   // 使用HashMap<String, Bitmap>

        public final Bitmap getBitmap(int bankIdx, int realBankIdx) {
            // The bank is read from the ROM on every call, before the cache is checked, because
            // its offset is needed to find the sheet.
            TileBank bank = readBank(bankIdx);
            ImageHeader sheet = banks.get(bank.getOffset());  // 直接使用Integer的id作为key
            if (sheet == null) return null;
            int bankIdx2 = 0;
            // Frame selector 1 uses image 1, selectors 2 and 3 both use image 2, and any other
            // value uses image 0.
            switch (realBankIdx) {
                case 1: bankIdx2 = 1; break;
                case 2: case 3: bankIdx2 = 2; break;
            }
            int count = sheet.getCount();
            // A negative sheet count, or an image index above it, falls back to image 0. For
            // example, count 1 with selector 2 gives image 0.
            if (count < 0 || bankIdx2 > count) {
                bankIdx2 = 0;
            }
            // Keyed by the raw selector, not the image index, so selectors 2 and 3 are cached
            // separately even though they decode the same image.
            String key = bankIdx + "_" + realBankIdx;   // bitmapCache的key为String类型
            Bitmap cachedBitmap = bitmapCache.get(key);
            if (cachedBitmap != null) {
                return cachedBitmap;
            } else {
                app.core.util.codec.lz77.TileSet bgResult = readBackground(bankIdx2, bank);   // 使用bankIdx2作为索引传递给readBackground
                // Failed decodes are not cached, so the next call tries again.
                if (bgResult == null) {
                    return null;
                }
                Bitmap bmp = bgResult.activity();  // 获取位图
                // Selector 3 is image 2 passed through flipInPlace(true, false), which gives it a
                // separate entry from selector 2.
                if (bankIdx2 == 2 && realBankIdx == 3) {
                    bmp = BitmapUtils.flipInPlace(bmp, true, false); // 翻转位图
                }
                bitmapCache.put(key, bmp);   // 缓存结果
                return bmp;
            }
        }

        public final app.core.util.codec.lz77.TileSet readBackground(int bankIdx, TileBank bank) {
            int width = bank.width;  // 宽度
            int height = bank.height;  // 高度
            // Two pixels per byte, so a 16x32 bank needs 256 bytes.
            int size = (width * height) / 2;  // 字节数

            byte[] data = new byte[size];  // 图像数据字节数组
            // Image pointers are 8 bytes apart in the table at the bank's images address, with
            // RomAccessor.clearFlag applied to that address first.
            int offset = rom.readIntPointer(bankIdx * 8 + RomAccessor.clearFlag(bank.images));

            // When checkRange reports true for the span offset to offset + size - 1, null is
            // returned and nothing is copied.
            if (rom.checkRange(offset, size - 1)) {  // 检查ROM数据范围
                return null;
            }

            // Copies the raw pixel bytes out of the ROM array, so the decoded result does not
            // share the ROM buffer.
            System.arraycopy(rom.getBytes(), offset, data, 0, size);  // 复制数据
            // The palette comes from the bank's palette tag, not from the image index, so every
            // frame of a bank uses one palette.
            GbaColor[] palette = readPalette(bank.paletteTag);  // 读取调色板

            return new app.core.util.codec.lz77.TileSet(width, height, data, palette);  // 返回读取结果
        }

        public final TileBank readBank(int bankIdx) {
            // Bank pointers are 4 bytes apart in the graphics info pointer table.
            int offset = rom.readIntPointer(rom.getActionList().objectEventGraphicsInfoPointers() + bankIdx * 4);  // 读取ROM地址
            return new TileBank(rom, offset);
        }

        public final GbaColor[] readPalette(int objects) {
            // Resolved through the static TileBank.getTile lookup; the ROM reference is not used
            // here.
            return TileBank.getTile(objects).colors;
        }
    }
}
