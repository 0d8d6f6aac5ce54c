/*
 * Runs a foreground service that posts a sticky notification opening WelcomeActivity, and
 * coordinates start and stop requests through two static flags shared across the process. start()
 * sets starting and launches the service; onStartCommand shows the notification, calls
 * startForeground, then schedules finishStart, which clears starting and performs any stop that
 * stop() deferred by setting running meanwhile. onDestroy resets both flags, while the running
 * state itself is read from ServiceChecker rather than from the flags.
 */
package com.bralerex.tools.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bralerex.tools.activity.WelcomeActivity;
import com.bralerex.tools.R;

import LordaLia.LordaLia.util.util.util.LordaLia.TileFormat;
import app.activity.AppContext;
import app.util.NotificationHelper;
import app.util.ServiceChecker;
import app.util.TitleUtil;

public class FuncRunningService extends Service {

    /**
     * True from start() until finishStart or onDestroy clears it; while it is true, stop() only
     * records a pending stop.
     */
    public static boolean starting;
    // Set when a stop is requested while the service is still starting
    public static boolean running;

    public static boolean isRunning() {
        return ServiceChecker.isRunning(AppContext.getApplicationContext(), FuncRunningService.class.getName());
    }

    public static void start(Context context) {
        if (isRunning()) return;
        starting = true;
        // From API 26 a service started this way has to call startForeground promptly, which
        // onStartCommand does through showForegroundNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, FuncRunningService.class));
        } else {
            context.startService(new Intent(context, FuncRunningService.class));
        }
    }

    private void finishStart() {
        starting = false;
        if (running) stop(this);
    }

    public static void stop(Context context) {
        if (!isRunning()) return;
        // Deferring keeps stopService from running before startForeground; finishStart later calls
        // stop(this) and, with starting now false, really stops.
        if (starting) running = true;
        else context.stopService(new Intent(context, FuncRunningService.class));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        starting = false;
        running = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showForegroundNotification();
        // finishStart runs after a 300 delay on TileFormat's shared poster, so a stop requested in
        // that window is carried out then.
        TileFormat.postDelayedShared(this::finishStart, 300);
        return START_STICKY;
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    public void showForegroundNotification() {
        NotificationManager notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String data = getResources().getString(R.string.app_name);
        Notification.Builder builder = NotificationHelper.createBuilder(this, notifyManager,
                data + "_DefaultChannel", data);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0,
                new Intent(this, WelcomeActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        String sectitle = TitleUtil.getLastTitle();
        // TextUtils.isEmpty covers null too, so with no last title the text becomes the app name
        // plus a fixed suffix.
        if (TextUtils.isEmpty(sectitle)) sectitle = data + " 正在运行";
        builder.setContentTitle(data)
                .setContentText(sectitle)
                .setSmallIcon(com.bralerex.tools.beta.R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setAutoCancel(false);
        //创建通知
        Notification notification = builder.build();
        //设置为停靠提醒
        notification.flags = Notification.FLAG_NO_CLEAR;
        // Posting and startForeground use the same id, so this one notification serves as the
        // foreground notification.
        notifyManager.notify(64000, notification);
        startForeground(64000, notification);
    }
}
