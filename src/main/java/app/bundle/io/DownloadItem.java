/*
 * Wraps a plug-in bundle and lazily reads its description text, splitting it into HTML, CSS,
 * script and config parts according to the bundle's SDK version. The content getters call load
 * whenever their field is still null, and one load call fills every field from
 * BundleFile.readDescription. Equality and hashing go through getMd5, so two items with the same
 * hash are equal. The nested helper keeps a saved order of bundle file names in shared preferences
 * and sorts lists by it. Unknown names go last, and the resulting order is saved.
 */
package app.bundle.io;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bralerex.tools.web.bean.ExtensionBean;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.activity.AppContext;
import app.activity.FileScanTask;
import app.layout.tree.Document;
import app.layout.tree.Element;
import app.html.parser.HtmlParser;
import app.util.FolderPickerActivity;
import app.cache.DownloadState;
import app.cache.JsonList;
import app.cache.ExtensionFragment;
import app.plugin.sdk.SdkPaths;

public class DownloadItem implements PluginSdk {
    public String source = null;
    public String result = null;
    public String html = null;
    public String css = null;
    public String js = null;
    public String configsJs = null;
    /**
     * Items start as downloaded; the constructors do not change this.
     */
    public DownloadState state = DownloadState.DOWNLOADED;
    public final PluginInfo info;
    /**
     * Lazily filled by getMd5 unless the ExtensionBean constructor sets it.
     */
    public String md5 = null;
    public long size = 0;

    public DownloadItem() {
        info = new PluginInfo();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || DownloadItem.class != o.getClass()) return false;

