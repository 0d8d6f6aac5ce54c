package com.bralerex.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import com.bralerex.tools.activity.PatcherActivity;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/**
 * 补丁工具 with its page: the page the screen loads (unpacked from its asset) runs in Rhino, with
 * the screen's own interface objects, a few browser pieces (patcher_browser.js) and the screen's
 * served files; what the screen evaluates in its WebView is run in the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class PatcherPageTest {
    static final File DIR = PatcherScreenTest.DIR;

    PatcherActivity screen;
    Context js;
    Scriptable scope;

    /** What the page reaches outside itself: the served files, the download, the console. */
    public class Host {
        public byte[] fetch(String url) throws Exception {
            return PatcherScreenTest.served(screen, url.replace("http://app.poketools/", ""));
        }

        public void download(String url, String name) {
            page().getDownloadListener().onDownloadStart(url, "", "", "application/octet-stream", 0);
        }

        public void console(String message, boolean error) {
            page().getWebChromeClient().onConsoleMessage(new ConsoleMessage(message, "index.html", 1,
                error ? ConsoleMessage.MessageLevel.ERROR : ConsoleMessage.MessageLevel.LOG));
        }
    }

    @Before
    public void openThePatcherAndItsPage() throws Exception {
        app.assets.io.FileDeleter.delete(DIR);
        DIR.mkdirs();
        // The CRC check is on until switched off; the setting lives once a JVM (AppContext).
        app.tools.core.settings.AppContext.getInstance().setPatcherChecksumEnable(true);
        screen = PatcherScreenTest.open();
        js = Context.enter();
        js.setLanguageVersion(Context.VERSION_ES6);
        scope = js.initStandardObjects();
        ScriptableObject.putProperty(scope, "Android", Context.javaToJS(screen, scope));
        ScriptableObject.putProperty(scope, "AndroidDownloader", Context.javaToJS(screen.downloadListener, scope));
        ScriptableObject.putProperty(scope, "host", Context.javaToJS(new Host(), scope));
        run(new String(getClass().getResourceAsStream("patcher_browser.js").readAllBytes(), StandardCharsets.UTF_8));
        File index = new File(page().getLastLoadedUrl().substring("file://".length()));
        Matcher scripts = Pattern.compile("<script src=\"([^\"]+)\">").matcher(
            new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8));
        while (scripts.find()) {
            run(new String(Files.readAllBytes(new File(index.getParentFile(), scripts.group(1)).toPath()),
                StandardCharsets.UTF_8));
        }
        pump();
    }

    @After
    public void leaveRhino() {
        Context.exit();
    }

    ShadowWebView page() {
        return PatcherScreenTest.page(screen);
    }

    Object run(String script) {
        return js.evaluateString(scope, script, "page", 1, null);
    }

    /**
     * Runs in the page what the screen evaluated in its WebView, and what that leads to; each
     * script before the looper runs on (the shadow keeps only the last one).
     */
    void pump() {
        while (true) {
            String script = page().getLastEvaluatedJavascript();
            if (script == null) {
                TestRom.idle();
                if (page().getLastEvaluatedJavascript() == null) {
                    return;
                }
                continue;
            }
            ValueCallback<String> callback = page().getLastEvaluatedJavascriptCallback();
            screen.webView.evaluateJavascript(null, null);
            Object result = run(script);
            if (callback != null) {
                callback.onReceiveValue(Context.toString(result));
            }
        }
    }

    void click(int id) {
        screen.findViewById(id).performClick();
        pump();
    }

    void pick(int id, File file) {
        click(id);
        TestRom.choose(screen, file);
    }

    /** Chooses the output, clicks 执行 and lets the page build the output. */
    File make(String outputName) {
        File output = new File(DIR, outputName);
        click(R.id.btn_output_type);
        TestRom.choose(screen, output);
        TestRom.clearToast();
        click(R.id.btn_make);
        return output;
    }

    File apply(File rom, String patchName, byte[] patch) throws Exception {
        pick(R.id.btn_creator_rom, rom);
        pick(R.id.btn_creator_refresh, PatcherScreenTest.file(patchName, patch));
        return make("out-" + patchName + ".gba");
    }

    static final byte[] ROM = new byte[32];

    static {
        for (int i = 0; i < ROM.length; i++) {
            ROM[i] = (byte) i;
        }
    }

    static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    static byte[] le32(long value) {
        return bytes((int) value, (int) (value >> 8), (int) (value >> 16), (int) (value >> 24));
    }

    static byte[] crc32(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return le32(crc.getValue());
    }

    /** BPS and UPS end with the CRC32 of the input, the output and the patch before it. */
    static byte[] withCrcs(byte[] patch, byte[] output) {
        byte[] body = concat(patch, crc32(ROM), crc32(output));
        return concat(body, crc32(body));
    }

    /** APS (GBA) checks each 64 KiB block by CRC-16 (polynomial 0x1021, from 0xFFFF). */
    static byte[] crc16(byte[] block) {
        int crc = 0xFFFF;
        for (byte b : block) {
            crc ^= (b & 0xFF) << 8;
            for (int k = 0; k < 8; k++) {
                crc = ((crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1) & 0xFFFF;
            }
        }
        return bytes(crc, crc >> 8);
    }

    static byte[] md5(byte[] data) throws Exception {
        return MessageDigest.getInstance("MD5").digest(data);
    }

    static byte[] edit(byte[] rom, int size, int... offsetsAndValues) {
        byte[] out = Arrays.copyOf(rom, size);
        for (int i = 0; i < offsetsAndValues.length; i += 2) {
            out[offsetsAndValues[i]] = (byte) offsetsAndValues[i + 1];
        }
        return out;
    }

    @Test
    public void eachKindOfPatchGivesItsOutputFile() throws Exception {
        File rom = PatcherScreenTest.file("game.gba", ROM);
        byte[] ips = edit(ROM, 34, 2, 0xAB, 3, 0xCD, 8, 0xEE, 9, 0xEE, 10, 0xEE, 11, 0xEE, 32, 1, 33, 2);
        byte[] ipsCut = Arrays.copyOf(ROM, 16);
        byte[] bps = edit(ROM, 32, 4, 0xAA, 5, 0xBB, 6, 10, 7, 11, 8, 12, 9, 13, 10, 0, 11, 1);
        byte[] ppf = edit(ROM, 32, 5, 9, 6, 9, 7, 9);
        byte[] ups = edit(ROM, 32, 3, 3 ^ 0xF0, 4, 4 ^ 0x0F);
        byte[] aps = edit(ROM, 32, 1, 1 ^ 0x55);
        byte[] rup = edit(ROM, 34, 0, 0x80, 32, 0x12, 33, 0x34);
        byte[] apsXor = new byte[0x10000];
        apsXor[1] = 0x55;
        byte[][] cases = {
            // a plain record, an RLE one (4 times 0xEE) and one past the end
            ips, concat("PATCH".getBytes(), bytes(0, 0, 2, 0, 2, 0xAB, 0xCD, 0, 0, 8, 0, 0, 0, 4, 0xEE,
                0, 0, 32, 0, 2, 1, 2), "EOF".getBytes()),
            ipsCut, concat("PATCH".getBytes(), "EOF".getBytes(), bytes(0, 0, 16)),
            // source read 4, target read 2, source copy 4 from +10, target copy 2 from 0, source read 20
            bps, withCrcs(concat("BPS1".getBytes(), bytes(0xA0, 0xA0, 0x80, 0x8C, 0x85, 0xAA, 0xBB, 0x8E,
                0x94, 0x87, 0x80, 0xCC)), bps),
            ppf, concat("PPF30".getBytes(), bytes(2), new byte[50], new byte[4], le32(5), le32(0), bytes(3, 9, 9, 9)),
            ups, withCrcs(concat("UPS1".getBytes(), bytes(0xA0, 0xA0, 0x83, 0xF0, 0x0F, 0)), ups),
            aps, concat("APS1".getBytes(), le32(32), le32(32), le32(0), crc16(Arrays.copyOf(ROM, 0x10000)),
                crc16(Arrays.copyOf(aps, 0x10000)), apsXor),
            rup, concat(Arrays.copyOf("NINJA2".getBytes(), 0x800), bytes(1, 1, 5), "a.gba".getBytes(),
                bytes(0, 1, 32, 1, 34), md5(ROM), md5(rup), bytes('A', 1, 2, 0x12 ^ 0xFF, 0x34 ^ 0xFF),
                bytes(2, 0, 1, 1, 0x80, 0)),
        };
        String[] names = {"fix.ips", "cut.ips", "fix.bps", "fix.ppf", "fix.ups", "fix.aps", "fix.rup"};
        for (int i = 0; i < names.length; i++) {
            File output = apply(rom, names[i], cases[2 * i + 1]);
            assertArrayEquals(names[i], cases[2 * i], Files.readAllBytes(output.toPath()));
            assertEquals("保存成功", TestRom.lastToast());
        }
        assertArrayEquals(ROM, Files.readAllBytes(rom.toPath()));
    }

    /** Creator mode makes a patch of each kind that the page applies back to the modified file. */
    @Test
    public void madePatchesApplyBackToTheModifiedFile() throws Exception {
        File original = PatcherScreenTest.file("game.gba", ROM);
        byte[] modifiedBytes = edit(ROM, 48, 1, 0x77, 20, 0x66, 21, 0x65, 40, 0x11, 47, 0x22);
        Arrays.fill(modifiedBytes, 4, 14, (byte) 0x99);
        File modified = PatcherScreenTest.file("game2.gba", modifiedBytes);
        for (int i = 0; i < PatcherActivity.patchTypeNames.length; i++) {
            String type = PatcherActivity.patchTypeNames[i].toLowerCase();
            click(R.id.btn_creator_mode);
            screen.patchTypeSpinner.setSelection(i);
            pump();
            pick(R.id.btn_creator_patch, original);
            pick(R.id.btn_creator_check, modified);
            File patch = make("game." + type);
            assertEquals("保存成功", TestRom.lastToast());

            click(R.id.btn_normal_mode);
            File output = apply(original, "game." + type, Files.readAllBytes(patch.toPath()));
            assertArrayEquals(type, modifiedBytes, Files.readAllBytes(output.toPath()));
        }
    }

    /** A patch of no known kind, or one made for another ROM, is answered and nothing is written. */
    @Test
    public void badPatchesAreAnswered() throws Exception {
        File rom = PatcherScreenTest.file("game.gba", ROM);
        File output = apply(rom, "bad.ips", concat("PATCX".getBytes(), "EOF".getBytes()));
        assertEquals("无效的补丁文件", TestRom.lastToast());
        assertFalse(output.exists());
        assertFalse(screen.loadingDialog.isShowing());

        byte[] ups = withCrcs(concat("UPS1".getBytes(), bytes(0xA0, 0xA0, 0x80, 0x01, 0)), edit(ROM, 32, 0, 1));
        output = apply(PatcherScreenTest.file("other.gba", edit(ROM, 32, 0, 1)), "fix.ups", ups);
        assertEquals("输入文件CRC校验失败", TestRom.lastToast());
        assertFalse(output.exists());
    }
}
