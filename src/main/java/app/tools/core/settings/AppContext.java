/*
 * Process-wide singleton that holds the app's runtime state and its settings. Most settings sit in
 * the "AppProfile" preference store, opened in init(), and some are cached in fields after the
 * first read. Sort rules, calculator history and bookmarks each use their own named store or a
 * file. The download item list is reloaded on a worker thread and swapped in on the UI thread. A
 * foreground listener, registered in init(), saves keyboard focus and starts a service in one
 * case, or stops it, reloads tasks, feeds clipboard text to the panel and restores focus in the
 * other.
 */
package app.tools.core.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.bralerex.tools.activity.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import LordaLia.LordaLia.app.app.app.activity.CoverSection;
import LordaLia.LordaLia.util.util.util.LordaLia.TileFormat;
import app.app.core.core.core.util.AppActivityManager;
import app.core.tools.settings.AppPaths;
import app.settings.AppConfig;
import app.settings.AppPreferences;
import app.settings.Constants;
import app.db.callback.LifecycleCallbacks;
import app.cache.HexFormat;
import app.cache.IntegerType;
import app.cache.JsonList;
import app.cache.ExtensionFragment;
import app.cache.StringPair;
import app.cache.TranslateOptions;
import app.cache.UpdateInfo;
import app.plugin.sdk.SdkPaths;
import app.util.FolderPickerActivity;
import app.util.PrefsHelper;
import app.bundle.io.DownloadItem;
import app.util.io.FileUtils;
import lib.util.ClipboardHelper;
import app.assets.io.TileCodec;
import app.loader.delay.TaskRunner;
import app.input.codec.RichTextItem;
import module.lib.android.core.app.text.TextChangedDefaults;

public class AppContext {

    /**
     * Guards initAsync so its disk work is queued once per instance.
     */
    public boolean initStarted = false;
    /**
     * Set once the storage permission has been seen granted; later requestStoragePermission calls
     * return at once.
     */
    public boolean storageGranted = false;
    /**
     * Final list whose contents are cleared and refilled in place, so a reference from
     * getDownloadItems keeps seeing the current items.
     */
    public final List<DownloadItem> downloadItems = new ArrayList<>();
    public boolean initialized = false;
    public String defaultKey = null;
    public UpdateInfo updateInfo = null;
    /**
     * Created lazily on the worker thread in refreshTaskList, sharing taskRunner;
     * loadDownloadItems uses pluginRepository instead, built without a runner.
     */
    public TileCodec repository;
    public Constants gameVersion = null;
    public String gameFileName = null;
    public TileCodec pluginRepository;
    public TaskRunner taskRunner;
    /**
     * One-shot hand-off slot: takeRichTextItems returns the list and empties the slot.
     */
    public List<RichTextItem> richTextItems = null;
    public PrefsHelper prefs;
    /**
     * View whose focus saveFocus cleared; restoreFocus gives focus back and drops it.
     */
    public View focusedView = null;
    public boolean taskListRefreshed = false;
    /**
     * Null while the floating clipboard panel is not shown.
     */
    public app.editor.core.clipboard.floatball.AppPaths clipboardPanel = null;
    // Mirrors the default-directory switch of the settings for the current run
    public boolean defaultFlag = false;

    /**
     * The instance is built when this nested class is first initialized, which happens on the
     * first getInstance call.
     */
    public static final class EmptyHolder {
        @SuppressLint("StaticFieldLeak")
        public static final AppContext INSTANCE = new AppContext();
    }

    /**
     * Static accessors used by the anonymous callback in refreshTaskList to reach this instance's
     * fields.
     */
    public static TileCodec getRepository(AppContext appContext) {
        return appContext.repository;
    }

    /**
     * Returns the value just assigned, so the call can be used as an expression.
     */
    public static TileCodec setRepository(AppContext appContext, TileCodec pluginRepository) {
        return appContext.repository = pluginRepository;
    }

    public static AppContext getInstance() {
        return EmptyHolder.INSTANCE;
    }

    public static List getDownloadItems(AppContext appContext) {
        return appContext.downloadItems;
    }

