package com.bralerex.tools.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import app.core.tools.settings.AppPaths;
import com.bralerex.tools.R;
import com.bralerex.tools.TestRom;
import com.bralerex.tools.bean.DictBean;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Translation (tool "文本汉化") and the dictionary editor it opens: a new dictionary is named,
 * filled, saved to its file and listed.
 */
@RunWith(RobolectricTestRunner.class)
public class HhTest {
    private static ActivityHH open() throws Exception {
        TestRom.freshProcess();
        return TestRom.openTool(TestRom.openInMain(TestRom.write(null)), "文本汉化", ActivityHH.class);
    }

    /** With no dictionary the list says there is none. */
    @Test
    public void anEmptyListSaysThereIsNoDictionary() throws Exception {
        for (File dict : app.cache.HexFormat.listDictFiles()) {
            dict.delete();
        }
        ActivityHH hh = open();
        assertTrue(TestRom.find(hh.getWindow().getDecorView(), "暂无翻译词典，\n请先导入翻译词典。") != null);
    }

    private static void name(ActivityHH hh, String name) {
        TestRom.menu(hh, "新建词典");
        hh.inputDialog.editText.setText(name);
        hh.inputDialog.findViewById(R.id.input_confirm).performClick();
        TestRom.idle();
    }

    private static boolean listed(ActivityHH hh, String name) {
        for (DictBean bean : hh.dictListAdapter.getData()) {
            if (bean.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aNewDictionaryIsFilledSavedAndListed() throws Exception {
        ActivityHH hh = open();
        name(hh, "newdict");
        Intent intent = shadowOf(hh).getNextStartedActivity();
        ActivityController<TranslationDictManagerActivity> controller =
            TestRom.startController(TranslationDictManagerActivity.class, intent);
        TranslationDictManagerActivity editor = controller.get();

        TestRom.menu(editor, "增加一条翻译");
        editor.editDialog.valueEdit.setText("POTION");
        editor.editDialog.commentEdit.setText("伤药");
        editor.editDialog.findViewById(R.id.btn_save).performClick();
        TestRom.menu(editor, "保存");
        File file = editor.translationDict.getFile();
        TestRom.until(file::exists);
        controller.pause().stop().destroy();
        TestRom.idle();

        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("POTION") && text.contains("伤药"));
        assertTrue(listed(hh, "newdict"));
    }

    @Test
    public void aDictionaryClosedWithoutEntriesLeavesNoFile() throws Exception {
        ActivityHH hh = open();
        name(hh, "emptydict");
        ActivityController<TranslationDictManagerActivity> controller = TestRom.startController(
            TranslationDictManagerActivity.class, shadowOf(hh).getNextStartedActivity());
        File file = controller.get().translationDict.getFile();
        controller.pause().stop().destroy();
        TestRom.idle();
        assertTrue(!file.exists());
        assertTrue(!listed(hh, "emptydict"));
    }

    @Test
    public void aNameWithSpecialCharactersOpensNoEditor() throws Exception {
        ActivityHH hh = open();
        name(hh, "a/b");
        assertNull(shadowOf(hh).getNextStartedActivity());
        assertTrue(hh.inputDialog.isShowing());
    }

    private static ActivityController<TranslationDictManagerActivity> newEditor(String name)
            throws Exception {
        ActivityHH hh = open();
        name(hh, name);
        return TestRom.startController(TranslationDictManagerActivity.class,
            shadowOf(hh).getNextStartedActivity());
    }

    private static void addEntry(TranslationDictManagerActivity editor, String original,
            String translation) {
        TestRom.menu(editor, "增加一条翻译");
        editor.editDialog.valueEdit.setText(original);
        editor.editDialog.commentEdit.setText(translation);
        editor.editDialog.findViewById(R.id.btn_save).performClick();
    }

    /** A "delete all" cancelled first, deleting one entry then removes that entry alone. */
    @Test
    public void deletingOneEntryAfterACancelledDeleteAllKeepsTheOthers() throws Exception {
        TranslationDictManagerActivity editor = newEditor("deldict").get();
        addEntry(editor, "POTION", "伤药");
        addEntry(editor, "ETHER", "以太");
        TestRom.menu(editor, "删除全部");
        editor.confirmDialog.cancel();
        TestRom.idle();
        TestRom.click(editor.recyclerView, "原文：ETHER");
        TestRom.click(editor.choiceDialog.getWindow().getDecorView(), "删除");
        TestRom.click(editor.confirmDialog.getWindow().getDecorView(), "删除");
        assertEquals(1, editor.adapter.getItems().size());
        assertEquals("POTION", editor.adapter.getItems().get(0).original);
    }

    /**
     * The settings screen edits the dictionary's type and its ignore-case rule (on for a new
     * dictionary), which the editor's save then writes.
     */
    @Test
    public void settingsChosenOnTheConfigScreenAreSavedWithTheDictionary() throws Exception {
        TranslationDictManagerActivity editor = newEditor("typedict").get();
        editor.findViewById(R.id.btnExpand_TranslationDictManager).performClick();
        TestRom.idle();
        TranslationDictConfigsActivity configs = TestRom.start(TranslationDictConfigsActivity.class,
            shadowOf(editor).getNextStartedActivity());
        configs.spinner.setSelection(1);
        configs.findViewById(R.id.open_dialog).performClick();
        TestRom.idle();
        configs.finish();

        addEntry(editor, "POTION", "伤药");
        TestRom.menu(editor, "保存");
        File file = editor.translationDict.getFile();
        TestRom.until(file::exists);
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("词典类型=2") && text.contains("忽略大小写=关"));
    }

    /**
     * A static-address dictionary needs an address on every entry: entries added under a name
     * type, which have none, stop the save once the type is switched.
     */
    @Test
    public void aStaticAddressEntryWithoutAnAddressIsNotSaved() throws Exception {
        TranslationDictManagerActivity editor = newEditor("addrdict").get();
        addEntry(editor, "POTION", "伤药");
        editor.spinner.setSelection(4);
        TestRom.idle();
        TestRom.menu(editor, "保存");
        TestRom.until(() -> editor.pendingMessage != null);
        assertTrue(!editor.hasChanges);
        assertTrue(!editor.translationDict.getFile().exists());
    }

    /**
     * A long text field's expand button (shown under the field) opens the long-text editor on the field's text; its
     * confirm button puts the edited text back into the field.
     */
    @Test
    public void theLongTextEditorEditsAFieldsText() throws Exception {
        TranslationDictManagerActivity editor = newEditor("longdict").get();
        TestRom.menu(editor, "增加一条翻译");
        editor.editDialog.valueEdit.setText("POTION");
        TestRom.idle();
        android.view.View expand = editor.editDialog.valueEdit.findViewById(R.id.bet_button_expand);
        assertTrue(expand.getWidth() > 0 && expand.getGlobalVisibleRect(new android.graphics.Rect()));
        expand.performClick();
        TestRom.idle();
        LongTextEditActivity longEdit = TestRom.start(LongTextEditActivity.class,
            shadowOf(editor).getNextStartedActivity());
        assertEquals("POTION", longEdit.editor.getText().toString());
        longEdit.editor.setText("SUPER POTION");
        longEdit.findViewById(R.id.confirm_button).performClick();
        TestRom.idle();
        assertTrue(longEdit.isFinishing());
        assertEquals("SUPER POTION", editor.editDialog.valueEdit.getText().toString());
    }

    /**
     * Back from the settings screen, the editor's type spinner and ignore-case switch show what
     * was chosen there.
     */
    @Test
    public void theEditorShowsTheSettingsChosenOnTheConfigScreen() throws Exception {
        ActivityController<TranslationDictManagerActivity> controller = newEditor("showdict");
        TranslationDictManagerActivity editor = controller.get();
        editor.findViewById(R.id.btnExpand_TranslationDictManager).performClick();
        TestRom.idle();
        TranslationDictConfigsActivity configs = TestRom.start(TranslationDictConfigsActivity.class,
            shadowOf(editor).getNextStartedActivity());
        controller.pause().stop();
        configs.spinner.setSelection(1);
        configs.findViewById(R.id.open_dialog).performClick();
        TestRom.idle();
        configs.finish();
        controller.restart().resume();
        TestRom.idle();

        assertEquals(1, editor.spinner.getSelectedItemPosition());
        assertTrue(!editor.switchButton.checked);
    }

    /** "AB" at 0x700000 with a pointer to it at 0x600000; a type-5 dictionary turns it into "ABAB". */
    private static ActivityHH openWithLongTranslation(File dict) throws Exception {
        dict.getParentFile().mkdirs();
        Files.write(dict.toPath(), ("{\n\t词典类型=5\n\t忽略大小写=关\n}\n\n"
            + "{\n\t地址=0x700000\n\t原文=AB\n\t译文=ABAB\n\t覆盖原文=关\n}\n")
            .getBytes(StandardCharsets.UTF_8));
        File rom = TestRom.write(r -> {
            r[0x700000] = (byte) 0xBB; // A
            r[0x700001] = (byte) 0xBC; // B
            TestRom.putPointer(r, 0x600000, 0x700000);
        });
        TestRom.freshProcess();
        ActivityHH hh = TestRom.openTool(TestRom.openInMain(rom), "文本汉化", ActivityHH.class);
        TestRom.until(() -> hh.dictListAdapter != null && hh.indexOfDict("longdict") != -1);
        for (DictBean bean : hh.dictListAdapter.getData()) {
            bean.setEnabled(bean.getName().equals("longdict"));
        }
        return hh;
    }

    /**
     * Saving with a dictionary whose translation is longer than the ROM's text writes it to free
     * space and points the text's pointer there.
     */
    @Test
    public void aLongerTranslationIsMovedAndRepointed() throws Exception {
        File dict = new File(AppPaths.translationDictDir, "longdict.txt");
        try {
            ActivityHH hh = openWithLongTranslation(dict);
            TestRom.clearToast();
            hh.findViewById(R.id.btn_save_translation).performClick();
            TestRom.await(() -> TestRom.toastSays("保存成功"), "the save");

            byte[] saved = TestRom.saved();
            int moved = TestRom.pointerAt(saved, 0x600000);
            assertTrue(moved != 0x700000);
            assertEquals((byte) 0xBB, saved[moved]);
            assertEquals((byte) 0xBC, saved[moved + 3]);
            assertEquals((byte) 0xFF, saved[moved + 4]);
        } finally {
            dict.delete();
        }
    }

    /** The dictionary with a longer translation, picked and checked (检查) until its log says so. */
    private static ActivityHH checkLongTranslation(File dict) throws Exception {
        ActivityHH hh = openWithLongTranslation(dict);
        hh.itemClickListener.onClick(hh.indexOfDict("longdict"), null);
        TestRom.idle();
        TestRom.click(hh.choiceDialog.getWindow().getDecorView(), "检查");
        TestRom.await(() -> hh.progressDialog.log.toString().contains("长文本：可重定向"),
            "the check");
        return hh;
    }

    /**
     * The dictionary check reports such a translation as one that can be moved and repointed, in
     * a log as wide as most of the screen whose buttons stand out from their fill.
     */
    @Test
    public void theCheckFindsALongerTranslationRedirectable() throws Exception {
        File dict = new File(AppPaths.translationDictDir, "longdict.txt");
        try {
            ActivityHH hh = checkLongTranslation(dict);
            android.view.View log = hh.progressDialog.getWindow().getDecorView();
            assertTrue(log.getWidth() >= hh.getWindow().getDecorView().getWidth() * 0.8);
            android.widget.Button close = hh.progressDialog.findViewById(R.id.task_log_close);
            android.content.res.ColorStateList fill = close.getBackgroundTintList();
            double contrast = androidx.core.graphics.ColorUtils.calculateContrast(
                close.getCurrentTextColor(),
                fill.getColorForState(close.getDrawableState(), fill.getDefaultColor()));
            assertTrue("contrast " + contrast, contrast >= 3);
        } finally {
            dict.delete();
        }
    }

    /** The check's log, exported through the save browser to a new file, says where it went. */
    @Test
    public void theCheckLogIsExportedToANewFile() throws Exception {
        File dict = new File(AppPaths.translationDictDir, "longdict.txt");
        try {
            ActivityHH hh = checkLongTranslation(dict);
            hh.progressDialog.findViewById(R.id.task_log_export).performClick();
            TestRom.idle();
            FileBrowserActivity browser =
                TestRom.start(FileBrowserActivity.class, shadowOf(hh).getNextStartedActivity());
            browser.findViewById(R.id.btn_file_decide).performClick();
            TestRom.await(() -> String.valueOf(TestRom.lastToast()).startsWith("已导出"),
                "the export");
            String path = TestRom.lastToast().substring("已导出".length());
            String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
            assertTrue(text, text.contains("长文本：可重定向"));
        } finally {
            dict.delete();
        }
    }
}
