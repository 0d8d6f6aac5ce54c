package com.bralerex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import app.gba.core.assets.io.Layer;
import com.bralerex.tools.activity.MainActivity;
import com.bralerex.tools.activity.hex.HexEditorActivity;
import com.bralerex.tools.widget.HexDataView;
import com.bralerex.tools.widget.keyboard.CustomKeyBoardView.KeyCode;
import java.io.RandomAccessFile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import com.bralerex.tools.beta.R;

/** The hex editor, opened from the extension page with a ROM open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class HexEditorTest {
    private static void awaitLoaded(HexEditorActivity screen) throws InterruptedException {
        for (int i = 0; i < 300 && (screen.hexView().isBusy() || screen.hexView().getDataSize() == 0); i++) {
            Thread.sleep(20);
            TestRom.idle();
        }
    }

    private static HexEditorActivity open() throws Exception {
        MainActivity main = TestRom.openInMain(TestRom.write(null));
        HexEditorActivity screen = TestRom.start(HexEditorActivity.class, TestRom.clickOnPage(main, 1, "十六进制编辑器"));
        awaitLoaded(screen);
        return screen;
    }

    private static void menu(HexEditorActivity screen, String item) throws InterruptedException {
        Thread.sleep(600); // the menu ignores taps for 500 ms after it closed
        screen.menuAnchor.performClick();
        TestRom.idle();
        TestRom.click(screen.menuWindow.getContentView(), item);
    }

    /** Types address into the menu's go-to dialog and confirms it. */
    private static void goTo(HexEditorActivity screen, String address) throws InterruptedException {
        menu(screen, "跳转到地址");
        ((EditText) screen.addressDialog.findViewById(R.id.et_number)).setText(address);
        TestRom.idle();
        screen.addressDialog.findViewById(R.id.btn_confirm).performClick();
        TestRom.idle();
    }

    private static byte[] readTestRom(int offset, int length) throws Exception {
        byte[] bytes = new byte[length];
        try (RandomAccessFile file = new RandomAccessFile(Layer.getTestRomFile(), "r")) {
            file.seek(offset);
            file.readFully(bytes);
        }
        return bytes;
    }

    @Test
    public void typedBytesAreSavedIntoTheRom() throws Exception {
        HexEditorActivity screen = open();
        assertEquals(TestRom.SIZE, screen.hexView().getDataSize());

        goTo(screen, "08001000");
        assertEquals(0x1000, screen.hexView().getSelectedIndex());
        for (KeyCode key : new KeyCode[] {KeyCode.KEY_A, KeyCode.KEY_B, KeyCode.KEY_1, KeyCode.KEY_2}) {
            screen.keyBoard.inputListener.onKeyInput(key);
        }
        menu(screen, "保存");
        byte[] saved = new byte[3];
        for (int i = 0; i < 150 && saved[0] != (byte) 0xAB; i++) {
            Thread.sleep(20);
            TestRom.idle();
            saved = readTestRom(0x1000, 3);
        }
        // The save ends on the main thread after a minimum delay: let it finish before the
        // next test opens a ROM.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            TestRom.idle();
        }
        assertEquals((byte) 0xAB, saved[0]);
        assertEquals((byte) 0x12, saved[1]);
        assertEquals((byte) 0xFF, saved[2]);
    }

    @Test
    public void theRomStillOpensWhenItsOriginalFileIsGone() throws Exception {
        MainActivity main = TestRom.openInMain(TestRom.write(null));
        assertTrue(new java.io.File(Layer.getGbaPathDefault()).delete());
        HexEditorActivity screen = TestRom.start(HexEditorActivity.class, TestRom.clickOnPage(main, 1, "十六进制编辑器"));
        awaitLoaded(screen);
        assertEquals(TestRom.SIZE, screen.hexView().getDataSize());
    }

    @Test
    public void anAddressPastTheEndIsRefused() throws Exception {
        HexEditorActivity screen = open();
        goTo(screen, "08000010");
        goTo(screen, "1000000"); // 16 MiB: one past the last byte
        assertTrue(screen.addressDialog.isShowing());
        assertEquals(0x10, screen.hexView().getSelectedIndex());
    }

    /**
     * A long press on a row's offset selects the row; its start address, opened in the address
     * dialog and confirmed as it is, is taken and the dialog closes.
     */
    @Test
    public void anUnchangedStartAddressIsTaken() throws Exception {
        HexEditorActivity screen = open();
        HexDataView row = (HexDataView) screen.hexView().recyclerView.getChildAt(0);
        row.touchedRange = row.rangeAt(0);
        row.dataLongClickListener.onClick(row);
        TestRom.idle();
        screen.startAddressView.performClick();
        TestRom.idle();
        screen.addressDialog.findViewById(R.id.btn_confirm).performClick();
        TestRom.idle();
        assertFalse(screen.addressDialog.isShowing());
    }
}
