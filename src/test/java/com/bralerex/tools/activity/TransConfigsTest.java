package com.bralerex.tools.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;
import com.bralerex.tools.R;
import com.bralerex.tools.TestRom;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import app.ui.dialog.ApiKeyDialog;

/**
 * The translation settings screen, opened from the text editor's translate dialog: it stores a
 * machine-translation account in the dialog's translator. No request is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class TransConfigsTest {
    private static TransConfigsActivity open() throws Exception {
        TestRom.freshProcess();
        ActivityTextMaster text = TestRom.openTool(TestRom.openInMain(TestRom.write(null)),
            "文本编辑器", ActivityTextMaster.class);
        text.findViewById(R.id.btn_str).performClick();
        TestRom.idle();
        text.translateDialog.findViewById(R.id.action_config).performClick();
        TestRom.idle();
        return TestRom.start(TransConfigsActivity.class, shadowOf(text).getNextStartedActivity());
    }

    private static ApiKeyDialog fillAccount(TransConfigsActivity screen, String interval) {
        TestRom.find(screen.getWindow().getDecorView(), "百度翻译").performClick();
        TestRom.idle();
        ApiKeyDialog dialog = screen.fragment.apiKeyDialog;
        dialog.appIdField.setText("exampleid");
        dialog.secretField.setText("examplesecret");
        dialog.intervalField.setText(interval);
        dialog.findViewById(R.id.btn_save).performClick();
        TestRom.idle();
        return dialog;
    }

    @Test
    public void anAccountSavedInItsTabIsKeptByTheTranslator() throws Exception {
        TransConfigsActivity screen = open();
        fillAccount(screen, "1000");
        assertEquals("exampleid", screen.translator.getBaiduTransAppId());
        assertEquals("examplesecret", screen.translator.getBaiduTransAppKey());
    }

    /** Requests may come no closer than 200 ms apart: a shorter interval stores nothing. */
    @Test
    public void anIntervalUnder200MsIsRefused() throws Exception {
        TransConfigsActivity screen = open();
        fillAccount(screen, "100");
        assertNotEquals("exampleid", screen.translator.getBaiduTransAppId());
    }

    /** On a 360×780 dp screen each of the five tabs shows its whole label, on one line. */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTabsShowTheirWholeLabel() throws Exception {
        ViewGroup tabs = open().findViewById(R.id.container_trans_sw);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            assertEquals(1, ((TextView) tabs.getChildAt(i)).getLineCount());
        }
    }

    /** 翻译缓存 lists each service's cache on one row: its name, size and 清除 side by side. */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachCacheReadsOnOneRow() throws Exception {
        TransConfigsActivity screen = open();
        TestRom.find(screen.getWindow().getDecorView(), "翻译缓存").performClick();
        TestRom.idle();
        ViewGroup list = screen.fragment.paletteDialog.findViewById(R.id.cacheDialogRecyclerView);
        assertTrue(list.getChildCount() >= 3);
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                assertTrue(row.getChildAt(j).getTop() < row.getChildAt(0).getBottom());
                assertEquals(1, ((TextView) row.getChildAt(j)).getLineCount());
            }
        }
    }
}