        DownloadItem that = (DownloadItem) o;
        // getMd5 may call load for a version 1 bundle, so comparing two items can read their
        // files.
        return Objects.equals(getMd5(), that.getMd5());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getMd5());
    }

    @Override
    public String getResult() {
        if (result == null) {
            load();
        }
        // Empty rather than null when load leaves the field unset. A field that stays null makes
        // every later call run load again.
        return result == null ? "" : result;
    }

    @Override
    public String getHtml() {
        if (html == null) {
            load();
        }
        return html == null ? "" : html;
    }

    public final String getSource() {
        if (source == null) {
            load();
        }
        return source == null ? "" : source;
    }

    public DownloadState getState() {
        return state;
    }

    public final void load() {
        // The SDK version is read after the source, because the version 1 branch may switch it to
        // 2 partway through.
        source = BundleFile.readDescription(info);
        int type = getType();
        switch (type) {
            case 1:
                result = source;
                // A version 1 source is a whole HTML page, so the displayed result is the source
                // itself.
                Document document = HtmlParser.parse(result, SdkPaths.getSdk1Url());
                Element root = document.findElementById(SdkPaths.getMainViewName(1));
                if (root == null) {
                    // sdk2
                    info.setSdkVersion(2);
                    load();
                    return;
                }
                Element css = document.findElementById(SdkPaths.getMainStyleName(1));
                Element js = document.findElementById(SdkPaths.getMainScriptName(1));
                this.html = root.childrenHtml();
                this.css = css.getInnerHtml();
                this.js = js.getInnerHtml();
                break;
            case 2:
                try {
                    ExtensionFragment map = new ExtensionFragment(source);
                    html = map.getString("html");
                    // Version 2 stores only the view markup, so the full page is rebuilt by
                    // injecting it into the SDK index file.
                    result = fetchHtml(html, type);
                    this.css = map.getString("css");
                    this.js = map.getString("js");
                    this.configsJs = map.getString("configsJs");
                } catch (Exception e) {
                    // Any parse failure leaves the version 2 fields as they were. Often they stay
                    // null, so the getters fall back to empty strings.
                    e.printStackTrace();
                }
                break;
        }
    }

    public String getMd5() {
        if (md5 == null) {
            // Version 1 bundles are always hashed from their source text. Other versions prefer
            // the stored content hash and hash the source only when that hash is empty.
            if (info.getSdkVersion() == 1) {
                md5 = FileScanTask.md5Hex(getSource().getBytes());
            } else {
                md5 = info.getContentMd5();
                if (TextUtils.isEmpty(md5)) {
                    md5 = FileScanTask.md5Hex(getSource().getBytes());
                }
            }
        }
        return md5;
    }

    @Override
    public String getJs() {
        if (js == null) {
            load();
        }
        return js == null ? "" : js;
    }

    @Override
    public String getCss() {
        if (css == null) {
            load();
        }
        return css == null ? "" : css;
    }

    public long getSize() {
        return size;
    }

    public void setState(DownloadState state) {
        this.state = state;
    }

    public void deleteFile() {
        File file = info.getFile();
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    @Override
    public int getType() {
        return info.getSdkVersion();
    }

    @Override
    public String getConfigsJs() {
        if (configsJs == null) {
            load();
        }
        return configsJs == null ? "" : configsJs;
    }

    @Override
    public void remove() {
        deleteFile();
    }

    /**
     * Unpacks the files a format 2 bundle carries into the plug-in files folder.
     */
    @Override
    public void prepare() {
        BundleFile.finish(info);
    }

    public final String fetchHtml(String text, int type) {
        // The base URL is the host path ending in "sdk" plus the version number.
        String url = String.format("http://plugin.host.example/sdk%s", type);
        Document document = HtmlParser.parse(SdkPaths.getIndexFile(type), url);
        Element root = document.findElementById(SdkPaths.getMainViewName(type));
        root.setId(root.id());
        // The main view is marked as running and its inner markup is replaced by the given text.
        // Rendering then gives the complete index page.
        root.setAttribute("data-mode", "run");
        root.html(text);
        return document.render();
    }

    /**
     * 文件名
     *
     * @return String
     */
    public String getFileName() {
        File file = info.getFile();
        if (file != null) {
            return file.getName();
        }
        return "";
    }

    public PluginInfo getInfo() {
        return info;
    }

    /**
     * Size and plug-in info both come from the bundle file on disk.
     */
    public DownloadItem(File file) {
        size = file.length();
        info = BundleFile.readPlugin(file);
    }

    public DownloadItem(ExtensionBean item) {
        info = new PluginInfo();
        info.setName(item.getName());
        info.setVersion(item.getVersion());
        info.setAuthor(item.getMaker());
        info.setDescription(item.getSynopsis());
        info.setFile(new File(item.getFile()));
        size = item.getSize();
        // The md5 field holds the file path here, so getMd5 returns that path, and equality
        // between such items compares paths.
        md5 = item.getFile();
    }

    public static class PluginSortHelper {
        /**
         * Maps a bundle file name to its position in the saved order. It is built once and
         * replaced by saveOrder.
         */
        public static Map<String, Integer> sortMap; // 排序规则
        /**
         * Set by compare when a name has no saved position, so sort knows to save the new order.
         */
        public static boolean missingEntry; //缺省标记
        // 排序规则
        public static final Comparator<DownloadItem> comparator = PluginSortHelper::compare;

        public static Map<String, Integer> getSortMap() {
            if (sortMap == null) {
                sortMap = new HashMap<>();
                SharedPreferences prefs = getPrefs();
                String sortJson = prefs.getString("PluginListSortMap", "");
                JsonList list = new JsonList(sortJson);
                for (int i = 0; i < list.length(); i++) {
                    String name = list.getString(i);
                    if (!TextUtils.isEmpty(name)) {
                        // The value is the map size before insertion. A name seen twice keeps its
                        // later slot: for ["a","b","a"], a maps to 2 and b to 1.
                        sortMap.put(name, sortMap.size());
                    }
                }
            }
            return sortMap;
        }

        public static SharedPreferences getPrefs() {
            return AppContext.getContext().getSharedPreferences("PluginSortHelper", 0);
        }

        public static void saveOrder(List<DownloadItem> bundleList, boolean refresh) {
            // Builds a fresh map and list from the given order and replaces the cached map. A
            // repeated file name keeps its last index.
            Map<String, Integer> sortMap = new HashMap<>();
            JsonList list = new JsonList();
            for (DownloadItem item : bundleList) {
                String name = item.getFileName();
                sortMap.put(name, sortMap.size());
                list.put(name);
            }
            PluginSortHelper.sortMap = sortMap;
            SharedPreferences prefs = getPrefs();
            prefs.edit()
                    .putString("PluginListSortMap", list.toString())
                    .apply();
            if (refresh) {
                // Lets listeners reload when the caller asks for a refresh.
                FolderPickerActivity.onPluginUpdated();
            }
        }

        public static void sort(List<DownloadItem> bundleList) {
            if (bundleList != null && bundleList.size() >= 2) {
                // The flag is reset before sorting so only names missing in this pass trigger a
                // save.
                missingEntry = false;
                Collections.sort(bundleList, comparator);
                if (missingEntry) {
                    missingEntry = false;
                    // The sorted order is saved, so names seen for the first time get fixed
                    // positions from now on. No refresh is sent because the caller already holds
                    // the list.
                    saveOrder(bundleList, false);
                }
            }
        }

        public static int compare(DownloadItem info1, DownloadItem info2) {
            String name1 = info1.getFileName();
            String name2 = info2.getFileName();
            Map<String, Integer> sortMap = getSortMap();
            Integer i1 = sortMap.get(name1);
            if (i1 == null) {
                missingEntry = true;
                // Unsaved names sort after every saved one.
                i1 = Integer.MAX_VALUE;
            }
            Integer i2 = sortMap.get(name2);
            if (i2 == null) {
                missingEntry = true;
                i2 = Integer.MAX_VALUE;
            }
            // Positions are never negative, so the difference stays in range even with the
            // MAX_VALUE fallback.
            int v = i1 - i2;
            if (v == 0) {
                // Ties, such as two unsaved names, fall back to name order. With a saved map
                // {a:0,b:1}, the list [c,b,a] sorts to [a,b,c], and c marks an entry as missing.
                v = name1.compareTo(name2);
            }
            return v;
        }
    }
}
