/*
 * Hosts a single-page in-app web browser that is started with a URL, an optional title and a
 * desktop-mode flag passed as intent extras. onCreate reads the extras, builds the views,
 * configures the WebView and loads the URL. The WebViewClient and WebChromeClient callbacks then
 * drive the progress bar, the title, the error overlay and fullscreen video, sharing state through
 * the public fields. A failed main-page load starts a one-second timer that keeps reloading until
 * a later callback clears hasError. The toolbar menu dialog offers sharing, opening in another
 * app, reloading and copying the current URL.
 */
package com.bralerex.tools.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import LordaLia.LordaLia.EmptyStub.EmptyStub.EmptyStub.EmptyStub.EmptyHolder;
import lib.util.ClipboardHelper;
import app.ui.dialog.BrowserMenuDialog;
import app.lib.core.model.AppLink;
import app.settings.AppActivityManager;
import app.lib.core.util.AppUtils;
import app.util.BitmapUtils;
import app.lib.core.util.ShareUtils;
import app.util.StatusBarUtils;
import app.util.ToastUtil;
import app.lib.core.util.UrlUtils;
import com.bralerex.tools.R;
import com.bralerex.tools.base.BaseActivity;
import com.bralerex.tools.web.jsinterface.WebViewDownloadListener;
import com.bralerex.tools.web.jsinterface.WebViewGeneralApi;

import java.util.Timer;
import java.util.TimerTask;

public class WebBrowserActivity extends BaseActivity {
    private static final String TAG = "WebBrowserActivity";
    /**
     * Intent extra keys; launch writes them and readIntentExtras reads them back, so both must use
     * the same keys.
     */
    private static final String EXTRA_URL = "preUrl";
    private static final String EXTRA_TITLE = "preTitle";
    private static final String EXTRA_PC_MODE = "isPcMode";
    /**
     * Prefix for local file URLs; initViews hides the progress bar from the start when the initial
     * URL begins with it.
     */
    private static final String START_URL = "file://";
    private static final int DEFAULT_PROGRESS = 0;
    /**
     * Progress is only greater than 99 at 100, so the bar is hidden once loading completes.
     */
    private static final int PROGRESS_LOADING_THRESHOLD = 99;
    /**
     * Used as both the first delay and the repeat period of the reload timer, in milliseconds.
     */
    private static final int TIMER_DELAY = 1000;
    private static final int HIDE_PROGRESS_BAR = View.GONE;
    private static final int SHOW_PROGRESS_BAR = View.VISIBLE;
    private static final int STATUS_BAR_COLOR = Color.WHITE;

    public WebView webView;
    public View backButton;
    public View menuButton;
    public View errorView;
    public ProgressBar progressBar;
    public View toolbar;
    public ViewGroup customViewContainer;
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public TextView titleView;
    public BrowserMenuDialog menuDialog;
    /**
     * URL of the load now in progress, set in onPageStarted; showErrorPage ignores errors from any
     * other URL, such as failed subresources.
     */
    public String loadingUrl = null;
    public String loadedUrl;
    /**
     * Error flag: set by showErrorPage and cleared by onPageStarted, onProgressChanged and
     * onPageFinished; the reload timer stops once it reads false.
     */
    public boolean hasError = false;
    /**
     * Non-null only while the auto-reload timer exists, so showErrorPage never starts a second
     * one.
     */
    public Timer reloadTimer = null;

    // 链接
    public String initialUrl = null;
    // 标题
    public String initialTitle = null;
    // 电脑模式
    public boolean isPcMode = false;
    // 图标
    public Bitmap favicon = null;

    /**
     * 打开网页
     */
    public static void startBrowser(Context context, String preUrl, String title) {
        launch(context, preUrl, title, false);
    }

