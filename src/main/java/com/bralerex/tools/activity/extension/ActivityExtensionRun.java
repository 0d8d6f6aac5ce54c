/*
 * Runs a plug-in as a web page inside a WebView and connects the page to the host app. Launch goes
 * through the shared extras store: either a debug builder or an installed download is read back in
 * onCreate. That value sets the SDK base address, the JavaScript bridge and a request interceptor
 * that serves the plug-in's resources. The page reports its progress by writing "RunState_" JSON
 * to the console, and those messages drive the loading mask and the loading popup. In debug mode,
 * all other console output goes to a console sheet. Lifecycle events, Back presses and dialog
 * buttons are passed to the page as script calls taken from the bridge.
 */
package com.bralerex.tools.activity.extension;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerex.tools.R;
import com.bralerex.tools.activity.FileBrowserActivity;
import com.bralerex.tools.activity.RomBaseActivity;
import com.bralerex.tools.activity.WebBrowserActivity;
import com.bralerex.tools.web.jsinterface.PluginApi;
import com.bralerex.tools.web.jsinterface.WebViewDownloadListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.base.MainThread;
import app.activity.TileCodec;
import lib.util.ClipboardHelper;
import app.lib.core.model.AppLink;
import LordaLia.LordaLia.util.util.util.LordaLia.TileFormat;
import app.util.BitmapUtils;
import app.util.FolderPickerActivity;
import app.lib.core.util.ShareUtils;
import app.util.ToastUtil;
import app.lib.core.util.AppUtils;
import app.util.ScriptRunner;
import app.loader.delay.FileScanTask;
import app.gba.core.assets.io.Layer;
import app.assets.io.FileDeleter;
import app.bundle.io.DownloadItem;
import app.bundle.io.PluginSdk;
import app.bundle.io.PluginBuilder;
import app.gba.editor.core.rom.RomAccessor;
import app.ui.dialog.BasePanel;
import app.ui.dialog.BrowserMenuDialog;
import app.ui.dialog.ConsoleDialog;
import app.ui.dialog.GameLoader;
import app.editor.callback.FileEntry;
import app.editor.callback.ActivityDelegate;
import app.ui.base.BasePopupWindow;
import app.plugin.sdk.SdkResourceInterceptor;
import app.db.callback.LifecycleCallbacks;
import app.bundle.io.BundleIO;
import app.lib.core.util.UrlUtils;
import app.settings.AppActivityManager;
import app.jstype.TextChangedDefaults;

public class ActivityExtensionRun extends RomBaseActivity {
    public TextView titleText;
    /**
     * Default title suffix; only user-run plug-ins replace it with their own name in
     * loadPluginConfig.
     */
    public String titleSuffix = "调试";
    /**
     * Set only by loadPluginConfig; onCreate finishes the activity when it is still null
     * afterwards, so later code may assume it is present.
     */
    public PluginSdk pluginInfo;
    public PluginApi pluginApi;
    public WebView webView;
    public SdkResourceInterceptor pluginServer;
    public View anchorView;
    public GameLoader loader;
    public LoadingPopup loadingPopup;
    public BrowserMenuDialog browserMenuDialog;
    public boolean debugMode = false;
    public ConsoleDialog sheetDialog;
    public View sheetContainer;
    public View loadingMask;
    public TextView consoleButton;
    public YesNoDialog yesNoDialog;
    /**
     * Stays false until the first onResume, so the page's restart hook runs only on later resumes.
     */
    public boolean hasResumed = false;
    /**
     * Base address of the plug-in SDK, built in onCreate from the plug-in type; it is used as the
     * page's base URL, as the prefix of the injected api.js and to label console lines.
     */
    public String sdkUrl = "";
    public Bitmap favicon = null;
    /**
     * Holds the WebView's pending file-chooser callback between onShowFileChooser and the file
     * browser's answer.
     */
    public ValueCallback<Uri[]> chooseFileCallback;
    /**
     * Keys into the shared extras store; the start methods write them and loadPluginConfig reads
     * them back.
     */
    private static final String KEY_PLUGIN = "Plugin";
    private static final String KEY_PLUGIN_IS_DEBUG = "PluginIsDebug";
    private static final String KEY_PLUGIN_BUILDER = "PluginBuilder";
    public View menuButton;
    /**
     * Answers the stored chooser callback: a cancelled pick passes null and a chosen file passes a
     * one-element array, so the page's file input always gets a reply.
     */
    public final ActivityDelegate fileSelectCallback = new ActivityDelegate() {
        @Override
        public void onFinished() {
            ActivityExtensionRun.getFileChooserCallback(ActivityExtensionRun.this).onReceiveValue(null);
        }

        @Override
        public void onFileSelected(FileEntry fileEntry) {
            //用结果更新UI
            ActivityExtensionRun.getFileChooserCallback(ActivityExtensionRun.this)
                    .onReceiveValue(new Uri[]{fileEntry.getUri()});
        }
    };

