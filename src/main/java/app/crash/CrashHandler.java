/*
 * Captures uncaught exceptions for the whole app and stores them under the external cache's error
 * folder, in an append-only history file and a single current-crash file. Once registerHandler
 * installs the singleton, uncaughtException passes the throwable to handleException, which formats
 * it and calls saveCrashInfo. saveCrashInfo adds time, page, device and app headers, then
 * appendToErrorLog writes the history and overwrites the current-crash file. readCurrentError
 * later returns that current crash once and deletes it. The static initializer needs AppContext's
 * application context before the class is first used.
 */
package app.crash;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.activity.AppContext;
import app.app.core.core.core.util.AppActivityManager;
import app.settings.AppPreferences;
import app.util.AppHelper;
import app.util.TitleUtil;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static final File ERROR_ALL_FILE;
    static {
        // The same folder is the parent of the current-crash path built in writeCurrentError and
        // readCurrentError, so creating it here lets those writes succeed.
        File errorDir = new File(AppContext.getApplicationContext().getExternalCacheDir(), "error");
        if (!errorDir.exists()) {
            errorDir.mkdirs();
        }
        ERROR_ALL_FILE = new File(errorDir, "error_all.txt");
    }
    public static CrashHandler getInstance() {
        return INSTANCE;
    }
    /**
     * The saved previous handler doubles as the registered flag: once it is non-null, later calls
     * return without installing again.
     */
    public void registerHandler() {
        if (defaultHandler != null) {
            return;
        }

        // Thread的未捕获异常的默认处理器
        // 获取系统默认的UncaughtException处理器
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static final CrashHandler INSTANCE = new CrashHandler();
    public Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * The file is opened without append, so it only ever holds the latest error; a null or empty
     * error deletes it instead. Closing the PrintWriter flushes and closes the wrapped writers,
     * and pw stays null if opening the file throws.
     */
    public static void writeCurrentError(String error) {
        File errorDir = new File(AppContext.getApplicationContext().getExternalCacheDir().getPath() + "/error/error_current.txt");
        if (TextUtils.isEmpty(error)) {
            errorDir.delete();
            return;
        }
        PrintWriter pw = null;
        try {
            FileWriter fw = new FileWriter(errorDir, false);
            BufferedWriter bw = new BufferedWriter(fw);
            pw = new PrintWriter(bw);
            pw.println(error);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }
    /**
     * Reads the pending crash at most once: the file is deleted on every path that finds it. When
     * error logging is disabled, the content is discarded and null is returned. Otherwise each
     * line gets a trailing "\n", and a read failure still deletes the file and returns whatever
     * was read, possibly an empty string.
     */
    public static String readCurrentError() {
        File errorDir = new File(AppContext.getApplicationContext().getExternalCacheDir().getPath() + "/error/error_current.txt");
        if (!errorDir.exists()) {
            return null;
        }
        if (!AppPreferences.isErrorLogEnable()) {
            TitleUtil.trackView("崩溃信息弹窗");
            errorDir.delete();
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try {
            FileReader fr = new FileReader(errorDir);
            BufferedReader bw = new BufferedReader(fr);
            String line;
            while ((line = bw.readLine()) != null) {
                sb.append(line).append("\n");
            }
            fr.close();
            bw.close();
        } catch (IOException ignored) {}
        errorDir.delete();
        TitleUtil.trackView("崩溃信息弹窗");
        return sb.toString();
    }
    public static void appendToErrorLog(String error) {
        PrintWriter pw = null;
        try {
            /**
             * FileWriter(File file,boolean append)
             * append 允许在文件末尾写入
             */
            FileWriter fw = new FileWriter(ERROR_ALL_FILE, true);
            BufferedWriter bw = new BufferedWriter(fw);
            pw = new PrintWriter(bw);
            pw.println(error);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
        // 把本次异常信息写入到另一个文件，供APP读取，然后显示弹出框
        writeCurrentError(error);
    }

    /**
     * handleException returns true for any non-null throwable, so the previous default handler is
     * reached only for a null one.
     * A handled crash ends the process, which would otherwise linger with the crashed thread gone.
     */
    @Override
    public void uncaughtException(@NonNull Thread thread, @NonNull Throwable ex) {
        // 未处理的异常交给系统默认的异常处理器
        if (!handleException(ex) && null != this.defaultHandler) {
            this.defaultHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }

    }

    /**
     * Order is save to the files, report with the last page title, then finish all activities; any
     * exception in these steps is printed and swallowed, so the result is still true.
     */
    public final boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        try {
            String tn = Thread.currentThread().getName();
            final StringBuilder sb = new StringBuilder();
            // A null message is appended as the text "null".
            sb.append(ex.getMessage()).append("\n");
            StringWriter writer = new StringWriter();
            PrintWriter printer = new PrintWriter(writer);
            ex.printStackTrace(printer);
            sb.append(writer);
            // For example, a 2600-character text is cut to its first 2000 characters and then gets
            // "... more", giving 2008 characters.
            if (sb.length() > 2000) {
                // 限制总长度(2000)
                sb.delete(2000, sb.length());
                sb.append("... more");
            }
            String filename = sb.toString();
            saveCrashInfo(filename);
            // 追加日志到APP
            String pageName = TitleUtil.getLastTitle();
            TitleUtil.report(pageName, filename);
            if (!TextUtils.isEmpty(pageName)) {
                String pageInfo = "页面：" + pageName;
            }
            String crashInfo = tn + ": 程序闪退，并保存崩溃信息";
            //完全退出APP
            AppActivityManager.getInstance().finishAllActivities();
        }catch(Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 保存软件捕获的异常信息，附带发生的时间、页面、设备信息与应用信息
     */
    @SuppressLint("SimpleDateFormat")
    public final void saveCrashInfo(final String error){

        long current = System.currentTimeMillis();

        // Formatted with the device's default locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date curDate = new Date(current);
        String curTime = simpleDateFormat.format(curDate);

        StringBuilder aError = new StringBuilder();
        aError.append(curTime).append(":\n");
        String page = TitleUtil.getLastTitle();
        // The page line is added only when a last title was recorded.
        if (!TextUtils.isEmpty(page)) {
            aError.append("【").append(page).append("】页面\n");
        }
        aError.append("DeviceInfo{")
                .append("os:").append(AppHelper.isHarmonyOs() ? "HarmonyOS" : "Android")
                .append(",osVersion:").append(AppHelper.isHarmonyOs() ? AppHelper.getCachedChannel() : Build.VERSION.RELEASE)
                .append(",deviceManufacturer:").append(Build.MANUFACTURER)
                .append(",deviceModel:").append(Build.MODEL)
                .append(",deviceBrand:").append(Build.BRAND)
                .append("}\n");
        aError.append("AppInfo{")
                .append("appPackage:").append("com.bralerex.tools.beta")
                .append(",appVersion:").append("2.0.3.7.beta")
                .append(",appCreateTime:").append(1762942016209L)
                .append(",gameFile:").append(app.tools.core.settings.AppContext.getInstance().getGameFileName())
                .append(",gameCode:").append(app.tools.core.settings.AppContext.getInstance().getGameVersion().toString().replace("_", "-"))
                .append("}\n");
        // The headers come before the capped text, so the stored entry can be longer than 2008
        // characters.
        aError.append(error);
        appendToErrorLog(aError.toString());
    }

    public static class CrashTester {
        public static void triggerCrash() {
            throw new RuntimeException("Crash Test");
        }
        /**
         * Bound to the main looper when the tester is built, so crashOnMainThread can be called
         * from any thread.
         */
        public Handler handler = new Handler(Looper.getMainLooper());
        public void crashOnMainThread() {
            // Posting makes triggerCrash throw on the main thread, where nothing catches it and
            // the default handler takes over.
            handler.post(CrashTestRunner.INSTANCE);
        }
    }
}
