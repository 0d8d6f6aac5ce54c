/*
 * Hosts an in-app visual editor in which a plug-in's page, built by a PluginBuilder, is shown in a
 * WebView and edited by tapping views and changing them in an attribute dialog. The page calls
 * back into this activity through a JavaScript interface when a view is picked, and the matching
 * Element from the builder becomes selectedView. Edits from the dialog are written to that Element
 * or to the builder first, then mirrored into the live page by sending sdkViewManager calls
 * through evaluate. The action string chosen in the dialog is kept between calls and decides what
 * a later add or field change does. The WebView stays hidden behind a loading dialog until the
 * page reports, through a console message, that it has finished loading.
 */
package com.bralerex.tools.activity.extension;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bralerex.tools.R;
import com.bralerex.tools.activity.WebBrowserActivity;
import com.bralerex.tools.base.BaseActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import LordaLia.LordaLia.EmptyStub.EmptyStub.EmptyStub.EmptyStub.EmptyStub;
import app.ui.flex.FlexGravity;
import html.attr.InlineStyle;
import app.layout.tree.Element;
import app.settings.AppActivityManager;
import app.cache.AttributeName;
import app.ui.editor.dialog.AttributeEditorDialog;
import app.ui.dialog.GameLoader;
import app.util.ScriptRunner;
import app.bundle.io.PluginBuilder;
import app.plugin.sdk.SdkResourceInterceptor;

public class ActivityExtensionVisualizationEdit extends BaseActivity {
    /**
     * Created in setupWebView; every script sent by evaluate runs in this view.
     */
    public WebView webView;
    /**
     * Model of the plug-in being edited, read back from the shared extras map in initPlugin.
     */
    public PluginBuilder pluginBuilder;

    public AttributeEditorDialog editPanel;
    public GameLoader loadingDialog;
    /**
     * Last script chosen in the attribute dialog; onAddSelected and onStyleChanged read it later,
     * so it must be set before they run.
     */
    public String action = "";
    /**
     * Element of the view last picked in the page, or null when the picked id had no match;
     * formatText, setGravity and onStyleChanged read it without a null check.
     */
    public Element selectedView = null;
    /**
     * Assigned in onCreate after setupWebView, but before the page load starts, so the
     * WebViewClient finds it set for every request.
     */
    public SdkResourceInterceptor interceptor;

    /**
     * The builder travels in the static extras map rather than the Intent, so it can be passed as
     * a live object; initPlugin reads it back under the same key.
     */
    public static void start(Context context, PluginBuilder builder) {
        extras.put("PluginBuilder", builder);
        Intent i = new Intent(context, ActivityExtensionVisualizationEdit.class);
        context.startActivity(i);
    }

    /**
     * Posted with a 200 ms delay by handleRunState once the page reports state 1.
     */
    private void showWebViewAfterLoad() {
        loadingDialog.dismiss();
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * The order matters: initPlugin must set pluginBuilder before setupPanels hands it to the
     * dialog, and setupPanels must create editPanel before bindListeners attaches to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extension_visualization_editor);
        requestExit("再按一次退出编辑");
        initPlugin();
        setupPanels();
        bindListeners();
        //配置资源拦截器，禁用主脚本
        interceptor = new SdkResourceInterceptor(pluginBuilder);
        interceptor.setMainScriptDisabled(true);

