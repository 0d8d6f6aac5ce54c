/*
 * Answers WebView requests for the extension host from local sources instead of the network.
 * interceptRequest strips the host, chooses a handler by the first path segment, and serves SDK
 * files, plugin script and style text from PluginSdk, or app data files; returning null leaves the
 * request to the WebView. Callers set the page with setCurrentPage before loading it, and a later
 * request for /sdk2/api.js marks that page as loaded, which isPageLoaded then reports.
 */
package app.plugin.sdk;

import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import app.assets.io.FileUtils2;
import app.bundle.io.PluginSdk;
import app.core.tools.settings.AppPaths;
import app.util.ScriptRunner;
import app.util.ViewBindingScript;

public class SdkResourceInterceptor {

    public final PluginSdk pluginSdk;
    /**
     * When true, /plugin/main.js is answered with an empty body so the page runs without the
     * plugin's own script.
     */
    public boolean mainScriptDisabled;
    /**
     * Only the keys matter, since every stored value is true; the map is cleared on each page
     * change.
     */
    public final Map<String, Boolean> loadedPages;
    public String currentPage;

    public SdkResourceInterceptor(PluginSdk pluginSdk) {
        this.pluginSdk = pluginSdk;
        this.mainScriptDisabled = false;
        this.loadedPages = new HashMap<>();
        this.currentPage = null;
    }

    public WebResourceResponse interceptRequest(String url) {
        if (!isExtensionUrl(url)) return null;
        String mime = FileUtils2.guessContentType(url);
        // strip the extension host prefix
        url = url.substring(26);
        // For example "/sdk2/api.js" gives "/sdk2"; a path with no second slash gives "" and
        // matches no case, so the method returns null.
        String context = getRootSegment(url);
        switch (context) {
            case "/libs":
            case "/sdk2":
                if (url.equals("/sdk2/api.js")) {
                    // If setCurrentPage was never called, this stores a null key, which HashMap
                    // accepts.
                    loadedPages.put(currentPage, true);
                }
                try {
                    // resolveInside returns null for paths that canonicalise outside the segment's
                    // folder, such as "/libs/../x".
                    File sdkFile = resolveInside(AppPaths.pluginSdkDir, context, url);
                    if (sdkFile == null) {
                        return null;
                    }
                    return ScriptRunner.createFileResponse(mime, "utf-8", sdkFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any I/O or response error is printed and the request falls through to the null
                // result.
                break;
            case "/plugin":
                switch (url) {
                    case "/plugin/main.js":
                        if (mainScriptDisabled) {
                            return ScriptRunner.createBytesResponse(mime, "utf-8", new byte[0]);
                        } else {
                            // The string returned by getJs is sent as the response body itself.
                            String filePath = pluginSdk.getJs();
                            return ScriptRunner.createBytesResponse(mime, "utf-8", encodeUtf8(filePath));
                        }
                    case "/plugin/viewBinding.js": {
                        String scriptFilePath = pluginSdk.getHtml();
                        ViewBindingScript viewBindingScript = new ViewBindingScript(scriptFilePath);
                        return ScriptRunner.createBytesResponse(mime, "utf-8", encodeUtf8(viewBindingScript.getScript()));
                    }
                    case "/plugin/configs.js":
                        return ScriptRunner.createBytesResponse(mime, "utf-8", encodeUtf8(pluginSdk.getConfigsJs()));
                    case "/plugin/main.css":
                        return ScriptRunner.createBytesResponse(mime, "utf-8", encodeUtf8(pluginSdk.getCss()));
                    default:
                        return null;
                }
            case "/cache":
            case "/files":
                try {
                    // Data paths resolve against the parent of the app files directory, so
                    // "/cache/a.txt" maps to the cache folder beside it.
                    File dataFile = resolveInside(new File(AppPaths.filesDir).getParent(), context, url);
                    if (dataFile == null) {
                        return null;
                    }
                    return ScriptRunner.createFileResponse(mime, "utf-8", dataFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return null;
    }

    /**
     * Only URLs beginning with the extension host match; data: URLs are rejected first, and null
     * or empty input returns false.
     */
    public static boolean isExtensionUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;
        if (url.indexOf("data:") == 0) return false;
        if (url.indexOf("http://plugin.host.example") == 0) {
            return true;
        }
        return false;
    }

    /**
     * Searches for the next slash from index 1, so "/plugin/main.js" gives "/plugin"; paths of two
     * characters or fewer, or with no second slash, give "".
     */
    public final String getRootSegment(String url) {
        String context = "";
        if (url.length() > 2) {
            int end = url.indexOf('/', 1);
            if (end > 0) {
                context = url.substring(0, end);
            }
        }
        return context;
    }

    private static File resolveInside(String baseDir, String context, String path) throws IOException {
        // Both paths are canonicalised so ".." segments and links are resolved before the prefix
        // test, and appending the separator stops "/sdk2x" from matching "/sdk2" and rejects the
        // folder itself.
        String base = new File(baseDir + context).getCanonicalPath();
        File file = new File(baseDir + path).getCanonicalFile();
        if (!file.getPath().startsWith(base + File.separator)) {
            return null;
        }
        return file;
    }

    public void setCurrentPage(String page) {
        this.currentPage = page;
        this.loadedPages.clear();
    }

    public final byte[] encodeUtf8(String text) {
        // Null or empty text yields an empty body rather than an exception.
        if (text == null || text.length() == 0) return new byte[0];
        return text.getBytes(StandardCharsets.UTF_8);
    }

    public boolean isPageLoaded(String page) {
        return loadedPages.containsKey(page);
    }

    public void setMainScriptDisabled(boolean disabled) {
        this.mainScriptDisabled = disabled;
    }

}
