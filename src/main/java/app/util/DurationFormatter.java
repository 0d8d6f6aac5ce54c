/*
 * Formats a millisecond count in the largest unit it reaches, with two decimals above one second:
 * 90000 gives 1.50 minutes, and values under 1000, negatives included, stay whole milliseconds.
 */
package app.util;

import android.annotation.SuppressLint;

public class DurationFormatter {
    @SuppressLint("DefaultLocale")
    public static String format(long duration) {
        if (duration < 1000) {
            return duration + "毫秒";
        } else if (duration < 60000) {
            return String.format("%.2f秒", duration / 1000f);
        } else if (duration < 3600000) {
            return String.format("%.2f分钟", duration / 60000f);
        } else {
            return String.format("%.2f小时", duration / 3600000f);
        }
    }
}
