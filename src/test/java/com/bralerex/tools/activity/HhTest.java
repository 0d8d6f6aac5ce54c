package com.bralerex.tools.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
     * A long text field's expand button opens the long-text editor on the field's text; its
     * confirm button puts the edited text back into the field.
     */
    @Test
    public void theLongTextEditorEditsAFieldsText() throws Exception {
        TranslationDictManagerActivity editor = newEditor("longdict").get();
        TestRom.menu(editor, "增加一条翻译");
        editor.editDialog.valueEdit.setText("POTION");
        editor.editDialog.valueEdit.findViewById(R.id.bet_button_expand).performClick();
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
}
