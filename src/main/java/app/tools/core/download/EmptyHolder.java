/*
 * Keeps a single shared download queue that forwards download callbacks to registered listeners
 * and shows queued, running and finished downloads as system notifications. Callers add tasks with
 * addTask, feed progress into updateProgress and start work with startNext. The holder passes
 * itself to UpdateChecker.downloadToFile, so that download's callbacks come back through its
 * listener methods. The tasks map, activeKey and the lazily built notification builders are shared
 * state. When the queue empties, a delayed runnable on the main looper clears that state and drops
 * the singleton.
 */
package app.tools.core.download;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bralerex.tools.beta.R;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import app.activity.AppContext;
import app.db.callback.DownloadListener;
import app.cache.ProjectEntry;
import app.util.Checksums;
import app.util.NotificationHelper;
import app.util.NumberUtils;
import app.util.UpdateChecker;

public class EmptyHolder implements DownloadListener {

    // 通知ID
    private static final int WAITING_CODE = 64001;
    private static final int PROGRESS_CODE = 64002;
    /**
     * Completion notifications use this as the high part of their id; updateProgress combines it
     * with a per-URL checksum.
     */
    private static final int COMPLETE_CODE = 0xfa030000;

    // 通知渠道
    private static final String PROGRESS_KEY = "DownloadProgressNotification";
    private static final String WAITING_KEY = "DownloadWaitNotification";
    private static final String COMPLETE_KEY = "DownloadCompleteNotification";

    /**
     * cleanupRunnable sets this to null, so the next getInstance builds a fresh holder.
     */
    public static @SuppressLint("StaticFieldLeak") EmptyHolder instance;

    public static EmptyHolder setInstance(EmptyHolder instance) {
        EmptyHolder.instance = instance;
        return instance;
    }

    /**
     * 获取单例
     *
     * @return 单例
     */
    public static @NonNull EmptyHolder getInstance() {
        // Double-checked creation. The context is assigned right after construction because the
        // notification getters dereference it.
        if (instance == null) {
            synchronized (EmptyHolder.class) {
                if (instance == null) {
                    instance = new EmptyHolder();
                    instance.context = AppContext.getContext();
                }
            }
        }
        return instance;
    }

    /**
     * 获取单例（当{@link #instance}为空时，返回空）
     *
     * @return 单例
     */
    public static @Nullable EmptyHolder peekInstance() {
        return instance;
    }

    @Override
    public void onCompleted(String url, String file) {
        // Each callback is forwarded unchanged to every registered listener; this is how results
        // of downloadToFile reach the rest of the app.
        Set<DownloadListener> listeners = this.listeners;
        for (DownloadListener listener : listeners) {
            listener.onCompleted(url, file);
        }
    }

    @Override
    public void onFailure(String url, String message) {
        Set<DownloadListener> listeners = this.listeners;
        for (DownloadListener listener : listeners) {
            listener.onFailure(url, message);
        }
    }

    @Override
    public void onProgress(String url, long finished, long total) {
        Set<DownloadListener> listeners = this.listeners;
        for (DownloadListener listener : listeners) {
            listener.onProgress(url, finished, total);
        }
    }

    // 下载列表
    public LinkedHashMap<String, ProjectEntry> tasks = new LinkedHashMap<>();

    // 当前任务URL
    public String activeKey = null;

    // 主线程Handler
    public Handler handler = new Handler(Looper.getMainLooper());

    // 回调的监听者
    public Set<DownloadListener> listeners = new HashSet<>();

    // 上下文
    public Context context;

    // 通知管理器
    public NotificationManager notificationManager;

    // 进度通知
    public Notification.Builder progressBuilder;

    // 等待通知
    public Notification.Builder waitBuilder;

    // 完成的通知
    public Notification.Builder completeBuilder;

