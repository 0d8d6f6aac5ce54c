/*
 * Drives a WebView page that reads and writes workbooks, talking to it in both directions: Java
 * pushes scripts into the page, and the page calls back through this object, registered under the
 * name Android. The WebView is created lazily on the UI thread by ensureWebView, and any script
 * sent before the first page load finishes waits in a single pending slot. For reading, the page
 * is asked to start, fetches a fixed URL that is answered with the contents of pendingFile, and
 * returns rows through onLoadExcelRow. For saving, startDownload stores the consumer and the
 * download target, and the page later calls onStartSaveExcel to build the workbook from that
 * consumer.
 */
package app.excel.web;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bralerex.tools.web.jsinterface.WebViewDownloadListener;

import java.io.File;

import app.base.fetch.model.excel.ElementConsumer;
import app.base.fetch.model.excel.TileSet;
import app.db.callback.StringCallback;
import app.editor.callback.FileEntry;
import app.core.tools.settings.AppPaths;
import app.settings.AppActivityManager;
import app.util.PrefsHelper;
import app.util.ScriptRunner;
import app.assets.io.TileFormat;
import app.assets.io.FileDeleter;

public class ExcelWebHelper {

    /**
     * Used as the WebView's context and to post every WebView call to the UI thread.
     */
    public final AppCompatActivity host;

    public WebView webView;
    /**
     * Created in ensureWebView; startDownload points it at the target file's parent directory and
     * name.
     */
    public WebViewDownloadListener downloadListener;
    /**
     * Set by startDownload, and must be set before the page calls onStartSaveExcel, which reads
     * it.
     */
    public ElementConsumer colorSpinner;
    public EmptyHolder listener;

    /**
     * Set true by the first onPageFinished and never reset afterwards.
     */
    public boolean pageLoaded = false;
    /**
     * Holds one action only, so a second action queued before the page loads replaces the first.
     */
    public Runnable pendingAction = null;
    /**
     * Served to the page when it requests the selectedFile URL.
     */
    public FileEntry pendingFile = null;

    public interface EmptyHolder {
        void onReady();
        void onRow(int row, int startCol, String json);
    }

    public ExcelWebHelper(AppCompatActivity host) {
        this.host = host;
    }

    // ========== JS interface methods ==========

    @JavascriptInterface
    public void onLoadExcelRow(int sheetId, int startColumn, String cells) {
        // JavascriptInterface methods run on a WebView background thread, so the listener is also
        // called on that thread.
        if (listener != null) {
            listener.onRow(sheetId, startColumn, cells);
        }
    }

    @JavascriptInterface
    public void onStartSaveExcel() {
        // If toScript returns X, the script run is "startSaveExcel(createWorkbook(X));".
        String workbook = "startSaveExcel(createWorkbook(" + colorSpinner.toScript() + "));";
        ScriptRunner.runScript(webView, workbook);
    }

    // ========== Public API ==========

    /**
     * Runs the given action now if the page is loaded, otherwise queues it.
     */
    public final void runWhenPageLoaded(Runnable action) {
        // Until onPageFinished sets pageLoaded, the action waits in pendingAction and runs when
        // loading completes.
        if (pageLoaded) {
            action.run();
        } else {
            pendingAction = action;
        }
    }

    @SuppressLint("JavascriptInterface")
    public void addJsInterface(Object iface, String name) {
        // Posted to the UI thread because the WebView is created and used there.
        host.runOnUiThread(() -> {
            ensureWebView();
            webView.addJavascriptInterface(iface, name);
        });
    }

    public void sendNotification(String message, String type) {
        if (listener != null) {
            listener.onReady();
        }
    }

    public void evaluateJs(String script) {
        evaluateJs(script, null);
    }

    public void evaluateJs(String script, StringCallback callback) {
        host.runOnUiThread(() -> {
            ensureWebView();
            // With no callback, null is passed so no result handler is attached.
            ScriptRunner.evaluateWithCallback(webView, script, callback == null ? null : callback::accept);
        });
    }

