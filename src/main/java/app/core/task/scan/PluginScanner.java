/*
 * Gathers plugin packages from the files handed to the parallel processor: each non-directory file
 * whose name ends in .prx, in any letter case, is wrapped as a DownloadItem, and those with
 * readable info go into a thread-safe list and a path map keyed by the item's MD5. Two flags
 * record whether two specific file names have been seen.
 */
package app.core.task.scan;

import android.text.TextUtils;

import app.bundle.io.DownloadItem;
import app.bundle.io.PluginInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class PluginScanner extends ParallelProcessor<File> {
    public final List<DownloadItem> plugins = new CopyOnWriteArrayList<>();
    public final Map<String, String> pluginPaths = new ConcurrentHashMap<>();
    /**
     * Both flags start true and are only ever set false, when a file with the exact matching name
     * is processed; clear does not reset them.
     */
    public final AtomicBoolean testPluginFound = new AtomicBoolean(true);
    public final AtomicBoolean editPluginFound = new AtomicBoolean(true);

    public PluginScanner() {
        super(new ArrayList<>());
    }

    @Override
    public void processItem(File file) {
        if (file.isDirectory()) return;
        String fileName = file.getName();
        if (!fileName.toLowerCase().endsWith(".prx")) return;

        DownloadItem item = new DownloadItem(file);
        PluginInfo plugin = item.getInfo();
        if (plugin == null) return;

        String name = plugin.getName();
        // Files with equal MD5 are each added to the list, but the later one overwrites the
        // earlier path in the map.
        String key = item.getMd5();
        if (TextUtils.isEmpty(name)) {
            plugin.setName("未命名-"+ key);
        }
        plugins.add(item);
        pluginPaths.put(key, plugin.getFile().getPath());

        if ("测试插件_1.1_清风_19a2ddf2229.prx".equals(fileName)) {
            testPluginFound.set(false);
        } else if ("修改精灵脚印_1.0_清风_19a28d9e150.prx".equals(fileName)) {
            editPluginFound.set(false);
        }
    }

    public List<DownloadItem> getPlugins() {
        return plugins;
    }

    @Override
    public void clear() {
        plugins.clear();
        pluginPaths.clear();
    }

    public Map<String, String> getPluginPaths() {
        return pluginPaths;
    }

    public boolean isTestPluginPending() {
        return testPluginFound.get();
    }

    public boolean isEditPluginPending() {
        return editPluginFound.get();
    }
}
