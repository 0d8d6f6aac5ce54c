package app.lib.core.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.net.URISyntaxException;

import app.lib.core.model.AppLink;

/**
 * Opens non-web links (intent://, market://, mailto: ...) in the app that handles them.
 */
public class AppUtils {

    /**
     * Null when the URL cannot be parsed or no installed app handles it.
     */
    public static AppLink getIntentForUrl(Context context, String url) {
        if (url == null) return null;
        Intent intent;
        try {
            if (url.startsWith("intent:")) {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
        } catch (URISyntaxException e) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        if (intent.resolveActivity(pm) == null) {
            return null;
        }
        return new AppLink(url, intent);
    }

    public static boolean startIntent(Context context, AppLink link) {
        try {
            Intent intent = link.intent;
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }
}
