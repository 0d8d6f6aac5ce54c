package com.bralerex.tools.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.bralerex.tools.R;
import com.bralerex.tools.TestRom;
import java.util.Arrays;
import java.util.function.Consumer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import server.StandInServer;

/**
 * The script editor's jobs reached from its action bar: going to a script's address, the
 * analysis screen, the tool bar and its settings, and the translation of the script's texts.
 */
@RunWith(RobolectricTestRunner.class)
public class XseToolsTest {
    private static final int SCRIPT = 0x800000;
    private static final int SUB = 0x800100;
    private static final int TEXT = 0x800200;

    /** lock, msgbox TEXT 0x6 (loadpointer, callstd), call SUB, release, end; SUB: setvar, return. */
    private static final Consumer<byte[]> SEEDED = rom -> {
        byte[] script = {0x6A, 0x0F, 0x00, 0, 0, 0, 0, 0x09, 0x06, 0x04, 0, 0, 0, 0, 0x6C, 0x02};
        System.arraycopy(script, 0, rom, SCRIPT, script.length);
        TestRom.putPointer(rom, SCRIPT + 3, TEXT);
        TestRom.putPointer(rom, SCRIPT + 10, SUB);
        byte[] sub = {0x16, 0x01, 0x40, 0x01, 0x00, 0x03};
        System.arraycopy(sub, 0, rom, SUB, sub.length);
        byte[] hello = TestRom.text("Hello");
        System.arraycopy(hello, 0, rom, TEXT, hello.length);
    };

    private static Activity_XSE open(Consumer<byte[]> edit) throws Exception {
        TestRom.freshProcess();
        return TestRom.openTool(TestRom.openInMain(TestRom.write(edit)), "脚本编辑器", Activity_XSE.class);
    }

    /** Hands what screen answered when it closed to the screen that started it. */
    private static void answer(Activity_XSE xse, Intent started, ActivityController<?> screen) {
        screen.pause().stop().destroy();
        shadowOf(xse).receiveResult(started, shadowOf(screen.get()).getResultCode(),
            shadowOf(screen.get()).getResultIntent());
        TestRom.idle();
    }

    @Test
    public void aScriptFoundByItsAddressIsEditedAndCompiledBack() throws Exception {
        Activity_XSE xse = open(SEEDED);
        TestRom.clickMenu(xse, "跳转到地址");
        xse.addressDialog.etInput.setText("800100");
        TestRom.idle();
        xse.addressDialog.findViewById(R.id.btn_confirm).performClick();
        TestRom.until(() -> xse.codeEdit.getText().toString().contains("return"));
        assertEquals("#org 0x800100\nsetvar 0x4001 0x1\nreturn\n", xse.codeEdit.getText().toString());

        xse.codeEdit.setText(xse.codeEdit.getText().toString().replace("0x1\n", "0x2\n"));
        xse.findViewById(R.id.xse_compile_button).performClick();
        TestRom.idle();
        assertArrayEquals(new byte[]{0x16, 0x01, 0x40, 0x02, 0x00, 0x03},
            Arrays.copyOfRange(TestRom.saved(), SUB, SUB + 6));
    }

    /**
     * 代码解释 shows the script of the #org above the cursor with the script it calls and the text
     * it loads; 应用 takes that into the editor, and it compiles back to the same bytes.
     */
    @Test
    public void theAnalysisIsAppliedToTheEditor() throws Exception {
        Activity_XSE xse = open(SEEDED);
        xse.codeEdit.setText("#org 0x800000\nend\n");
        xse.codeEdit.setSelection(xse.codeEdit.getText().length());
        TestRom.clickMenu(xse, "代码解释");
        TestRom.until(() -> shadowOf(xse).peekNextStartedActivity() != null);
        Intent started = shadowOf(xse).getNextStartedActivityForResult().intent;
        ActivityController<XseCodeIllustrateActivity> screen =
            TestRom.startController(XseCodeIllustrateActivity.class, started);
        String shown = screen.get().codeEditor.getText().toString();
        assertTrue(shown, shown.contains("call 0x8800100\n") && shown.contains("#org 0x800100\nsetvar")
            && shown.contains("#org 0x800200\n= Hello\n"));

        screen.get().findViewById(R.id.apply_button).performClick();
        answer(xse, started, screen);
        assertEquals(shown, xse.codeEdit.getText().toString());
        assertEquals(null, xse.compile(xse.codeEdit.getText().toString()));
    }

