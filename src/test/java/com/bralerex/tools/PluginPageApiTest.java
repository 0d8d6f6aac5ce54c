package com.bralerex.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebResourceResponse;
import app.core.tools.settings.AppPaths;
import app.plugin.sdk.SdkPaths;
import app.plugin.sdk.SdkResourceInterceptor;
import app.util.PrefsHelper;
import com.bralerex.tools.activity.extension.ActivityExtensionRun;
import com.bralerex.tools.web.jsinterface.PluginApi;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * What a running plug-in's page reaches: the ROM through the PokemonTools bridge (PluginApi) and
 * its own parts and pictures through the plug-in host (SdkResourceInterceptor, the run page's
 * request handler).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class PluginPageApiTest {
    static final String HOST = "http://plugin.host.example";
    static final int END = TestRom.SIZE;

    @After
    public void removePlugins() throws Exception {
        TestPlugin.clear();
        TestRom.await("the plug-in list read", () -> true);
    }

    /** The run page of a plug-in, on a ROM with 01 02 03 04 at 0x800000 and A1..A4 at its end. */
    static ActivityExtensionRun run(String name) throws Exception {
        TestPlugin.write(name, "");
        java.io.File rom = TestRom.write(r -> {
            r[0] = 0x11;
            r[1] = 0x22;
            for (int i = 0; i < 4; i++) {
                r[0x800000 + i] = (byte) (1 + i);
                r[END - 4 + i] = (byte) (0xA1 + i);
            }
        });
        return ExtensionRunTest.run(TestRom.openInMain(rom), name).get();
    }

    static PluginApi bridge(ActivityExtensionRun screen) {
        return (PluginApi) shadowOf(screen.webView).getJavascriptInterface("PokemonTools");
    }

    /**
     * Reads and writes take the ROM's little-endian order and their own sizes at the offset
     * given; ReadData gives length bytes, cut only where the ROM ends (its last bytes included);
     * a pointer is written with the 0x08000000 ROM flag; written bytes keep their low 8 bits.
     */
    @Test
    public void theBridgeReadsAndWritesAtTheGivenOffsets() throws Exception {
        PluginApi api = bridge(run("读写插件"));
        assertEquals(0x0201, api.ReadU16(0x800000));
        assertEquals(0x04030201, api.ReadU32(0x800000));
        assertEquals("[1,2,3]", api.ReadData(0x800000, 3));
        assertEquals("[161,162,163,164]", api.ReadData(END - 4, 4));
        assertEquals("[163,164]", api.ReadData(END - 2, 4));
        assertEquals(0xA4, api.ReadU8(END - 1));

        api.WriteU16(0x800010, 0x12345);
        assertEquals("[69,35,255]", api.ReadData(0x800010, 3));
        api.WritBytes(0x800020, new int[] {1, 255, 256});
        assertEquals("[1,255,0,255]", api.ReadData(0x800020, 4));
        api.WriteData(0x800030, "A0B1");
        assertEquals(0xB1A0, api.ReadU16(0x800030));
        api.WritePointer(0x800040, 0x123456);
        assertEquals(0x08123456, api.ReadU32(0x800040));
        api.WriteU8(END - 1, 0x5A);
        assertEquals("[163,90]", api.ReadData(END - 2, 2));
    }

    /**
     * The bridge's own argument rules: a negative ReadData offset reads from 0; negative search
     * bounds mean the ROM's start and end, and search bytes keep their low 8 bits; data without an
     * LZ77 header unpacks to []; a word that would run past the ROM end is neither read nor
     * written; a page callback named "undefined" (or none) gives no script to run.
     */
    @Test
    public void theBridgeChecksItsArguments() throws Exception {
        ActivityExtensionRun screen = run("参数插件");
        PluginApi api = bridge(screen);
        assertEquals("[17,34]", api.ReadData(-5, 2));
        assertEquals(0x800000, api.FindBytes2(new int[] {1, 2, 3, 4}, -1, -1));
        assertEquals(0x800000, api.FindBytes(new int[] {1, 2, -253, 260}, 0x7FFFF0));
        assertEquals("[]", api.LZ77UnCompData("00112233"));

        api.WriteU32(END - 2, 0);
        assertEquals("[163,164]", api.ReadData(END - 2, 2));
        assertEquals(0, api.ReadU32(END - 2));

        api.SetOnPause("undefined");
        assertNull(api.getOnPauseJsFun());
        api.SetOnBackPressed("");
        assertNull(api.getOnBackPressedJsFun());
        api.SetOnStop("onStop");
        assertEquals("var sdkTempOnDestroyViewJsFun = onStop;sdkTempOnDestroyViewJsFun();",
            api.getOnStopJsFun());
    }

    static byte[] body(WebResourceResponse response) throws Exception {
        try (InputStream in = response.getData()) {
            return in.readAllBytes();
        }
    }

    /**
     * The plug-in host serves the plug-in's own css and script, the SDK's files, and the
     * pictures GetPic makes at the address GetPic gives; paths that climb out of their folder
     * and other hosts are left alone (null: not served).
     */
    @Test
    public void thePluginsPartsAreServedToItsPage() throws Exception {
        File index = new File(AppPaths.pluginSdkDir + "/sdk2/index.html");
        index.getParentFile().mkdirs();
        String page = "<html><body><div id=\"" + SdkPaths.getMainViewName(2) + "\"></div></body></html>";
        Files.write(index.toPath(), page.getBytes("UTF-8"));
        PrefsHelper.getInstance().putInt("PluginSdkFileVersion", SdkPaths.FILE_VERSION);
        try {
            ActivityExtensionRun screen = run("资源插件");
            SdkResourceInterceptor host = screen.pluginServer;
            WebResourceResponse css = host.interceptRequest(HOST + "/plugin/main.css");
            assertEquals("#hello{color:red}", new String(body(css), "UTF-8"));
            assertEquals("text/css", css.getMimeType());
            assertEquals("var a = 1;",
                new String(body(host.interceptRequest(HOST + "/plugin/main.js")), "UTF-8"));
            assertEquals(page,
                new String(body(host.interceptRequest(HOST + "/sdk2/index.html")), "UTF-8"));

            String pic = bridge(screen).GetPic3(0x800000, 0x800100, 8, 8, 16);
            assertEquals(HOST + "/cache/800000.png", pic);
            WebResourceResponse png = host.interceptRequest(pic);
            assertNotNull(png);
            assertEquals("image/png", png.getMimeType());
            byte[] head = java.util.Arrays.copyOf(body(png), 4);
            assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, head);

            assertNull(host.interceptRequest(HOST + "/cache/../files/Configs/x.json"));
            assertNull(host.interceptRequest(HOST + "/sdk2/../../shared_prefs/x.xml"));
            assertNull(host.interceptRequest(HOST + "/plugin/other.js"));
            assertNull(host.interceptRequest("http://other.example/plugin/main.css"));
        } finally {
            app.assets.io.FileDeleter.deleteDirectory(AppPaths.pluginSdkDir);
        }
    }
}
