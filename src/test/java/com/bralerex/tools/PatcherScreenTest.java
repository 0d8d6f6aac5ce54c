package com.bralerex.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;
import android.util.Base64;
import android.webkit.ConsoleMessage;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.widget.TextView;
import app.core.tools.settings.AppPaths;
import com.bralerex.tools.activity.FileBrowserActivity;
import com.bralerex.tools.activity.MainActivity;
import com.bralerex.tools.activity.PatcherActivity;
import com.bralerex.tools.base.BaseActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/**
 * 补丁工具: the native side of the patcher. The patching itself is done by a script page in a
 * hidden WebView (Robolectric runs no script; PatcherPageTest runs the page's own script), so
 * here the test answers for the page: it answers the page calls the screen makes,
 * reads the chosen files through the addresses the screen serves them at, and offers the result
 * as the page's download, which the screen saves as the output file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class PatcherScreenTest {
    /** A ROM and an IPS patch that puts 0xAB at offset 2, in a folder of their own. */
    static final byte[] ROM = {1, 2, 3, 4};
    static final byte[] IPS = {'P', 'A', 'T', 'C', 'H', 0, 0, 2, 0, 1, (byte) 0xAB, 'E', 'O', 'F'};

    /** The folder of the test's files, emptied before each test (the storage folder is one per run). */
    static final File DIR = new File(AppPaths.externalStorageDir, "patcher");

    @Before
    public void emptyTheFolder() {
        app.assets.io.FileDeleter.delete(DIR);
        DIR.mkdirs();
    }

    static File file(String name, byte[] bytes) throws Exception {
        File file = new File(DIR, name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    static PatcherActivity open() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestRom.freshProcess();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestRom.idle();
        return TestRom.start(PatcherActivity.class, TestRom.clickOnPage(main, 1, "补丁工具"));
    }

    static ShadowWebView page(PatcherActivity screen) {
        return shadowOf(screen.webView);
    }

    /** Clicks a file row of the screen: the page is asked for its mode, then the browser opens. */
    static void pick(PatcherActivity screen, int button, boolean creatorMode, File file) {
        screen.findViewById(button).performClick();
        TestRom.idle();
        assertEquals("isCreatorMode();", page(screen).getLastEvaluatedJavascript());
        page(screen).getLastEvaluatedJavascriptCallback().onReceiveValue(String.valueOf(creatorMode));
        TestRom.choose(screen, file);
    }

    /** What the page is served at http://app.poketools/type. */
    static byte[] served(PatcherActivity screen, String type) throws Exception {
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse("http://app.poketools/" + type);
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
        WebResourceResponse response =
            page(screen).getWebViewClient().shouldInterceptRequest(screen.webView, request);
        // The page is a file: page, so a browser lets it read another origin only with this header.
        assertEquals("*", response.getResponseHeaders().get("Access-Control-Allow-Origin"));
        return response.getData().readAllBytes();
    }

    /** The page hands its result over as a download, as its script does when it has built it. */
    static void pageOffers(PatcherActivity screen, byte[] result) {
        String url = "data:application/octet-stream;base64," + Base64.encodeToString(result, Base64.NO_WRAP);
        page(screen).getDownloadListener().onDownloadStart(url, "", "", "application/octet-stream", result.length);
        TestRom.idle();
    }

    @Test
    public void patchesTheChosenRomIntoTheChosenOutputFile() throws Exception {
        File rom = file("game.gba", ROM);
        File patch = file("FIX.IPS", IPS);
        PatcherActivity screen = open();

        pick(screen, R.id.btn_creator_rom, false, rom);
        pick(screen, R.id.btn_creator_refresh, false, patch);
        screen.findViewById(R.id.btn_output_type).performClick();
        TestRom.idle();
        FileBrowserActivity.Options options =
            (FileBrowserActivity.Options) BaseActivity.sessionStore.get("Options");
        assertEquals(rom.getParent(), options.rootPath);
        assertEquals("game(patched).gba", options.defaultName);
        File output = new File(rom.getParent(), "game(patched).gba");
        TestRom.choose(screen, output);
        assertEquals("game(patched).gba", ((TextView) screen.findViewById(R.id.text_output_type)).getText().toString());

        screen.findViewById(R.id.btn_make).performClick();
        TestRom.idle();
        assertEquals("doMakeFile();", page(screen).getLastEvaluatedJavascript());
        assertArrayEquals(ROM, served(screen, "rom"));
        assertArrayEquals(IPS, served(screen, "patch"));
        assertEquals(patch.getParent() + "/FIX.ips", screen.getSelectedFileName("patch"));
        byte[] patched = {1, 2, (byte) 0xAB, 4};
        TestRom.clearToast();
        pageOffers(screen, patched);

        assertArrayEquals(patched, Files.readAllBytes(output.toPath()));
        assertArrayEquals(ROM, Files.readAllBytes(rom.toPath()));
        assertEquals("保存成功", TestRom.lastToast());
    }

    /** Until the ROM, the patch and the output are all chosen, the make button asks nothing of the page. */
    @Test
    public void makeWaitsForEveryFileAndTheOutputForTheRom() throws Exception {
        PatcherActivity screen = open();
        TestRom.clearToast();
        screen.findViewById(R.id.btn_output_type).performClick();
        TestRom.idle();
        assertEquals("请先选择ROM文件", TestRom.lastToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        pick(screen, R.id.btn_creator_rom, false, file("game.gba", ROM));
        screen.findViewById(R.id.btn_make).performClick();
        TestRom.idle();
        assertEquals("isCreatorMode();", page(screen).getLastEvaluatedJavascript());
    }

    /** With "overwrite" on, no output is chosen: the page's result replaces the ROM itself. */
    @Test
    public void overwriteSavesOverTheRom() throws Exception {
        File rom = file("game.gba", ROM);
        PatcherActivity screen = open();
        pick(screen, R.id.btn_creator_rom, false, rom);
        pick(screen, R.id.btn_creator_refresh, false, file("fix.ips", IPS));
        screen.findViewById(R.id.sw_overwrite_type).performClick();
        assertEquals("覆盖ROM文件", ((TextView) screen.findViewById(R.id.text_output_type)).getText().toString());

        screen.findViewById(R.id.btn_make).performClick();
        TestRom.idle();
        assertEquals("doMakeFile();", page(screen).getLastEvaluatedJavascript());
        byte[] patched = {1, 2, (byte) 0xAB, 4};
        pageOffers(screen, patched);

        assertArrayEquals(patched, Files.readAllBytes(rom.toPath()));
        assertEquals(1, rom.getParentFile().list((dir, name) -> name.startsWith("game")).length);
    }

    /**
     * Making a patch: the original and modified ROM must differ, and the patch the page builds is
     * saved under the output name with the format picked (UPS) as its extension.
     */
    @Test
    public void makingAPatchRefusesOneFileTwiceAndNamesThePatchByItsFormat() throws Exception {
        File original = file("game.gba", ROM);
        File modified = file("game2.gba", new byte[] {1, 2, (byte) 0xAB, 4});
        PatcherActivity screen = open();
        screen.findViewById(R.id.btn_creator_mode).performClick();
        assertEquals("setCreatorMode(true);", page(screen).getLastEvaluatedJavascript());
        screen.patchTypeSpinner.setSelection(3);
        TestRom.idle();
        assertEquals("setSelectPatchType('ups');", page(screen).getLastEvaluatedJavascript());

        pick(screen, R.id.btn_creator_patch, true, original);
        TestRom.clearToast();
        pick(screen, R.id.btn_creator_check, true, original);
        assertEquals("请勿选择同一个文件", TestRom.lastToast());
        assertEquals("未选择任何文件", ((TextView) screen.findViewById(R.id.text_rom2)).getText().toString());
        pick(screen, R.id.btn_creator_check, true, modified);
        screen.findViewById(R.id.btn_output_type).performClick();
        TestRom.idle();
        FileBrowserActivity.Options options =
            (FileBrowserActivity.Options) BaseActivity.sessionStore.get("Options");
        assertEquals("game.ups", options.defaultName);
        TestRom.choose(screen, new File(original.getParent(), "game.gba"));

        screen.findViewById(R.id.btn_make).performClick();
        TestRom.idle();
        assertEquals("doMakeFile();", page(screen).getLastEvaluatedJavascript());
        assertArrayEquals(Files.readAllBytes(modified.toPath()), served(screen, "rom2"));
        byte[] ups = {'U', 'P', 'S', '1'};
        pageOffers(screen, ups);

        assertArrayEquals(ups, Files.readAllBytes(new File(original.getParent(), "game.ups").toPath()));
        assertArrayEquals(ROM, Files.readAllBytes(original.toPath()));
    }

    /** Overwrite on, then 制作补丁: the patch is made into an output file, which 输出文件 asks for. */
    @Test
    public void makingAPatchAfterOverwriteAsksForTheOutput() throws Exception {
        PatcherActivity screen = open();
        screen.findViewById(R.id.sw_overwrite_type).performClick();
        screen.findViewById(R.id.btn_creator_mode).performClick();
        TestRom.idle();
        pick(screen, R.id.btn_creator_patch, true, file("game.gba", ROM));
        pick(screen, R.id.btn_creator_check, true, file("game2.gba", IPS));
        screen.findViewById(R.id.btn_make).performClick();
        TestRom.idle();
        assertEquals("isCreatorMode();", page(screen).getLastEvaluatedJavascript());
        screen.findViewById(R.id.btn_output_type).performClick();
        TestRom.choose(screen, new File(DIR, "game.ips"));
        assertEquals("game.ips", ((TextView) screen.findViewById(R.id.text_output_type)).getText().toString());
    }

    /** The mode chosen and the overwrite switch show in the app's colour while they are on. */
    @Test
    public void theChosenModeAndOverwriteLookSelected() {
        PatcherActivity screen = open();
        int on = screen.getColor(R.color.selected_blue);
        TextView normal = screen.findViewById(R.id.btn_normal_mode);
        TextView creator = screen.findViewById(R.id.btn_creator_mode);
        TextView overwrite = screen.findViewById(R.id.sw_overwrite_type);
        assertEquals(on, normal.getCurrentTextColor());
        assertNotEquals(on, creator.getCurrentTextColor());
        assertNotEquals(on, overwrite.getCurrentTextColor());
        creator.performClick();
        overwrite.performClick();
        assertNotEquals(on, normal.getCurrentTextColor());
        assertEquals(on, creator.getCurrentTextColor());
        assertEquals(on, overwrite.getCurrentTextColor());
    }

    /** The settings dialog's CRC check switch (on until switched off) is handed to the page when saved. */
    @Test
    public void theCrcSettingGoesToThePage() {
        PatcherActivity screen = open();
        app.tools.core.settings.AppContext.getInstance().setPatcherChecksumEnable(true);
        screen.findViewById(R.id.btn_help).performClick();
        TestRom.idle();
        screen.confirmDialog.findViewById(R.id.btn_text_filter).performClick();
        screen.confirmDialog.findViewById(R.id.btn_save).performClick();
        TestRom.idle();
        assertEquals("CrcSettings.checksumEnable=false;", page(screen).getLastEvaluatedJavascript());
        assertFalse(screen.confirmDialog.isShowing());
    }

    /** The page's script errors reach the user as a toast, in the app's words where it has them. */
    @Test
    public void pageErrorsAreShownTranslated() {
        PatcherActivity screen = open();
        screen.loadingDialog.show2();
        TestRom.clearToast();
        page(screen).getWebChromeClient().onConsoleMessage(new ConsoleMessage(
            "Uncaught Error: error_crc_input", "index.html", 1, ConsoleMessage.MessageLevel.ERROR));
        TestRom.idle();
        assertEquals("输入文件CRC校验失败", TestRom.lastToast());
        assertFalse(screen.loadingDialog.isShowing());

        page(screen).getWebChromeClient().onConsoleMessage(new ConsoleMessage(
            "Uncaught Error: can't read UPS VLV at 0x10", "index.html", 1, ConsoleMessage.MessageLevel.ERROR));
        TestRom.idle();
        assertEquals("UPS文件读取失败", TestRom.lastToast());
    }
}