    public static TaskRunner getTaskRunner(AppContext appContext) {
        return appContext.taskRunner;
    }

    /**
     * Runs once per instance. prefs is assigned only at the end, so every accessor that reads or
     * writes prefs needs init() to have finished first.
     */
    public void init() {
        if (initialized) return;
        initialized = true;
        refresh();
        initAsync();
        requestStoragePermission();
        observeGameVersion();
        this.prefs = PrefsHelper.get("AppProfile");
    }

    public final void initAsync() {
        if (initStarted) return;
        initStarted = true;
        // Queued on the disk I/O executor, so init() does not wait for the index and dictionary
        // work.
        TileFormat.executeOnDiskIO(() -> {
            SdkPaths.getIndexFile(2);
            HexFormat.migrateDictionaries();
            AppConfig.notifyChanged();
        });
    }

    public final void refresh() {}

    public final void observeGameVersion() {
        // Every foreground change passes a flag to routeStartPage.
        AppActivityManager.getInstance().addForegroundListener(this::routeStartPage);
    }

    private void routeStartPage(boolean hasVersion) {
        // True leads to the main-page path and false to the welcome-page path.
        if (hasVersion) {
            showMainPage();
        } else {
            showWelcomePage();
        }
    }

    public String getDefaultKey() {
        // Read from the default preference store on the first call, then served from the field.
        if (defaultKey == null) {
            defaultKey = PrefsHelper.getDefault().getString(AppConfig.DEFAULT_KEY);
        }
        return defaultKey;
    }

    public void setAppStartTimestamp(long timestamp) {
        prefs.putLong("appStartTimestamp", timestamp);
        prefs.apply();
    }

    public int getCalculatorRadix() {
        // Falls back to 16 when no radix has been saved.
        return prefs.getInt("calculatorRadix", 16);
    }

    public void setAppNormalExit(boolean exit) {
        prefs.putBoolean("isAppNormalExit", exit);
        prefs.apply();
    }

    public String getGameFileName() {
        // Cached after the first read; setGameFileName updates both the field and prefs so the two
        // stay in step.
        if (gameFileName == null) {
            gameFileName = prefs.getString("gameFileName");
        }
        return gameFileName;
    }

    public int getIgnoredUpdateVersion() {
        // 0 means no version is ignored; isUpdateRequired compares this value with the update's
        // version code.
        return prefs.getInt("ignoreAppUpdateVersion", 0);
    }

    public void removeSortRule(String key) {
        // Sort rules live in their own "FileSortRule" store: one entry per key, plus a shared rule
        // under "GlobalSortRule___".
        PrefsHelper prefs = PrefsHelper.get("FileSortRule");
        prefs.removeKey(key);
        prefs.apply();
    }

    public long getGbaLoadTimestamp() {
        return prefs.getLong("gbaLoadSuccessTimestamp", 0L);
    }

    public app.editor.core.clipboard.floatball.AppPaths getClipboardPanel() {
        if (clipboardPanel == null) {
            // Built with the application context when first asked for, not when the class loads.
            clipboardPanel = new app.editor.core.clipboard.floatball.AppPaths(app.activity.AppContext.getApplicationContext());
        }
        return clipboardPanel;
    }

    public void setClipboardPanelShown(boolean shown) {
        // Showing creates the panel if needed and registers it. Hiding unregisters it and drops
        // it, so the next show builds a fresh one. Hiding when none exists does nothing.
        if (shown) {
            getClipboardPanel().register();
        } else if (clipboardPanel != null) {
            clipboardPanel.unregister();
            clipboardPanel = null;
        }
    }

    public void setCalculatorBitType(IntegerType integerType) {
        prefs.setString("calculatorBitType", integerType.toString());
        prefs.apply();
    }

    public void setGameFileName(String gameFileName) {
        this.gameFileName = gameFileName;
        prefs.setString("gameFileName", gameFileName);
        prefs.apply();
    }

    public void setCalculatorRadix(int radix) {
        prefs.putInt("calculatorRadix", radix);
        prefs.apply();
    }

