package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.PermissionChecker;

import com.bralerex.tools.beta.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import app.app.core.core.core.util.AppActivityManager;
import app.ui.dialog.PermissionDialog;
import app.tools.core.settings.AppContext;

public class PermissionUtils {

    /**
     * A null or empty permission counts as missing, so a caller asking about it is always told to
     * request it.
     */
    public static boolean isPermissionMissing(Context context, String permission, boolean checkAll) {
        if (permission == null || permission.length() == 0) {
            return true;
        }
        boolean hasSf = PermissionChecker.checkSelfPermission(context, permission)
                == PermissionChecker.PERMISSION_GRANTED;
        // With checkAll, a granted storage permission is not enough on its own; all-files access
        // must also pass, so both must hold.
        if (checkAll && hasSf && (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE))) {
            return !hasAllFilesAccess();
        }
        return !hasSf;
    }

    public static String getPermissionLabel(String permission) {
        // permission must not be null, because a Java switch on a null String throws
        // NullPointerException. Unknown permissions are returned unchanged as their own label.
        switch (permission) {
            case Settings.ACTION_APPLICATION_DETAILS_SETTINGS:
                return "所有文件访问权限";
            case Manifest.permission.SYSTEM_ALERT_WINDOW:
                return "悬浮窗权限";
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return "存储权限";
            default:
                return permission;
        }
    }

    /**
     * permission must not be null. Unknown permissions fall back to the launcher icon.
     */
    public static int getPermissionIcon(String permission) {
        switch (permission) {
            case Manifest.permission.SYSTEM_ALERT_WINDOW:
                return 2131165503;
            case Settings.ACTION_APPLICATION_DETAILS_SETTINGS:
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return 2131165504;
            default:
                return R.mipmap.ic_launcher;
        }
    }

    /**
     * permission must not be null. Unknown permissions get an empty description.
     */
    public static String getPermissionDescription(String permission) {
        switch (permission) {
            case Settings.ACTION_APPLICATION_DETAILS_SETTINGS:
                return "所有文件访问权限";
            case Manifest.permission.SYSTEM_ALERT_WINDOW:
                return "用于显示便签悬浮窗";
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return "用于读取和存储文件";
            default:
                return "";
        }
    }

    public static void requestStoragePermission(PermissionCallback event) {
        // Wraps the caller's callback so that a denial also refreshes AppContext, after the caller
        // has been told.
        PermissionCallback permissionCallback = new PermissionCallback() {
            @Override
            public void onGranted() {
                event.onGranted();
            }

            @Override
            public void onDenied() {
                event.onDenied();
                AppContext.getInstance().refresh();
            }
        };
        requestPermissions(permissionCallback, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void showPermissionDialog(PermissionCallback event, String permission) {
        // The top activity must be an AppCompatActivity, or the cast throws ClassCastException.
        new PermissionDialog((AppCompatActivity) AppActivityManager.getInstance().getTopActivity(),
                event, Collections.singletonList(permission)).show();
    }

    /**
     * An empty array yields true. The loop stops at the first missing permission.
     */
    public static boolean allGranted(Context context, String[] permissions, boolean verifyDeep) {
        for (String permission : permissions) {
            if (isPermissionMissing(context, permission, verifyDeep)) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(PermissionCallback event, String... permissions) {
        Activity activity = AppActivityManager.getInstance().getTopActivity();
        // Without an AppCompatActivity on top the dialog cannot be shown. A null or empty request
        // is reported as denied at once.
        if (!(activity instanceof AppCompatActivity)
                || permissions == null
                || permissions.length == 0) {
            event.onDenied();
            return;
        }
        // Only permissions still missing under the full check, including all-files access for
        // storage, are passed to the dialog.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (isPermissionMissing(activity, permission, true)) {
                missing.add(permission);
            }
        }
        if (missing.size() > 0) {
            new PermissionDialog((AppCompatActivity) activity, event, missing).show();
        } else {
            event.onGranted();
        }
    }

    public static boolean hasAllFilesAccess() {
        // Below Android 11 there is no separate all-files access, so the storage permission check
        // alone decides.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return true;
        }
        // 通过创建并删除临时文件检测外部存储的写入权限
        File file = new File(
                Environment.getExternalStorageDirectory(),
                "yz_" + UUID.randomUUID()
        );
        boolean created = false;
        try {
            created = file.createNewFile();
        } catch (Exception e) {
            // 忽略
        }
        // A random UUID name avoids hitting an existing file. If the file exists, access is judged
        // by whether it can also be deleted. Otherwise the result is the outcome of the create
        // attempt.
        if (file.exists()) {
            return file.delete();
        } else {
            return created;
        }
    }

    public interface PermissionCallback {

        void onGranted();

        /**
         * A refusal does nothing unless the callback says otherwise.
         */
        default void onDenied() {
        }
    }

    /**
     * A task run once storage access is held; the same contract as PermissionCallback.
     */
    public interface ClickAction extends PermissionCallback {
    }

    /**
     * Base for callers that only act on a grant.
     */
    public abstract static class ExternalStorageCallbackAdapter implements PermissionCallback {
        @Override
        public void onDenied() {
            // A refusal leaves the caller's state as it was.
        }
    }

    /**
     * Every one of these asks for storage access as requestStoragePermission does and runs the
     * callback's onGranted once it is held.
     */
    public static void requestAccess(PermissionCallback callback) {
        requestStoragePermission(callback);
    }

    public static void requestFileAccess(PermissionCallback callback) {
        requestStoragePermission(callback);
    }

    public static void requestAllFiles(PermissionCallback callback) {
        requestStoragePermission(callback);
    }

    public static void execute(PermissionCallback callback) {
        requestStoragePermission(callback);
    }

    public static void runTask(PermissionCallback callback) {
        requestStoragePermission(callback);
    }

    /**
     * Files in the app's own storage need no permission, so work on such a path runs at once;
     * any other path goes through requestStoragePermission.
     */
    public static void submit(PermissionCallback callback, String path) {
        Context context = AppActivityManager.getInstance().getApplicationContext();
        if (isAppPrivatePath(context, path)) {
            callback.onGranted();
        } else {
            requestStoragePermission(callback);
        }
    }

    public static boolean isAppPrivatePath(Context context, String path) {
        if (path == null || context == null) {
            return false;
        }
        String target = new File(path).getAbsolutePath();
        File external = context.getExternalFilesDir(null);
        File externalApp = external == null ? null : external.getParentFile();
        return target.startsWith(context.getFilesDir().getParentFile().getAbsolutePath())
                || (externalApp != null && target.startsWith(externalApp.getAbsolutePath()));
    }
}
