/*
 * Routes tasks to three places, all through static helpers. postToUi and postToUiDelayed hand
 * tasks to the EmptyHolder thread. postShared and postDelayedShared go through the lazily built
 * singleton's Handler on the main looper. executeOnDiskIO uses a fixed pool of four disk threads.
 * Both post paths run a task inline when the caller is already on the target thread.
 */
package LordaLia.LordaLia.util.util.util.LordaLia;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class TileFormat {

    public static TileFormat sInstance;//单例

    public final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * At most four threads run tasks, and extra tasks wait in the pool's queue. Threads are named
     * arch_disk_io_0, arch_disk_io_1 and so on from the shared counter.
     */
    public final ExecutorService mDiskIO = Executors.newFixedThreadPool(4,
            new ThreadFactory() {
                public final AtomicInteger mCount = new AtomicInteger(0);

                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable);
                    thread.setName(String.format("arch_disk_io_%d", mCount.getAndIncrement()));
                    return thread;
                }
            });


    @NonNull
    public static TileFormat getInstance() {
        if (sInstance != null) {
            return sInstance;
        }

        synchronized (TileFormat.class) {
            if (sInstance == null) {
                sInstance = new TileFormat();
            }
        }

        return sInstance;
    }

    /**
     * This goes to EmptyHolder's custom-ui-thread, not to the main looper used by post.
     */
    public static void postToUi(Runnable task) {
        EmptyHolder.getInstance().post(task);
    }

    public static void postToUiDelayed(Runnable task, long delay) {
        EmptyHolder.getInstance().postDelayed(task, delay);
    }

    public static void postShared(Runnable task){
        getInstance().post(task);
    }

    public static void postDelayedShared(Runnable task, long delayTime) {
        getInstance().postDelayed(task, delayTime);
    }

    public final void post(@NonNull final Runnable task) {
        if (isMainThread()) {
            task.run();
        } else {
            mMainHandler.post(task);
        }
    }

    public final void postDelayed(@NonNull final Runnable task, long delayTime) {
        // Zero or a negative delay takes the post path. For example, postDelayed(t, 0) called on
        // the main thread runs t before returning.
        if (delayTime <= 0) {
            post(task);
        } else {
            mMainHandler.postDelayed(task,delayTime);
        }
    }

    public static boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * If the sleep is interrupted, the stack trace is printed and the method returns early,
     * without telling the caller.
     */
    public static void sleepQuietly(final long time) {
        try {
            Thread.sleep(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void executeOnDiskIO(Runnable task) {
        // The first call builds the singleton, which creates the pool and the main-looper Handler.
        getInstance().mDiskIO.execute(task);
    }
}
