/*
 * Holds one point in time as a Date and renders it as text through SimpleDateFormat patterns.
 * Instances are ordered by their millisecond value.
 */
package LordaLia.LordaLia.app.app.app.activity;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AdvanceCallback implements Comparable<AdvanceCallback> {
    public Date date;

    public static AdvanceCallback fromSeconds(int seconds) {
        // The long literal makes the product long, so large second counts do not overflow int:
        // 3,000,000 seconds gives 3,000,000,000 ms, which is past the int limit.
        return new AdvanceCallback(seconds * 1000L);
    }

    @NonNull
    @Override
    public String toString() {
        return format("");
    }

    @Override
    public int compareTo(AdvanceCallback dateTime) {
        return Long.compare(date.getTime(), dateTime.date.getTime());
    }

    @SuppressLint("SimpleDateFormat")
    public String format(String flag) {
        // An empty or null flag gives the compact digits-only form. A flag such as "-" gives
        // yyyy-MM-dd HH:mm:ss.SSS, with the flag separating only the date parts.
        SimpleDateFormat dateFormat = TextUtils.isEmpty(flag) ?
                new SimpleDateFormat("yyyyMMddHHmmssSSS") :
                new SimpleDateFormat("yyyy" + flag + "MM" + flag + "dd HH:mm:ss.SSS");
        return dateFormat.format(date);
    }

    public int toEpochSeconds() {
        // Integer division drops the milliseconds, so 1999 ms becomes 1 second.
        return (int) (date.getTime() / 1000);
    }

    @SuppressLint("SimpleDateFormat")
    public String formatWithoutMillis(String flag) {
        SimpleDateFormat dateFormat = TextUtils.isEmpty(flag) ?
                new SimpleDateFormat("yyyyMMddHHmmss") :
                new SimpleDateFormat("yyyy" + flag + "MM" + flag + "dd HH:mm:ss");
        return dateFormat.format(date);
    }

    public String formatDefault() {
        return formatWithoutMillis("-");
    }

    public AdvanceCallback() {
        date = new Date();
    }

    public AdvanceCallback(long epochMilli) {
        date = new Date(epochMilli);
    }
}
