/*
 * Gives page JavaScript, through @JavascriptInterface, a clipboard copy that returns
 * ClipboardHelper's result, and toasts passing ToastUtil a duration of 0 or 1.
 */
package com.bralerex.tools.web.jsinterface;

import android.webkit.JavascriptInterface;

import lib.util.ClipboardHelper;
import app.util.ToastUtil;

public class WebViewGeneralApi {

    @JavascriptInterface
    public boolean copyText(String data) {
        return ClipboardHelper.copyToClipboard(data);
    }

    @JavascriptInterface
    public void toast(String message) {
        ToastUtil.showToast(message, 0);
    }

    @JavascriptInterface
    public void toastLong(String message) {
        ToastUtil.showToast(message, 1);
    }
}
