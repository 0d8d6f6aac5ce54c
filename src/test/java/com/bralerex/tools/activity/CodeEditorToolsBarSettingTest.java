package com.bralerex.tools.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import com.bralerex.tools.R;
import com.bralerex.tools.TestRom;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import app.settings.AppPreferences;
import app.cache.TileCodec;

/**
 * The code editor's toolbar settings: the list of toolbar actions of one code editor, saved when
 * the screen closes, started through the app's own contract (the script editor's tool bar in
 * XseToolsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class CodeEditorToolsBarSettingTest {
    private static CodeEditorToolsBarSettingActivity open() {
        TestRom.freshProcess();
        Intent intent = new CodeEditorToolsBarSettingActivity.CodeEditorContract()
            .createIntent(RuntimeEnvironment.getApplication(), 1);
        return TestRom.start(CodeEditorToolsBarSettingActivity.class, intent);
    }

    @Test
    public void anAddedActionIsSavedForThatEditorOnClose() {
        CodeEditorToolsBarSettingActivity screen = open();
        int before = AppPreferences.getCodeEditorToolsBarItems(1).size();
        RecyclerView bar = screen.findViewById(R.id.menu_list);
        bar.getChildAt(0).performClick();
        TestRom.idle();
        screen.editDialog.contentEdit.setText("ab§cd");
        screen.editDialog.findViewById(R.id.save).performClick();
        screen.finish();

        List<TileCodec> saved = AppPreferences.getCodeEditorToolsBarItems(1);
        assertEquals(before + 1, saved.size());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void closingUnchangedSavesNothing() {
        CodeEditorToolsBarSettingActivity screen = open();
        screen.finish();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
