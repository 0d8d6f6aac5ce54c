/*
 * Wraps LocalBroadcastManager for in-process broadcasts, binding it to the application context
 * each time. Receivers registered here are therefore reached by sendBroadcast and removed by
 * unregister, whichever activity is current.
 */
package app.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class RomAccessor {

    public static void register(@NonNull BroadcastReceiver broadcastReceiver, @NonNull IntentFilter intentFilter) {
        LocalBroadcastManager.getInstance(AppContext.getApplicationContext()).registerReceiver(broadcastReceiver, intentFilter);
    }

    public static void sendBroadcast(String action) {
        // Builds an intent carrying only the action, so receivers match on the action alone.
        Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    public static void sendBroadcast(@NonNull Intent intent) {
        LocalBroadcastManager.getInstance(AppContext.getApplicationContext()).sendBroadcast(intent);
    }

    public static void unregister(@NonNull BroadcastReceiver broadcastReceiver) {
        LocalBroadcastManager.getInstance(AppContext.getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }
}
