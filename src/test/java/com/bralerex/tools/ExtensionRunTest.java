package com.bralerex.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import app.bundle.io.BundleIO;
import com.bralerex.tools.activity.MainActivity;
import com.bralerex.tools.activity.extension.ActivityExtensionRun;
import com.bralerex.tools.web.jsinterface.PluginApi;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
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

    /** The plug-in's page is loaded at its SDK's address, under the plug-in's name. */
    @Test
    public void runningAPluginShowsItsPage() throws Exception {
        TestPlugin.write("运行插件", "");
        ActivityExtensionRun screen = run(TestPlugin.mainListing("运行插件"), "运行插件").get();
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(screen.webView).getLastLoadDataWithBaseURL();
        assertEquals(TestPlugin.HTML, page.data);
        assertEquals("http://plugin.host.example/sdk2", page.baseUrl);
        assertEquals("插件 - 运行插件", screen.titleText.getText().toString());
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
}
