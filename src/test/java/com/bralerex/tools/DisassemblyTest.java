package com.bralerex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import com.bralerex.tools.activity.FileBrowserActivity;
import com.bralerex.tools.widget.RomDisassemblyCodeView;
import com.bralerex.tools.beta.R;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.robolectric.shadows.ShadowDialog;
import app.cache.InstructionMatcher;
import com.bralerex.tools.activity.DisassemblyActivity;
import com.bralerex.tools.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The disassembler, opened from the tool list. */
@RunWith(RobolectricTestRunner.class)
public class DisassemblyTest {
        // THUMB "mov r5, #0x7B" (0x257B) at 0x1000 and 0x1010, in otherwise 0xFF bytes.
    private static DisassemblyActivity open() throws Exception {
        MainActivity main = TestRom.openInMain(TestRom.write(rom -> {
            rom[0x1000] = 0x7B;
            rom[0x1001] = 0x25;
            rom[0x1010] = 0x7B;
            rom[0x1011] = 0x25;
        }));
        return TestRom.openTool(main, "反汇编", DisassemblyActivity.class);
    }

    private static void search(DisassemblyActivity screen, String text) throws InterruptedException {
        screen.startSearch(new InstructionMatcher(text), true);
        for (int i = 0; i < 500 && screen.panelView.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            TestRom.idle();
        }
    }

    @Test
    public void searchFindsAnInstructionAndThenTheNextOne() throws Exception {
        DisassemblyActivity screen = open();
        search(screen, "r5");
        assertEquals(View.VISIBLE, screen.panelView.getVisibility());
        assertEquals(0x1000, screen.foundOffset);
        screen.panelView.setVisibility(View.GONE);
        search(screen, "r5");
        assertEquals(0x1010, screen.foundOffset);
    }

    @Test
    public void searchUpFindsTheMatchAboveTheSelectionNotTheOneBelow() throws Exception {
        DisassemblyActivity screen = open();
        screen.intervalLayout.selectOffset(0x100E);
        screen.startSearch(new InstructionMatcher("r5"), false);
        for (int i = 0; i < 500 && screen.panelView.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            TestRom.idle();
        }
        assertEquals(0x1000, screen.foundOffset);
    }

    @Test
    public void stepUpFromTheTopRowSelectsTheInstructionJustAbove() throws Exception {
        DisassemblyActivity screen = open();
        screen.intervalLayout.setStartOffset(0x1004);
        assertEquals(0x1002, screen.intervalLayout.scrollToPreviousInstruction());
    }

    /** A slow upward drag, 2 px a move, scrolls about as many rows as it is long. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // rows have a height only with native font metrics
    public void aSlowDragScrollsTheRows() throws Exception {
        DisassemblyActivity screen = open();
        RomDisassemblyCodeView view = screen.intervalLayout;
        TestRom.idle();
        int start = view.getVisibleStartOffset();
        float lineHeight = view.getLineHeight();
        long time = android.os.SystemClock.uptimeMillis();
        float y = 4 * lineHeight + 100;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, y, 0));
        for (int i = 1; i <= 2 * lineHeight; i++) {
            view.dispatchTouchEvent(
                MotionEvent.obtain(time, time + i * 16, MotionEvent.ACTION_MOVE, 50, y - 2 * i, 0));
        }
        assertTrue(view.getVisibleStartOffset() + " from " + start,
            view.getVisibleStartOffset() - start >= 2 * 3);
    }

    @Test
    public void exportWritesTheChosenLinesToAFile() throws Exception {
        DisassemblyActivity screen = open();
        screen.intervalLayout.selectOffset(0x1000);
        TestRom.clickMenu(screen, "导出");
        Dialog count = ShadowDialog.getLatestDialog();
        EditText lines = firstEditText(count.findViewById(R.id.dialog_number_control));
        lines.setText("2");
        count.findViewById(R.id.dialog_button_yes).performClick();
        TestRom.idle();

        FileBrowserActivity browser =
            TestRom.start(FileBrowserActivity.class, shadowOf(screen).getNextStartedActivity());
        browser.findViewById(R.id.btn_file_decide).performClick();
        File out = new File(browser.currentPath, "asm_1000.txt");
        for (int i = 0; i < 100 && !out.exists(); i++) {
            Thread.sleep(20);
            TestRom.idle();
        }
        TestRom.idle();
        String[] text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8).split("\n");
        assertEquals(2, text.length);
        assertTrue(text[0], text[0].toLowerCase().contains("mov") && text[0].contains("r5"));
        assertTrue(text[1], !text[1].contains("r5"));
    }

    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