    /**
     * Uptimes of the last three Back presses, oldest first, used to detect three quick presses.
     */
    public long[] backPressTimes = new long[3];

    /**
     * Shows a reading message on the loader and imports the file; onFileRead receives the result.
     */
    private void loadFileEntry(FileEntry fileEntry) {
        loader.setMessage("正在读取");
        // The import result comes back through the callback, so the loader stays visible until
        // onFileRead dismisses it.
        Layer.importEntry(fileEntry, result -> onFileRead(result));
    }

    /**
     * Shows the console dialog and, 200 ms later, sizes the sheet container to the dialog's
     * content height.
     */
    private void onSheetClick(View v) {
        MainThread.runOnMain(() -> showSheetDialog());
        sheetContainer.postDelayed(() -> showSheet(), 200);
    }

    public final void goBackWeb() {
        webView.goBack();
    }

    /**
     * On success the activity gets a new ROM accessor, which is passed to the bridge. The page's
     * reload callback then runs so the plug-in sees the new data. On failure the loader closes and
     * the import message is shown as a toast.
     */
    private void onFileRead(Layer.ImportResult result) {
        if (result.success) {
            //读取文件成功后
            setWorkingData(RomAccessor.create());
            pluginApi.setRom(rom);
            // The script comes from the bridge and runs in the current page; if the bridge holds
            // no callback, only an empty or default script runs.
            String loadGbaFileCallbackJsfun = pluginApi.getReLoadGbaFileCallbackJsfun();
            ScriptRunner.evaluate(webView, loadGbaFileCallbackJsfun);
            FolderPickerActivity.onGbaRomUpdated();

            loader.dismiss();
        } else {
            loader.dismiss();
            ToastUtil.makeToast(context, result.message);
        }
    }


    /**
     * Fills the menu with the page icon and the link from buildPageLink before showing it.
     */
    private void onShareClick(View v) {
        browserMenuDialog.setPreviewBitmap(favicon);
        browserMenuDialog.setTitleText(buildPageLink());
        browserMenuDialog.show();
    }

    /**
     * Calls the base Back handling directly, which skips the script-driven logic in this class's
     * onBackPressed.
     */
    public final void closeActivity() {
        super.onBackPressed();
    }

    private void onCloseClick(View v) {
        finish();
    }


    /**
     * Debug launch: stores the builder with the debug flag set, so the page title keeps the
     * default suffix.
     */
    public static void startWithBuilder(Context context, PluginBuilder pluginBuilder) {
        extras.put(KEY_PLUGIN_BUILDER, pluginBuilder);
        extras.put(KEY_PLUGIN_IS_DEBUG, true);
        Intent intent = new Intent(context, ActivityExtensionRun.class);
        context.startActivity(intent);
    }

    /**
     * User launch: stores the downloaded plug-in with the debug flag cleared; loadPluginConfig
     * later takes the title from it.
     */
    public static void startWithPlugin(Context context, DownloadItem plugin) {
        extras.put(KEY_PLUGIN, plugin);
        extras.put(KEY_PLUGIN_IS_DEBUG, false);
        Intent intent = new Intent(context, ActivityExtensionRun.class);
        context.startActivity(intent);
    }

    /**
     * Reads the launch values back from the extras store. The debug flag chooses whether the
     * builder or the download becomes pluginInfo. A missing or null entry leaves pluginInfo
     * unchanged, which onCreate treats as a reason to finish.
     */
    public void loadPluginConfig() {
        debugMode = extras.getBoolean(KEY_PLUGIN_IS_DEBUG);
        String pluginIsDebug = "PluginIsDebug=" + debugMode;
        if (debugMode) {
            //调试模式
            PluginBuilder pluginBuilder = (PluginBuilder) extras.get(KEY_PLUGIN_BUILDER);
            if (null != pluginBuilder) {
                pluginInfo = pluginBuilder;
            }
        } else {
            //用户运行模式
            DownloadItem plugin = (DownloadItem) extras.get(KEY_PLUGIN);
            if (null != plugin) {
                pluginInfo = plugin;
                titleSuffix = plugin.getInfo().getName();
            }
        }
    }

