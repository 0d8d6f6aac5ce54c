package lib.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;

import app.activity.AppContext;
import app.db.callback.StringCallback;

/**
 * Puts plain text on the system clipboard through the application context.
 */
public class ClipboardHelper {

    public static ClipboardManager getClipboardManager() {
        return (ClipboardManager) AppContext.getApplicationContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * Returns false when the clipboard service is missing or refuses the clip, so callers can
     * tell the user whether the copy took place.
     */
    public static boolean copyToClipboard(String text) {
        try {
            ClipboardManager manager = getClipboardManager();
            if (manager == null) {
                return false;
            }
            manager.setPrimaryClip(ClipData.newPlainText(null, text));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Puts raw bytes on the clipboard as text, one char per byte (ISO-8859-1), so getBytes gives
     * the same bytes back.
     */
    public static boolean copyBytes(byte[] bytes) {
        if (bytes == null) {
            return false;
        }
        return copyToClipboard(new String(bytes, StandardCharsets.ISO_8859_1));
    }

    /**
     * The clipboard text as raw bytes, one byte per char (ISO-8859-1); null when the clipboard is
     * empty or cannot be read.
     */
    public static byte[] getBytes() {
        String text = getClipboardText();
        if (text == null) {
            return null;
        }
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * The clipboard's first item as text, read now on the calling thread; null when the clipboard
     * is empty or cannot be read.
     */
    public static String getClipboardText() {
        try {
            ClipboardManager manager = getClipboardManager();
            if (manager == null || !manager.hasPrimaryClip()) {
                return null;
            }
            ClipData clip = manager.getPrimaryClip();
            if (clip == null || clip.getItemCount() == 0) {
                return null;
            }
            CharSequence text = clip.getItemAt(0).coerceToText(AppContext.getApplicationContext());
            return text == null ? null : text.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the clipboard's first item as text on the main thread and hands it to callback. An
     * empty clipboard, or one that cannot be read, calls nothing.
     */
    public static void readText(StringCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                ClipboardManager manager = getClipboardManager();
                if (manager == null || !manager.hasPrimaryClip()) {
                    return;
                }
                ClipData clip = manager.getPrimaryClip();
                if (clip == null || clip.getItemCount() == 0) {
                    return;
                }
                CharSequence text = clip.getItemAt(0).coerceToText(AppContext.getApplicationContext());
                if (text != null) {
                    callback.accept(text.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
