package com.bralerex.tools.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.bralerex.tools.R;
import com.bralerex.tools.TestRom;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import app.editor.callback.FileEntry;
import app.input.codec.EntryList;
import app.util.PrefsHelper;
import com.bralerex.tools.base.BaseActivity;

/**
 * Batch text (tool "批量文本"): scans the ROM's texts into a file and writes an edited file back.
 */
@RunWith(RobolectricTestRunner.class)
public class TextMaster2Test {
    /** "AB" in the game's charset (A = 0xBB, B = 0xBC), ended by the 0xFF around it. */
    private static final int TEXT = 0x700000;
    /** A word pointing at TEXT, for the mode that moves a text that outgrew its place. */
    private static final int POINTER = 0x600000;
    /** Another "AB", which nothing points to. */
    private static final int LOOSE = 0x710000;
    /** Another "AB", whose pointer word (00 00 B0 08) the scan lists as a text too. */
    private static final int LISTED = 0xB00000;
    /** That word, after LISTED. */
    private static final int LISTED_POINTER = 0xB10000;

    private static ActivityTextMaster2 open() throws Exception {
        TestRom.freshProcess();
        File file = TestRom.write(rom -> {
            rom[TEXT] = (byte) 0xBB;
            rom[TEXT + 1] = (byte) 0xBC;
            TestRom.putInt(rom, POINTER, 0x08000000 | TEXT);
            rom[LOOSE] = (byte) 0xBB;
            rom[LOOSE + 1] = (byte) 0xBC;
            rom[LISTED] = (byte) 0xBB;
            rom[LISTED + 1] = (byte) 0xBC;
            TestRom.putInt(rom, LISTED_POINTER, 0x08000000 | LISTED);
        });
        return TestRom.openTool(TestRom.openInMain(file), "批量文本", ActivityTextMaster2.class);
    }

    /** Picks file in the file browser that the write button opens. */
    private static void writeFile(ActivityTextMaster2 screen, String text) throws Exception {
        writeFile(screen, TEXT, text);
    }

    /** Picks a file that holds text for the 3-byte text at address. */
    private static void writeFile(ActivityTextMaster2 screen, int address, String text)
            throws Exception {
        EntryList list = new EntryList();
        EntryList.EmptyStub stub = new EntryList.EmptyStub();
        stub.address = address;
        stub.size = 3;
        stub.text = text;
        list.add(stub);
        writeFile(screen, list);
        TestRom.until(() -> !ActivityTextMaster2.scanList.getEntries().isEmpty()
            && ActivityTextMaster2.scanList.getEntries().get(0).text.equals(text));
    }

    /** Picks a file that holds list in the file browser that the write button opens. */
    private static void writeFile(ActivityTextMaster2 screen, EntryList list) throws Exception {
        File file = new File(screen.getCacheDir(), "edited.txt");
        Files.write(file.toPath(), list.toString().getBytes(StandardCharsets.UTF_8));
        screen.findViewById(R.id.btn_write).performClick();
        TestRom.idle();
        FileBrowserActivity.Options options =
            (FileBrowserActivity.Options) BaseActivity.sessionStore.get("Options");
        options.delegate.onFileSelected(new FileEntry(file));
    }

    @Test
    public void scanListsTheRomTextsAndExportsThem() throws Exception {
        ActivityTextMaster2 screen = open();
        screen.findViewById(R.id.btn_scan).performClick();
        TestRom.until(() -> ActivityTextMaster2.flag);
        EntryList.EmptyStub found = null;
        for (EntryList.EmptyStub e : ActivityTextMaster2.scanList.getEntries()) {
            if (e.address == TEXT) {
                found = e;
            }
        }
        assertEquals("AB", found.text);
        assertEquals(screen.adapter.getItemCount(), ActivityTextMaster2.scanList.size());
        File exported = app.assets.io.FileUtils2.getSavedDirectory(3);
        String text = "";
        for (File f : exported.listFiles()) {
            if (f.getName().startsWith("文本_")) {
                text += new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            }
        }
        assertTrue(text.contains("地址=0x700000") && text.contains("文本=AB"));
    }

    @Test
    public void writesAnEditedTextInPlace() throws Exception {
        ActivityTextMaster2 screen = open();
        writeFile(screen, "BA");
        byte[] saved = TestRom.saved();
        assertEquals((byte) 0xBC, saved[TEXT]);
        assertEquals((byte) 0xBB, saved[TEXT + 1]);
    }