    /**
     * Prepares the plug-in in a scan task and then loads the SDK page. onStart does the work: it
     * clears stale plug-in files, prepares the plug-in and keeps the generated HTML. onResume
     * loads that HTML with sdkUrl as its base, so relative requests go to the interceptor.
     */
    public final void loadPluginInfo() {
        new FileScanTask(context, "").load(new LifecycleCallbacks() {
            // Carries the HTML from onStart to onResume; it starts empty, so loading before
            // onStart has run shows a blank page.
            public String sdkText = "";

            @Override
            public void onResume() {
                ActivityExtensionRun.getWebView(ActivityExtensionRun.this)
                        .loadDataWithBaseURL(ActivityExtensionRun.getSdkUrl(ActivityExtensionRun.this),
                        sdkText, "text/html", "utf-8", null);
            }

            @Override
            public void onStart() {
                // In user mode this deletes the plug-in files directory before preparing; debug
                // mode keeps it (see handlePluginDir).
                ActivityExtensionRun.handlePluginDirFor(ActivityExtensionRun.this);
                ActivityExtensionRun.getPluginInfo(ActivityExtensionRun.this).prepare();
                // The SDK page with the plug-in's view in its main view, in run mode.
                sdkText = ActivityExtensionRun.getPluginInfo(ActivityExtensionRun.this).getResult();
            }

            @Override
            public void onCreate() {
                // Nothing runs before the work starts.
            }

            @Override
            public void onStop() {
                // Nothing to undo when the task is cancelled.
            }

        });
    }

    /**
     * Hiding is posted rather than run inline, so the sheet and console button change after the
     * dismiss callback returns.
     */
    private void onSheetDismiss(DialogInterface dialog) {
        TileFormat.postShared(() -> hideSheet());
    }

    public void onFileChosen(FileEntry file) {
        loadFileEntry(file);
    }

    /**
     * Configures the WebView and wires the bridge, console handling, file chooser, request
     * interception and link routing.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public final void setupWebView() {
        this.webView = (WebView) findViewById(R.id.x_page_plugin_run_webview);
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are on, and file access is allowed, but file URLs may not
        // reach other file URLs. Mixed content is always allowed, so an http resource loads inside
        // an https page.
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setBlockNetworkImage(false);
        // The app's user-agent part is appended to the default string rather than replacing it.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + AppActivityManager.buildUserAgent(context));

        // 设置 JS 接口
        pluginApi = new PluginApi(this, rom, pluginInfo.getType());
        // Page scripts reach the bridge under this JavaScript name; onDestroy removes the same
        // name.
        webView.addJavascriptInterface(pluginApi, "PokemonTools");

        //设置WebView客户端及控制台
        webView.requestFocusFromTouch();
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Every console message is consumed (the method returns true), so none reach the
                // default log output.
                String message = consoleMessage.message();
                if (null == message) return true;

                // Run-state messages are handled in every mode. For example,
                // "RunState_{\"state\":3}" has its prefix stripped, becomes {"state":3} and goes
                // to handleRunState.
                if (message.startsWith("RunState_")) {
                    try {
                        JSONObject obj = new JSONObject(message.replace("RunState_", ""));
                        forwardRunState(ActivityExtensionRun.this, obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (isDebugMode(ActivityExtensionRun.this)) {
                    // A message that looks like a JSON object with dataType and message keys is
                    // logged with that message and with the type mapped from dataType.
                    if (message.matches("^\\{\\s*\"dataType\".+\"message\".+\\}$")) {
                        try {
                            JSONObject obj = new JSONObject(message);
                            getSheetDialog(ActivityExtensionRun.this).log(obj.getString("message"), TextChangedDefaults.typeOfName(obj.getString("dataType")), consoleMessage.messageLevel(), null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        String sourceId = consoleMessage.sourceId();
                        if (getSdkUrl(ActivityExtensionRun.this).equals(sourceId)) {
                            sourceId = "index.html";
                        } else {
                            int slash = sourceId.lastIndexOf('/');
                            if (slash != -1 && sourceId.length() > slash + 1) {
                                sourceId = sourceId.substring(slash + 1);
                            }
                        }
                        String source = sourceId + ":" + consoleMessage.lineNumber();
                        getSheetDialog(ActivityExtensionRun.this).log(consoleMessage.message(), TextChangedDefaults.STRING, consoleMessage.messageLevel(), source);
                    }
                }
                return true;
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
                setFavicon(ActivityExtensionRun.this, icon);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Turns MIME types into file extensions for the browser filter; "image/png" gives
                // "png", and types with no known extension are dropped. An empty result passes an
                // empty filter.
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                MimeTypeMap map = MimeTypeMap.getSingleton();
                List<String> extensions = new ArrayList<>();
                for (String acceptType : acceptTypes) {
                    String ext = map.getExtensionFromMimeType(acceptType);
                    if (!TextUtils.isEmpty(ext)) extensions.add(ext);
                }
                // The callback is stored before the browser opens, because fileSelectCallback
                // answers it later through the static getter.
                setFileChooserCallback(ActivityExtensionRun.this, filePathCallback);
                forwardPickFiles(ActivityExtensionRun.this, extensions.toArray(new String[0]));
                return true;
            }
        });

        //设置插件请求代理
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Unless the interceptor marks the URL as loaded, a script tag for the SDK's
                // api.js is added to the page head, so pages outside the SDK page can also reach
                // the API.
                if (!getPluginServer(ActivityExtensionRun.this).isPageLoaded(url)) {
                    //向页面中注入sdk脚本
                    String script = "!function () { " +
                            "let head = document.getElementsByTagName('head')[0]; " +
                            "let apiJs = document.createElement('script'); apiJs.type = 'text/javascript'; " +
                            "apiJs.src = \"" + getSdkUrl(ActivityExtensionRun.this) + "/api.js\";" +
                            " head.appendChild(apiJs); }();";
                    ScriptRunner.evaluate(getWebView(ActivityExtensionRun.this), script);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                String message = "onPageStarted:" + url;

                // Recording the page before its resources are requested lets the interceptor
                // relate later requests to this page.
                getPluginServer(ActivityExtensionRun.this).setCurrentPage(url);
                // The share menu is hidden on extension pages and shown on all other pages.
                getMenuButton(ActivityExtensionRun.this).setVisibility(SdkResourceInterceptor.isExtensionUrl(url) ? View.INVISIBLE : View.VISIBLE);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // The interceptor's response wins; a null means the request goes to the network as
                // normal.
                WebResourceResponse ret = getPluginServer(ActivityExtensionRun.this).interceptRequest(url);
                if (null != ret) return ret;
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A non-web scheme that maps to an app link launches that app and stops the load;
                // otherwise routing continues below.
                if (!UrlUtils.isWebUrl(url)) { //假如不是http链接
                    //尝试调用相应的程序运行请求
                    AppLink action = AppUtils.getIntentForUrl(ActivityExtensionRun.this, url);
                    if (null != action) {
                        AppUtils.startIntent(ActivityExtensionRun.this, action);
                        return true;
                    }
                }
                WebView.HitTestResult result = view.getHitTestResult();
                // getHitTestResult never gives null, so a web address takes the branch below too:
                // pages of the plug-in load here, any other page opens in the browser.
                if (UrlUtils.isWebUrl(url)) {
                    result = null;
                }
                // Addresses under the plug-in host prefix load in this WebView, and every other
                // address opens in the app's browser activity. Both cases consume the load, so the
                // WebView does not also load it itself.
                if (!TextUtils.isEmpty(url) && result == null) {
                    if (url.startsWith("http://plugin.host.example")) {
                        //假如在扩展程序内部跳转，允许发生
                        getWebView(ActivityExtensionRun.this).loadUrl(url);
                    } else {
                        WebBrowserActivity.openUrl(getContextForBrowser(ActivityExtensionRun.this), url);
                    }
                    return true;
                }
                // A non-web URL with no app link and a non-null hit-test result is left to the
                // WebView's default handling.
                return false;
            }
        });

    }

    /**
     * The static accessors below let the anonymous callbacks read and write this activity's
     * fields; each one reads, sets or forwards to a single member.
     */
    public static WebView getWebView(ActivityExtensionRun that) {
        return that.webView;
    }

