package app.core.tools.settings;

import android.os.Environment;

import app.activity.AppContext;
import app.util.PrefsHelper;
import app.assets.io.FileUtils2;
import app.gba.core.assets.io.Layer;

/**
 * 应用程序路径管理类
 * 统一管理项目中所有路径定义和配置
 */
public class AppPaths {

    // 应用程序根目录
    public static final String filesDir = getFilesDirPath();
    /**
     * Static fields initialize in textual order, so filesDir and cacheDir must stay above every
     * path built from them.
     */
    public static final String cacheDir = getCacheDirPath();

    // App data root (the folder that holds files/ and cache/); plug-in pages reach its cache/ and
    // files/ folders under the extension host.
    public static final String rootDir = new java.io.File(filesDir).getParent();

    // ================================================================
    // 按照目录树结构组织路径定义
    // ================================================================

    // ────────────── Files 根目录 ──────────────
    // 文件临时存放目录
    public static final String fileTempDir = filesDir + "/FileTemp";

    // 配置文件存储目录
    public static final String configsDir = filesDir + "/Configs";

    // ────────────── 外部存储目录 ──────────────
    public static final String externalStorageDir = Environment.getExternalStorageDirectory().toString();

    // Pokemon Tools 存储目录
    public static final String toolsDir = externalStorageDir + "/PokemonTools";

    // 下载目录
    public static final String downloadDir = toolsDir + "/Download";

    // 公共图片目录
    public static final String picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();

    // ────────────── PokemonTools 子目录 ──────────────
    // 插件存储目录
    public static final String pluginsDir = toolsDir + "/Plug-ins";

    // 隐藏缓存目录
    public static final String hiddenCacheDir = toolsDir + "/.cache";

    // Cache 目录下的插件目录
    public static final String filesPluginsDir = cacheDir + "/Plug-ins";

    // Android 数据目录
    public static final String androidDataDir = cacheDir + "/AndroidData";

    // PluginSdk 基础目录
    public static final String pluginSdkDir = filesDir + "/PluginSdk";

    // HTML美化器工作目录: Files/HtmlBeautify
    public static final String htmlBeautifyDir = filesDir + "/HtmlBeautify";

    // ROM补丁工作目录: Files/RomPatcher
    public static final String romPatcherDir = filesDir + "/RomPatcher";

    // Excel处理工作目录: Files/ExcelJs
    public static final String excelJsDir = filesDir + "/ExcelJs";

    // 剪贴板文本存储文件: Files/ClipboardText.dat
    public static final String clipboardTextFile = filesDir + "/ClipboardText.dat";

    // 翻译字典存储目录: Files/TranslationDict
    public static final String translationDictDir = filesDir + "/TranslationDict";

    // 导出的文件（词典等）
    public static final String exportDir = toolsDir + "/Export";

    // 收集的数据解读目录: Files/DataAnalytics
    public static final String dataAnalyticsDir = filesDir + "/DataAnalytics";

    // ROM修改日志目录: Pokemon Tools/RomModifyLog
    public static final String romModifyLogDir = toolsDir + "/RomModifyLog";

    // ────────────── Pictures 下的 PokemonTools 文件夹 ──────────────
    // Pictures/PokemonTools
    public static final String picturesToolsDir = picturesDir + "/PokemonTools";

    // ────────────── Android Storage 目录 ──────────────
    // Android/data 外部存储目录
    public static final String androidDataExternalDir = externalStorageDir + "/Android/data";

    // Android/obb 目录
    public static final String androidObbDir = externalStorageDir + "/Android/obb";

    /**
     * 获取Files目录路径
     */
    public static String getFilesDirPath() {
        // Runs during class initialization, so AppContext must already hold a context the first
        // time any AppPaths field is touched.
        return AppContext.getApplicationContext().getFilesDir().getAbsolutePath();
    }

    /**
     * 获取Cache目录路径
     */
    public static String getCacheDirPath() {
        return AppContext.getApplicationContext().getCacheDir().getAbsolutePath();
    }

    // 默认目录配置 (Default Directory Configuration)
    private static final String DEFAULT_DIR_FALLBACK = "------";
    /**
     * Reads the key "DefaultDirectory" + position, and an unset key gives "------". With
     * fallbackToDefault set, the stored value is replaced whenever
     * FileUtils2.isEmptyOrPlaceholder returns true for it.
     */
    public static String getDirectoryPath(int position, boolean fallbackToDefault) {
        // 从 PrefsHelper 获取保存的值
        String path = PrefsHelper.getInstance().getString("DefaultDirectory" + position, DEFAULT_DIR_FALLBACK);
        if (fallbackToDefault && FileUtils2.isEmptyOrPlaceholder(path)) {
            // 检查结果为真时改用默认值
            if (position == 4) {
                // Position 4 maps to Pictures/PokemonTools and 5 to PokemonTools/Download. Every
                // other position, including negative ones, gets the resolved GBA default path.
                path = picturesToolsDir;
            } else if (position == 5) {
                path = downloadDir;
            } else {
                path = FileUtils2.parentPath(Layer.getGbaPathDefault());
            }
        }
        return path;
    }

    /**
     * 写入默认目录配置
     */
    public static void initDefaults() {
        PrefsHelper prefs = PrefsHelper.getInstance();
        // Positions 0 to 3 get the placeholder, the same value getDirectoryPath returns for an
        // unset key.
        for (int i = 0; i < 4; i++) {
            prefs.putString("DefaultDirectory" + i, DEFAULT_DIR_FALLBACK);
        }
        prefs.putString("DefaultDirectory4", picturesToolsDir);
        prefs.putString("DefaultDirectory5", downloadDir);
        // Comes after all six puts so the batch holds every key.
        prefs.apply();
    }

    /**
     * 获取指定位置的目录，需要时使用默认目录
     */
    public static String getDirectory(int position) {
        // Always applies the default substitution; getDirectoryPath(position, false) gives the raw
        // stored value.
        return getDirectoryPath(position, true);
    }

    /**
     * 设置保存的目录值
     */
    public static void setSavedDirectory(int position, String value) {
        // The key must keep the "DefaultDirectory" + position form that getDirectoryPath and
        // initDefaults use.
        PrefsHelper.getInstance().setString("DefaultDirectory" + position, value);
    }
}