    /**
     * 工具栏设置 adds an item through its + button; the bar shows it when the settings answer, and
     * it types its text.
     */
    @Test
    public void anItemAddedInTheSettingsJoinsTheToolBar() throws Exception {
        Activity_XSE xse = open(null);
        TestRom.clickMenu(xse, "工具栏设置");
        Intent started = shadowOf(xse).getNextStartedActivityForResult().intent;
        ActivityController<CodeEditorToolsBarSettingActivity> screen =
            TestRom.startController(CodeEditorToolsBarSettingActivity.class, started);
        android.view.View plus =
            ((android.view.ViewGroup) screen.get().findViewById(R.id.menu_list)).getChildAt(0);
        assertNotNull(((android.widget.ImageView) plus.findViewById(R.id.menu_item_icon)).getDrawable());
        plus.performClick();
        TestRom.idle();
        screen.get().editDialog.contentEdit.setText("msgbox §");
        screen.get().editDialog.findViewById(R.id.save).performClick();
        screen.get().finish();
        answer(xse, started, screen);

        xse.codeEdit.setText("lock\n");
        xse.codeEdit.setSelection(5);
        TestRom.click(xse.toolsBar, "msgbox ");
        assertEquals("lock\nmsgbox ", xse.codeEdit.getText().toString());
        assertEquals(12, xse.codeEdit.getSelectionStart());
    }

    /** 工具栏设置 asks by the item's name whether to delete it; deleted, it leaves the bar. */
    @Test
    public void anItemDeletedInTheSettingsLeavesTheToolBar() throws Exception {
        Activity_XSE xse = open(null);
        TestRom.clickMenu(xse, "工具栏设置");
        Intent started = shadowOf(xse).getNextStartedActivityForResult().intent;
        ActivityController<CodeEditorToolsBarSettingActivity> screen =
            TestRom.startController(CodeEditorToolsBarSettingActivity.class, started);
        CodeEditorToolsBarSettingActivity settings = screen.get();
        String label = settings.adapter.getItems().get(0).getLabel();
        settings.recyclerView.getChildAt(0).findViewById(R.id.iv_edit).performClick();
        TestRom.idle();
        android.widget.TextView message = settings.confirmDialog.findViewById(R.id.message_tv);
        assertEquals("是否删除" + label, message.getText().toString());
        settings.confirmDialog.findViewById(R.id.confirm_cancel_tv).performClick();
        settings.finish();
        answer(xse, started, screen);
        assertNull(TestRom.find(xse.toolsBar, label));
    }

    /** 文本翻译 hands the "= " lines to the translation screen; its answer replaces them. */
    @Test
    public void translatedTextsAreWrittenBackIntoTheScript() throws Exception {
        // The stand-in server translates word by word from its table, here a small one of its own.
        StandInServer server = TestRom.translator("hello=Hi\nbye=Ciao\n");
        try {
            Activity_XSE xse = open(null);
            xse.codeEdit.setText("#org 0x800200\n= Hello\n#org 0x800300\n= Bye\n");
            TestRom.clickMenu(xse, "文本翻译");
            XseTextTransActivity screen = TestRom.start(XseTextTransActivity.class,
                shadowOf(xse).getNextStartedActivity());
            TestRom.await(() -> screen.adapter.translations.size() == 2, "the translation");
            screen.findViewById(R.id.btnConfirm).performClick();
            TestRom.idle();
            assertEquals("#org 0x800200\n= Hi\n#org 0x800300\n= Ciao\n", xse.codeEdit.getText().toString());
        } finally {
            server.stop();
        }
    }
}
