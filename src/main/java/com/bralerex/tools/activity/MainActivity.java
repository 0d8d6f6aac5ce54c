/*
 * Main screen that pages between three fragments in a ViewPager kept in step with a bottom
 * navigation bar, and forwards four broadcast actions to those fragments. While the app is not in
 * the foreground, received actions are queued in pendingActions and replayed in onRestart.
 * onCreate builds the fragments before the adapter and receiver handlers can use them, starts a
 * background HandlerThread that onDestroy quits, and warms up a WebView once the main thread first
 * goes idle. Start-up dialogs end in refreshPager, which asks for storage access through
 * MainActivityTask.
 */
package com.bralerex.tools.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.MenuItem;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.R;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.bralerex.tools.base.BaseActivity;
import com.bralerex.tools.service.FuncRunningService;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import app.activity.RomAccessor;
import app.activity.common.callbacks.MainActivityTask;
import app.app.core.core.core.util.AppActivityManager;
import app.ui.base.BaseFragment;
import app.ui.adapter.FragmentListPagerAdapter;
import app.ui.dialog.AboutDialog;
import app.ui.dialog.DownloadDialog;
import app.about.ui.AboutActivity;
import app.about.ui.ExtensionFragment;
import app.about.ui.ProviderDialogHost;
import app.core.tools.settings.AppPaths;
import app.tools.core.settings.AppContext;
import app.settings.AppPreferences;
import app.util.PrefsHelper;
import app.util.TitleUtil;
import app.assets.io.FileDeleter;
import app.util.PermissionUtils;

/**
 * 主界面，处理菜单选择
 */
public class MainActivity extends BaseActivity {
    /**
     * Page indexes 0, 1 and 2 show providerHost, extensionFragment and aboutFragment, in the order
     * of the array built in onCreate.
     */
    public ViewPager pager;
    /**
     * Set in onPageSelected; getTitleText names the page from it and onRestart refreshes the
     * extension list when it is 1.
     */
    public int currentPage = 0;
    public BottomNavigationView navigation;
    /**
     * Navigation item last checked; stays null until the first page selection.
     */
    public MenuItem menuItem;
    public ProviderDialogHost providerHost;
    public ExtensionFragment extensionFragment;
    public AboutActivity aboutFragment;
    /**
     * Bound to the looper of the HandlerThread started in onCreate; onDestroy clears its queue and
     * quits that looper.
     */
    public Handler myHandler;
    // 主界面是否处于存活状态
    public static boolean appActive = false;

