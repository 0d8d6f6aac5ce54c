package com.bralerex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import app.bundle.io.DownloadItem;
import app.bundle.io.PluginBuilder;
import app.layout.tree.Element;
import app.plugin.sdk.SdkPaths;
import app.ui.editor.dialog.AttributeEditorDialog;
import com.bralerex.tools.activity.MainActivity;
import com.bralerex.tools.activity.extension.ActivityExtensionMake;
import com.bralerex.tools.activity.extension.ActivityExtensionMenu;
import com.bralerex.tools.activity.extension.ActivityExtensionVisualizationEdit;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.htmlunit.WebClient;
import org.htmlunit.WebConnection;
import org.htmlunit.WebConsole;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.WebResponseData;
import org.htmlunit.html.DomElement;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.util.NameValuePair;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/**
 * The plug-in layout editor (ActivityExtensionVisualizationEdit): the page's script reports the
 * element tapped (showAddViewDialog, a PokemonTools bridge call), the attribute panel edits it,
 * and each edit goes into the plug-in's element tree and, as a script call, to the page.
 * The make page's 编辑布局 opens it: the first test goes there from 插件中心 and runs the page in a
 * browser; the others start it through its own start() from the main screen. Its page is the SDK
 * page the app unpacks from its assets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class ExtensionVisualizationEditTest {
    static final String ROOT = SdkPaths.getMainViewName(2);

    static ActivityExtensionVisualizationEdit open(PluginBuilder builder) {
        TestRom.freshProcess();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestRom.idle();
        ActivityExtensionVisualizationEdit.start(main, builder);
        return TestRom.start(ActivityExtensionVisualizationEdit.class,
            shadowOf(main).getNextStartedActivity());
    }

    /** The page's script reports a tap on the element id; returns the panel that opens. */
    static View tap(ActivityExtensionVisualizationEdit screen, String type, String id) {
        screen.showAddViewDialog(type, id);
        TestRom.idle();
        assertTrue(screen.editPanel.isShowing());
        return screen.editPanel.getWindow().getDecorView();
    }

    /** Scrolls the panel's attribute list to the item labelled label and taps it. */
    static void pick(ActivityExtensionVisualizationEdit screen, String label) {
        AttributeEditorDialog panel = screen.editPanel;
        for (int i = 0; i < panel.attributeAdapter.getItemCount(); i++) {
            if (label.equals(panel.attributeAdapter.getItem(i).lookupDescription())) {
                panel.attributeList.scrollToPosition(i);
                TestRom.idle();
            }
        }
        TestRom.click(panel.getWindow().getDecorView(), label);
    }

    /** Taps the text view id, picks item in its menu and confirms value in the edit panel. */
    private static void set(ActivityExtensionVisualizationEdit screen, String id, String item, String value) {
        tap(screen, "TextView", id);
        pick(screen, item);
        screen.editPanel.statusLabel[0].setText(value);
        screen.editPanel.findViewById(R.id.btn_confirm).performClick();
        TestRom.idle();
    }

    static String lastScript(ActivityExtensionVisualizationEdit screen) {
        return shadowOf(screen.webView).getLastEvaluatedJavascript();
    }

    /**
     * The page of a WebView (the editor's or the run page's) in a browser (HtmlUnit), as the
     * WebView holds it: the page it loaded, each request answered by its WebViewClient, console
     * messages handed to its WebChromeClient, and its PokemonTools object joined: each of its
     * JavascriptInterface calls goes through the browser's prompt to the same method of that
     * object.
     */
    static HtmlPage load(WebView web, WebClient browser) throws Exception {
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(web).getLastLoadDataWithBaseURL();
        browser.getOptions().setCssEnabled(false);
        browser.setWebConnection(new WebConnection() {
            @Override
            public WebResponse getResponse(WebRequest request) throws IOException {
                String url = request.getUrl().toString();
                byte[] body = loaded.data.getBytes(StandardCharsets.UTF_8);
                String type = loaded.mimeType;
                if (!url.equals(loaded.baseUrl)) {
                    WebResourceResponse response = shadowOf(web).getWebViewClient()
                        .shouldInterceptRequest(web, request(url));
                    if (response == null) {
                        return new WebResponse(new WebResponseData(new byte[0], 404, "Not Found",
                            Collections.emptyList()), request, 0);
                    }
                    body = response.getData().readAllBytes();
                    type = response.getMimeType();
                }
                List<NameValuePair> headers = type == null ? Collections.emptyList()
                    : Collections.singletonList(new NameValuePair("Content-Type", type + "; charset=utf-8"));
                return new WebResponse(new WebResponseData(body, 200, "OK", headers), request, 0);
            }

            @Override
            public void close() {
            }
        });
        browser.getWebConsole().setLogger(new WebConsole.Logger() {
            void log(Object message) {
                shadowOf(web).getWebChromeClient().onConsoleMessage(new ConsoleMessage(
                    String.valueOf(message), "", 0, ConsoleMessage.MessageLevel.LOG));
            }
            public boolean isTraceEnabled() { return true; }
            public void trace(Object message) { log(message); }
            public boolean isDebugEnabled() { return true; }
            public void debug(Object message) { log(message); }
            public boolean isInfoEnabled() { return true; }
            public void info(Object message) { log(message); }
            public boolean isWarnEnabled() { return true; }
            public void warn(Object message) { log(message); }
            public boolean isErrorEnabled() { return true; }
            public void error(Object message) { log(message); }
        });
        Object bridge = shadowOf(web).getJavascriptInterface("PokemonTools");
        StringBuilder calls = new StringBuilder("window.PokemonTools = {");
        for (Method method : bridge.getClass().getMethods()) {
            if (method.isAnnotationPresent(JavascriptInterface.class)) {
                calls.append(method.getName()).append(": function () { return prompt('")
                    .append(method.getName()).append("', JSON.stringify([].slice.call(arguments))); },");
            }
        }
        browser.setPromptHandler((page, name, args) -> {
            try {
                JSONArray values = new JSONArray(args);
                for (Method method : bridge.getClass().getMethods()) {
                    if (method.getName().equals(name) && method.getParameterCount() == values.length()) {
                        Object[] strings = new Object[values.length()];
                        for (int i = 0; i < strings.length; i++) {
                            strings[i] = values.isNull(i) ? null : values.getString(i);
                        }
                        return String.valueOf(method.invoke(bridge, strings));
                    }
                }
                throw new AssertionError("no call " + name);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        HtmlPage page = browser.getPage(loaded.baseUrl);
        page.executeJavaScript(calls.append("};").toString());
        TestRom.idle();
        return page;
    }

    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** Runs in the page the script the editor last sent it. */
    static void send(HtmlPage page, ActivityExtensionVisualizationEdit screen) {
        page.executeJavaScript(lastScript(screen));
    }

    /** 编辑布局 on the make page: the layout editor on its plug-in. */
    static ActivityExtensionVisualizationEdit openEditor(ActivityExtensionMake make) {
        make.findViewById(R.id.make_plugin_layout).performClick();
        TestRom.idle();
        return TestRom.start(
            ActivityExtensionVisualizationEdit.class, shadowOf(make).getNextStartedActivity());
    }

    /**
     * 插件中心 → 插件开发 → 编辑布局, the page in a browser: it shows once its script runs; a tap on
     * the layout opens the panel, 添加元素到内部 → 文字 puts a text view in the page, a tap on that
     * and 文本 change its text there, and 插件信息's save writes it into the plug-in's bundle.
     */
    @Test
    public void editsALayoutInItsPageAndSavesIt() throws Exception {
        ActivityExtensionMake make = ExtensionPageTest.openPluginMaker();
        ActivityExtensionVisualizationEdit screen = openEditor(make);
        assertEquals(View.INVISIBLE, screen.webView.getVisibility());
        try (WebClient browser = new WebClient()) {
            HtmlPage page = load(screen.webView, browser);
            assertEquals(View.VISIBLE, screen.webView.getVisibility());
            assertFalse(screen.loadingDialog.isShowing());

            page.getElementById(ROOT).click();
            TestRom.idle();
            assertTrue(screen.editPanel.isShowing());
            View panel = screen.editPanel.getWindow().getDecorView();
            TestRom.click(panel, "添加元素到内部");
            TestRom.click(panel, "文字");
            send(page, screen);
            DomElement text = page.querySelector(".TextView");
            assertEquals("文字", text.getTextContent());

            text.click();
            TestRom.idle();
            assertEquals(text.getId(), screen.selectedView.id());
            pick(screen, "文本");
            screen.editPanel.statusLabel[0].setText("你好");
            screen.editPanel.findViewById(R.id.btn_confirm).performClick();
            TestRom.idle();
            send(page, screen);
            assertEquals("你好", page.getElementById(text.getId()).getTextContent());
        }
        try {
            ExtensionMakeTest.submitInfo(make, "布局插件", "1.0", "作者甲", "一个布局", "");
            String saved = new DownloadItem(make.builder.info.getFile()).getHtml();
            assertTrue(saved, saved.matches("<TextView [^>]*text=\"你好\">.*"));
        } finally {
            TestPlugin.clear();
        }
    }

    /** 添加元素到内部 on the layout, then 文字: a text view joins the layout and the page. */
    @Test
    public void addsATextViewToTheLayout() throws Exception {
        PluginBuilder builder = new PluginBuilder();
        ActivityExtensionVisualizationEdit screen = open(builder);
        assertEquals("http://plugin.host.example/sdk2",
            shadowOf(screen.webView).getLastLoadDataWithBaseURL().baseUrl);

        View panel = tap(screen, "Container", ROOT);
        TestRom.click(panel, "添加元素到内部");
        TestRom.click(panel, "文字");

        Element added = builder.root.firstElementChild();
        assertEquals("TextView", added.getTagName());
        assertEquals("文字", added.getAttribute("text"));
        assertTrue(lastScript(screen), lastScript(screen).startsWith("sdkViewManager.addViewInner("));
        assertTrue(lastScript(screen).contains(added.id()));
        assertTrue(builder.edit);
    }

    /**
     * 文本 set on a text view: the tree keeps the line break as \n, the page is sent a <br>.
     */
    @Test
    public void editsAWidgetsText() throws Exception {
        PluginBuilder builder = new PluginBuilder();
        String id = builder.buildAndSave(builder.root, "TextView");
        ActivityExtensionVisualizationEdit screen = open(builder);

        set(screen, id, "文本", "你好\n世界");

        assertEquals("你好\\n世界", builder.findElementById(id).getAttribute("text"));
        assertEquals("sdkViewManager.setTextViewText(\"你好<br>世界\")", lastScript(screen));
    }

    /** 字体颜色 set by a colour name: the page is sent that colour's hex. */
    @Test
    public void setsATextColourByName() throws Exception {
        PluginBuilder builder = new PluginBuilder();
        String id = builder.buildAndSave(builder.root, "TextView");
        ActivityExtensionVisualizationEdit screen = open(builder);

        set(screen, id, "字体颜色", "skyblue");

        assertEquals("sdkViewManager.setElementStyle('color',\"#87CEEB\")", lastScript(screen));
    }

    /** 文本 emptied on a text view: the tree drops its old text. */
    @Test
    public void clearsAWidgetsText() throws Exception {
        PluginBuilder builder = new PluginBuilder();
        String id = builder.buildAndSave(builder.root, "TextView");
        ActivityExtensionVisualizationEdit screen = open(builder);

        set(screen, id, "文本", "");

        assertEquals("", builder.findElementById(id).getAttribute("text"));
    }

    /** 删除 takes the element out of the tree and the page. */
    @Test
    public void deletesAWidget() throws Exception {
        PluginBuilder builder = new PluginBuilder();
        String id = builder.buildAndSave(builder.root, "Button");
        ActivityExtensionVisualizationEdit screen = open(builder);

        View panel = tap(screen, "Button", id);
        TestRom.click(panel, "删除");

        assertNull(builder.findElementById(id));
        assertNull(builder.root.firstElementChild());
        assertEquals("sdkViewManager.removeView()", lastScript(screen));
    }
}
