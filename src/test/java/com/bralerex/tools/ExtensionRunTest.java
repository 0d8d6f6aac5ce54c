package com.bralerex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import app.bundle.io.BundleIO;
import app.jstype.TextChangedDefaults;
import app.ui.dialog.ConsoleDialog;
import com.bralerex.tools.activity.MainActivity;
import com.bralerex.tools.activity.WebBrowserActivity;
import com.bralerex.tools.activity.extension.ActivityExtensionMake;
import com.bralerex.tools.activity.extension.ActivityExtensionMenu;
import com.bralerex.tools.activity.extension.ActivityExtensionRun;
import com.bralerex.tools.activity.extension.ActivityExtensionVisualizationEdit;
import com.bralerex.tools.web.jsinterface.PluginApi;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.htmlunit.WebClient;
import org.htmlunit.html.DomElement;
import org.htmlunit.html.DomNode;
import org.htmlunit.html.DomNodeList;
import org.htmlunit.html.HtmlPage;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/**
 * The plug-in run page (ActivityExtensionRun), opened by tapping a plug-in on the main screen's
 * plug-in page: it shows the plug-in's page and gives the page's script the ROM (the PokemonTools
 * bridge).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class ExtensionRunTest {
    @After
    public void removePlugins() throws Exception {
        TestPlugin.clear();
        TestRom.await("the plug-in list read", () -> true);
    }

    static ActivityController<ActivityExtensionRun> run(MainActivity main, String name)
            throws Exception {
        TestPlugin.listing(main, name);
        ActivityController<ActivityExtensionRun> run = TestRom.startController(
            ActivityExtensionRun.class, TestRom.clickOnPage(main, 1, name));
        WebView web = run.get().webView;
        TestRom.await("the plug-in's page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return run;
    }

    /** The debug console keeps every line the page logs, before and after it is first shown. */
    @Test
    public void theConsoleKeepsEveryLoggedLine() throws Exception {
        TestPlugin.write("控制台插件", "");
        ActivityExtensionRun screen = run(TestPlugin.mainListing("控制台插件"), "控制台插件").get();
        ConsoleDialog console = new ConsoleDialog(screen);
        console.log("one", TextChangedDefaults.STRING, ConsoleMessage.MessageLevel.LOG, null);
        console.show();
        TestRom.idle();
        console.log("two", TextChangedDefaults.STRING, ConsoleMessage.MessageLevel.LOG, null);
        TestRom.idle();
        assertEquals(2, console.adapter.getItemCount());
    }

    /**
     * The plug-in's page, the SDK page holding its view, is loaded at its SDK's address, under the
     * plug-in's name.
     */
    @Test
    public void runningAPluginShowsItsPage() throws Exception {
        TestPlugin.write("运行插件", "");
        ActivityExtensionRun screen = run(TestPlugin.mainListing("运行插件"), "运行插件").get();
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(screen.webView).getLastLoadDataWithBaseURL();
        assertTrue(page.data, page.data.contains("data-mode=\"run\">" + TestPlugin.HTML + "</div>"));
        assertEquals("http://plugin.host.example/sdk2", page.baseUrl);
        assertEquals("插件 - 运行插件", screen.titleText.getText().toString());
    }

    /** A check box's size reaches its page as the inline style of its view. */
    @Test
    public void aCheckBoxKeepsItsStyleWhenRun() throws Exception {
        app.bundle.io.PluginInfo info = new app.bundle.io.PluginInfo();
        info.setName("勾选插件");
        info.setVersion("1.0");
        File file = new File(app.core.tools.settings.AppPaths.pluginsDir, "勾选插件.prx");
        file.getParentFile().mkdirs();
        BundleIO.writeBundle(file, info, "<CheckBox id=\"box\" width=\"64px\" text=\"勾选\"></CheckBox>", "", "", "");
        ActivityExtensionRun screen = run(TestPlugin.mainListing("勾选插件"), "勾选插件").get();
        String page = shadowOf(screen.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("style=\"width: 64px;\""));
    }

    /** What the page's script writes through the bridge and saves lands in the ROM file. */
    @Test
    public void thePageWritesTheRomThroughTheBridge() throws Exception {
        TestPlugin.write("写入插件", "");
        MainActivity main = TestRom.openInMain(TestRom.write(null));
        ActivityExtensionRun screen = run(main, "写入插件").get();
        PluginApi bridge = (PluginApi) shadowOf(screen.webView).getJavascriptInterface("PokemonTools");
        assertEquals(0xFF, bridge.ReadU8(0x800000));
        bridge.WriteU32(0x800000, 0x12345678);
        bridge.Save();
        TestRom.await("the save", () -> {
            try {
                byte[] rom = TestRom.saved();
                return rom[0x800000] == 0x78 && rom[0x800003] == 0x12;
            } catch (java.io.IOException e) {
                return false;
            }
        });
    }

    /** A link on the plug-in's page to an outside web page opens that page in the browser. */
    @Test
    public void anOutsideLinkOpensInTheBrowser() throws Exception {
        TestPlugin.write("链接插件", "");
        ActivityExtensionRun screen = run(TestPlugin.mainListing("链接插件"), "链接插件").get();
        // As on a device, where a tapped link's hit-test result names it (it is never null).
        shadowOf(screen.webView).setHitTestResult(ShadowWebView.createHitTestResult(
            WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://example.com/"));
        assertTrue(shadowOf(screen.webView).getWebViewClient()
            .shouldOverrideUrlLoading(screen.webView, "https://example.com/"));
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), started.getComponent().getClassName());
    }

    /** The files a plug-in carries are unpacked while it runs and removed when its page closes. */
    @Test
    public void thePluginsFilesLastAsLongAsItRuns() throws Exception {
        TestPlugin.write("文件插件", "", "data.txt", "abc");
        ActivityController<ActivityExtensionRun> run = run(TestPlugin.mainListing("文件插件"), "文件插件");
        File data = new File(BundleIO.FILES_DIR, "data.txt");
        assertEquals("abc", new String(Files.readAllBytes(data.toPath()), "UTF-8"));

        // As Android closes a screen: the main thread runs what onPause posts before onDestroy.
        run.pause();
        TestRom.idle();
        run.stop().destroy();
        TestRom.await("the files removed", () -> !data.exists());
    }

    /**
     * The plug-in page in a JavaScript engine: a document whose head fetches what is added to it
     * through the run page's request server, runs the scripts and records the console.
     */
    public static class Page {
        static final String DOCUMENT = "var window = this;"
            + "var console = {log: function (m) { page.log(String(m)); }};"
            + "var head = {appendChild: function (e) { page.add(e.src || e.href, !!e.src);"
            + " if (e.onload) e.onload(); }};"
            + "var document = {title: '', getElementsByTagName: function () { return [head]; },"
            + " createElement: function (tag) { return {tagName: tag}; },"
            + " getElementById: function () { return {getAttribute: function () { return 'run'; },"
            + " querySelectorAll: function () { return []; }}; }};";
        final ActivityExtensionRun screen;
        final Context cx = Context.enter();
        final Scriptable scope = cx.initStandardObjects();
        public final List<String> requests = new ArrayList<>();
        public final List<String> bodies = new ArrayList<>();
        public final List<String> console = new ArrayList<>();

        Page(ActivityExtensionRun screen) {
            this.screen = screen;
            cx.setLanguageVersion(Context.VERSION_ES6);
            cx.setOptimizationLevel(-1);
            scope.put("page", scope, Context.javaToJS(this, scope));
            run(DOCUMENT);
        }

        Object run(String script) {
            return cx.evaluateString(scope, script, "page", 1, null);
        }

        public void add(String url, boolean script) throws Exception {
            requests.add(url);
            WebResourceResponse response = screen.pluginServer.interceptRequest(url);
            String body = new String(response.getData().readAllBytes(), "UTF-8");
            bodies.add(body);
            if (script) {
                run(body);
            }
        }

        public void log(String message) {
            console.add(message);
        }
    }

    /**
     * The SDK's script that the run page puts into the plug-in's page loads the plug-in's style,
     * configs, view binding and script, and its run message lifts the loading mask.
     */
    @Test
    public void theSdkLoadsThePluginsStyleAndScriptAndLiftsTheMask() throws Exception {
        TestPlugin.write("页面插件", "");
        ActivityExtensionRun screen = run(TestPlugin.mainListing("页面插件"), "页面插件").get();
        WebView web = screen.webView;
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://plugin.host.example/sdk2");
        Page page = new Page(screen);
        try {
            page.run(shadowOf(web).getLastEvaluatedJavascript());
            String host = "http://plugin.host.example";
            assertEquals(java.util.Arrays.asList(host + "/sdk2/api.js", host + "/plugin/main.css",
                host + "/plugin/configs.js", host + "/plugin/viewBinding.js", host + "/plugin/main.js"),
                page.requests);
            assertEquals("#hello{color:red}", page.bodies.get(1));
            assertEquals(1.0, ((Number) page.run("a")).doubleValue(), 0);
            assertEquals(true, page.run("'hello' in viewBinding"));
            assertEquals(1, page.console.size());
            assertTrue(page.console.get(0).startsWith("RunState_"));
            assertEquals(View.VISIBLE, screen.loadingMask.getVisibility());
            shadowOf(web).getWebChromeClient().onConsoleMessage(new ConsoleMessage(
                page.console.get(0), "", 0, ConsoleMessage.MessageLevel.LOG));
            TestRom.await("the loading mask lifted", () -> screen.loadingMask.getVisibility() == View.GONE);
        } finally {
            Context.exit();
        }
    }

    /**
     * 插件中心 → 插件开发 → 编辑布局: two text views added to the layout, the first made gone;
     * saved in 插件信息 and run from 插件中心 (运行), its page in a browser shows the one's text and
     * hides the other, as the editor showed them.
     */
    @Test
    public void aLayoutMadeInTheEditorShowsWhenRun() throws Exception {
        ActivityExtensionMake make = ExtensionPageTest.openPluginMaker();
        ActivityExtensionVisualizationEdit editor = ExtensionVisualizationEditTest.openEditor(make);
        for (int i = 0; i < 2; i++) {
            View panel =
                ExtensionVisualizationEditTest.tap(editor, "Container", ExtensionVisualizationEditTest.ROOT);
            TestRom.click(panel, "添加元素到内部");
            TestRom.click(panel, "文字");
        }
        String hidden = make.builder.root.firstElementChild().id();
        ExtensionVisualizationEditTest.tap(editor, "TextView", hidden);
        ExtensionVisualizationEditTest.pick(editor, "可见性");
        editor.editPanel.statusLabel[0].setText("gone");
        editor.editPanel.findViewById(R.id.btn_confirm).performClick();
        TestRom.idle();
        ExtensionMakeTest.submitInfo(make, "布局插件", "1.0", "作者甲", "一个布局", "");

        ActivityExtensionMenu center = TestPlugin.center("布局插件");
        TestRom.click(center.getWindow().getDecorView(), "布局插件");
        TestRom.click(center.menuDialog.getWindow().getDecorView(), "运行");
        ActivityExtensionRun screen =
            TestRom.start(ActivityExtensionRun.class, shadowOf(center).getNextStartedActivity());
        WebView web = screen.webView;
        TestRom.await("the plug-in's page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        try (WebClient browser = new WebClient()) {
            HtmlPage page = ExtensionVisualizationEditTest.load(web, browser);
            DomNodeList<DomNode> views = page.querySelectorAll(".TextView");
            assertEquals("文字", views.get(1).getTextContent());
            assertEquals("display: none;", ((DomElement) views.get(0)).getAttribute("style"));
        }
    }
}
