package app.lib.core.util;

import android.content.Context;
import android.content.Intent;

/**
 * Sends text to another app through the system share sheet.
 */
public class ShareUtils {

    /**
     * The title heads the chooser and goes along as the subject.
     */
    public static void shareText(Context context, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, title);
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    public static void share(Context context, String title, String text) {
        shareText(context, title, text);
    }
}
