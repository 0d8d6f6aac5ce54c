package app.app.core.core.core.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the application and its open activities, registered once by the Application through
 * init. The last entry of activities is the top one; foreground means at least one activity is
 * started.
 */
public class AppActivityManager implements Application.ActivityLifecycleCallbacks {

    // 单例实例
    public static AppActivityManager instance;
    public Application application;
    // 打开的Activity，最后一个在最上层
    public final List<Activity> activities = new ArrayList<>();
    public final Set<ForegroundListener> foregroundListeners = new HashSet<>();
    public Activity currentActivity = null;
    public int startedCount = 0;

    public static AppActivityManager getInstance() {
        if (instance == null) {
            instance = new AppActivityManager();
        }
        return instance;
    }

    /**
     * 注册Activity生命周期，只在Application.onCreate中调用一次
     */
    public static void init(Application application) {
        AppActivityManager manager = getInstance();
        if (manager.application != null) {
            return;
        }
        manager.application = application;
        application.registerActivityLifecycleCallbacks(manager);
    }

    public Context getApplicationContext() {
        return application == null ? null : application.getApplicationContext();
    }

    /**
     * The resumed activity, or the top one while none is resumed; null when nothing is open.
     */
    public Context getCurrentContext() {
        return getCurrentActivity();
    }

    public Activity getCurrentActivity() {
        if (currentActivity != null) {
            return currentActivity;
        }
        return getTopActivity();
    }

    public Activity getTopActivity() {
        if (activities.isEmpty()) {
            return null;
        }
        return activities.get(activities.size() - 1);
    }

    /**
     * The most recently opened activity of that class, or null.
     */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T findActivity(Class<T> activityClass) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (activity.getClass() == activityClass) {
                return (T) activity;
            }
        }
        return null;
    }

    /**
     * The content root of the top activity's window, or null when nothing is open.
     */
    public View getRootView() {
        Activity activity = getTopActivity();
        if (activity == null) {
            return null;
        }
        return activity.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    public void finishAllActivities() {
        // A copy is walked, since each finish reaches onActivityDestroyed and edits the list.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public boolean isForeground() {
        return startedCount > 0;
    }

    public void addForegroundListener(ForegroundListener listener) {
        if (listener == null) {
            return;
        }
        foregroundListeners.add(listener);
    }

    public void removeForegroundListener(ForegroundListener listener) {
        foregroundListeners.remove(listener);
    }

    public final void dispatchForeground(boolean foreground) {
        // A copy, so a listener may remove itself (a dialog that dismisses) while being told.
        for (ForegroundListener listener : new ArrayList<>(foregroundListeners)) {
            listener.onForegroundChanged(foreground);
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        startedCount++;
        // Only the step from no started activity to one is a change of state.
        if (startedCount == 1) {
            dispatchForeground(true);
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        if (startedCount > 0) {
            startedCount--;
            if (startedCount == 0) {
                dispatchForeground(false);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        activities.remove(activity);
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    /**
     * 应用进入前台或后台时的回调
     */
    public interface ForegroundListener {
        void onForegroundChanged(boolean foreground);
    }
}
