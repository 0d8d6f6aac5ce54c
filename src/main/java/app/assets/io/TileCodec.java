/*
 * Builds the plugin list from the plugins directory and keeps it in static caches shared by every
 * instance. scanPlugins runs PluginScanner over the directory's files, sorts the result, and puts
 * bundled asset plugins in front when the scanner reports them pending. It then compares the list
 * with cachedPlugins entry by entry. Only a differing list replaces cachedPlugins and cachedPaths,
 * and the method then returns the cached list. It returns null when nothing changed, the scan was
 * cancelled, or the directory could not be made.
 */
package app.assets.io;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.bundle.io.DownloadItem;
import app.core.task.scan.PluginScanner;
import app.loader.delay.TaskRunner;
import app.core.tools.settings.AppPaths;

/**
 * 插件列表加载器
 * Plugin list loader
 */
public class TileCodec {

    /**
     * Both caches are static; cachedPaths is a plain HashMap, written only inside scanPlugins
     * under the class lock.
     */
    public final static List<DownloadItem> cachedPlugins = new CopyOnWriteArrayList<>();
    public final static Map<String, String> cachedPaths = new HashMap<>();

    /**
     * May be null from the no-arg constructor, in which case the cancellation check below never
     * fires.
     */
    public final TaskRunner taskRunner;
    public PluginScanner scanner = new PluginScanner();
    public TileCodec() {
        this(null);
    }

    public TileCodec(TaskRunner taskRunner) {
        this.taskRunner = taskRunner;
    }

    @Nullable
    public final File ensureFootprintFile() {
        File dir = new File(AppPaths.pluginsDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File dst = new File(AppPaths.pluginsDir, "修改精灵脚印_1.0_林溪_19a28d9e150.prx");
        if (FileUtils2.isFileAccessible(dst)) {
            // Returns null also when the file is already there, so a caller only adds an item for
            // a freshly copied file.
            return null;
        }
        if (!TileFormat.copyAssetToFile("plugins_footprint_1.0.prx", dst)) return null;
        return dst;
    }

    @Nullable
    public final File ensureTestFile() {
        File dir = new File(AppPaths.pluginsDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File dst = new File(AppPaths.pluginsDir, "测试插件_1.1_林溪_19a2ddf2229.prx");
        if (FileUtils2.isFileAccessible(dst)) {
            return null;
        }
        if (!TileFormat.copyAssetToFile("plugins_test_1.1.prx", dst)) return null;
        return dst;
    }

    /**
     * One scan at a time: scans started together (a start runs the app's and its foreground's)
     * share the scanner and the cached list, so each waits for the one before it to end.
     */
    public List<DownloadItem> loadPlugins() {
        synchronized (TileCodec.class) {
            return scanPlugins();
        }
    }

    private List<DownloadItem> scanPlugins() {
        File pluginDir = new File(AppPaths.pluginsDir);
        if (!pluginDir.exists() && !pluginDir.mkdirs()) {
            return null;
        }
        File[] pluginFiles = pluginDir.listFiles();
        List<DownloadItem> newPlugins = new ArrayList<>();
        if (scanner != null) {
            // A reused scanner is cleared so results from the previous scan do not carry over.
            scanner.clear();
        } else {
            scanner = new PluginScanner();
            scanner.setTaskRunner(taskRunner);
        }
        if (pluginFiles != null && pluginFiles.length > 0) {
            scanner.setItems(pluginFiles);
            scanner.processAll();
            newPlugins = scanner.getPlugins();
        }
        // Sorting happens before the bundled items are inserted at index 0, so with both pending
        // the list reads test, footprint, then the sorted plugins.
        DownloadItem.PluginSortHelper.sort(newPlugins);
        if (scanner.isEditPluginPending()) {
            File dst = ensureFootprintFile();
            if (dst != null) {
                DownloadItem item = new DownloadItem(dst);
                newPlugins.add(0, item);
            }
        }
        if (scanner.isTestPluginPending()) {
            File dst = ensureTestFile();
            if (dst != null) {
                DownloadItem item = new DownloadItem(dst);
                newPlugins.add(0, item);
            }
        }
        boolean needsUpdate = false;
        // Equality means the same size and the same md5 at each position, so a reordering alone
        // also counts as a change.
        if (newPlugins.size() != cachedPlugins.size()) {
            needsUpdate = true;
        } else {
            for (int i = 0; i < newPlugins.size(); i++) {
                if (taskRunner != null && taskRunner.isCancelled()) {
                    // 任务已取消时退出
                    return null;
                }
                if (!newPlugins.get(i).getMd5().equals(cachedPlugins.get(i).getMd5())) {
                    needsUpdate = true;
                    break;
                }
            }
        }
        if (needsUpdate) {
            cachedPlugins.clear();
            cachedPlugins.addAll(newPlugins);
            cachedPaths.clear();
            cachedPaths.putAll(scanner.getPluginPaths());
        }
        return needsUpdate ? cachedPlugins : null;
    }

}
