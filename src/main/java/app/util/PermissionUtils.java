package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bralerex.tools.R;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import app.app.core.core.core.util.AppActivityManager;
import app.ui.dialog.PermissionDialog;

/**
 * Runs work that needs the shared storage only once access is held. When it is not held yet, the
 * PermissionDialog explains the permissions and asks for them; the callback then hears whether
 * they were granted.
 */
public class PermissionUtils {

    /**
     * The storage permissions every file-reading feature asks for. From Android 11 the dialog
     * turns them into the all-files access of the system settings.
     */
    public static final List<String> STORAGE_PERMISSIONS = Arrays.asList(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE);

    /**
     * onGranted runs on the main thread once access is held, at once when it already was.
     * onDenied runs when the user refused; by default nothing is done then.
     */
    public interface PermissionCallback {
        void onGranted();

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
     * Asks for storage access from the activity in front and runs the callback as described on
     * PermissionCallback. Without an activity that can show the dialog, the callback is told the
     * access was denied.
     */
    public static void requestAccess(PermissionCallback callback) {
        request(callback, STORAGE_PERMISSIONS);
    }

    public static void requestFileAccess(PermissionCallback callback) {
        requestAccess(callback);
    }

    public static void requestAllFiles(PermissionCallback callback) {
        requestAccess(callback);
    }

    public static void execute(PermissionCallback callback) {
        requestAccess(callback);
    }

    public static void runTask(PermissionCallback callback) {
        requestAccess(callback);
    }

    /**
     * Files in the app's own storage need no permission, so work on such a path runs at once;
     * any other path goes through requestAccess.
     */
    public static void submit(PermissionCallback callback, String path) {
        Context context = AppActivityManager.getInstance().getApplicationContext();
        if (isAppPrivatePath(context, path)) {
            callback.onGranted();
        } else {
            requestAccess(callback);
        }
    }

    public static void request(PermissionCallback callback, List<String> permissions) {
        Activity activity = AppActivityManager.getInstance().getCurrentActivity();
        Context context = activity != null ? activity : AppActivityManager.getInstance().getApplicationContext();
        if (checkPermissions(context, permissions.toArray(new String[0]), true)) {
            callback.onGranted();
            return;
        }
        if (!(activity instanceof AppCompatActivity) || activity.isFinishing()) {
            callback.onDenied();
            return;
        }
        new PermissionDialog((AppCompatActivity) activity, callback, permissions).show();
    }

    /**
     * True when every permission is granted; with allFiles also the all-files access that Android
     * 11 and later ask for instead of the storage permissions.
     */
    public static boolean checkPermissions(Context context, String[] permissions, boolean allFiles) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                // From Android 11 the storage permissions are no longer granted one by one; the
                // all-files access stands for them.
                if (isStoragePermission(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                        && hasAllFilesAccess()) {
                    continue;
                }
                return false;
            }
        }
        return !allFiles || hasAllFilesAccess();
    }

    /**
     * Always true before Android 11, where the storage permissions alone give access.
     */
    public static boolean hasAllFilesAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        }
        return true;
    }

    public static boolean isStoragePermission(String permission) {
        return STORAGE_PERMISSIONS.contains(permission);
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

    public static int getPermissionIcon(String permission) {
        if (isStoragePermission(permission)) {
            return R.drawable.ic_permission_storage;
        }
        return R.drawable.ic_permission_other;
    }

    public static String getPermissionName(String permission) {
        if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
            return "读取存储";
        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            return "写入存储";
        }
        // Any other permission is shown by the last part of its name, such as "CAMERA".
        return permission.substring(permission.lastIndexOf('.') + 1);
    }

    public static String getPermissionDescription(String permission) {
        if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
            return "用于打开游戏文件、图片和插件";
        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            return "用于保存修改后的游戏文件和导出的图片";
        }
        return "用于" + getPermissionName(permission) + "相关功能";
    }
}