    public static boolean isDebugMode(ActivityExtensionRun activityExtensionRun) {
        return activityExtensionRun.debugMode;
    }

    public static ConsoleDialog getSheetDialog(ActivityExtensionRun that) {
        return that.sheetDialog;
    }

    public static View getLoadingMask(ActivityExtensionRun that) {
        return that.loadingMask;
    }

    public static void handlePluginDirFor(ActivityExtensionRun activityExtensionRun) {
        activityExtensionRun.handlePluginDir();
    }

    public static Context getActivityContextForWeb(ActivityExtensionRun that) {
        return that.context;
    }

    /**
     * Shows the sheet container at the console's content height and hides the console button while
     * the sheet is open.
     */
    private void showSheet() {
        sheetContainer.setVisibility(View.VISIBLE);
        consoleButton.setVisibility(View.GONE);
        int popupHeight = sheetDialog.getContentHeight();
        ViewGroup.LayoutParams params = sheetContainer.getLayoutParams();
        params.height = popupHeight;
        sheetContainer.setLayoutParams(params);
    }

    private void hideSheet() {
        sheetContainer.setVisibility(View.GONE);
        consoleButton.setVisibility(View.VISIBLE);
    }

    public static ValueCallback getFileChooserCallback(ActivityExtensionRun that) {
        return that.chooseFileCallback;
    }

    public static ValueCallback setFileChooserCallback(ActivityExtensionRun that, ValueCallback callback) {
        that.chooseFileCallback = callback;
        return callback;
    }

    public static void forwardPickFiles(ActivityExtensionRun that, String[] strings) {
        that.pickFiles(strings);
    }

    public static Context getContext(ActivityExtensionRun that) {
        return that.context;
    }

    public static View getMenuButton(ActivityExtensionRun that) {
        return that.menuButton;
    }

    public static SdkResourceInterceptor getPluginServer(ActivityExtensionRun that) {
        return that.pluginServer;
    }

    public static String getPageLink(ActivityExtensionRun that) {
        return that.buildPageLink();
    }

    public static Context getContextForBrowser(ActivityExtensionRun that) {
        return that.context;
    }

    public static String getSdkUrl(ActivityExtensionRun that) {
        return that.sdkUrl;
    }