    /**
     * Passes isPcMode as an extra; setupWebView switches the user agent when it is true.
     */
    public static void launch(Context context, String preUrl, String title, boolean isPcMode) {
        Intent intent = new Intent(context, WebBrowserActivity.class);
        intent.putExtra(EXTRA_URL, preUrl);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_PC_MODE, isPcMode);
        context.startActivity(intent);
    }

    /**
     * 选择其他应用打开网址
     */
    public static void shareUrl(Context context, String url, String title) {
        // Wraps an ACTION_VIEW intent in a chooser so the user picks which app opens the URL.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Intent chooserIntent = Intent.createChooser(intent, title);
        context.startActivity(chooserIntent);
    }

    /**
     * 打开网址
     */
    public static void openUrl(Context context, String preUrl) {
        WebBrowserActivity.startBrowser(context, preUrl, null);
    }

    @Override
    public void onBackPressed() {
        // Goes back through the WebView history first and closes the activity only when no history
        // is left.
        if (webView.canGoBack()) {
            // Stops the current load so it cannot finish after the back navigation has started.
            webView.stopLoading();
            goBackInWebView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browser);
        readIntentExtras();
        // Without a URL there is nothing to show, so the activity closes before any view is
        // initialised; this is why onDestroy checks webView for null.
        if (TextUtils.isEmpty(initialUrl)) {
            finish();
            return;
        }
        initViews();
        setupClickListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer first so no queued reload reaches a destroyed WebView.
        cancelReloadTimer();
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
        BitmapUtils.recycleBitmaps(favicon);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * Cancels and purges the timer, then clears the field so a later showErrorPage can create a
     * new one.
     */
    public final void cancelReloadTimer() {
        if (reloadTimer != null) {
            reloadTimer.cancel();
            reloadTimer.purge();
            reloadTimer = null;
        }
    }

    public final void setupClickListeners() {
        // The toolbar back button closes the page at once, unlike the system back key, which walks
        // the WebView history first.
        backButton.setOnClickListener(this::onBackClick);
        menuButton.setOnClickListener(this::showMenu);
        // Tapping the error overlay reloads the page by hand.
        errorView.setOnClickListener(this::onRefreshClick);
    }

    private void onBackClick(View v) {
        finish();
    }

    private void showMenu(View v) {
        menuDialog.setPreviewBitmap(favicon);
        menuDialog.setTitleText(getPageTitle());
        menuDialog.show();
    }

    private void onRefreshClick(View v) {
        webView.reload();
    }

    /**
     * 全屏
     */
    public final void setFullscreen(View view) {
        // A non-null view means a custom view is being shown; null means fullscreen is ending and
        // the normal window is restored.
        if (view != null) {
            // Orientation follows the shape of the view: for example, a 1920x1080 video view gives
            // landscape and a 1080x1920 view gives portrait.
            setRequestedOrientation(view.getWidth() > view.getHeight()
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            // Exiting restores portrait, the visible system bars and a white status bar.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            StatusBarUtils.setStatusBarColor(this, STATUS_BAR_COLOR);
        }
        // 仅在横屏全屏时隐藏标题栏
        boolean landscape = view != null && view.getWidth() > view.getHeight();
        // The toolbar is hidden only in landscape fullscreen; a portrait custom view keeps it
        // visible.
        toolbar.setVisibility(landscape ? View.GONE : View.VISIBLE);
    }

    public final String getPageTitle() {
        return resolveTitle(webView, initialTitle, initialUrl);
    }

    /**
     * 获取标题
     */
    public static String resolveTitle(WebView webView, String initialTitle, String initialUrl) {
        // Prefers the WebView title, then initialTitle, then a URL: the WebView's current URL when
        // a WebView exists, otherwise initialUrl.
        String title = null;
        if (webView != null) {
            title = webView.getTitle();
            String webViewUrl = webView.getUrl();
            if (webViewUrl != null) {
                int index = webViewUrl.indexOf("://");
                if (index != -1) {
                    webViewUrl = webViewUrl.substring(index + 3);
                }
            }
            // A title that contains the address without its scheme is treated as no real title and
            // dropped.
            if (title != null && webViewUrl != null && title.contains(webViewUrl)) {
                title = null;
            }
        }
        if (TextUtils.isEmpty(title)) {
            return TextUtils.isEmpty(initialTitle)
                    ? (webView != null ? webView.getUrl() : initialUrl)
                    : initialTitle;
        } else {
            return title;
        }
    }

    public final void refreshTitle() {
        String title = getPageTitle();
        // Leaves the previous text in place when no title can be resolved.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    public void readIntentExtras() {
        Intent intent = getIntent();
        initialUrl = intent.getStringExtra(EXTRA_URL);
        initialTitle = intent.getStringExtra(EXTRA_TITLE);
        isPcMode = intent.getBooleanExtra(EXTRA_PC_MODE, false);
    }

    public final void initViews() {
        webView = findViewById(R.id.webView);
        errorView = findViewById(R.id.errorView);
        progressBar = findViewById(R.id.progressBar);
        toolbar = findViewById(R.id.toolbar);
        customViewContainer = findViewById(R.id.customViewContainer);
        titleView = findViewById(R.id.txt_title);
        backButton = findViewById(R.id.imgBtnBack);
        menuButton = findViewById(R.id.imgBtnMenu);
        // Local file pages get no progress bar; all other pages show it from the start.
        if (initialUrl.startsWith(START_URL)) {
            progressBar.setVisibility(HIDE_PROGRESS_BAR);
        } else {
            progressBar.setVisibility(SHOW_PROGRESS_BAR);
        }
        // The WebView must be configured before the first load so that the clients and the user
        // agent apply to it.
        setupWebView();
        loadUrl(initialUrl);
        refreshTitle();
        // Menu actions read the URL and title at the moment they are chosen, so they follow
        // in-page navigation.
        menuDialog = new BrowserMenuDialog(this, new BrowserMenuDialog.ScriptParams() {

            @Override
            public void onOptionA() {
                // Shares the title and the current URL as text.
                ShareUtils.shareText(context, getPageTitle(), webView.getUrl());
            }

            @Override
            public void onOptionB() {
                // Opens the current URL in another app through a chooser.
                shareUrl(context, webView.getUrl(), getPageTitle());
            }

            @Override
            public void onOptionC() {
                webView.reload();
            }

            @Override
            public void onOptionD() {
                // Copies the current URL and confirms with a toast.
                ClipboardHelper.copyToClipboard(webView.getUrl());
                ToastUtil.makeToast(context, "复制成功");
            }
        });
    }

    /**
     * Adds the page title to the fixed prefix when one resolves, otherwise returns the prefix
     * alone.
     */
    @Override
    public String getTitleText() {
        String title = getPageTitle();
        if (!TextUtils.isEmpty(title)) {
            return "网页 - " + title;
        } else {
            return "网页";
        }
    }

    public final void loadUrl(String url) {
        // Empty or null URLs are ignored rather than passed to the WebView.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        // 缓存设置
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        // 启用 JavaScript接口
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 允许使用 Web 上的图片等
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSettings.setBlockNetworkImage(false);
        // 缓存设置
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 禁用密码保存
        webSettings.setSavePassword(false);
        // 启用缩放和缩放控件
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // 启用自适应和概括视图
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 设置 PC 模式的 User-Agent
        if (isPcMode) {
            // Desktop mode replaces the default mobile user agent with the one returned by
            // AppActivityManager.webUserAgent().
            webSettings.setUserAgentString(AppActivityManager.webUserAgent());
        }
        // 添加 JS 接口
        WebViewGeneralApi api = new WebViewGeneralApi();
        // Page scripts reach the WebViewGeneralApi object under the global name Android.
        webView.addJavascriptInterface(api, "Android");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Non-web URLs are turned into an AppLink and handed to another app; when no
                // AppLink is found, handling continues below.
                if (!UrlUtils.isWebUrl(url)) {
                    AppLink intent = AppUtils.getIntentForUrl(WebBrowserActivity.this, url);
                    if (intent != null) {
                        AppUtils.startIntent(WebBrowserActivity.this, intent);
                        return true;
                    }
                }
                // A non-empty URL with a null hit-test result is loaded here in the same WebView.
                WebView.HitTestResult hit = view.getHitTestResult();
                if (!TextUtils.isEmpty(url) && hit == null) {
                    view.loadUrl(url);
                    return true;
                }
                // Returning false lets the WebView load the URL itself.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Recorded before any error can arrive so showErrorPage can match the failing URL
                // against it.
                loadingUrl = url;
                // When EmptyHolder.fromContext(context) equals EmptyHolder.ERROR, the start is
                // treated as a failure at once; otherwise the overlay is cleared and the progress
                // bar restarts at 0.
                if (EmptyHolder.fromContext(context) == EmptyHolder.ERROR) {
                    showErrorPage(url);
                } else {
                    errorView.setVisibility(View.GONE);
                    hasError = false;//如果之前加载错误，这次加载成功就把状态重设为没错
                    refreshTitle();
                    progressBar.setProgress(DEFAULT_PROGRESS);
                    progressBar.setVisibility(SHOW_PROGRESS_BAR);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Called for the main page and for subresources alike; showErrorPage keeps only
                // errors whose URL matches loadingUrl.
                String errorUrl = request.getUrl().toString();
                showErrorPage(errorUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadedUrl = url;
                refreshTitle();
                // Chooses between the error overlay and the page from the flag, then clears the
                // flag so the next load starts clean.
                if (hasError) {
                    webView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                } else {
                    errorView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
                hasError = false;
            }
        });
        WebChromeClient webChromeClient = new WebChromeClient() {

            //输出网页控制台日志
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d("ConsoleMessage: ", consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Any progress callback means a load is running, which clears the error state and
                // lets the reload timer cancel itself on its next tick.
                hasError = false; //能回调进度说明页面正在加载，清除错误状态
                progressBar.setProgress(newProgress);
                if (newProgress > PROGRESS_LOADING_THRESHOLD) {
                    progressBar.setVisibility(HIDE_PROGRESS_BAR);
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Fullscreen is applied before the check below, so a second custom view also
                // changes orientation before its callback is dismissed.
                setFullscreen(view);
                // Only one custom view is kept; a request while one is shown is dismissed
                // immediately.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                customViewContainer.addView(view);
                customView = view;
                customViewCallback = callback;
                customViewContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHideCustomView() {
                // Ignores a hide request when no custom view is shown.
                if (customView == null) {
                    return;
                }
                setFullscreen(null);
                customView.setVisibility(View.GONE);
                customViewContainer.removeView(customView);
                customView = null;
                customViewContainer.setVisibility(View.GONE);
                // Tells the WebView the custom view is gone once it has been removed from the
                // container.
                customViewCallback.onCustomViewHidden();
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
                // Stored for the menu preview and recycled in onDestroy.
                favicon = icon;
            }
        };
        webView.setWebChromeClient(webChromeClient);
        // 下载
        webView.setDownloadListener(new WebViewDownloadListener(this, webView));
    }

    /**
     * Shows the error overlay only for the URL being loaded and starts the auto-reload timer if
     * none is running.
     */
    public final void showErrorPage(String url) {
        // Show the overlay.
        if (UrlUtils.isSameUrl(url, loadingUrl)) {
            Log.d(TAG, "网页加载失败");
            hasError = true;
            webView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            if (reloadTimer == null) {
                reloadTimer = new Timer();
                // First run after 1000 ms and then every 1000 ms until cancelled.
                reloadTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The timer thread is not the UI thread, so hasError is read and the
                        // WebView reached only inside a posted runnable.
                        webView.post(() -> {
                            if (hasError) {
                                Log.d(TAG, "网页重新加载");
                                // The reload is posted as a separate message instead of running
                                // inside the current runnable.
                                webView.post(this::reloadWebView);
                            } else {
                                // Once hasError is false the page is loading or loaded, so the
                                // timer stops itself.
                                cancelReloadTimer();
                            }
                        });
                    }

                    private void reloadWebView() {
                        webView.reload();
                    }
                }, TIMER_DELAY, TIMER_DELAY);
            }
        }
    }

    public final void goBackInWebView() {
        // onBackPressed calls this only after canGoBack() returned true.
        webView.goBack();
    }

}
