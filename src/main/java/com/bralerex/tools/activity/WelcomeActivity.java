/*
 * Splash screen shown at launch. It closes at once if MainActivity is already running. Otherwise
 * it sets up a fullscreen window, shows the app name, starts async app setup, then posts
 * initAndNavigate to run after layout. That method finishes setup and clears stale storage after
 * an abnormal exit. It then either waits so the splash stays up for about one second, or shows a
 * recorded crash report whose dismissal opens the main screen. The static isActive flag stops the
 * delayed step from navigating after this activity is destroyed.
 */
package com.bralerex.tools.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.window.SplashScreenView;

import androidx.appcompat.app.AppCompatActivity;

import com.bralerex.tools.MyApplication;
import com.bralerex.tools.R;

import java.io.File;

import app.app.core.core.core.activity.DensityUtils;
import app.tools.core.settings.AppContext;
import app.core.tools.settings.AppPaths;
import app.ui.dialog.TextCopyDialog;
import app.util.TitleUtil;
import app.assets.io.FileDeleter;
import app.gba.core.assets.io.Layer;
import app.tools.core.helper.locale.EmptyStub;
import app.crash.CrashHandler;

public class WelcomeActivity extends AppCompatActivity {

    public static final String TAG = WelcomeActivity.class.getSimpleName() + "--->";

    /**
     * Set true in onCreate and false in onDestroy. The delayed navigation checks it, so a timer
     * that fires after destruction does nothing.
     */
    public static boolean isActive = false;

    @Override
    public void attachBaseContext(Context base) {
      // The base context can only be replaced here, before any resources are loaded, so the
      // wrapper must be applied in attachBaseContext rather than later.
      super.attachBaseContext(EmptyStub.wrapContext(base, 1f));
    }
    
    @Override
    @SuppressLint("SetTextI18n")
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // super.onCreate has already run, so finishing here is allowed; returning skips all setup,
        // and no window or content is created.
        if (MainActivity.appActive) {
            finish();
            return;
        }
        // Android 12+ 闪屏退出动画时直接移除闪屏视图
        if (Build.VERSION.SDK_INT >= 31) {
            getSplashScreen().setOnExitAnimationListener(SplashScreenView::remove);
        }
        setupWindow();
        setContentView(R.layout.activity_welcome);
        TextView appName = findViewById(R.id.app_name_text);
        appName.setText(getString(R.string.app_name));
        // initAsync only starts the work; initAndNavigate later calls init() only if
        // isInitialized() is still false, so setup is never skipped.
        isActive = true;
        AppContext.getInstance().initAsync();

        View bottomMarginCard = findViewById(R.id.card_illustration);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) bottomMarginCard.getLayoutParams();
        // The window uses FLAG_LAYOUT_NO_LIMITS, so content draws under the navigation bar. Adding
        // its height keeps the card above it, e.g. 48 px + 126 px = 174 px bottom margin.
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.space_2xlarge) + DensityUtils.getNavigationBarHeight(this);
        bottomMarginCard.setLayoutParams(layoutParams);

        // Posting to the view defers the synchronous init work until the view is attached, so the
        // splash can appear before that work runs on the UI thread.
        bottomMarginCard.post(() -> initAndNavigate());
    }

    @Override
    public void onBackPressed() {
        // 欢迎页禁用返回键
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isActive = false;
    }

    /**
     * In the crash-report case no timer is scheduled, so dismissing this dialog is the only way
     * forward to the main screen.
     */
    public final void showErrorDialog(String message) {
        TextCopyDialog textCopyDialog = new TextCopyDialog(this);
        textCopyDialog.setContent(message);
        textCopyDialog.setOnDismissListener(this::onDialogDismissed);
        textCopyDialog.show();
    }

    private void onDialogDismissed(DialogInterface dialog) {
        // 错误弹窗关闭后继续进入主界面
        enterMain();
    }

    /**
     * Called before setContentView so the fullscreen and no-limits flags apply to the first
     * layout.
     */
    public void setupWindow() {
        Window window = getWindow();

        WindowManager.LayoutParams params = window.getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        window.setNavigationBarColor(Color.parseColor("#F8F8F8"));
        // API 28+ 让内容延伸到刘海屏区域
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams loadScreenParam = window.getAttributes();
            loadScreenParam.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(loadScreenParam);
        }
    }

    /**
     * Finishing after startActivity removes the splash from the back stack, so Back from the main
     * screen does not return here.
     */
    public final void enterMain() {
        Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
        MyApplication.splashShown = true;
        finish();
    }

    /**
     * Runs from the delayed Handler post and navigates only while this activity is still alive.
     */
    private void onDelayedStart() {
        if (!isActive) {
            return;
        }
        enterMain();
    }

    /**
     * Runs on the UI thread. The order matters: storage cleanup can delete fileTempDir, so the
     * directory is recreated only after initStorage.
     */
    public final void initAndNavigate() {
        long start = System.currentTimeMillis();
        if (!AppContext.getInstance().isInitialized()) {
            AppContext.getInstance().init();
        }
        initStorage();
        Layer.importFromStorage();
        TitleUtil.trackAppLaunch();

        File rootDirFile = new File(AppPaths.fileTempDir);
        if (!rootDirFile.exists()) {
            rootDirFile.mkdirs();
        }
        // Example: 350 ms of work gives a 650 ms wait, and 1200 ms gives 10 ms, so the splash
        // lasts at least about one second.
        long initializationTime = System.currentTimeMillis() - start;
        String initializationMessage = "初始化用时：" + initializationTime + "毫秒";
        // 初始化不足 1000ms 时把等待补足到 1000ms，否则只等 10ms
        long delayedTime = initializationTime >= 1000L ? 10L : 1000L - initializationTime;
        String delayedTimeMessage = "延时：" + delayedTime + "毫秒";
        // A non-empty stored crash text replaces the timer with the error dialog.
        String errorMessage = CrashHandler.readCurrentError();
        if (TextUtils.isEmpty(errorMessage)) {
            Handler handler = new Handler();
            handler.postDelayed(this::onDelayedStart, delayedTime);
        } else {
            showErrorDialog(errorMessage);
        }
    }

    /**
     * The normal-exit flag is cleared on every launch. If nothing sets it back to true before the
     * next launch, that launch treats the run as abnormal and wipes the temporary directories.
     */
    public final void initStorage() {
        if (!AppContext.getInstance().isAppNormalExit()) {
            prepareStorageDirs();
        }
        AppContext.getInstance().setAppNormalExit(false);
    }

    /**
     * Deletes three folders under filesDir plus fileTempDir, then clears Layer's test files.
     * Callers must recreate fileTempDir afterwards.
     */
    public static void prepareStorageDirs() {
        String base = AppPaths.filesDir;
        FileDeleter.delete(new File(base + "/FileDataWriter"));
        FileDeleter.delete(new File(AppPaths.fileTempDir));
        FileDeleter.delete(new File(base + "/tempCreate"));
        FileDeleter.delete(new File(base + "/PixelImageView"));
        Layer.clearTestFiles();
    }
}
