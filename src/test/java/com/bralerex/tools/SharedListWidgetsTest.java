package com.bralerex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import androidx.recyclerview.widget.RecyclerView;
import app.cache.io.CoverSection;
import app.tools.core.settings.AppContext;
import app.util.RomLogStore;
import com.bralerex.tools.activity.ActivityGMaxLv;
import com.bralerex.tools.activity.ActivityRomLog;
import com.bralerex.tools.activity.CheaterMakeActivity;
import com.bralerex.tools.activity.MainActivity;
import com.bralerex.tools.beta.R;
import com.bralerex.tools.widget.CustomSpinner;
import com.bralerex.tools.widget.NumberEditText;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The shared list adapters, spinners and number inputs, as the app's screens use them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class SharedListWidgetsTest {
    private static ActivityRomLog openLog(MainActivity main, int rows) throws InterruptedException {
        ActivityRomLog log = TestRom.start(ActivityRomLog.class, TestRom.clickOnPage(main, 2, "日志"));
        TestRom.await(() -> log.adapter.getItemCount() >= rows, "the log list");
        return log;
    }

    /** The clickable row (or button) around the view labelled text under root. */
    private static View clickable(View root, String text) {
        View view = TestRom.find(root, text);
        assertNotNull("nothing labelled " + text, view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * A row removed from a list (BaseListAdapter.removeAt) moves the rows after it up one place,
     * and those rows report their new position: in the ROM log, deleting one of two logs and then
     * clicking the one left opens that log's details.
     */
    @Test
    public void rowsAfterARemovedRowReportTheirNewPosition() throws Exception {
        RomLogStore.clear();
        TestRom.freshProcess();
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestRom.idle();
        Switch enable = openLog(first, 0).findViewById(R.id.log_enable_switch);
        if (!enable.isChecked()) {
            enable.performClick();
        }
        assertEquals(true, AppContext.getInstance().isRomLogEnable());
        MainActivity main = TestRom.openInMain(TestRom.write(null));
        ActivityGMaxLv tool = TestRom.openTool(main, "等级上限", ActivityGMaxLv.class);
        for (String name : new String[] {"保存一", "保存二"}) {
            tool.rom.resetPending();
            tool.rom.writeBlock(0x200000, 0x12345678);
            tool.rom.commit();
            tool.rom.logEdit(CoverSection.LV_MAX, name, "备注");
            Thread.sleep(5);
        }

        ActivityRomLog log = openLog(main, 2);
        View list = log.getWindow().getDecorView();
        View firstRow = clickable(list, log.adapter.getItem(0).getPageName());
        String kept = log.adapter.getItem(1).getPageName();
        firstRow.findViewById(R.id.tv_action_tag).performClick();
        TestRom.idle();
        TestRom.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertEquals(1, log.adapter.getItemCount());
        assertEquals(kept, log.adapter.getItem(0).getPageName());

        clickable(list, kept).performClick();
        TestRom.idle();
        Intent details = shadowOf(log).getNextStartedActivity();
        assertNotNull("clicking the row left opened no details", details);
    }

    /**
     * A pick from the spinner's search results selects that item of the full list: in the cheat
     * screen's skill spinner (items 001 A, 002 B, 003 C), searching "C" leaves one row, and
     * picking it selects position 2, which the listener is told came from the user; an empty
     * search lists every item again.
     */
    @Test
    public void aSearchResultPickSelectsThatItemOfTheFullList() throws Exception {
        CheaterMakeActivity screen = CheaterScreenTest.open();
        CustomSpinner spinner = screen.skillSpinner;
        List<String> picks = new ArrayList<>();
        spinner.setOnItemSelectedListener((position, fromUser) -> picks.add(position + "/" + fromUser));
        spinner.performClick();
        TestRom.idle();
        CustomSpinner.SpinnerPopup popup = spinner.popup;
        popup.searchInput.setText("C");
        TestRom.idle();
        assertEquals(1, popup.recyclerView.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = popup.recyclerView.findViewHolderForAdapterPosition(0);
        assertNotNull(row);
        row.itemView.performClick();
        TestRom.idle();

        assertEquals(2, spinner.getSelectedItemPosition());
        assertEquals("003 C", spinner.getSelectedItemString());
        assertEquals("003 C", spinner.getText().toString());
        assertEquals(List.of("2/true"), picks);
        popup.searchInput.setText("");
        TestRom.idle();
        assertEquals(3, popup.recyclerView.getAdapter().getItemCount());
    }

    /**
     * Typing a search keeps the list where the user scrolled it: in the cheat screen's skill
     * spinner, filled with "name 000" to "name 199" and set to "name 040", the popup opens on the
     * selected row; scrolled back to the top, typing "name 1" (more than 40 matches) lists the
     * results from row 0 instead of jumping to row 40 of the results.
     */
    @Test
    public void aSearchKeepsTheListWhereTheUserScrolledIt() throws Exception {
        CheaterMakeActivity screen = CheaterScreenTest.open();
        CustomSpinner spinner = screen.skillSpinner;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 200; i++) {
            names.add(String.format("name %03d", i));
        }
        spinner.setDataList(names);
        spinner.setSelection(40);
        spinner.performClick();
        TestRom.idle();
        CustomSpinner.SpinnerPopup popup = spinner.popup;
        assertEquals(40, popup.layoutManager.findFirstVisibleItemPosition());
        popup.recyclerView.scrollToPosition(0);
        TestRom.idle();

        popup.searchInput.setText("name 1");
        TestRom.idle();
        int results = popup.recyclerView.getAdapter().getItemCount();
        assertTrue("matches: " + results, results > 40 && results < 200);
        assertEquals(0, popup.layoutManager.findFirstVisibleItemPosition());
    }

    /**
     * The cheat screen's level field takes 0 to 99: typed text loses what is not a digit, a value
     * above 99 is put back to 99, and switching the field to hex and back (the number keyboard's
     * hex and dec keys) shows the same value in the other base.
     */
    @Test
    public void theLevelFieldKeepsItsRangeAndItsValueAcrossHexAndDecimal() throws Exception {
        NumberEditText level = CheaterScreenTest.open().levelEdit;
        level.setText("1x50");
        TestRom.idle();
        assertEquals("99", level.getText().toString());
        assertEquals(99, level.getIntValue());
        level.setText("42");
        TestRom.idle();
        assertEquals(42, level.getIntValue());

        level.setHexNumberType(true);
        assertEquals("2A", level.getText().toString());
        assertEquals(42, level.getIntValue());
        level.setText("7F");
        TestRom.idle();
        assertEquals("63", level.getText().toString());
        level.setHexNumberType(false);
        assertEquals("99", level.getText().toString());
    }
}
