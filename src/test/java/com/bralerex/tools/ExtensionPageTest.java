package com.bralerex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.webkit.WebView;
import app.core.tools.settings.AppPaths;
import com.bralerex.tools.activity.FileBrowserActivity;
import java.io.File;
import java.nio.file.Files;
import com.bralerex.tools.activity.MainActivity;
import com.bralerex.tools.activity.WebBrowserActivity;
import com.bralerex.tools.activity.extension.ActivityExtensionMake;
import com.bralerex.tools.activity.extension.ActivityExtensionMenu;
import com.bralerex.tools.activity.extension.ActivityExtensionResources;
import com.bralerex.tools.beta.R;
import com.bralerex.tools.web.jsinterface.PluginApi;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import server.StandInServer;

/** The extension page (the main screen's second page) and the plug-in center it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class ExtensionPageTest {
    static ActivityExtensionMenu openPluginCenter() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestRom.freshProcess();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestRom.idle();
        return TestRom.start(ActivityExtensionMenu.class, TestRom.clickOnPage(main, 1, "插件中心"));
    }

    /** 扩展 → 插件中心 → 插件开发: the make page for a new plug-in. */
    static ActivityExtensionMake openPluginMaker() {
        ActivityExtensionMenu menu = openPluginCenter();
        TestRom.click(menu.getWindow().getDecorView(), "插件开发");
        return TestRom.start(ActivityExtensionMake.class, shadowOf(menu).getNextStartedActivity());
    }

    /** 扩展 → 插件中心 → 插件资源: the list of the server's plug-ins. */
    static ActivityExtensionResources openPluginResources() {
        ActivityExtensionMenu menu = openPluginCenter();
        TestRom.click(menu.getWindow().getDecorView(), "插件资源");
        return TestRom.start(ActivityExtensionResources.class, shadowOf(menu).getNextStartedActivity());
    }

    private static View await(View root, String text) throws InterruptedException {
        TestRom.await("shown: " + text, () -> TestRom.find(root, text) != null);
        return TestRom.find(root, text);
    }

    /**
     * A process whose first screen is the main screen (as after Android restores the app) starts
     * two plug-in scans at once: AppContext.init's and its foreground listener's. AppContext lives
     * once per JVM here, so the test runs those two reads at once itself, as TestPlugin.reload
     * stands for the start's read; 插件中心 then lists the plug-in.
     */
    @Test
    public void pluginCenterListsPluginsAfterTwoScansAtOnce() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestRom.freshProcess();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestRom.idle();
        TestPlugin.write("启动插件", "");
        try {
            TestPlugin.reload();
            TestPlugin.reload();
            ActivityExtensionMenu menu =
                TestRom.start(ActivityExtensionMenu.class, TestRom.clickOnPage(main, 1, "插件中心"));
            await(menu.getWindow().getDecorView(), "启动插件");
        } finally {
            TestPlugin.clear();
        }
    }

    /** With no plug-ins, 插件中心's list says so. */
    @Test
    public void pluginCenterSaysWhenThereAreNoPlugins() throws Exception {
        TestPlugin.clear();
        ActivityExtensionMenu menu = openPluginCenter();
        await(menu.recyclerView, "暂无插件");
    }

    @Test
    public void pluginDevelopmentImportsAFileIntoItsWorkspace() throws Exception {
        File picked = new File(AppPaths.externalStorageDir, "sprite_h5.png");
        picked.getParentFile().mkdirs();
        Files.write(picked.toPath(), new byte[] {1, 2, 3});
        ActivityExtensionMake make = openPluginMaker();
        make.findViewById(R.id.button_import_file).performClick();
        TestRom.idle();
        FileBrowserActivity browser =
            TestRom.start(FileBrowserActivity.class, shadowOf(make).getNextStartedActivity());
        View row = await(browser.getWindow().getDecorView(), "sprite_h5.png");
        while (!row.hasOnClickListeners() && row.getParent() instanceof View) {
            row = (View) row.getParent();
        }
        row.performClick();
        TestRom.idle();

        File imported = new File(make.filesPage.currentPath, "sprite_h5.png");
        assertTrue(imported.exists());
        await(make.getWindow().getDecorView(), "sprite_h5.png");
    }

    @Test
    public void pluginResourcesSayWhenTheServerGivesNothing() throws Exception {
        // No server listens on 127.0.0.1 here, so the list request fails.
        ActivityExtensionResources resources = openPluginResources();
        await(resources.getWindow().getDecorView(), "暂无插件资源");
        assertEquals(0, resources.adapter.getItemCount());
    }

    /**
     * 插件资源 lists the bundles the server holds (stubs/server/plugins); 下载 installs one (asked
     * for by its file id) in the plug-ins folder, so the plug-in page lists it after the app
     * starts again.
     */
    @Test
    public void aDownloadedPluginIsInstalled() throws Exception {
        StandInServer server = new StandInServer().start();
        try {
            ActivityExtensionResources resources = openPluginResources();
            await(resources.getWindow().getDecorView(), "Hello");
            await(resources.getWindow().getDecorView(), "Clock");
            assertEquals(2, resources.adapter.getItemCount());
            View row = resources.recyclerView.getChildAt(0);
            for (int i = 0; TestRom.find(row, "Hello") == null; i++) {
                row = resources.recyclerView.getChildAt(i + 1);
            }
            TestRom.find(row, "下载").performClick();
            await(row, "已下载");

            // A new process starts with no plug-in list; the start reads the plug-ins folder.
            app.tools.core.settings.AppContext.getInstance().downloadItems.clear();
            TestPlugin.mainListing("Hello");
        } finally {
            server.stop();
            TestPlugin.clear();
        }
    }

    /**
     * A plug-in the server no longer holds is answered with a 404 page: the download fails and
     * writes nothing into the plug-ins folder.
     */
    @Test
    public void aDownloadAnsweredWithAnErrorPageInstallsNothing() throws Exception {
        TestPlugin.clear();
        StandInServer server = new StandInServer().start();
        try {
            ActivityExtensionResources resources = openPluginResources();
            await(resources.getWindow().getDecorView(), "Hello");
            server.pluginsDir = new File(AppPaths.filesDir, "no-plugins");
            View row = resources.recyclerView.getChildAt(0);
            TestRom.find(row, "下载").performClick();
            TestRom.await("the download ends",
                () -> resources.adapter.getItem(0).getState() == app.cache.DownloadState.NONE);
            String[] files = new File(AppPaths.pluginsDir).list();
            assertEquals(0, files == null ? 0 : files.length);
        } finally {
            server.stop();
            TestPlugin.clear();
        }
    }

    @Test
    public void pluginDocumentationOpensInTheBrowser() throws Exception {
        ActivityExtensionMenu menu = openPluginCenter();
        TestRom.click(menu.getWindow().getDecorView(), "插件开发文档");
        WebBrowserActivity browser =
            TestRom.start(WebBrowserActivity.class, shadowOf(menu).getNextStartedActivity());
        WebView web = browser.findViewById(R.id.webView);
        assertEquals("file:///android_asset/plugins_help.html", shadowOf(web).getLastLoadedUrl());
        String page;
        try (java.io.InputStream in = browser.getAssets().open("plugins_help.html")) {
            page = new String(in.readAllBytes(), "UTF-8");
        }
        assertTrue(page.contains("<title>插件开发文档</title>"));
        // One line for each call the page's script can make through PokemonTools.
        for (java.lang.reflect.Method call : PluginApi.class.getDeclaredMethods()) {
            if (call.isAnnotationPresent(android.webkit.JavascriptInterface.class)) {
                assertTrue(call.getName(), page.contains("<code>" + call.getName() + "("));
            }
        }
    }
}