    public static Bitmap setFavicon(ActivityExtensionRun that, Bitmap icon) {
        that.favicon = icon;
        return that.favicon;
    }

    public static Context getActivityContext(ActivityExtensionRun that) {
        return that.context;
    }

    public static void forwardRunState(ActivityExtensionRun that, JSONObject obj) {
        that.handleRunState(obj);
    }

    public static PluginSdk getPluginInfo(ActivityExtensionRun that) {
        return that.pluginInfo;
    }

    /**
     * Opens the file browser with the page's extensions as filter; the answer returns through
     * fileSelectCallback.
     */
    public final void pickFiles(String[] acceptTypes) {
        FileBrowserActivity.startWithFilter(context, "选择文件",
                6, acceptTypes, fileSelectCallback);
    }

    /**
     * Opens the browser for a game file; the chosen file goes through onFileChosen into
     * loadFileEntry.
     */
    public void pickGameFile() {
        FileBrowserActivity.startWithType(context, "选择游戏文件",
                4, this::onFileChosen);
    }

    /**
     * State 1 fades out the loading mask. State 3 closes the loading popup once it has shown for
     * at least 500 ms. Other states and malformed JSON are ignored, and the JSON error is printed.
     */
    public final void handleRunState(JSONObject obj) {
        try {
            int state = obj.getInt("state");
            if (state == 1) {
                //1：隐藏加载遮罩
                webView.post(() -> animateLoading());
            } else if (state == 3 && null != loadingPopup) {
                //3：关闭加载弹窗，弹窗至少显示500毫秒
                long now = System.currentTimeMillis();
                // Waits out the rest of the 500 ms. For example, a popup shown at 1000 ms that
                // gets state 3 at 1200 ms waits 300 ms; after 700 ms the delay is -200.
                long delay = 500L - (now - LoadingPopup.getStartTime(loadingPopup));
                // The start time resets to now, so a second state 3 soon after computes its delay
                // from this moment.
                LoadingPopup.setStartTime(loadingPopup, now);
                TileFormat.postDelayedShared(() -> dismissLoadingPopup(), delay);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the loader and fades the mask over 500 ms, then sets the mask to GONE so it no longer
     * takes part in layout.
     */
    private void animateLoading() {
        loader.dismiss();
        TileCodec.fadeAlpha(loadingMask, 500, 1f, 0f, true)
                .addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        getLoadingMask(ActivityExtensionRun.this).setVisibility(View.GONE);
                    }
                });
    }

    /**
     * The popup is created once and reused. Its height comes from the anchor view's measured
     * height. When the console is showing, the popup is moved by the console's height so it clears
     * the console.
     */
    private void showLoadingPopup(String message) {
        if (null == loadingPopup) {
            loadingPopup = new LoadingPopup(webView, pluginApi);
        }
        int offset = 0;
        if (null != sheetDialog && sheetDialog.isShowing()) {
            offset = sheetDialog.getContentHeight();
        }
        loadingPopup.showAt(anchorView.getMeasuredHeight(), offset, message);
    }

    private void dismissLoadingPopup() {
        loadingPopup.dismiss();
    }

    private void showSheetDialog() {
        sheetDialog.show();
    }

    private void pauseWebView() {
        webView.onPause();
    }

    private void dismissConsole() {
        if (null != sheetDialog) sheetDialog.dismiss();
    }


