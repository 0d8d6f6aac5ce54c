/*
 * Owns a lazily created WebView with JavaScript enabled and runs scripts in it. Each evaluation is
 * posted to the activity's UI thread, and the result string is passed to the callback.
 */
package app.dornelor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebView;

import app.db.callback.StringCallback;
import app.util.ScriptRunner;

public class WebViewHolder {
    public final Activity activity;
    public WebView webView;

    public WebViewHolder(Activity activity) {
        this.activity = activity;
    }

    private void runScript(String script, StringCallback callback) {
        ScriptRunner.evaluateWithCallback(getWebView(), script, callback::accept);
    }

    // The WebView may only be touched on the UI thread.
    public void evaluate(String script, StringCallback callback) {
        activity.runOnUiThread(() -> runScript(script, callback));
    }

    @SuppressLint("SetJavaScriptEnabled")
    public WebView getWebView() {
        // The WebView is created on the first call, and later calls return the same instance, so
        // interfaces added to it persist.
        if (webView == null) {
            webView = new WebView(activity);
            webView.getSettings().setJavaScriptEnabled(true);
        }
        return webView;
    }
}
