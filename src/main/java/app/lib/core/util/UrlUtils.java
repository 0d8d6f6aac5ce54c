package app.lib.core.util;

import android.net.Uri;
import android.text.TextUtils;

/**
 * URL checks for the in-app browser.
 */
public class UrlUtils {

    /**
     * True for http, https, file and about links, the ones the WebView loads itself.
     */
    public static boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme)
                || "https".equalsIgnoreCase(scheme)
                || "file".equalsIgnoreCase(scheme)
                || "about".equalsIgnoreCase(scheme);
    }

    /**
     * Compares two URLs ignoring a trailing slash and the fragment; two nulls are the same.
     */
    public static boolean isSameUrl(String a, String b) {
        if (a == null || b == null) return a == b;
        return normalize(a).equals(normalize(b));
    }

    public static String normalize(String url) {
        int hash = url.indexOf('#');
        if (hash >= 0) url = url.substring(0, hash);
        if (url.endsWith("/")) url = url.substring(0, url.length() - 1);
        return url;
    }
}
