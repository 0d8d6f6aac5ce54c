/*
 * Reports whether a service with the given class name appears among the running services listed by
 * ActivityManager.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceChecker {

    public static boolean isRunning(Context ctx, String serviceClassName) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 100 entries are checked, so a match beyond them reports false.
        List<ActivityManager.RunningServiceInfo> tasks = am.getRunningServices(100);
        for (ActivityManager.RunningServiceInfo task : tasks) {
            if (serviceClassName.equals(task.service.getClassName())) {
               return true;
            }
        }
        return false;
    }
}
