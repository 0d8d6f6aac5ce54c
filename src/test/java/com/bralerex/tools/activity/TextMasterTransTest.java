package com.bralerex.tools.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.bralerex.tools.R;
import com.bralerex.tools.TestRom;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.StandInServer;

/**
 * Batch translation: the batch text screen's "翻译" hands its texts to the translation screen,
 * which asks the configured OpenAI-style service (here the stand-in server) and hands the
 * translated list back.
 */
@RunWith(RobolectricTestRunner.class)
public class TextMasterTransTest {
    private static final int TEXT = 0x700000;

    @Test
    public void translatedTextsReturnToTheBatchList() throws Exception {
        // The stand-in server translates word by word from a table: here one whose words the
        // game's character table can write back (its own table, stubs/server/words.txt, is Chinese).
        StandInServer server = TestRom.translator("hello=HI\nworld=ALL\n");
        try {
            File rom = TestRom.write(r -> {
                byte[] text = {(byte) 0xC2, (byte) 0xBF, (byte) 0xC6, (byte) 0xC6, (byte) 0xC9, 0, // HELLO
                    (byte) 0xD1, (byte) 0xC9, (byte) 0xCC, (byte) 0xC6, (byte) 0xBE}; // WORLD
                System.arraycopy(text, 0, r, TEXT, text.length);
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
            byte[] saved = java.util.Arrays.copyOfRange(TestRom.saved(), TEXT, TEXT + 7);
            assertArrayEquals(new byte[] {(byte) 0xC2, (byte) 0xC3, 0, (byte) 0xBB, (byte) 0xC6,
                (byte) 0xC6, (byte) 0xFF}, saved); // HI ALL

            assertTrue(screen.isFinishing());
            assertEquals(count, ActivityTextMaster2.scanList.size());
            boolean found = false;
            for (app.input.codec.EntryList.EmptyStub e : ActivityTextMaster2.scanList.getEntries()) {
                found |= e.address == TEXT && "HI ALL".equals(e.text);
            }
            assertTrue(found);
        } finally {
            server.stop();
        }
    }

    /**
     * On the translation screen's settings, 密钥设置 opens the chosen service's key dialog and
     * 翻译缓存 opens the list of each service's cache.
     */
    @Test
    public void eachSettingsButtonOpensWhatItsLabelNames() throws Exception {
        ActivityTextMaster2 batch = TestRom.openTool(TestRom.openInMain(TestRom.write(null)),
            "批量文本", ActivityTextMaster2.class);
        TestRom.clickMenu(batch, "翻译");
        ActivityTextMasterTrans screen = TestRom.start(ActivityTextMasterTrans.class,
            shadowOf(batch).getNextStartedActivity());
        app.about.ui.AiSettingsFragment settings = (app.about.ui.AiSettingsFragment)
            screen.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        settings.providerSpinner.setSelection(app.cache.DiffAdapter.BAIDU.ordinal());
        TestRom.idle();
        TestRom.click(screen.getWindow().getDecorView(), "密钥设置");
        assertTrue(settings.apiKeyDialog != null && settings.apiKeyDialog.isShowing());
        settings.apiKeyDialog.dismiss();
        TestRom.click(screen.getWindow().getDecorView(), "翻译缓存");
        assertTrue(settings.paletteDialog.isShowing());
    }
}