    /**
     * 内存销毁
     */
    public final Runnable cleanupRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the main looper 500 ms after scheduleCleanup unless addTask or cancelCleanup
            // removes it first; afterwards getInstance returns a new holder.
            tasks.clear();
            listeners.clear();
            progressBuilder = null;
            completeBuilder = null;
            notificationManager = null;
            setInstance(null);
        }
    };

    public final NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            // Requires a non-null context, so a holder installed via setInstance must have context
            // set before any notification is built.
            notificationManager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE
            );
        }
        return notificationManager;
    }

    public final Notification.Builder getProgressBuilder() {
        if (progressBuilder == null) {
            progressBuilder = NotificationHelper.createBuilder(
                    context, getNotificationManager(), PROGRESS_KEY, "下载进度"
            );
            progressBuilder.setOngoing(true).setSmallIcon(R.mipmap.ic_launcher).setAutoCancel(false);
        }
        return progressBuilder;
    }

    public Notification.Builder getWaitBuilder() {
        if (waitBuilder == null) {
            waitBuilder = NotificationHelper.createBuilder(
                    context, getNotificationManager(), WAITING_KEY, "等待下载"
            );
            waitBuilder.setOngoing(true).setSmallIcon(R.mipmap.ic_launcher).setAutoCancel(false);
        }
        return waitBuilder;
    }

    public Notification.Builder getCompleteBuilder() {
        if (completeBuilder == null) {
            completeBuilder = NotificationHelper.createBuilder(
                    context, getNotificationManager(), COMPLETE_KEY, "下载完成"
            );
            completeBuilder.setOngoing(false).setSmallIcon(R.mipmap.ic_launcher).setAutoCancel(true);
        }
        return completeBuilder;
    }

    // 添加一个任务
    public void addTask(String url, File file, boolean isBackground, boolean isProgress) {
        // A URL that is already queued is ignored, so its original flags are kept. Adding cancels
        // any pending cleanup so the queue is not wiped under the new task.
        if (tasks.containsKey(url)) return;
        cancelCleanup();
        ProjectEntry projectEntry = new ProjectEntry(url, file, isBackground, isProgress);
        tasks.put(url, projectEntry);
    }

    // 更新任务进度
    public void updateProgress(String url, long finished, long total) {
        // 根据下载地址获取进度条实体
        ProjectEntry entry = tasks.get(url);
        if (entry == null) return;
        // Entries whose secondary flag is false produce no notifications and never advance the
        // queue here.
        if (!entry.secondary) return;
        File file = entry.file;
        if (file == null) return;

        // 更新进度
        int percentage = NumberUtils.percentOf(finished, total, 0);
        // For a non-primary entry, 42 makes this URL the active one, while 100 or -1 clears it so
        // startNext can launch the next task.
        if (!entry.primary) activeKey = percentage >= 0 && percentage < 100 ? url : null;

        final NotificationManager manager = getNotificationManager();
        if (percentage < 0 || percentage >= 100) {
            String text = percentage < 0 ? "下载失败" : "下载完成";

            // 移除进度通知
            manager.cancel(PROGRESS_CODE);

            // 更新下载完成的通知
            Notification notifyComplete = getCompleteBuilder()
                    .setContentTitle(file.getName())
                    .setContentText(text)
                    .setWhen(System.currentTimeMillis())
                    .build();
            // The low bits come from the URL's checksum, so each URL gets its own completion
            // notification and a repeat of the same URL replaces it.
            int completeCode = COMPLETE_CODE | Checksums.crc16(url.getBytes());
            manager.notify(completeCode, notifyComplete);
            // Removal must come before the waiting count and the empty check so the finished task
            // is not counted.
            tasks.remove(url);
            updateWaitingNotification();
            if (tasks.isEmpty()) scheduleCleanup();
            else {
                // LinkedHashMap keeps insertion order, so the earliest added remaining task is
                // tried next.
                Iterator<Map.Entry<String, ProjectEntry>> iter = tasks.entrySet().iterator();
                Map.Entry<String, ProjectEntry> entryIndex = iter.next();
                startNext(entryIndex.getKey());
            }
        } else if (!entry.primary) {
            // For 42 the text reads 下载进度42%, and the bar is set to 42 of 100.
            String text = "下载进度" + percentage + "%";

            // 更新进度通知
            Notification notifyProgress = getProgressBuilder()
                    .setProgress(100, percentage, false)
                    .setContentTitle(file.getName())
                    .setContentText(text)
                    .setWhen(System.currentTimeMillis()).build();
            // Assigning the field makes FLAG_NO_CLEAR the only flag on this notification, which
            // stops the user from clearing it.
            notifyProgress.flags = Notification.FLAG_NO_CLEAR;
            manager.notify(PROGRESS_CODE, notifyProgress);
        }
    }

    // 添加监听
    public void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    // 移除监听
    public void removeListener(DownloadListener listener) {
        this.listeners.remove(listener);
    }

    // 取消延时销毁
    public final void cancelCleanup() {
        handler.removeCallbacks(cleanupRunnable);
    }

    // 更新待下载的任务
    public void updateWaitingNotification() {
        final NotificationManager manager = getNotificationManager();
        int waitingCount = 0;
        for (Map.Entry<String, ProjectEntry> entry : tasks.entrySet()) {
            ProjectEntry instance = entry.getValue();
            if (instance.primary) continue;
            // The running task is excluded. For example, three non-primary tasks with one active
            // give a count of 2.
            if (instance.name.equals(activeKey)) continue;
            waitingCount++;
        }
        // With nothing waiting, the notification is removed instead of showing zero.
        if (waitingCount == 0) manager.cancel(WAITING_CODE);
        else {
            String text = waitingCount + "个任务正在等待下载";
            Notification notifyWaiting = getWaitBuilder()
                    .setContentTitle("等待下载")
                    .setContentText(text)
                    .setWhen(System.currentTimeMillis())
                    .build();
            manager.notify(WAITING_CODE, notifyWaiting);
        }
    }

    // 延时释放资源
    public final void scheduleCleanup() {
        long defaultDelay = 500;
        // Removing first keeps at most one pending cleanup and restarts the 500 ms delay.
        handler.removeCallbacks(cleanupRunnable);
        handler.postDelayed(cleanupRunnable, defaultDelay);
    }

    // 没有正在进行的任务时开始下载指定任务
    public void startNext(String url) {
        // Only one download runs at a time. While one is active, this call just refreshes the
        // waiting count, and the task waits until a completion clears activeKey.
        if (activeKey != null) {
            updateWaitingNotification();
            return;
        }

        ProjectEntry entry = tasks.get(url);
        if (entry == null) return;
        // Primary entries are never started from here.
        if (entry.primary) return;
        UpdateChecker.downloadToFile(entry.name, entry.file, this);
    }
}
