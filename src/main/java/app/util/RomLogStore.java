package app.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.assets.io.FileDeleter;
import app.cache.PageCache;
import app.cache.io.CoverSection;
import app.core.tools.settings.AppPaths;
import app.gba.core.assets.io.Layer;
import app.gba.editor.core.rom.RomAccessor;
import app.shared.core.rom.data.util.RomTimestamp;

/**
 * ROM修改日志：每条日志是 RomModifyLog 目录下的一个文件（PageCache 的格式）
 */
public class RomLogStore {

    /**
     * Writes one log of the bytes the accessor tracked since beginLog: the old values as the
     * first slots, the new ones as the second. The file is named by the current time.
     */
    public static void add(CoverSection tool, String funcName, String remarks, RomAccessor rom) {
        int seconds = (int) (System.currentTimeMillis() / 1000);
        PageCache item = new PageCache(tool, funcName, remarks, Layer.getGbaPathDefault(),
                RomTimestamp.of(seconds), rom.oldValues, rom.newValues);
        File file = new File(AppPaths.romModifyLogDir, System.currentTimeMillis() + ".log");
        item.save(file);
    }

    /**
     * Every log file in the directory, newest first. The headers are read on first access.
     */
    public static List<PageCache> getAll() {
        List<PageCache> items = new ArrayList<>();
        File[] files = new File(AppPaths.romModifyLogDir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    items.add(new PageCache(file));
                }
            }
        }
        Collections.sort(items, RomLogStore::compareEntries);
        return items;
    }

    /**
     * Newer files sort first.
     */
    public static int compareEntries(PageCache a, PageCache b) {
        return Long.compare(b.lastModified(), a.lastModified());
    }

    /**
     * Deletes every log file; the directory itself stays.
     */
    public static void clear() {
        FileDeleter.deleteDirectory(AppPaths.romModifyLogDir);
    }
}
