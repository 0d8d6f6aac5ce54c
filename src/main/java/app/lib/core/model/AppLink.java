package app.lib.core.model;

import android.content.Intent;

/**
 * A link the web page hands to another app: the intent built from the URL and the URL itself.
 */
public class AppLink {
    public final String url;
    public final Intent intent;

    public AppLink(String url, Intent intent) {
        this.url = url;
        this.intent = intent;
    }
}
