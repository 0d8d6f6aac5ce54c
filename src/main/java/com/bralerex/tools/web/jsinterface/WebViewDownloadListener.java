package com.bralerex.tools.web.jsinterface;

import android.app.Activity;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import app.assets.io.FileUtils2;
import app.core.tools.settings.AppPaths;
import app.db.callback.DownloadListener;
import app.plugin.sdk.SdkResourceInterceptor;
import app.ui.dialog.GameLoader;
import app.util.ScriptRunner;
import app.util.ToastUtil;

/**
 * Saves what a page in the WebView offers as a download. A blob: or data: URL (a file the page
 * built in script) is read back through the page and written at once; an http(s) URL is fetched
 * on a worker thread. The file goes to the download directory under the temp file name when one
 * is set (it is used once), else under the name the URL and headers suggest.
 */
public class WebViewDownloadListener implements android.webkit.DownloadListener {

    /** Name of the bridge the blob reader script reports to. */
    public static final String BRIDGE_NAME = "AndroidDownloader";

    public final Activity activity;
    public final WebView webView;
    /** Show a loading dialog with the percentage while an http download runs. */
    public final boolean showProgress;
    /** Toast the saved path or the failure when a download ends. */
    public final boolean notifyResult;

    public String downloadDirectory = AppPaths.downloadDir;
    public String tempFileName = null;
    /** When set, an existing file is kept and the new one gets a numbered name. */
    public boolean autoRename = true;
    public DownloadListener callback;

    public final Map<String, File> pendingBlobs = new HashMap<>();
    public int nextBlobId = 0;
    public GameLoader progressDialog;

    public WebViewDownloadListener(Activity activity, WebView webView) {
        this(activity, webView, true, true);
    }

    public WebViewDownloadListener(Activity activity, WebView webView, boolean showProgress, boolean notifyResult) {
        this.activity = activity;
        this.webView = webView;
        this.showProgress = showProgress;
        this.notifyResult = notifyResult;
        webView.addJavascriptInterface(this, BRIDGE_NAME);
    }

    /**
     * Set on a plug-in page: downloads of the plug-in's own addresses are answered by its request
     * handler instead of the network.
     */
    public SdkResourceInterceptor pluginServer = null;

    public void setPluginServer(SdkResourceInterceptor pluginServer) {
        this.pluginServer = pluginServer;
    }

    public void setOnDownloadCallback(DownloadListener callback) {
        this.callback = callback;
    }

    public void setDownloadDirectory(String downloadDirectory) {
        this.downloadDirectory = downloadDirectory;
    }