    @Test
    public void inPlaceModeSkipsATextThatNoLongerFits() throws Exception {
        ActivityTextMaster2 screen = open();
        PrefsHelper.getInstance().putInt("TextMaster2Write", 0);
        writeFile(screen, "ABAB");
        assertEquals((byte) 0xFF, TestRom.saved()[TEXT + 2]);
    }

    @Test
    public void moveModeMovesALongerTextAndRepointsIt() throws Exception {
        ActivityTextMaster2 screen = open();
        PrefsHelper.getInstance().putInt("TextMaster2Write", 1);
        writeFile(screen, "ABAB");
        TestRom.idle();
        byte[] saved = TestRom.saved();
        int moved = (saved[POINTER] & 0xFF) | (saved[POINTER + 1] & 0xFF) << 8
            | (saved[POINTER + 2] & 0xFF) << 16;
        assertTrue(moved != TEXT);
        assertEquals((byte) 0xBB, saved[moved]);
        assertEquals((byte) 0xBC, saved[moved + 3]);
        assertEquals((byte) 0xFF, saved[TEXT]);
    }

    /** In move mode a longer text that nothing points to is skipped: moved, the game would lose it. */
    @Test
    public void moveModeSkipsALongerTextNothingPointsTo() throws Exception {
        ActivityTextMaster2 screen = open();
        PrefsHelper.getInstance().putInt("TextMaster2Write", 1);
        TestRom.clearToast();
        writeFile(screen, LOOSE, "ABAB");
        byte[] saved = TestRom.saved();
        assertEquals((byte) 0xBB, saved[LOOSE]);
        assertEquals((byte) 0xFF, saved[LOOSE + 2]);
        assertTrue(TestRom.toastSays("写入0处，跳过1处"));
    }

    /**
     * The scan lists a pointer word as a text too. The exported file, with LISTED made longer,
     * written in move mode: that word's row, after LISTED's, leaves the word pointing at the move.
     */
    @Test
    public void moveModeKeepsAListedPointerItRepointed() throws Exception {
        ActivityTextMaster2 screen = open();
        PrefsHelper.getInstance().putInt("TextMaster2Write", 1);
        screen.findViewById(R.id.btn_scan).performClick();
        TestRom.until(() -> ActivityTextMaster2.flag);
        EntryList list = ActivityTextMaster2.scanList;
        for (EntryList.EmptyStub e : list.getEntries()) {
            if (e.address == LISTED) {
                e.text = "ABAB";
            }
        }
        writeFile(screen, list);
        TestRom.until(() -> !ActivityTextMaster2.flag);
        byte[] saved = TestRom.saved();
        int moved = TestRom.pointerAt(saved, LISTED_POINTER);
        assertEquals((byte) 0xBB, saved[moved]);
        assertEquals((byte) 0xBC, saved[moved + 3]);
    }

    /**
     * "翻译" opens the translation screen on the scanned texts; a row edited there by hand is
     * handed back by 确定 and written to the ROM.
     */
    @Test
    public void aTranslationEditedByHandIsWrittenToTheRom() throws Exception {
        ActivityTextMaster2 screen = open();
        screen.findViewById(R.id.btn_scan).performClick();
        TestRom.until(() -> ActivityTextMaster2.flag);
        TestRom.clickMenu(screen, "翻译");
        ActivityTextMasterTrans trans = TestRom.start(ActivityTextMasterTrans.class,
            shadowOf(screen).getNextStartedActivity());
        int row = 0;
        while (trans.adapter.items.get(row).address != TEXT) {
            row++;
        }
        trans.textList.scrollToPositionWithOffset(row, 0);
        TestRom.idle();
        trans.textList.recyclerView.findViewHolderForAdapterPosition(row).itemView.performClick();
        TestRom.idle();
        trans.valueEditDialog.noteEdit.setText("BA");
        trans.valueEditDialog.findViewById(R.id.confirm_btn).performClick();
        trans.findViewById(R.id.btn_confirm).performClick();
        TestRom.until(() -> !ActivityTextMaster2.flag);

        byte[] saved = TestRom.saved();
        assertEquals((byte) 0xBC, saved[TEXT]);
        assertEquals((byte) 0xBB, saved[TEXT + 1]);
    }
}