    public void setIgnoreAppUpdateVersion(int versionCode) {
        prefs.putInt("ignoreAppUpdateVersion", versionCode);
        prefs.apply();
    }

    public void saveSortRule(TranslateOptions sortRule) {
        PrefsHelper prefs = PrefsHelper.get("FileSortRule");
        // Stored as "index_descending", for example sortIndex 2 and descending true give "2_true";
        // getSortRule splits it back on "_".
        String ruleValue = sortRule.sortIndex + "_" + sortRule.descending;
        if (sortRule.global) {
            // A global rule removes this key's own entry so getSortRule for that key falls back to
            // the global one.
            prefs.removeKey(sortRule.key);
            prefs.setString("GlobalSortRule___", ruleValue);
        } else {
            prefs.setString(sortRule.key, ruleValue);
        }
        prefs.apply();
    }

    public void setGbaLoadTimestamp(long timestamp) {
        prefs.putLong("gbaLoadSuccessTimestamp", timestamp);
        prefs.apply();
    }

    public boolean isClipboardVisible() {
        if (clipboardPanel != null) {
            // Returns whatever collapse() reports; with no panel the answer is false.
            return clipboardPanel.collapse();
        }
        return false;
    }

    public boolean isAppNormalExit() {
        return prefs.getBoolean("isAppNormalExit", false);
    }

    public void setPatcherChecksumEnable(boolean enable) {
        prefs.putBoolean("isPatcherChecksumEnable", enable);
        prefs.apply();
    }

    public void saveDownloadItems() {
        // Persists the current order first, then tells listeners that the plugins changed.
        DownloadItem.PluginSortHelper.saveOrder(downloadItems, false);
        FolderPickerActivity.onPluginUpdated();
    }

    public void addCalculatorHistory(String historyItem) {
        List<String> historyList = getCalculatorHistory();
        // Moves an item to the front without duplicating it: [a, b, c] plus b gives [b, a, c].
        // remove(Object) drops only the first match.
        historyList.remove(historyItem);
        historyList.add(0, historyItem);
        // Caps history at 200 entries; adding a new item to a full list gives 201, and the oldest,
        // last entry is dropped.
        if (historyList.size() > 200) {
            historyList.remove(historyList.size() - 1);
        }
        saveCalculatorHistory(historyList);
    }

    public void setRomLogEnable(boolean enable) {
        prefs.putBoolean("isRomLogEnable", enable);
        prefs.apply();
    }

    public void saveStringList(List<String> items) {
        // Runs later on the disk I/O executor, so the list is read when the task runs, not when it
        // is queued.
        TileFormat.executeOnDiskIO(() -> {
            JsonList jsonList = new JsonList();
            for (String item : items) {
                jsonList.put(item);
            }
            FileUtils.writeText(AppPaths.clipboardTextFile, jsonList.toString());
        });
    }