    /**
     * A full path is accepted too; only its last part is used as the name.
     */
    public void setTempFileName(String tempFileName) {
        this.tempFileName = tempFileName;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    public final File resolveTarget(String url, String contentDisposition, String mimeType) {
        String name;
        if (tempFileName != null && !tempFileName.isEmpty()) {
            name = new File(tempFileName).getName();
            tempFileName = null;
        } else {
            name = URLUtil.guessFileName(url, contentDisposition, mimeType);
        }
        File dir = new File(downloadDirectory);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (autoRename) {
            return FileUtils2.uniqueFile(downloadDirectory, name);
        }
        return new File(dir, name);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        File target = resolveTarget(url, contentDisposition, mimeType);
        android.webkit.WebResourceResponse local = pluginServer == null ? null : pluginServer.interceptRequest(url);
        if (local != null && local.getData() != null) {
            FileUtils2.ensureParentDir(target);
            try (InputStream in = local.getData();
                 OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                reportCompleted(url, target);
            } catch (Exception e) {
                reportFailure(url, "文件保存失败");
            }
        } else if (url.startsWith("data:")) {
            saveDataUrl(url, url, target);
        } else if (url.startsWith("blob:")) {
            String id = String.valueOf(nextBlobId++);
            synchronized (pendingBlobs) {
                pendingBlobs.put(id, target);
            }
            // The blob lives only inside the page, so the page reads it and hands it back as a
            // data URL.
            String script = "(function(){var x=new XMLHttpRequest();x.open('GET','" + url + "',true);"
                    + "x.responseType='blob';"
                    + "x.onload=function(){var r=new FileReader();r.onloadend=function(){"
                    + BRIDGE_NAME + ".onBlobData('" + id + "','" + url + "',r.result);};r.readAsDataURL(x.response);};"
                    + "x.onerror=function(){" + BRIDGE_NAME + ".onBlobError('" + id + "','" + url + "','读取文件失败');};"
                    + "x.send();})();";
            ScriptRunner.evaluate(webView, script);
        } else {
            downloadHttp(url, userAgent, contentLength, target);
        }
    }

    @JavascriptInterface
    public void onBlobData(String id, String url, String dataUrl) {
        File target;
        synchronized (pendingBlobs) {
            target = pendingBlobs.remove(id);
        }
        if (target != null) {
            saveDataUrl(url, dataUrl, target);
        }
    }

    @JavascriptInterface
    public void onBlobError(String id, String url, String error) {
        synchronized (pendingBlobs) {
            pendingBlobs.remove(id);
        }
        reportFailure(url, error);
    }

    /**
     * Only base64 data URLs carry binary data; the part after the first comma is decoded.
     */
    public final void saveDataUrl(String url, String dataUrl, File target) {
        int comma = dataUrl == null ? -1 : dataUrl.indexOf(',');
        if (comma < 0) {
            reportFailure(url, "无效的文件数据");
            return;
        }
        byte[] bytes;
        if (dataUrl.substring(0, comma).endsWith(";base64")) {
            bytes = Base64.decode(dataUrl.substring(comma + 1), Base64.DEFAULT);
        } else {
            bytes = android.net.Uri.decode(dataUrl.substring(comma + 1)).getBytes();
        }
        if (FileUtils2.writeBytes(target, bytes)) {
            reportCompleted(url, target);
        } else {
            reportFailure(url, "文件保存失败");
        }
    }

    public final void downloadHttp(String url, String userAgent, long contentLength, File target) {
        if (showProgress) {
            activity.runOnUiThread(() -> {
                if (progressDialog == null) {
                    progressDialog = new GameLoader(activity);
                }
                progressDialog.showWithMessage("正在下载");
            });
        }
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                if (userAgent != null) {
                    connection.setRequestProperty("User-Agent", userAgent);
                }
                long total = connection.getContentLengthLong();
                if (total <= 0) {
                    total = contentLength;
                }
                FileUtils2.ensureParentDir(target);
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    long current = 0;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        current += read;
                        reportProgress(url, current, total);
                    }
                }
                reportCompleted(url, target);
            } catch (Exception e) {
                target.delete();
                reportFailure(url, e.getMessage() == null ? e.toString() : e.getMessage());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }

    public final void reportProgress(String url, long current, long total) {
        activity.runOnUiThread(() -> {
            if (showProgress && progressDialog != null && total > 0) {
                progressDialog.setMessage("正在下载 " + (current * 100 / total) + "%");
            }
            if (callback != null) {
                callback.onProgress(url, current, total);
            }
        });
    }

    public final void reportCompleted(String url, File target) {
        activity.runOnUiThread(() -> {
            dismissProgress();
            if (notifyResult) {
                ToastUtil.showToast("已保存到\n" + target.getAbsolutePath());
            }
            if (callback != null) {
                callback.onCompleted(url, target.getAbsolutePath());
            }
        });
    }

    public final void reportFailure(String url, String error) {
        activity.runOnUiThread(() -> {
            dismissProgress();
            if (notifyResult) {
                ToastUtil.showToast("下载失败：" + error);
            }
            if (callback != null) {
                callback.onFailure(url, error);
            }
        });
    }

    public final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
