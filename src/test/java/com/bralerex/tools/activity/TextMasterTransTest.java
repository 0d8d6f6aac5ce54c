package com.bralerex.tools.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.cache.DiffAdapter;
import app.core.base.common.translate.GbaColor;
import com.bralerex.tools.R;
import com.bralerex.tools.TestRom;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Batch translation: the batch text screen's "翻译" hands its texts to the translation screen,
 * which asks the configured OpenAI-style service (here a server on this machine) and hands the
 * translated list back.
 */
@RunWith(RobolectricTestRunner.class)
public class TextMasterTransTest {
    private static final int TEXT = 0x700000;

    @Test
    public void translatedTextsReturnToTheBatchList() throws Exception {
        // The service answers each text with its letters reversed.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/v1/chat/completions", exchange -> {
            // The text is the content of the last message (the user's).
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"content\":\"([^\"]*)\"")
                .matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String text = "";
            while (m.find()) {
                text = m.group(1);
            }
            byte[] reply = ("{\"choices\":[{\"message\":{\"role\":\"assistant\",\"content\":\""
                + new StringBuilder(text).reverse() + "\"}}]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            GbaColor settings = new GbaColor();
            settings.setTransEngine(DiffAdapter.OPEN_AI);
            settings.setOpenAiApiUrl("http://localhost:" + server.getAddress().getPort()
                + "/v1/chat/completions");
            settings.setOpenAiApiKey("key");
            settings.setOpenAiModelName("model");

            File rom = TestRom.write(r -> {
                r[TEXT] = (byte) 0xBB; // A
                r[TEXT + 1] = (byte) 0xBC; // B
            });
            ActivityTextMaster2 batch =
                TestRom.openTool(TestRom.openInMain(rom), "批量文本", ActivityTextMaster2.class);
            batch.findViewById(R.id.btn_scan).performClick();
            TestRom.until(() -> ActivityTextMaster2.flag);
            int count = ActivityTextMaster2.scanList.size();

            TestRom.clickMenu(batch, "翻译");
            ActivityTextMasterTrans screen = TestRom.start(ActivityTextMasterTrans.class,
                shadowOf(batch).getNextStartedActivity());
            screen.findViewById(R.id.btn_translate).performClick();
            TestRom.await(() -> screen.hintDialog.log.toString().contains("翻译完毕"),
                "the translation");
            screen.findViewById(R.id.btn_confirm).performClick();
            TestRom.idle();
            TestRom.until(() -> !ActivityTextMaster2.flag); // the batch screen writes the list
            assertEquals((byte) 0xBC, TestRom.saved()[TEXT]);

            assertTrue(screen.isFinishing());
            assertEquals(count, ActivityTextMaster2.scanList.size());
            boolean found = false;
            for (app.input.codec.EntryList.EmptyStub e : ActivityTextMaster2.scanList.getEntries()) {
                found |= e.address == TEXT && "BA".equals(e.text);
            }
            assertTrue(found);
        } finally {
            server.stop(0);
        }
    }
}