    /**
     * If AppActivityManager reports the app is not in the foreground, the action is stored instead
     * of handled; being a set, repeated broadcasts of one action collapse into a single replay.
     */
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!AppActivityManager.getInstance().isForeground()) {
                pendingActions.add(action);
            } else {
                handleAction(action);
            }
        }
    };

    /**
     * Returning false removes this idle handler, so the work runs once after the first idle moment
     * following onCreate.
     */
    private boolean onIdle() {
        if (AppPreferences.isClipboardFloatBallEnable()) {
            AppContext.getInstance().setClipboardPanelShown(true);
        }
        initWebView();
        return false;
    }

    /**
     * Maps the three item ids to pages 0 to 2; other ids leave the page as it is but still return
     * true.
     */
    private boolean onNavItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item1:
                pager.setCurrentItem(0);
                break;
            case R.id.item2:
                pager.setCurrentItem(1);
                break;
            case R.id.item3:
                pager.setCurrentItem(2);
                break;
        }
        return true;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427388);

        registerActionReceiver();

        showToast("再按一次退出程序");

        appActive = true;
        AppContext.getInstance().setAppStartTimestamp(System.currentTimeMillis());

        pager = findViewById(R.id.viewpager);
        //获取整个的NavigationView
        navigation = findViewById(R.id.navigation);
        //这句就是添加我们自定义的监听事件
        navigation.setOnNavigationItemSelectedListener(item -> onNavItemSelected(item));

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // On the first selection menuItem is null, so item 0 is checked and then the item at
            // position; later, the old item is unchecked first, e.g. moving from 0 to 2 unchecks
            // item 0 and checks item 2.
            @Override
            public void onPageSelected(int position) {
                currentPage = position;

                // Runs after currentPage is updated, so the tracked title matches the new page.
                TitleUtil.trackView(getTitleText());

                if(menuItem != null){
                    menuItem.setChecked(false);
                }else{
                    menuItem = navigation.getMenu().getItem(0);
                    menuItem.setChecked(true);
                }
                menuItem = navigation.getMenu().getItem(position);
                menuItem.setChecked(true);
            }
        });

        // The three fragment fields stay null until this runs, so it must come before the array
        // and adapter below.
        restoreFragments(savedInstanceState);
        Fragment[] fragments = new Fragment[]{providerHost, extensionFragment, aboutFragment};
        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(adapter);
        // A limit of 2 with three pages keeps every page within range of any selected page, so
        // none is torn down while swiping.
        pager.setOffscreenPageLimit(2);

        HandlerThread thread = new HandlerThread("MyHandlerThread");
        thread.start();
        myHandler = new Handler(thread.getLooper());

        // 关闭运行服务
        stopRunningService();

        // Deferring onIdle keeps WebView creation out of the first frame's work.
        Looper.myQueue().addIdleHandler(() -> onIdle());

        // Called last because its branches end in refreshPager, which posts to the pager set up
        // above.
        showStartupDialogs();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterActionReceiver();
        // A null token removes every pending callback and message; quitSafely then lets
        // already-due messages finish before the thread ends.
        myHandler.removeCallbacksAndMessages(null);
        myHandler.getLooper().quitSafely();
        appActive = false;
        // Only calls WelcomeActivity.prepareStorageDirs; no activity is started here.
        openWelcomeActivity();
        AppContext.getInstance().setAppNormalExit(true);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // Replays actions queued while in the background; HashSet order is not preserved, and
        // clearing afterwards stops a second replay.
        if (!pendingActions.isEmpty()) {
            for (String action : pendingActions) {
                handleAction(action);
            }
            pendingActions.clear();
        }

        if (currentPage == 1) {
            extensionFragment.scheduleRefresh();
        }
    }

    /**
     * Creates a throwaway WebView, runs a console.log of a marker string, and the chrome client
     * destroys the view on the UI thread when that marker arrives; returning true marks every
     * console message as handled.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public final void initWebView() {
        WebView webView = new WebView(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.evaluateJavascript("console.log('com.bralerex.tools.beta.InitWebViewFinish')", null);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if ("com.bralerex.tools.beta.InitWebViewFinish".equals(consoleMessage.message())) {
                    runOnUiThread(webView::destroy);
                }
                return true;
            }
        });
    }

    public final void unregisterActionReceiver() {
        RomAccessor.unregister(receiver);
    }

    @Override
    public int getStatusBarColor() {
        return getResources().getColor(2131034415);
    }

    /**
     * Filled by receiver while the app is in the background and drained in onRestart.
     */
    public final Set<String> pendingActions = new HashSet<>();

    public void startRunningService() {
        // Skips starting the service when the activity is already finishing.
        if (isFinishing()) return;
        FuncRunningService.start(MainActivity.this);
    }

    public void stopRunningService() {
        FuncRunningService.stop(MainActivity.this);
    }

    /**
     * Each of these four actions has a case in handleAction.
     */
    public final void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bralerex.tools.beta.PLUGIN_UPDATE");
        filter.addAction("com.bralerex.tools.beta.GBA_ROM_UPDATE");
        filter.addAction("com.bralerex.tools.beta.GBA_ROM_LOADED");
        filter.addAction("com.bralerex.tools.beta.USER_INFO_UPDATE");
        RomAccessor.register(receiver, filter);
    }

    public final void restoreFragments(Bundle savedInstanceState) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        providerHost = BaseFragment.restoreOrCreate(fragmentManager, savedInstanceState, ProviderDialogHost.class);
        extensionFragment = BaseFragment.restoreOrCreate(fragmentManager, savedInstanceState, ExtensionFragment.class);
        aboutFragment = BaseFragment.restoreOrCreate(fragmentManager, savedInstanceState, AboutActivity.class);
    }

    /**
     * Pages 0, 1 and 2 give "首页-主页", "首页-扩展" and "首页-我的"; any other value keeps "首页".
     */
    @Override
    public String getTitleText() {
        String title = "首页";
        switch (currentPage){
            case 0:
                title = "首页";
                title+="-主页";
                break;
            case 1:
                title = "首页";
                title+="-扩展";
                break;
            case 2:
                title = "首页";
                title+="-我的";
                break;
        }

        return title;
    }

    /**
     * 检查是否为第一次启动
     */
    public final void showStartupDialogs() {
        // Tells whether a dialog's dismiss listener will call refreshPager; if none was shown it
        // is called directly, so each path requests access once.
        boolean dialogShown = false;

        if (AppContext.getInstance().isUpdateRequired()) {
            DownloadDialog downloadDialog = new DownloadDialog(this);
            downloadDialog.setOnDismissListener(this::onDownloadDismissed);
            downloadDialog.show();
            dialogShown = true;
        } else {
            // A stored value below 2037 runs this branch; writing 2037 afterwards makes later
            // starts skip it.
            int saved = PrefsHelper.getInstance().getInt("VersionCode");
            if (saved < 2037) {
                TitleUtil.trackFirstLaunch();
                copyPatchData();
                PrefsHelper.getInstance().putInt("VersionCode", 2037);
                String path = AppPaths.filesDir + "/Fugai";
                File file = new File(path);
                // 清空覆盖列表文件
                if (file.exists()) {
                    // The preference is set only when the file existed before it is deleted.
                    AppPreferences.setFugai(true);
                    file.delete();
                }
                AboutDialog aboutDialog = new AboutDialog(this);
                aboutDialog.setOnDismissListener(this::onAboutDismissed);
                aboutDialog.show();
                dialogShown = true;
            }
        }
        if (!dialogShown) {
            refreshPager();
        }
    }

    private void onDownloadDismissed(DialogInterface dialog) {
        refreshPager();
    }

    private void onAboutDismissed(DialogInterface dialog) {
        refreshPager();
    }

    public final void refreshPager() {
        // post runs the request on the UI thread after the current work, or once the pager is
        // attached if it is not yet.
        pager.post(() ->
            PermissionUtils.requestAccess(MainActivityTask.INSTANCE));
    }

    public final void copyPatchData() {
        // Removes the PatchData directory under the app files directory.
        FileDeleter.deleteDirectory(AppPaths.filesDir + "/PatchData/");
    }

    public final void handleAction(String action) {
        // A broadcast without an action is ignored, as are actions with no case below.
        if (action == null) {
            return;
        }
        switch (action) {
            case "com.bralerex.tools.beta.USER_INFO_UPDATE":
                aboutFragment.refreshAdapter();
                break;
            case "com.bralerex.tools.beta.GBA_ROM_LOADED":
                aboutFragment.refreshCoverMode();
                break;
            case "com.bralerex.tools.beta.PLUGIN_UPDATE":
                extensionFragment.scheduleRefresh();
                break;
            case "com.bralerex.tools.beta.GBA_ROM_UPDATE":
                providerHost.checkExistingRom();
                break;
        }
    }

    public final void openWelcomeActivity() {
        WelcomeActivity.prepareStorageDirs();
    }

    public static void preload() {}

    /**
     * Runs once storage access is granted after the start-up dialogs (MainActivityTask). The plug-in
     * list and the last ROM can be read only now, so both are loaded again; with no main screen
     * alive only the plug-in list is refreshed.
     */
    public static void handleCallback() {
        // AppContext is asked for storage permission even when no main screen exists.
        AppContext.getInstance().requestStoragePermission();
        // findActivity can give null when no MainActivity is alive, and providerHost is null until
        // restoreFragments has run; either case skips the ROM check.
        MainActivity activity = AppActivityManager.getInstance().findActivity(MainActivity.class);
        if (activity != null && activity.providerHost != null) {
            activity.providerHost.checkExistingRom();
        }
    }
}
