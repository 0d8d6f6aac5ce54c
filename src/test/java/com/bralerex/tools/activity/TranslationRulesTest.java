package com.bralerex.tools.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import app.cache.DiffAdapter;
import app.core.base.common.translate.GbaColor;
import app.core.tools.settings.AppPaths;
import app.input.codec.EntryList;
import com.bralerex.tools.R;
import com.bralerex.tools.TestRom;
import com.bralerex.tools.bean.DictBean;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.IntFunction;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules under translation: the batch screen's request chain and how it treats the service's
 * answers (a local server stands in for the OpenAI-style service), and dictionaries applied to
 * the ROM by the translation tool's save.
 */
@RunWith(RobolectricTestRunner.class)
public class TranslationRulesTest {
    private HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
        for (String name : new String[] {"rulesdictlower", "rulesdictcase", "rulesimport"}) {
            new File(AppPaths.translationDictDir, name + ".txt").delete();
        }
    }

    /** Starts a service whose n-th request (from 1) gets the status and body answer(n) gives. */
    private void serve(IntFunction<Object[]> answer) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/chat/completions", exchange -> {
            exchange.getRequestBody().readAllBytes();
            Object[] reply = answer.apply(requests.incrementAndGet());
            byte[] body = ((String) reply[1]).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders((Integer) reply[0], body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        GbaColor settings = new GbaColor();
        settings.setTransEngine(DiffAdapter.OPEN_AI);
        settings.setOpenAiApiUrl("http://127.0.0.1:" + server.getAddress().getPort()
            + "/v1/chat/completions");
        settings.setOpenAiApiKey("key");
        settings.setOpenAiModelName("model");
    }

    private static EntryList.EmptyStub stub(int address, String text) {
        EntryList.EmptyStub e = new EntryList.EmptyStub();
        e.address = address;
        e.size = text.length() + 1;
        e.text = text;
        return e;
    }

    /** Opens the translation screen on texts as the batch text screen does, result into got. */
    private static ActivityTextMasterTrans open(AtomicReference<EntryList> got, String... texts) {
        TestRom.freshProcess();
        EntryList list = new EntryList();
        for (int i = 0; i < texts.length; i++) {
            list.add(stub(0x10 * (i + 1), texts[i]));
        }
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityTextMasterTrans.start(caller, list, got::set);
        return TestRom.start(ActivityTextMasterTrans.class,
            shadowOf(caller).getNextStartedActivity());
    }

    private static void translate(ActivityTextMasterTrans screen, String end) throws Exception {
        screen.findViewById(R.id.btn_translate).performClick();
        TestRom.await(() -> screen.hintDialog.log.toString().contains(end), end);
    }

    /**
     * Texts are sent one request at a time; of a reply's choices the one with the highest index
     * is taken, trimmed, with line breaks kept as "\n". A failed request ends the run: the texts
     * after it are not sent, the service's status message is reported, and confirming hands back
     * the list in its order with only the texts translated before the failure replaced.
     */
    @Test
    public void aFailedRequestEndsTheRunKeepingEarlierResults() throws Exception {
        serve(n -> n == 1
            ? new Object[] {200, "{\"choices\":[{\"index\":1,\"message\":{\"role\":\"assistant\","
                + "\"content\":\"  UNO\\nDOS \"}},{\"index\":0,\"message\":{\"role\":\"assistant\","
                + "\"content\":\"WRONG\"}}]}"}
            : new Object[] {500, "{}"});
        AtomicReference<EntryList> got = new AtomicReference<>();
        ActivityTextMasterTrans screen = open(got, "ONE", "TWO", "THREE");
        translate(screen, "翻译出错");

        assertEquals(2, requests.get());
        String log = screen.hintDialog.log.toString();
        assertTrue(log, log.contains("Internal Server Error"));
        screen.findViewById(R.id.btn_confirm).performClick();
        TestRom.idle();
        List<EntryList.EmptyStub> result = got.get().getEntries();
        assertEquals(3, result.size());
        assertEquals(0x10, result.get(0).address);
        assertEquals("UNO\\nDOS", result.get(0).text);
        assertEquals(0x20, result.get(1).address);
        assertEquals("TWO", result.get(1).text);
        assertEquals("THREE", result.get(2).text);
    }

    /**
     * An answer without a choice, or whose text is blank, is an error and translates nothing;
     * confirming with nothing translated hands nothing back and keeps the screen open.
     */
    @Test
    public void anAnswerWithoutTextTranslatesNothing() throws Exception {
        serve(n -> new Object[] {200, n == 1 ? "{\"choices\":[]}"
            : "{\"choices\":[{\"message\":{\"role\":\"assistant\",\"content\":\"   \"}}]}"});
        AtomicReference<EntryList> got = new AtomicReference<>();
        ActivityTextMasterTrans screen = open(got, "ONE");
        translate(screen, "翻译出错");
        screen.hintDialog.clearMessages();
        translate(screen, "翻译出错");
        assertTrue(screen.hintDialog.log.toString().contains("翻译失败"));
        assertEquals(2, requests.get());

        screen.findViewById(R.id.btn_confirm).performClick();
        TestRom.idle();
        assertNull(got.get());
        assertFalse(screen.isFinishing());
        assertTrue(screen.cache.translated.isEmpty());
    }

    private static void dict(String name, String body) throws Exception {
        File dir = new File(AppPaths.translationDictDir);
        dir.mkdirs();
        Files.write(new File(dir, name + ".txt").toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Saving applies the enabled static-address dictionaries: an entry replaces the text at its
     * address when its original is that text (case ignored only where the dictionary says so),
     * and the translation is written in place, ended by 0xFF. Other entries leave the ROM as is.
     */
    @Test
    public void savingWritesTheEntriesWhoseOriginalIsTheRomText() throws Exception {
        dict("rulesdictlower", "{\n\t词典类型=5\n\t忽略大小写=开\n}\n\n"
            + "{\n\t地址=0x700000\n\t原文=ab\n\t译文=BA\n\t覆盖原文=关\n}\n\n"
            + "{\n\t地址=0x700010\n\t原文=ABA\n\t译文=B\n\t覆盖原文=关\n}\n");
        dict("rulesdictcase", "{\n\t词典类型=5\n\t忽略大小写=关\n}\n\n"
            + "{\n\t地址=0x700020\n\t原文=ab\n\t译文=BB\n\t覆盖原文=关\n}\n");
        File rom = TestRom.write(r -> {
            for (int at = 0x700000; at <= 0x700020; at += 0x10) {
                r[at] = (byte) 0xBB; // A
                r[at + 1] = (byte) 0xBC; // B
            }
        });
        TestRom.freshProcess();
        ActivityHH hh = TestRom.openTool(TestRom.openInMain(rom), "文本汉化", ActivityHH.class);
        TestRom.until(() -> hh.dictListAdapter != null && hh.indexOfDict("rulesdictcase") != -1);
        for (DictBean bean : hh.dictListAdapter.getData()) {
            bean.setEnabled(bean.getName().startsWith("rulesdict"));
        }
        TestRom.clearToast();
        hh.findViewById(R.id.btn_save_translation).performClick();
        TestRom.await(() -> TestRom.toastSays("保存成功"), "the save");

        byte[] saved = TestRom.saved();
        assertEquals((byte) 0xBC, saved[0x700000]);
        assertEquals((byte) 0xBB, saved[0x700001]);
        assertEquals((byte) 0xFF, saved[0x700002]);
        assertEquals((byte) 0xBB, saved[0x700010]);
        assertEquals((byte) 0xBC, saved[0x700011]);
        assertEquals((byte) 0xBB, saved[0x700020]);
        assertEquals((byte) 0xBC, saved[0x700021]);
    }

    /**
     * Import reads the text format (a settings block, then one block per entry; a key ends at
     * "=" or "＝" and a value runs to the end of its line): a file without entries is refused and
     * not listed, a valid one is listed under its file name, and "导出TXT" writes it back in the
     * same format with its type, case rule and entries.
     */
    @Test
    public void anImportedDictionaryIsListedAndExportedInTheSameFormat() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File empty = new File(dir, "rulesempty.txt");
        Files.write(empty.toPath(), "{\n\t词典类型=1\n}\n".getBytes(StandardCharsets.UTF_8));
        File valid = new File(dir, "rulesimport.txt");
        Files.write(valid.toPath(), ("{\n\t词典类型=3\n\t忽略大小写＝关\n}\n\n"
            + "{\n\t原文=POTION\n\t译文=伤药=好\n}\n{\n\t原文＝ETHER\n\t译文=以太\n}\n")
            .getBytes(StandardCharsets.UTF_8));
        File exported = new File(AppPaths.exportDir + "/dict", "rulesimport.txt");
        exported.delete();
        new File(AppPaths.translationDictDir, "rulesimport.txt").delete();
        ActivityHH hh = TestRom.openTool(TestRom.openInMain(TestRom.write(null)), "文本汉化",
            ActivityHH.class);
        TestRom.until(() -> hh.dictListAdapter != null);

        TestRom.clearToast();
        TestRom.menu(hh, "导入词典");
        TestRom.choose(hh, empty);
        TestRom.await(() -> TestRom.toastSays("无效的词典文件"), "the refused import");
        assertEquals(-1, hh.indexOfDict("rulesempty"));
        assertFalse(new File(AppPaths.translationDictDir, "rulesempty.txt").exists());

        TestRom.menu(hh, "导入词典");
        TestRom.choose(hh, valid);
        TestRom.until(() -> hh.indexOfDict("rulesimport") != -1);
        hh.itemClickListener.onClick(hh.indexOfDict("rulesimport"), null);
        TestRom.idle();
        // The row labelled "导出TXT" in the dialog the click opens.
        hh.choiceDialog.selectionListener.onSelectionChanged(3,
            hh.choiceDialog.findItem(app.settings.MenuAction.EXPORT));
        TestRom.until(exported::exists);

        app.cache.HexFormat dict = app.cache.HexFormat.loadFormat(exported);
        assertEquals(3, dict.format.type);
        assertFalse(dict.format.ignoreCase);
        assertEquals(2, dict.getEntries().size());
        assertEquals("POTION", dict.getEntries().get(0).original);
        assertEquals("伤药=好", dict.getEntries().get(0).translation);
        assertEquals("ETHER", dict.getEntries().get(1).original);
        assertEquals("以太", dict.getEntries().get(1).translation);
    }
}
