/*
 * Sets up app-wide state when the process starts. onCreate does its steps in a fixed order: it
 * registers the activity classes, initialises the activity tracker, runs the update check,
 * refreshes the config, resets DensityUtils, registers the crash handler and creates the
 * directories. refreshConfig seeds preferences on a first run and fills in an empty default path.
 * ensureDirectories then makes the tools and Configs folders from AppPaths.
 */
package com.bralerex.tools;

import android.app.Application;
import android.text.TextUtils;

import com.bralerex.tools.activity.ActivityIntroduce;
import com.bralerex.tools.activity.ActivityRomLog;
import com.bralerex.tools.activity.HexCalculatorActivity;
import com.bralerex.tools.activity.WelcomeActivity;

import java.io.File;

import LordaLia.LordaLia.EmptyStub.EmptyStub.EmptyStub.floating.EmptyStub.TileFormat;
import app.app.core.core.core.util.AppActivityManager;
import app.core.tools.settings.AppPaths;
import app.settings.AppConfig;
import app.util.PrefsHelper;
import app.util.UpdateChecker;
import app.assets.io.FileUtils2;
import app.gba.core.assets.io.DensityUtils;
import app.util.AppHelper;
import app.crash.CrashHandler;

/**
 * 应用Application类
 */
public class MyApplication extends Application {
    public static boolean debugMode = false;
    // Set once the splash has handed over to the main screen
    public static boolean splashShown = false;

    /**
     * 创建应用时调用，用于加载配置，注册Activity，检查目录配置等
     */
    @Override
    public void onCreate() {
        // Directory creation runs last, after refreshConfig, so on a first run the folders are
        // made only after AppPaths.initDefaults has been called.
        super.onCreate();

        //注册Activity
        registerActivities();

        // 注册Activity生命周期
        AppActivityManager.init(this);

        // 初始化下载管理器
        UpdateChecker.checkUpdate(this, null);

        //刷新配置，如有初始化，则写入AppConfig.FIRST_RUN_KEY
        refreshConfig();

        //初始化日志输出
        DensityUtils.clear();

        // 注册异常捕获
        CrashHandler.getInstance().registerHandler();

        //确保必要的目录存在
        ensureDirectories();
    }

    /**
     * 注册Activity
     */
    public final void registerActivities() {
        // Hands the four activity classes to the TileFormat singleton in one varargs call; any
        // further activity that needs the same treatment has to be appended to this list.
        TileFormat.getInstance().addIgnoredClasses(
                WelcomeActivity.class,
                ActivityIntroduce.class,
                ActivityRomLog.class,
                HexCalculatorActivity.class

        );
    }

    /**
     * 确保必要的目录存在
     */
    public final void ensureDirectories() {
        // 确保根目录存在
        File rootDir = new File(AppPaths.toolsDir);
        FileUtils2.ensureDir(rootDir);
        // The app's own settings databases (custom evolution types, picture favourites) live in
        // Configs, which otherwise only a downloaded update file would make.
        FileUtils2.ensureDir(new File(AppPaths.configsDir));
    }

    /**
     * 刷新配置，如有初始化，则写入AppConfig.FIRST_RUN_KEY
     */
    public void refreshConfig() {
        PrefsHelper prefs = PrefsHelper.getInstance();
        // 如果首次运行，初始化目录和默认设置
        if (!prefs.getBoolean(AppConfig.INIT_SETTING_KEY, false)) {
            // The flag is read with a false fallback and written before the defaults are applied,
            // so an absent key counts as a first run and this block runs only while the key is
            // missing.
            prefs.putBoolean(AppConfig.INIT_SETTING_KEY, true);
            AppPaths.initDefaults();
        }

        // 设置默认目录
        if (TextUtils.isEmpty(prefs.getString(AppConfig.DEFAULT_KEY, null))) {
            // TextUtils.isEmpty covers both a missing key (the null fallback) and a stored empty
            // string, so either case gets AppHelper's default path.
            prefs.putString(AppConfig.DEFAULT_KEY, AppHelper.getDefaultPath());
        }
        // A single apply follows both conditional puts, so it covers whichever branches ran.
        prefs.apply();

    }
}
