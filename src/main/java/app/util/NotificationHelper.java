/*
 * Returns a notification builder that works across Android versions, registering a channel where
 * the platform requires one.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationHelper {
    public static Notification.Builder createBuilder(Context context, NotificationManager manager, String channelId, String channelName) {
        Notification.Builder builder;
        // From API 26 a builder must name a channel, so the channel is created with default
        // importance before the builder is bound to its ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        return builder;
    }
}