    public void startDownload(File target, ElementConsumer consumer) {
        host.runOnUiThread(() -> {
            ensureWebView();
            // Kept so that onStartSaveExcel can build the workbook from the same consumer.
            colorSpinner = consumer;
            downloadListener.setDownloadDirectory(target.getParent());
            downloadListener.setTempFileName(target.getName());
            // The consumer's rows are joined with newlines into one script, which is loaded once
            // the page is ready.
            runWhenPageLoaded(() -> ScriptRunner.loadScript(webView, TextUtils.join("\n", consumer.buildRows())));
        });
    }

    public void setReadCallback(FileEntry file) {
        // Stored before posting to the UI thread, so it is already set when the page requests the
        // file.
        pendingFile = file;
        host.runOnUiThread(() -> {
            ensureWebView();
            runWhenPageLoaded(() -> {
                ScriptRunner.runScript(webView, "window.startReadExcel();");
            });
        });
    }

    public void releaseWebView() {
        ScriptRunner.release(webView);
    }

    public void setListener(EmptyHolder listener) {
        this.listener = listener;
    }

    // ========== WebView setup ==========

    @SuppressLint("SetJavaScriptEnabled")
    public final void ensureWebView() {
        // Later calls reuse the existing view, so settings, listeners and the page load happen
        // only once.
        if (webView != null) {
            return;
        }

        webView = new WebView(host);
        WebSettings ws = webView.getSettings();

        ws.setAppCacheEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setAllowFileAccess(true);
        ws.setAllowFileAccessFromFileURLs(true);
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(false);
        ws.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setBlockNetworkImage(false);
        // Keeps the default user agent and appends the app's own suffix.
        ws.setUserAgentString(ws.getUserAgentString() + AppActivityManager.buildUserAgent(host));

        webView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // Load the extracted index page
        String indexUrl = getIndexUrl();
        webView.loadUrl(indexUrl);

        // Add JavascriptInterface: JS calls Android.onLoadExcelRow(), Android.onStartSaveExcel()
        webView.addJavascriptInterface(this, "Android");

        // Download listener
        downloadListener = new WebViewDownloadListener(host, webView, false, false);
        // TileSet receives this helper and is set as the listener's download callback.
        downloadListener.setOnDownloadCallback(new TileSet(this));
        webView.setDownloadListener(downloadListener);

        // WebViewClient
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The flag is set before the pending action runs, so any runWhenPageLoaded call
                // made during that action runs at once.
                pageLoaded = true;
                if (pendingAction != null) {
                    pendingAction.run();
                    pendingAction = null;
                }
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // When buildResponse returns null, the request falls through to the default
                // WebView handling.
                if (url.equals("http://app.poketools/selectedFile")) {
                    File file = pendingFile.toFile();
                    WebResourceResponse resp = ScriptRunner.buildResponse(file);
                    if (resp != null) {
                        return resp;
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }
        });
    }

    private static final int CURRENT_EXCEL_JS_VERSION = 15;

    public static String getIndexUrl() {
        File indexFile = new File(AppPaths.excelJsDir, "index.html");
        // Reinstalls when index.html is missing or the stored version differs from 15.
        if (!indexFile.exists()
                || PrefsHelper.getInstance().getInt("ExcelJsFileVersion") != CURRENT_EXCEL_JS_VERSION) {
            installExcelJs();
        }
        return "file:///" + indexFile.getAbsolutePath();
    }

    public static void installExcelJs() {
        File dir = new File(AppPaths.excelJsDir);
        if (dir.exists()) {
            // The old directory is removed first, so no files from an earlier install remain.
            FileDeleter.delete(dir);
        }
        TileFormat.extractAsset("libExcel.so", dir);
        // The version is written only after extractAsset returns, so getIndexUrl keeps
        // reinstalling until a version is recorded.
        PrefsHelper.getInstance().putInt("ExcelJsFileVersion", CURRENT_EXCEL_JS_VERSION);
    }

    /**
     * Reads the workbook file through the page; its rows come back through the listener's onRow.
     */
    public void readFile(FileEntry file) {
        // Only queues the read; rows arrive later through onRow.
        setReadCallback(file);
    }

    /**
     * Builds the workbook on the page and saves it to the file; the listener's onReady follows.
     */
    public void saveWorkbook(File target, ElementConsumer workbook) {
        // Returns at once; saving completes after the page calls onStartSaveExcel.
        startDownload(target, workbook);
    }

    public void close() {
        // Releases the WebView through ScriptRunner.
        releaseWebView();
    }
}
