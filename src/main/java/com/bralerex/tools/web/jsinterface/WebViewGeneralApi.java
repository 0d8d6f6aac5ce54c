package com.bralerex.tools.web.jsinterface;

import android.webkit.JavascriptInterface;

import app.common.lib.base.util.system.Layer;
import app.util.ToastUtils;

/**
 * Each method is callable from page JavaScript once this object is added to a WebView. toast and
 * toastLong differ only in the second argument to ToastUtils.show.
 */
public class WebViewGeneralApi {

    @JavascriptInterface
    public boolean copyText(String data) {
        return Layer.copy(data);
    }

    @JavascriptInterface
    public void toast(String message) {
        ToastUtils.show(message, 0);
    }

    @JavascriptInterface
    public void toastLong(String message) {
        ToastUtils.show(message, 1);
    }
}
