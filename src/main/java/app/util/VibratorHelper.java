/*
 * Triggers short vibrations through the application context.
 */
package app.util;

import android.content.Context;
import android.os.Vibrator;

import app.activity.AppContext;

public class VibratorHelper {
    public static Vibrator getVibrator(Context context) {
        return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static void vibrate() {
        // Default pulse length is 80 milliseconds.
        vibrate(80);
    }

    public static void vibrate(long duration) {
        Context context = AppContext.getContext();
        Vibrator vibrator = getVibrator(context);
        // Devices with no vibration service or no vibrator hardware do nothing.
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(duration);
        }
    }
}