        // The page is the SDK page with the plug-in's view in its main view, in edit mode: its
        // views carry the class the SDK's editing script (sdkViewManager) picks them by.
        enableEditMode();
        // getResult is read after enableEditMode, so the HTML is built with edit mode on, even
        // though initPlugin turned it off.
        String html = pluginBuilder.getResult();
        // The base URL ends in the builder's type, so the page's relative requests resolve under
        // it and reach the interceptor.
        String baseUrl = "http://plugin.host.example/sdk" + pluginBuilder.getType();
        webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The interface is removed before destroy so the page can no longer call this activity.
        webView.removeJavascriptInterface("PokemonTools");
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.destroy();
    }

    /**
     * Called from page script, so it does not run on the UI thread; the panel is opened through
     * webView.post. An unknown id leaves selectedView null and opens no panel.
     */
    @JavascriptInterface
    public void showAddViewDialog(final String type, final String id) {
        selectedView = pluginBuilder.findElementById(id);
        if (selectedView == null) {
            return;
        }

        webView.post(this::updateEditPanel);
    }

    /**
     * Every chosen script is stored in action; only "lvl_parent" acts at once. It closes the
     * panel, asks the SDK to select the parent box, and then posts refreshSelectedView so the
     * model selection follows the page.
     */
    public final void onActionSelected(String script) {
        action = script;
        if ("lvl_parent".equals(script)) {
            editPanel.dismiss();

            //调用SDK方法选中父布局
            evaluate("sdkViewManager.findSelectedBoxParent()");
            //刷新编辑界面
            webView.post(this::refreshSelectedView);
        }
    }

    /**
     * Turns newlines in text into HTML the page can show. For an EditText, the inputType decides:
     * "number" and "hex" drop them, "multiline" uses <br>, and any other type uses a space. For
     * other views, <br> is used. For example, "a\nb" becomes "a<br>b" in a TextView and "ab" in a
     * number EditText.
     */
    public final String formatText(String str) {
        String ret = str;
        String textReplace = "<br>";
        String editReplace = " ";
        boolean isEdit = false;
        if ("EditText".equals(selectedView.getTagName())) {
            isEdit = true;
            String type = selectedView.getAttribute("inputType");
            switch (type) {
                case "number":
                case "hex":
                    editReplace = "";
                    break;
                case "multiline":
                    editReplace = "<br>";
                    break;
                default:
                    editReplace = " ";
                    break;
            }
        }

        if (isEdit) {
            ret = ret.replace("\n", editReplace);
        } else {
            ret = ret.replace("\n", textReplace);
        }

        return ret;
    }

    /**
     * Mirrors one edited attribute into the page. Most cases send values.get(0) as one style call.
     * Padding and margin need four values in the order top, right, bottom, left; for example,
     * padding ["1","2","3","4"] sends paddingTop 1, paddingRight 2, paddingBottom 3 and
     * paddingLeft 4. A method with no matching case sends nothing.
     */
    public final void applyAttribute(String method, List<String> values) {
        String value = values.get(0);
        switch (method) {
            case "orientation":
                evaluate("sdkViewManager.setContainerOrientation(" + jsString(value) + ")");
                break;
            case "height":
            case "width":
                evaluate("sdkViewManager.setElementStyle(" + jsString(method) + "," + jsString(value) + ")");
                break;
            case "gravity":
                setGravity(value);
                break;
            case "text":
                value = formatText(value);
                evaluate("sdkViewManager.setTextViewText(" + jsString(value) + ")");
                break;
            case "padding":
            case "margin":
                // Every value goes through jsString, so quotes or newlines in user input stay
                // inside a JavaScript string literal.
                evaluate("sdkViewManager.setElementStyle(" + jsString(method + "Top") + "," + jsString(value) + ")");
                value = values.get(1);
                evaluate("sdkViewManager.setElementStyle(" + jsString(method + "Right") + "," + jsString(value) + ")");
                value = values.get(2);
                evaluate("sdkViewManager.setElementStyle(" + jsString(method + "Bottom") + "," + jsString(value) + ")");
                value = values.get(3);
                evaluate("sdkViewManager.setElementStyle(" + jsString(method + "Left") + "," + jsString(value) + ")");
                break;
            case "textSize":
                evaluate("sdkViewManager.setElementStyle('fontSize'," + jsString(value) + ")");
                break;
            case "alpha":
                evaluate("sdkViewManager.setElementStyle('opacity'," + jsString(value) + ")");
                break;
            case "id":
                evaluate("sdkViews.currentSelectedBox.id = " + jsString(value));
                break;
            case "background":
                // An empty colour skips parseColor and is passed on as an empty string.
                if (!value.isEmpty()) {
                    value = EmptyStub.parseColor(value).toHexRgba();
                }
                evaluate("sdkViewManager.setElementStyle('backgroundColor'," + jsString(value) + ")");
                break;
            case "textColor":
                if (!value.isEmpty()) {
                    value = EmptyStub.parseColor(value).toHexRgba();
                }
                evaluate("sdkViewManager.setElementStyle('color'," + jsString(value) + ")");
                break;
            case "class":
                evaluate("sdkViewManager.setViewClassName(" + jsString(value) + ")");
                break;
            case "hint":
                evaluate("sdkViewManager.setEditTextHint(" + jsString(value) + ")");
                break;
            case "inputType":
                evaluate("sdkViewManager.setEditTextType(" + jsString(value) + ")");
                break;
            case "visibility":
                evaluate("sdkViewManager.setViewVisibility(sdkViews.currentSelectedBox," + jsString(value) + ")");
                break;
            case "checked":
                evaluate("sdkViewManager.setCheckBoxChecked(" + jsString(value) + ")");
                break;
            case "lines":
                // A blank line count falls back to 3.
                if (TextUtils.isEmpty(value)) {
                    value = "3";
                }
                evaluate("sdkViewManager.setEditTextLines(" + jsString(value) + ")");
                break;
        }
    }

    /**
     * Chooses whether gravity maps onto a column or a row layout. CheckBox, EditText and Spinner
     * count as rows; a Container counts as a column only when its orientation is "vertical"; every
     * other tag counts as a column. The InlineStyle from FlexGravity supplies both align-items and
     * justify-content.
     */
    public final void setGravity(String value) {
        boolean isColumn = true;
        String tag = selectedView.getTagName();
        switch (tag) {
            case "CheckBox":
            case "EditText":
            case "Spinner":
                isColumn = false;
                break;
            case "Container":
                String orientation = selectedView.getAttribute("orientation");
                isColumn = "vertical".equals(orientation);
                break;
        }

        InlineStyle info = FlexGravity.forGravity(value, isColumn);
        evaluate("sdkViewManager.setElementStyle('align-items'," + jsString(info.get("align-items")) + ")");
        evaluate("sdkViewManager.setElementStyle('justify-content'," + jsString(info.get("justify-content")) + ")");
    }

    /**
     * Edit mode is switched on before the builder is changed. An action other than the three add
     * scripts does nothing.
     */
    public final void onAddSelected(String html) {
        enableEditMode();
        switch (action) {
            case "add_inner":
                addInner(html);
                break;
            case "add_before":
                addBefore(html);
                break;
            case "add_after":
                addAfter(html);
                break;
        }
    }

    public final void onRemoveRequested() {
        enableEditMode();
        removeSelectedView();
    }

    public final void enableEditMode() {
        pluginBuilder.setEdit(true);
    }

    /**
     * Sets up the WebView that shows the plug-in page. Registering this activity as the JavaScript
     * interface is what lets the page call showAddViewDialog.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public final void setupWebView() {
        webView = findViewById(R.id.webView);
        WebSettings webSet = webView.getSettings();
        webSet.setAppCacheEnabled(true);
        webSet.setDomStorageEnabled(true);
        webSet.setAllowFileAccess(true);
        webSet.setAllowFileAccessFromFileURLs(false);
        webSet.setJavaScriptEnabled(true);
        webSet.setJavaScriptCanOpenWindowsAutomatically(false);//禁用window.open打开窗口
        webSet.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSet.setBlockNetworkImage(false);
        String userAgent = webSet.getUserAgentString();
        userAgent += AppActivityManager.buildUserAgent(context);
        webSet.setUserAgentString(userAgent);

        webView.addJavascriptInterface(this, "PokemonTools");//支持JSBridge

        webSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSet.setSavePassword(false);
        webSet.setSupportZoom(false);
        webSet.setBuiltInZoomControls(false);
        webSet.setDisplayZoomControls(false);
        webSet.setUseWideViewPort(true);
        webSet.setLoadWithOverviewMode(true);

        // Page state arrives as console messages. For example, "RunState_{\"state\":1}" has the
        // key removed, is parsed as JSON, and is passed to handleRunState. Other messages, and
        // JSON that fails to parse, go only to the default handler.
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                String msg = consoleMessage.message();
                String key = "RunState_";
                if (msg.startsWith(key)) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg.replace(key, ""));
                        handleRunState(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return super.onConsoleMessage(consoleMessage);
            }
        };

        webView.setWebChromeClient(webChromeClient);
        // Requests that the interceptor answers are served from it; all others go to the default
        // loading.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                WebResourceResponse response = interceptor.interceptRequest(url);
                if (response != null) {
                    return response;
                }
                return super.shouldInterceptRequest(view, request);
            }

            // Every navigation opens in WebBrowserActivity, and returning true keeps the editor
            // page from being replaced.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WebBrowserActivity.openUrl(context, url);
                return true;
            }
        });
    }

    /**
     * Only state 1 acts; other states are ignored, and a message without "state" only prints a
     * stack trace.
     */
    public final void handleRunState(JSONObject jsonObject) {
        try {
            int state = jsonObject.getInt("state");
            //加载完毕后再显示
            if (state == 1) {
                webView.postDelayed(this::showWebViewAfterLoad, 200);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void addBefore(String html) {
        // The builder call runs while the argument string is built, so the model is updated before
        // the script reaches the page.
        evaluate("sdkViewManager.addViewBefore(" + jsString(html) + "," + jsString(pluginBuilder.buildAndSaveSecond(selectedView, html)) + ");");
    }

    /**
     * Applies a field change from the dialog. The attribute name comes from the stored action
     * through AttributeName.nameOf. The model is updated first, then applyAttribute repeats the
     * change in the page, and then the Element's attributes are sorted. Background and padding go
     * to the builder instead when the dialog is editing the container; margin always goes to
     * selectedView.
     */
    public final void onStyleChanged(List<String> values) {
        enableEditMode();
        final String attr = AttributeName.nameOf(action);
        switch (attr) {
            case "text": {
                String value = values.get(0);
                // The model keeps newlines as a backslash followed by n, while the page gets
                // formatText's HTML form through applyAttribute.
                selectedView.setAttribute(attr, value.replace("\n", "\\n"));
                break;
            }
            case "background":
                if (editPanel.isContainer()) {
                    pluginBuilder.setAttribute("background", values.get(0));
                } else {
                    selectedView.setAttribute(attr, values.get(0));
                }
                break;
            case "margin": {
                String top = values.get(0);
                selectedView.setAttribute(attr + "Top", top);

                String right = values.get(1);
                selectedView.setAttribute(attr + "Right", right);

                String bottom = values.get(2);
                selectedView.setAttribute(attr + "Bottom", bottom);

                String left = values.get(3);
                selectedView.setAttribute(attr + "Left", left);
                break;
            }
            case "padding": {
                if (editPanel.isContainer()) {
                    String top = values.get(0);
                    pluginBuilder.setAttribute(attr + "Top", top);

                    String right = values.get(1);
                    pluginBuilder.setAttribute(attr + "Right", right);

                    String bottom = values.get(2);
                    pluginBuilder.setAttribute(attr + "Bottom", bottom);

                    String left = values.get(3);
                    pluginBuilder.setAttribute(attr + "Left", left);
                } else {
                    String top = values.get(0);
                    selectedView.setAttribute(attr + "Top", top);

                    String right = values.get(1);
                    selectedView.setAttribute(attr + "Right", right);

                    String bottom = values.get(2);
                    selectedView.setAttribute(attr + "Bottom", bottom);

                    String left = values.get(3);
                    selectedView.setAttribute(attr + "Left", left);
                }
                break;
            }
            default:
                String value = values.get(0);
                selectedView.setAttribute(attr, value);
                break;
        }
        applyAttribute(attr, values);

        selectedView.getAttributes().sort();
    }

    /**
     * Runs after the SDK has selected the parent box. When there is no parent Element,
     * selectedView stays the same and the panel stays closed.
     */
    private void refreshSelectedView() {
        Element parent = selectedView.parentElement();
        if (parent != null) {
            selectedView = parent;
            editPanel.showFor(parent);
        }
    }

    public final void removeSelectedView() {
        // The model is changed before the page is told to remove the view.
        pluginBuilder.setBody(selectedView);
        evaluate("sdkViewManager.removeView()");
    }

    public final void setupPanels() {
        setupWebView();

        //编辑面板
        editPanel = new AttributeEditorDialog(this, pluginBuilder);
        loadingDialog = new GameLoader(this);
        loadingDialog.setIndicatorType(GameLoader.IndicatorType.WEB_LOAD);
        // The loading dialog covers the page until handleRunState reports that it has loaded.
        loadingDialog.show2();
    }

    public final void addAfter(String html) {
        // As in addBefore, the builder's result is computed before the page script is sent.
        evaluate("sdkViewManager.addViewAfter(" + jsString(html) + "," + jsString(pluginBuilder.setBodyFrom(selectedView, html)) + ");");
    }

    public final void addInner(String html) {
        evaluate("sdkViewManager.addViewInner(" + jsString(html) + "," + jsString(pluginBuilder.buildAndSave(selectedView, html)) + ");");
    }

    private void updateEditPanel() {
        editPanel.showFor(selectedView);
    }

    /**
     * Routes each dialog event to one handler: script choices, HTML to add, delete requests and
     * field values.
     */
    public final void bindListeners() {
        editPanel.setAttributeListener(script -> onActionSelected(script));
        editPanel.setValueListener(html -> onAddSelected(html));
        editPanel.setDeleteListener(() -> onRemoveRequested());
        editPanel.setFieldsListener(values -> onStyleChanged(values));
    }

    public final void evaluate(String script) {
        ScriptRunner.run(webView, script);
    }

    /**
     * JSONObject.quote escapes quotes, backslashes and control characters; for example, a"b
     * becomes "a\"b" and null becomes "null".
     */
    private static String jsString(Object value) {
        return JSONObject.quote(String.valueOf(value));
    }

    /**
     * When nothing was stored under the key, editing starts from a new PluginBuilder. Edit mode is
     * reset to false here and switched on again in onCreate.
     */
    public void initPlugin() {
        PluginBuilder obj = (PluginBuilder) extras.get("PluginBuilder");
        if (obj == null) {
            obj = new PluginBuilder();
        }
        obj.setEdit(false);
        pluginBuilder = obj;
    }
}
