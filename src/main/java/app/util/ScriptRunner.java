package app.util;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONTokener;

import app.assets.io.FileUtils2;
import app.db.callback.StringCallback;

/**
 * Small helpers for the pages hosted in a WebView: running script on the UI thread, answering an
 * intercepted request with bytes or a file, and tearing a WebView down.
 */
public class ScriptRunner {

    /**
     * Runs the script and drops its result. WebView calls must come from the UI thread, so a call
     * from another thread is posted to the view.
     */
    public static void evaluate(WebView webView, String script) {
        evaluateWithCallback(webView, script, null);
    }

    /**
     * The WebView hands back a JSON value, so a string arrives in quotes and escaped; the callback
     * gets the string's value, and null or undefined arrive as the text null.
     */
    public static void evaluateWithCallback(WebView webView, String script, ValueCallback<String> callback) {
        if (webView == null) {
            return;
        }
        Runnable action = () -> webView.evaluateJavascript(script, callback == null ? null : rawResult -> callback.onReceiveValue(unquote(rawResult)));
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            webView.post(action);
        }
    }

    /**
     * The callback gets a string's value, as with evaluateWithCallback.
     */
    public static void evaluate(WebView webView, String script, StringCallback callback) {
        evaluateWithCallback(webView, script, callback == null ? null : callback::accept);
    }

    public static void run(WebView webView, String script) {
        evaluate(webView, script);
    }

    public static void runScript(WebView webView, String script) {
        evaluate(webView, script);
    }

    public static void loadScript(WebView webView, String script) {
        evaluate(webView, script);
    }

    /**
     * Reads the script file and runs it in the page; a missing file runs nothing.
     */
    public static void injectScript(WebView webView, String scriptPath) {
        byte[] bytes = FileUtils2.readBytes(scriptPath);
        if (bytes == null || bytes.length == 0) {
            return;
        }
        evaluate(webView, new String(bytes, java.nio.charset.StandardCharsets.UTF_8));
    }

    public static String unquote(String rawResult) {
        if (rawResult == null) {
            return null;
        }
        if (rawResult.length() >= 2 && rawResult.charAt(0) == '"' && rawResult.charAt(rawResult.length() - 1) == '"') {
            try {
                return (String) new JSONTokener(rawResult).nextValue();
            } catch (JSONException e) {
                return rawResult;
            }
        }
        return rawResult;
    }

    /**
     * A binary response for an intercepted request; null bytes give null, so the request goes on
     * to the default handling. A page loaded from a file reads it from another origin, which the
     * WebView allows only with the header that lets every origin read it.
     */
    public static WebResourceResponse toResponse(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        WebResourceResponse response = createBytesResponse("application/octet-stream", null, bytes);
        response.setResponseHeaders(java.util.Collections.singletonMap("Access-Control-Allow-Origin", "*"));
        return response;
    }

    public static WebResourceResponse createBytesResponse(String mime, String encoding, byte[] bytes) {
        return new WebResourceResponse(mime, encoding, new ByteArrayInputStream(bytes));
    }

    /**
     * Null when the file cannot be opened.
     */
    public static WebResourceResponse createFileResponse(String mime, String encoding, File file) {
        try {
            InputStream in = new FileInputStream(file);
            return new WebResourceResponse(mime, encoding, in);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * The MIME type is guessed from the file name.
     */
    public static WebResourceResponse buildResponse(File file) {
        if (file == null) {
            return null;
        }
        return createFileResponse(FileUtils2.guessContentType(file.getName()), null, file);
    }

    /**
     * Detaches the view from its parent, stops it and frees it; the view is unusable afterwards.
     */
    public static void destroyWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.stopLoading();
        webView.loadUrl("about:blank");
        webView.clearHistory();
        webView.removeAllViews();
        webView.destroy();
    }

    public static void release(WebView webView) {
        destroyWebView(webView);
    }

    /**
     * The page title, or "" while the view has none.
     */
    public static String getTitle(WebView webView) {
        String title = webView == null ? null : webView.getTitle();
        return title == null ? "" : title;
    }

    /**
     * A page with no address, or the blank page, has nothing to go back through: back leaves.
     */
    public static boolean isExitUrl(String url) {
        return url == null || url.isEmpty() || url.equals("about:blank");
    }
}