    public List<String> getCalculatorHistory() {
        // Stored as a JSON array string in the "HexCalculator" store. A missing or empty value
        // gives a new empty list, and either way the caller gets a fresh mutable list that
        // addCalculatorHistory can change.
        PrefsHelper prefs = PrefsHelper.get("HexCalculator");
        String json = prefs.getString("calculatorHistoryList", null);
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        } else {
            JsonList jsonList = new JsonList(json);
            List<String> history = new ArrayList<>();
            for (int i = 0; i < jsonList.length(); i++) {
                history.add(jsonList.getString(i));
            }
            return history;
        }
    }

    public List<String> loadStringList() {
        // Reads back the JSON array that saveStringList writes to the same file.
        String text = FileUtils.readText(AppPaths.clipboardTextFile);
        JsonList jsonList = new JsonList(text);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < jsonList.length(); i++) {
            list.add(jsonList.getString(i));
        }
        return list;
    }

    public IntegerType getCalculatorBitType() {
        String json = prefs.getString("calculatorBitType", null);
        // Nothing saved yields S32; otherwise the stored text goes through IntegerType.valueOf,
        // matching the toString written by setCalculatorBitType.
        return TextUtils.isEmpty(json) ? IntegerType.S32 : IntegerType.valueOf(json);
    }

    public void setGameVersion(Constants version) {
        gameVersion = version;
        // Also stores the ordinal of the version's name in the static TextChangedDefaults.index.
        TextChangedDefaults.index = version.getVerName().ordinal();
        // Saved as toString; getGameVersion reads it back through Constants.valueOf.
        prefs.setString("gameCode", version.toString());
        prefs.apply();
    }

    public void addDownloadItem(DownloadItem item) {
        downloadItems.add(item);
        // Adding saves the new order before notifying; removeDownloadItem only notifies.
        DownloadItem.PluginSortHelper.saveOrder(downloadItems, false);
        FolderPickerActivity.onPluginUpdated();
    }

    public boolean hasSortRule(String key) {
        // Checks only this key's own entry, not the global rule that getSortRule would fall back
        // to.
        return !TextUtils.isEmpty(PrefsHelper.get("FileSortRule").getString(key));
    }

    public boolean removeDownloadItem(DownloadItem item) {
        boolean removed = downloadItems.remove(item);
        // Listeners are told only when an item was actually in the list.
        if (removed) {
            FolderPickerActivity.onPluginUpdated();
        }
        return removed;
    }

    public final void showWelcomePage() {
        // Focus is saved before the service starts so the keyboard is hidden first; if no
        // MainActivity is open, only the focus step happens.
        saveFocus();
        MainActivity activity = AppActivityManager.getInstance().findActivity(MainActivity.class);
        if (activity != null) {
            activity.startRunningService();
        }
    }

    public final void saveFocus() {
        Activity currentActivity = AppActivityManager.getInstance().getCurrentActivity();
        if (currentActivity != null) {
            // Hides the soft keyboard, clears focus and keeps the view so showMainPage can restore
            // it.
            View focusView = currentActivity.getCurrentFocus();
            if (focusView != null) {
                CoverSection.hideSoftInput(focusView);
                focusView.clearFocus();
                focusedView = focusView;
            }
        }
    }

    public final void showMainPage() {
        // Stops the service when MainActivity is open, reloads tasks on the disk I/O executor,
        // optionally feeds clipboard text to the panel, then schedules the focus restore.
        MainActivity activity = AppActivityManager.getInstance().findActivity(MainActivity.class);
        if (activity != null) {
            activity.stopRunningService();
        }
        TileFormat.executeOnDiskIO(this::refreshTasks);
        if (AppPreferences.isClipboardFloatBallEnable()) {
            // Clipboard text is wrapped in a one-element array and passed to onSortRuleChanged,
            // which hands it to the clipboard panel if one exists.
            ClipboardHelper.readText(text -> onSortRuleChanged(new String[] {text}));
        }
        scheduleFocusRestore();
    }

    public final void scheduleFocusRestore() {
        if (focusedView != null) {
            // Waits 150 ms on the shared handler, and only when saveFocus kept a view.
            TileFormat.postDelayedShared(this::restoreFocus, 150L);
        }
    }

    private void restoreFocus() {
        // Checked again because the field is cleared after one restore, so a second pending post
        // does nothing.
        if (focusedView == null) return;
        focusedView.requestFocus();
        focusedView = null;
    }

    private void refreshTasks() {
        refreshTaskList();
    }

    public void refreshTaskList() {
        // Created on first use; the repository built in onStart shares this runner.
        if (taskRunner == null) {
            taskRunner = new TaskRunner();
        }
        // Only onStart does work; the other lifecycle hooks are empty.
        taskRunner.run(new LifecycleCallbacks() {
            @Override
            public void onStart() {
                // Runs on the worker thread. The repository is created on the first run and
                // shares this instance's taskRunner.
                if (AppContext.getRepository(AppContext.this) == null) {
                    AppContext.setRepository(AppContext.this,
                            new TileCodec(AppContext.getTaskRunner(AppContext.this)));
                }
                List<DownloadItem> items = AppContext.getRepository(AppContext.this).loadPlugins();
                // A null result leaves the current list untouched.
                if (items != null) {
                    // The list is replaced on the UI thread, where it is read and changed.
                    TileFormat.postShared(() -> {
                        AppContext.getDownloadItems(AppContext.this).clear();
                        AppContext.getDownloadItems(AppContext.this).addAll(items);
                        FolderPickerActivity.onPluginUpdated();
                    });
                }
            }

            @Override
            public void onCreate() {}

            @Override
            public void onStop() {}

            @Override
            public void onResume() {}
        });
    }

    public void onSortRuleChanged(String[] sortRule) {
        if (clipboardPanel != null) {
            clipboardPanel.addClipboardItems(sortRule);
        }
    }

    public void applyDialogDim(Dialog dialog) {
        // Does nothing when the dialog has no window.
        Window window = dialog.getWindow();
        if (window == null) return;
        WindowManager.LayoutParams params = window.getAttributes();
        // Saves the smaller of the dim amount and the window alpha, for example dimAmount 0.6 with
        // alpha 1.0 saves 0.6.
        float amount = Math.min(params.dimAmount, params.alpha);
        prefs.putFloat("dialogDimAmount", amount);
        prefs.apply();
    }

    public UpdateInfo getUpdateInfo() {
        // Loaded from configsDir/AppUpdate.json on the first call, then cached.
        if (updateInfo == null) {
            initUpdateInfo();
        }
        return updateInfo;
    }

    public void initUpdateInfo() {
        String text = FileUtils.readText(AppPaths.configsDir + "/AppUpdate.json");
        this.updateInfo = new UpdateInfo(text);
    }

    public final void requestStoragePermission() {
        if (storageGranted) return;
        // A nonzero result means not granted; the flag stays false so the next call checks again.
        if (ContextCompat.checkSelfPermission(app.activity.AppContext.getContext(),
                "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            return;
        }
        storageGranted = true;
        // Once granted, the task list is reloaded off the calling thread.
        TileFormat.executeOnDiskIO(this::refreshTaskList);
    }

    public List<DownloadItem> getDownloadItems() {
        return downloadItems;
    }

    public boolean loadDownloadItems() {
        // Unlike refreshTaskList, this loads on the calling thread and swaps the list at once. It
        // returns true only when the load produced a list.
        if (pluginRepository == null) {
            pluginRepository = new TileCodec();
        }
        List<DownloadItem> items = pluginRepository.loadPlugins();
        if (items != null) {
            downloadItems.clear();
            downloadItems.addAll(items);
            FolderPickerActivity.onPluginUpdated();
        }
        return items != null;
    }

    public void ensureTasksRefreshed() {
        // The flag is set after refreshTaskList returns, so any later call skips the reload.
        if (taskListRefreshed) return;
        refreshTaskList();
        taskListRefreshed = true;
    }

    public List<RichTextItem> takeRichTextItems() {
        // A second call returns null until setRichTextItems fills the slot again.
        List<RichTextItem> items = richTextItems;
        richTextItems = null;
        return items;
    }

    public void setRichTextItems(List<RichTextItem> items) {
        this.richTextItems = items;
    }

    public void setDefaultFlag(boolean enabled) {
        this.defaultFlag = enabled;
    }

    public boolean isUpdateRequired() {
        int version = getUpdateInfo().versionCode;
        int ignored = getIgnoredUpdateVersion();
        // Ignored 2040 with version 2040 gives false. With nothing ignored, version 2040 gives
        // true and version 2030 gives false.
        if (ignored >= version) {
            return false;
        } else {
            return version > 2037;
        }
    }

    public TranslateOptions getSortRule(String key) {
        PrefsHelper prefs = PrefsHelper.get("FileSortRule");
        String value = prefs.getString(key);
        boolean global = false;
        // Without a per-key entry the global rule is used, and without that "0_false": index 0,
        // ascending, marked global.
        if (TextUtils.isEmpty(value)) {
            value = prefs.getString("GlobalSortRule___", "0_false");
            global = true;
        }
        // Expects "index_boolean"; parts[0] is parsed as an int and parts[1] as a boolean.
        String[] parts = value.split("_");
        int index = Integer.parseInt(parts[0]);
        boolean descending = Boolean.parseBoolean(parts[1]);
        return new TranslateOptions(key, index, global, descending);
    }

    public List<StringPair> loadBookmarks() {
        String text = PrefsHelper.get("FilePathBookmark").getString("bookmark");
        List<StringPair> bookmarks = new ArrayList<>();
        // Empty preference value: read the bookmark file, one "name:path" per line.
        if (TextUtils.isEmpty(text)) {
            File file = new File(AppPaths.toolsDir, "filePathBookmark.dat");
            List<String> lines = FileUtils.readLines(file);
            for (String line : lines) {
                if (TextUtils.isEmpty(line)) continue;
                // Splits on the first colon only, so "Docs: /a:b" gives name "Docs" and path
                // "/a:b". Blank lines, lines without a colon, and lines with an empty part after
                // trimming are skipped.
                String[] parts = line.split(":", 2);
                if (parts.length < 2) continue;
                String name = parts[0].trim();
                String path = parts[1].trim();
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(path)) continue;
                bookmarks.add(new StringPair(name, path));
            }
        } else {
            // Bookmarks still kept in the preferences are moved to the bookmark file
            JsonList jsonList = new JsonList(text);
            for (int i = 0; i < jsonList.length(); i++) {
                ExtensionFragment jsonMap = jsonList.optWrapper(i);
                bookmarks.add(new StringPair(jsonMap.getString("name"), jsonMap.getString("path")));
            }
            // The write is queued on the disk I/O executor, and the preference entry is cleared
            // right away so the next load takes the file branch.
            saveBookmarks(bookmarks);
            PrefsHelper prefs = PrefsHelper.get("FilePathBookmark");
            prefs.setString("bookmark", "");
            prefs.apply();
        }
        return bookmarks;
    }

    public void saveBookmarks(List<StringPair> bookmarks) {
        TileFormat.executeOnDiskIO(() -> {
            File file = new File(AppPaths.toolsDir, "filePathBookmark.dat");
            StringBuilder builder = new StringBuilder();
            for (StringPair pair : bookmarks) {
                // Writes the same "name:path" line format that loadBookmarks parses.
                builder.append(pair.first).append(":").append(pair.second).append("\n");
            }
            FileUtils.writeText(file, builder.toString());
        });
    }

    public Constants getGameVersion() {
        if (gameVersion == null) {
            // Nothing saved passes "UNKNOWN" to Constants.valueOf; the result is cached in
            // gameVersion.
            String code = prefs.getString("gameCode", "UNKNOWN");
            gameVersion = Constants.valueOf(code);
        }
        return gameVersion;
    }

    public boolean isPatcherChecksumEnable() {
        // Checksum checking defaults to on, while ROM logging defaults to off.
        return prefs.getBoolean("isPatcherChecksumEnable", true);
    }

    public boolean isRomLogEnable() {
        return prefs.getBoolean("isRomLogEnable", false);
    }

    public void saveCalculatorHistory(List<String> history) {
        JsonList jsonList = JsonList.of(history);
        PrefsHelper prefs = PrefsHelper.get("HexCalculator");
        prefs.setString("calculatorHistoryList", jsonList.toString());
        prefs.apply();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isChinese() {
        // Reads the language of the context's current configuration and compares it with "zh".
        String language = app.activity.AppContext.getContext()
                .getResources()
                .getConfiguration()
                .locale
                .getLanguage();
        return "zh".equals(language);
    }

    /**
     * A random id made on the first call and kept in prefs, so it stays the same across launches
     * until the app data is cleared.
     */
    public String getDeviceId() {
        String deviceId = prefs.getString("deviceId");
        if (TextUtils.isEmpty(deviceId)) {
            // A UUID string is 36 characters with four hyphens; removing them leaves 32 hex
            // characters.
            deviceId = UUID.randomUUID().toString().replace("-", "");
            prefs.setString("deviceId", deviceId);
            prefs.apply();
        }
        return deviceId;
    }
}
