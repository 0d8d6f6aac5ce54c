/*
 * Turns a byte count into text with B, KB, MB or GB units, two decimals above bytes.
 */
package app.util;

import android.annotation.SuppressLint;

public class FileSizeFormatter {
    @SuppressLint("DefaultLocale")
    public static String format(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            // Example: 1536 gives "1.50KB"; without an explicit locale the decimal separator
            // follows the device default.
            return String.format("%.2fKB", size / 1024f);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format("%.2fMB", size / (1024f * 1024));
        } else {
            return String.format("%.2fGB", size / (1024f * 1024 * 1024));
        }
    }
}
