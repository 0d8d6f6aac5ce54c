/*
 * Drives a hidden WebView that opens a share page, injects a script after each finished page load,
 * and lets that script call back through the "___AndroidTools" bridge. start resets per-run state,
 * stores the parsed server URL, the timeout and the callback, then on the UI thread creates the
 * WebView if needed, loads the page and starts a countdown. Every request the WebView makes is
 * gathered into requestUrls, which the script reads as one comma-joined string. The script reports
 * the resolved URL through onToUrlLoaded, which stops the timer, blanks the page and passes the
 * URL to callback.onFirst; if the timer fires first, handleTimeout blanks the page and reports
 * through onSecond.
 */
package app.util;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.CountDownTimer;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.ComponentActivity;
import androidx.annotation.Nullable;

import com.bralerex.tools.web.jsinterface.WebViewDownloadListener;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import app.db.callback.DownloadListener;
import app.db.callback.TwoStringCallback;
import app.settings.AppActivityManager;
import app.settings.PathConfig;
import app.util.path.PathResolver;
import LordaLia.LordaLia.util.util.util.LordaLia.TileFormat;
import okhttp3.HttpUrl;

public class DownloadTask {

    /**
     * Resolved once at class load; the same script path is injected after every finished page
     * load.
     */
    public static final String SCRIPT_PATH = PathResolver.resolve(PathConfig.scriptRoot + "/LanZouAnalysis.js");

    public final ComponentActivity activity;
    public WebView webView;
    public WebViewDownloadListener downloadListener;
    /**
     * Cleared by start and by each loadPage, so it holds only requests made since the latest
     * navigation.
     */
    public final Set<String> requestUrls = new HashSet<>();

    // 下载计时
    public long startTime = 0;

    public TwoStringCallback callback;
    public CountDownTimer timeoutTimer;
    /**
     * Read and written only through the bridge by the injected script; start resets it to false
     * for each run.
     */
    public final AtomicBoolean filePages1Loaded = new AtomicBoolean(false);
    /**
     * Set by onToUrlLoaded once a result arrives; while true, onPageFinished skips injection, so
     * the about:blank page loaded afterwards gets no script. start resets it.
     */
    public final AtomicBoolean timedOut = new AtomicBoolean(false);

    /**
     * Zero or negative disables the countdown in startTimeout.
     */
    public long timeoutMs;
    public HttpUrl serverUrl;

    public DownloadTask(ComponentActivity activity) {
        this.activity = activity;
    }

    /**
     * Clearing before the new load keeps URLs from the previous page out of getRequestUrlSet.
     */
    private void loadPage(String url) {
        requestUrls.clear();
        webView.stopLoading();
        webView.loadUrl(url);
    }

    /**
     * Directory, temp name and callback are set before loadUrl so a download the page triggers
     * lands at the given file's path and reports to this listener.
     */
    private void startDownload(DownloadListener listener, File file, String url) {
        downloadListener.setOnDownloadCallback(listener);
        downloadListener.setDownloadDirectory(file.getParent());
        downloadListener.setTempFileName(file.getName());
        webView.loadUrl(url);
    }



    /**
     * getWebView may create the WebView here, which is why start routes this through
     * runOnUiThread.
     */
    private void loadOnUi(String url) {
        getWebView().loadUrl(url);
        startTimeout();
    }

    /**
     * Runs inline on the main thread; from other threads it posts to the WebView while it is shown
     * and falls back to TileFormat.postShared otherwise.
     */
    public final void runOnWebThread(Runnable action) {
        if (TileFormat.isMainThread()) {
            action.run();
        } else {
            if (webView.isShown()) {
                webView.post(action);
            } else {
                TileFormat.postShared(action);
            }
        }
    }

    /**
     * Called from the countdown's onFinish; loadBlank clears requestUrls and moves to about:blank
     * before the error reaches the callback.
     */
    public final void handleTimeout() {
        loadBlank();
        if (callback != null) {
            callback.onSecond("解析超时");
        }
    }

    /**
     * On first creation startTime is reset, replacing the value start recorded just before.
     */
    public WebView getWebView() {
        if (webView == null) {
            createWebView();
            startTime = System.currentTimeMillis();
        }
        return webView;
    }

    /**
     * The field is nulled so a later getWebView builds a fresh WebView; cancelling the timer keeps
     * handleTimeout from firing afterwards.
     */
    public void destroy() {
        if (webView != null) {
            ScriptRunner.destroyWebView(webView);
            webView = null;
        }
        cancelTimeout();
    }

