package com.bralerex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Switch;
import app.cache.PageCache;
import app.cache.io.CoverSection;
import app.tools.core.settings.AppContext;
import app.ui.dialog.TextInputDialog;
import app.util.RomLogStore;
import com.bralerex.tools.activity.ActivityGMaxLv;
import com.bralerex.tools.activity.ActivityRomLog;
import com.bralerex.tools.activity.MainActivity;
import com.bralerex.tools.activity.RomLogDetailsActivity;
import com.bralerex.tools.beta.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The ROM change log (about page, "日志") and its details screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class RomLogTest {
    private static ActivityRomLog openLog(MainActivity main) throws InterruptedException {
        ActivityRomLog log = TestRom.start(ActivityRomLog.class, TestRom.clickOnPage(main, 2, "日志"));
        for (int i = 0; i < 100 && log.adapter.isEmpty(); i++) {
            Thread.sleep(20);
            TestRom.idle();
        }
        return log;
    }

    /** Turns logging on in the log screen, then saves one edit from a tool the way tools do. */
    private static MainActivity logOneSave() throws Exception {
        // The log folder and the settings outlive a test in this JVM: start from no logs.
        RomLogStore.clear();
        TestRom.freshProcess();
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestRom.idle();
        Switch enable = openLog(first).findViewById(R.id.log_enable_switch);
        if (!enable.isChecked()) {
            enable.performClick();
        }
        assertEquals(true, AppContext.getInstance().isRomLogEnable());

        MainActivity main = TestRom.openInMain(TestRom.write(null));
        ActivityGMaxLv tool = TestRom.openTool(main, "等级上限", ActivityGMaxLv.class);
        // What a tool's save does: start a log, write, save, log the edit.
        tool.rom.resetPending();
        tool.rom.writeBlock(0x200000, 0x12345678);
        tool.rom.commit();
        tool.rom.logEdit(CoverSection.LV_MAX, "保存测试", "备注");
        return main;
    }

    /** Taps the log listed as "保存测试" and starts the details screen it asks for. */
    private static RomLogDetailsActivity openDetails(ActivityRomLog log) throws InterruptedException {
        View row = TestRom.find(log.getWindow().getDecorView(), "保存测试");
        assertNotNull(row);
        while (!row.hasOnClickListeners() && row.getParent() instanceof View) {
            row = (View) row.getParent();
        }
        row.performClick();
        TestRom.idle();
        RomLogDetailsActivity details =
            TestRom.start(RomLogDetailsActivity.class, shadowOf(log).getNextStartedActivity());
        for (int i = 0; i < 100 && details.offsetAdapter == null; i++) {
            Thread.sleep(20);
            TestRom.idle();
        }
        return details;
    }

    @Test
    public void aLoggedSaveIsListedAndItsBytesShown() throws Exception {
        MainActivity main = logOneSave();
        ActivityRomLog log = openLog(main);
        assertEquals(1, log.adapter.getItemCount());
        RomLogDetailsActivity details = openDetails(log);
        assertEquals(1, details.romLogBean.getGroupCount());
        assertEquals(0x200000, details.startIndexEdit.readInt(0));
    }

    /** 跳转到地址 asks for an address under that title, an empty field first, as often as tapped. */
    @Test
    public void goToAddressAsksForTheAddressUnderItsTitle() throws Exception {
        RomLogDetailsActivity details = openDetails(openLog(logOneSave()));
        for (int i = 0; i < 2; i++) {
            TestRom.clickMenu(details, "跳转到地址");
            TextInputDialog dialog = details.textDialog;
            assertTrue(dialog.isShowing());
            assertEquals("跳转到地址", dialog.titleView.getText().toString());
            assertEquals(i == 0 ? "" : "200000", dialog.editText.getText().toString());
            dialog.editText.setText("200000");
            TestRom.click(dialog.getWindow().getDecorView(), "确定");
            assertFalse(dialog.isShowing());
            assertFalse(TestRom.toastSays("数值格式有误"));
        }
    }

    @Test
    public void deleteAllEmptiesTheListAndTheStore() throws Exception {
        ActivityRomLog log = openLog(logOneSave());
        assertEquals(1, log.adapter.getItemCount());
        TestRom.clickMenu(log, "删除全部");
        TestRom.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        for (int i = 0; i < 100 && !RomLogStore.getAll().isEmpty(); i++) {
            Thread.sleep(20);
            TestRom.idle();
        }
        assertEquals(0, log.adapter.getItemCount());
        assertEquals(View.VISIBLE, log.emptyView.getVisibility());
        assertTrue(RomLogStore.getAll().isEmpty());
    }

    /** A log whose stored file is gone closes its details screen rather than failing on the rows. */
    @Test
    public void aLogWhoseFileIsGoneClosesItsDetails() throws Exception {
        ActivityRomLog log = openLog(logOneSave());
        assertTrue(PageCache.fileOf(log.adapter.getItem(0)).delete());
        RomLogDetailsActivity details = openDetails(log);
        TestRom.idle();
        assertTrue(details.isFinishing());
    }
}