    /**
     * Order matters here. The plug-in must be loaded before sdkUrl and setupWebView are built. The
     * interceptor is only read through getters when the WebView calls back, so creating it after
     * setupWebView still works, because loadPluginInfo at the end starts the first load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.x_ui_page_plugin_run);

        //加载配置文件
        loadPluginConfig();
        if (null == pluginInfo) {
            finish();
            return;
        }

        // The plug-in type is appended straight to the SDK path, so each type gets its own base
        // address.
        sdkUrl = "http://plugin.host.example/sdk" + pluginInfo.getType();

        //初始化容器
        anchorView = findViewById(R.id.x_page_plugin_run_loading_anchor_view);
        webView = (WebView) findViewById(R.id.x_page_plugin_run_webview);
        loadingMask = findViewById(R.id.x_page_plugin_run_loading_layout);
        titleText = (TextView) findViewById(R.id.x_page_plugin_run_loading_title_text);
        menuButton = findViewById(R.id.x_page_plugin_run_menu_button);

        //设置WebView
        setupWebView();

        //修改标题
        setTitleText("插件" + " - " + titleSuffix);
        consoleButton = (TextView) findViewById(R.id.x_page_plugin_run_title_text);
        sheetContainer = findViewById(R.id.x_page_plugin_run_sheet_content_container);
        // The console dialog exists only in debug mode, so code that reaches sheetDialog checks it
        // for null.
        if (debugMode) {
            MainThread.runOnMain(() -> createConsoleDialog());
        }

        if (debugMode) {
            consoleButton.setVisibility(View.VISIBLE);
            consoleButton.setOnClickListener(v -> onSheetClick(v));
        }

        //加载静态服务器、网页下载
        pluginServer = new SdkResourceInterceptor(pluginInfo);
        // Downloads from the page go through the same interceptor, so links to plug-in resources
        // can be served from it.
        WebViewDownloadListener mWebViewDow = new WebViewDownloadListener(this, webView);
        mWebViewDow.setPluginServer(pluginServer);
        webView.setDownloadListener(mWebViewDow);
        // The loader shows while game files are imported and while the page loads; animateLoading
        // also dismisses it.
        GameLoader loadingDialog = new GameLoader(context);
        loadingDialog.setIndicatorType(GameLoader.IndicatorType.LOAD_DATA);
        loader = loadingDialog;

        // Menu options: share the page link, open the page in the browser, reload, or copy the URL
        // to the clipboard with a toast.
        browserMenuDialog = new BrowserMenuDialog(this, new BrowserMenuDialog.ScriptParams() {
            @Override
            public void onOptionA() {
                ShareUtils.share(getContext(ActivityExtensionRun.this), getPageLink(ActivityExtensionRun.this), getWebView(ActivityExtensionRun.this).getUrl());
            }

            @Override
            public void onOptionB() {
                WebBrowserActivity.startBrowser(getActivityContextForWeb(ActivityExtensionRun.this),
                        getWebView(ActivityExtensionRun.this).getUrl(), getPageLink(ActivityExtensionRun.this));
            }

            @Override
            public void onOptionC() {
                getWebView(ActivityExtensionRun.this).reload();
            }

            @Override
            public void onOptionD() {
                ClipboardHelper.copyToClipboard(getWebView(ActivityExtensionRun.this).getUrl());
                ToastUtil.makeToast(getActivityContext(ActivityExtensionRun.this), "复制成功");
            }
        });

        //菜单按钮
        menuButton.setOnClickListener(v -> onShareClick(v));

        //初始化按钮事件
        findViewById(R.id.x_page_plugin_run_title_close_button_layout).setOnClickListener(v -> onCloseClick(v));

        // Starts the page load last, after all views, dialogs and the interceptor are ready.
        loadPluginInfo();
    }

    /**
     * Removes the bridge and blanks the page before clearing and destroying the WebView, so no
     * page script can call the bridge during teardown. It then frees the icon and, in user mode,
     * deletes the plug-in files in the background.
     */
    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.removeJavascriptInterface("PokemonTools");
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearFormData();
            webView.destroy();
            webView = null;
        }
        if (null != loadingPopup) {
            if (loadingPopup.isShowing()) {
                MainThread.runOnMain(() -> dismissLoadingPopup());
            }
        }
        BitmapUtils.recycleBitmaps(favicon);
        MainThread.runInBackground(() -> handlePluginDir());
        super.onDestroy();
    }

    /**
     * The WebView is resumed first, so the restart script that follows runs in a running page.
     */
    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        if (hasResumed) {
            String script = pluginApi.getOnRestartJsFun();
            ScriptRunner.evaluate(webView, script);
        }
        hasResumed = true;
    }

    /**
     * The pause hook is skipped when the activity is finishing, because finish already runs the
     * stop hook. Pausing the WebView is posted so it happens after the script has been handed off.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!isFinishing()) {
            String script = pluginApi == null ? "" : pluginApi.getOnPauseJsFun();
            ScriptRunner.evaluate(webView, script);
        }
        webView.post(() -> pauseWebView());
    }

    /**
     * The stop hook is handed to the page before the activity finishes; the console dialog is then
     * dismissed on the main thread.
     */
    @Override
    public void finish() {
        String script = pluginApi == null ? "" : pluginApi.getOnStopJsFun();
        ScriptRunner.evaluate(webView, script);
        super.finish();
        MainThread.runOnMain(() -> dismissConsole());
    }

    /**
     * An open yes/no dialog takes the press. Otherwise, three presses within one second, or an
     * exit URL, close the activity from a page whose title is not the plug-in title. Ordinary
     * pages go back in history when they can. Plug-in pages ask the page's Back hook and close
     * when it answers anything but true.
     */
    @Override
    public void onBackPressed() {
        String onBackPressedJsFun = pluginApi == null ? "" : pluginApi.getOnBackPressedJsFun();
        if (yesNoDialog != null && yesNoDialog.isShowing()) {
            yesNoDialog.dismiss();
        } else {
            //三次回退检测
            System.arraycopy(backPressTimes, 1, backPressTimes, 0, backPressTimes.length - 1);
            backPressTimes[backPressTimes.length - 1] = SystemClock.uptimeMillis();
            boolean threeBack = backPressTimes[0] >= SystemClock.uptimeMillis() - 1000;
            if (threeBack) {
                backPressTimes = new long[3];
            }

            String url = webView.getUrl();
            // A page whose title equals the plug-in title is treated as the plug-in's own view,
            // even if its URL is not an extension URL.
            boolean pluginPage = ScriptRunner.getTitle(webView).equals("插件");
            if (!pluginPage && (threeBack || ScriptRunner.isExitUrl(url))) {
                closeActivity();
            } else if (!pluginPage && !SdkResourceInterceptor.isExtensionUrl(url)) {
                //在普通页面内
                if (webView.canGoBack() && url != null && url.startsWith("http")) {
                    goBackWeb();
                } else {
                    closeActivity();
                }
            } else if (onBackPressedJsFun != null) {
                //假如在插件式界面内部
                ScriptRunner.evaluateWithCallback(webView, onBackPressedJsFun, result -> handleConfirm(result));
            } else {
                closeActivity();
            }
        }
    }

    /**
     * Posted so the dialog is built and shown on the thread used for shared posts, since page
     * scripts may call this from another thread.
     */
    public void showYesNoPrompt(String message, String title) {
        TileFormat.postShared(() -> showYesNo(message, title));
    }

    private void showYesNo(String message, String title) {
        // Created once with the page's WebView and bridge, so its buttons call back into the
        // current page.
        if (null == yesNoDialog) {
            yesNoDialog = new YesNoDialog(webView, pluginApi, (ViewGroup) findViewById(R.id.x_page_plugin_run_yes_no_container));
        }
        yesNoDialog.setTitle(message);
        yesNoDialog.setMessage(title);
        yesNoDialog.show();
    }

    public void setTitleText(String text) {
        this.titleText.setText(text);
    }

    /**
     * Only the text "true", in any letter case, keeps the activity open; "false", "null" or a
     * quoted "\"true\"" finish it.
     */
    private void handleConfirm(String result) {
        if (!Boolean.parseBoolean(result)) finish();
    }

    /**
     * Debug runs keep the plug-in files directory; user runs delete it, both before preparing and
     * after destroy.
     */
    public final void handlePluginDir() {
        if (debugMode) {
            return;
        }
        FileDeleter.deleteDirectory(BundleIO.FILES_DIR);
    }

    public final String buildPageLink() {
        return WebBrowserActivity.resolveTitle(webView, "", "");
    }

    private void createConsoleDialog() {
        sheetDialog = new ConsoleDialog(this);
        sheetDialog.setOnDismissListener(dialog -> onSheetDismiss(dialog));
    }

    public WebView getWebViewRef() {
        return this.webView;
    }

    public SdkResourceInterceptor getPluginServerInstance() {
        return this.pluginServer;
    }

    /**
     * Hands the popup work to the main thread, since page scripts may call this from another
     * thread.
     */
    public void showLoadingMessage(String loadingMessage) {
        MainThread.runOnMain(() -> showLoadingPopup(loadingMessage));
    }

    // Empties the debug console, leaving a notice that it was cleared.
    public void clearConsole() {
        // Does nothing outside debug mode, or before the console's list view exists.
        if (null != sheetDialog && null != sheetDialog.recyclerView) {
            sheetDialog.clearMessages(true);
        }
    }

    public void hideConsole() {
        if (null != sheetDialog) sheetDialog.hide();
    }

    /**
     * Bottom-anchored popup with two counter-rotating spinners. When shown, it runs the page's
     * loading-dialog functions and then reports state 3 through the console. That report reaches
     * handleRunState, which closes the popup after at least 500 ms.
     */
    public static class LoadingPopup extends BasePopupWindow {

        public final WebView webView;

        public final PluginApi pluginApi;

        public ObjectAnimator spinForward;

        public ObjectAnimator spinBackward;

        public TextView loadingMessage;

        /**
         * Time of the last show or state-3 reset, in wall-clock milliseconds; handleRunState
         * measures the 500 ms minimum from it.
         */
        public long startTime = 0;

        public LoadingPopup(WebView webView, final PluginApi pluginApi) {
            super(webView.getContext());
            this.webView = webView;
            this.pluginApi = pluginApi;
            performCreate();
        }

        // Gravity the popup is shown with over its parent view.
        public int gravity = Gravity.NO_GRAVITY;

        public void setGravity(int gravity) {
            this.gravity = gravity;
        }

        // The popup is shown over the page's WebView.
        public View getParentView() {
            return webView;
        }

        // A popup that is already showing takes the new height at once.
        public void setPopupHeight(int height) {
            setHeight(height);
            if (isShowing()) {
                // Passing -1 as the width keeps the current width and changes only the height.
                update(-1, height);
            }
        }

        public static long setStartTime(LoadingPopup popup, long startTime) {
            popup.startTime = startTime;
            return startTime;
        }

        private void runScript() {
            // Both page functions run inside a zero-delay timer, and the logged state-3 line goes
            // back to this activity's console handler to close the popup. If either function
            // throws, the log line is not written.
            String script = "!function(){let sdkTempLoadingDialogExecuteJsFun = " + pluginApi.getLoadingDialogExecuteJsFun() + ";" +
                    "let sdkTempLoadingDialogFinishJsFun = " + pluginApi.getLoadingDialogFinishJsFun() + ";" +
                    "setTimeout(()=>{ sdkTempLoadingDialogExecuteJsFun(); sdkTempLoadingDialogFinishJsFun();" +
                    "origConsole.log('RunState_{\"page\":\"sdk2-mainJs\",\"message\":\"LoadingDialog执行完毕\",\"state\":3}');},1) }();";
            ScriptRunner.evaluate(webView, script);
        }

        public static long getStartTime(LoadingPopup popup) {
            return popup.startTime;
        }

        /**
         * The spinners are created in initView, so dismiss assumes the popup's content has been
         * built.
         */
        @Override
        public void dismiss() {
            super.dismiss();
            spinForward.cancel();
            spinBackward.cancel();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.x_ui_page_plugin_run_loading_popup);
            initView();
        }

        public final void setMessage(String message) {
            if (TextUtils.isEmpty(message)) {
                loadingMessage.setVisibility(View.GONE);
            } else {
                loadingMessage.setVisibility(View.VISIBLE);
                loadingMessage.setText(message);
            }
        }

        public final void postRunScript() {
            webView.post(() -> runScript());
        }

        /**
         * Sets the popup to full width and bottom gravity, then builds two 800 ms rotations in
         * opposite directions, one for each spinner.
         */
        public void initView() {
            setGravity(Gravity.BOTTOM);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            loadingMessage = (TextView) findViewById(R.id.x_ui_page_plugin_run_loading_popup_message);
            ImageView spinRight = (ImageView) findViewById(R.id.x_ui_page_plugin_run_loading_popup_spin_right);
            ImageView spinLeft = (ImageView) findViewById(R.id.x_ui_page_plugin_run_loading_popup_spin_left);
            int duration = 800;
            spinForward = TileCodec.rotate(spinRight, duration, 0f, 360f, -1, false);
            spinBackward = TileCodec.rotate(spinLeft, duration, 360f, 0f, -1, false);
        }

        /**
         * Shows at the parent view with the given vertical offset and then sets the height.
         * Recording the start time before the script is posted means the 500 ms minimum covers the
         * whole script run.
         */
        public void showAt(int popupHeight, int offset, String message) {
            // 显示窗口
            showAtLocation(getParentView(), gravity, 0, offset);
            setPopupHeight(popupHeight);
            startTime = System.currentTimeMillis();
            setMessage(message);
            spinForward.start();
            spinBackward.start();
            postRunScript();
        }
    }

    /**
     * Yes/no panel whose buttons run the page's matching script from the bridge and then close the
     * panel.
     */
    public static class YesNoDialog extends BasePanel {

        public final WebView webView;
        public final PluginApi pluginApi;
        public TextView title;
        public TextView message;
        public CharSequence messageText;
        /**
         * Text set before the views exist is kept here and applied in onCreate.
         */
        public CharSequence titleText = "";

        public YesNoDialog(WebView webView, PluginApi pluginApi, ViewGroup parentViewGroup) {
            super(parentViewGroup, R.layout.x_ui_dialog_yes_no);
            this.webView = webView;
            this.pluginApi = pluginApi;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            title = findView(R.id.x_ui_dialog_yes_no_title);
            message = findView(R.id.x_ui_dialog_yes_no_message);
            setTitle(this.titleText);
            setMessage(this.messageText);
            TextView noButton = findView(R.id.x_ui_dialog_yes_no_no_button);
            TextView yesButton = findView(R.id.x_ui_dialog_yes_no_yes_button);
            noButton.setOnClickListener(v -> onNoClick(v));
            yesButton.setOnClickListener(v -> onYesClick(v));
        }

        private void onNoClick(View v) {
            runNoCallback();
            dismiss();
        }

        private void onYesClick(View v) {
            runYesCallback();
            dismiss();
        }

        public void setTitle(CharSequence title) {
            this.titleText = title;
            if (null != this.title) {
                this.title.setText(title);
            }
        }

        /**
         * An empty message hides the message view instead of showing blank text.
         */
        public void setMessage(CharSequence message) {
            this.messageText = message;
            if (null != this.message) {
                if (TextUtils.isEmpty(message)) {
                    this.message.setVisibility(View.GONE);
                } else {
                    this.message.setVisibility(View.VISIBLE);
                    this.message.setText(message);
                }
            }


        }

        public final void runYesCallback() {
            // The script is read from the bridge at click time, so the page can change it between
            // prompts.
            ScriptRunner.evaluate(webView, pluginApi.getYesNoDialogYesJsFun());
        }

        public final void runNoCallback() {
            ScriptRunner.evaluate(webView, pluginApi.getYesNoDialogNoJsFun());
        }
    }
}