    /**
     * An older timer is cancelled first so only one countdown is live. The 1000 ms tick does
     * nothing; with timeoutMs 15000, handleTimeout runs about 15 s after loadOnUi.
     */
    public final void startTimeout() {
        cancelTimeout();
        if (timeoutMs <= 0) {
            return;
        }
        timeoutTimer = new CountDownTimer(timeoutMs, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // 不需要
            }

            @Override
            public void onFinish() {
                DownloadTask.this.handleTimeout();
            }
        };
        timeoutTimer.start();
    }

    /**
     * Repeat calls do nothing once the field is null.
     */
    public final void cancelTimeout() {
        if (timeoutTimer == null) {
            return;
        }
        timeoutTimer.cancel();
        timeoutTimer = null;
    }

    public void download(String url, File file, DownloadListener listener) {
        runOnWebThread(() -> startDownload(listener, file, url));
    }

    /**
     * A null or empty URL reports through onSecond and leaves all state unchanged; HttpUrl.parse
     * yields null for a string it cannot parse.
     */
    public void start(String rawUrl, long timeout, TwoStringCallback callback) {
        if (rawUrl == null || rawUrl.isEmpty()) {
            if (callback != null) {
                callback.onSecond("链接不能为空");
            }
            return;
        }
        this.serverUrl = HttpUrl.parse(rawUrl);
        this.timeoutMs = timeout;
        this.callback = callback;
        this.filePages1Loaded.set(false);
        this.timedOut.set(false);
        this.requestUrls.clear();
        startTime = System.currentTimeMillis();
        activity.runOnUiThread(() -> loadOnUi(rawUrl));
    }

    public final void loadBlank() {
        // 清空之前的请求列表，避免影响下时下载页面的判断
        loadUrl("about:blank");
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void createWebView() {
        webView = new WebView(activity);
        WebSettings settings = webView.getSettings();
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setMixedContentMode(0);
        settings.setCacheMode(2);
        settings.setBlockNetworkImage(false);
        settings.setUserAgentString(AppActivityManager.webUserAgent());

        // Exposes this object's @JavascriptInterface methods to page scripts under that name.
        webView.addJavascriptInterface(this, "___AndroidTools");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);

                if (timedOut.get()) {
                    return;
                }

                ScriptRunner.injectScript(DownloadTask.this.webView, SCRIPT_PATH);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Records every URL the WebView requests; returning super's result lets the load
                // go ahead unchanged.
                requestUrls.add(request.getUrl().toString());
                return super.shouldInterceptRequest(view, request);
            }
        });

        downloadListener = new WebViewDownloadListener(activity, webView, false, false);
        webView.setDownloadListener(downloadListener);
    }

    // JS
    // ==========================================================================================================================
    @JavascriptInterface
    public void loadUrl(String url) {
        // Only http, https and about schemes pass; a "javascript:" or "file:" URL is dropped
        // without any callback.
        if (!isWebUrl(url)) {
            return;
        }
        runOnWebThread(() -> loadPage(url));
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme)
                || "https".equalsIgnoreCase(scheme)
                || "about".equalsIgnoreCase(scheme);
    }

    @JavascriptInterface
    public void onToUrlLoaded(String url) {
        // The timer is cancelled before blanking so handleTimeout cannot also report for this run.
        timedOut.set(true);
        long dur = System.currentTimeMillis() - startTime;
        DurationFormatter.format(dur);
        cancelTimeout();
        loadBlank();
        if (callback != null) {
            callback.onFirst(url);
        }
    }

    @JavascriptInterface
    public void setFilePages1Loaded(boolean flag) {
        filePages1Loaded.set(flag);
    }

    @JavascriptInterface
    public boolean isFilePages1Loaded() {
        return filePages1Loaded.get();
    }

    @JavascriptInterface
    public String getLanZouDomain() {
        return serverUrl.scheme() + "://" + serverUrl.host();
    }

    @JavascriptInterface
    public String getRequestUrlSet() {
        // Commas go only between entries: a set {a, b} gives "a,b" (order follows HashSet
        // iteration), and an empty set gives "".
        StringBuilder sb = new StringBuilder();
        for (String url : requestUrls) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(url);
        }
        return sb.toString();
    }
}
