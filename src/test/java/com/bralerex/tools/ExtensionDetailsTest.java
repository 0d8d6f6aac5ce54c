package com.bralerex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.bralerex.tools.activity.extension.ActivityExtensionMake;
import com.bralerex.tools.activity.extension.ActivityExtensionMenu;
import com.bralerex.tools.activity.extension.ActivityExtensionRun;
import com.bralerex.tools.activity.extension.ExtensionDetailsActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 详情: a plug-in's details page, opened from the plug-in center's menu on a plug-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class ExtensionDetailsTest {
    @After
    public void removePlugins() throws Exception {
        TestPlugin.clear();
        TestRom.await("the plug-in list read", () -> true);
    }

    static ExtensionDetailsActivity details(String name, String password) throws Exception {
        TestPlugin.write(name, password);
        ActivityExtensionMenu menu = TestPlugin.center(name);
        TestRom.click(menu.getWindow().getDecorView(), name);
        TestRom.click(menu.menuDialog.getWindow().getDecorView(), "详情");
        return TestRom.start(ExtensionDetailsActivity.class, shadowOf(menu).getNextStartedActivity());
    }

    static String text(ExtensionDetailsActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The page shows what the plug-in file says of itself; 运行 runs it and closes the page. */
    @Test
    public void showsThePluginAndRunsIt() throws Exception {
        ExtensionDetailsActivity page = details("详情插件", "");
        assertEquals("详情插件", text(page, R.id.tv_name));
        assertEquals("版本：1.2", text(page, R.id.tv_version));
        assertEquals("作者：tester", text(page, R.id.tv_author));
        assertEquals("介绍：改写一个字节", text(page, R.id.tv_description));

        page.findViewById(R.id.run_frame).performClick();
        TestRom.idle();
        Intent run = shadowOf(page).getNextStartedActivity();
        assertEquals(ActivityExtensionRun.class.getName(), run.getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    /** With no password, 打开 opens the plug-in for development straight away. */
    @Test
    public void openingAPluginWithoutPasswordNeedsNone() throws Exception {
        ExtensionDetailsActivity page = details("无口令插件", "");
        page.findViewById(R.id.start_frame).performClick();
        TestRom.idle();
        ActivityExtensionMake make =
            TestRom.start(ActivityExtensionMake.class, shadowOf(page).getNextStartedActivity());
        assertSame(page.downloadItem, make.plugin);
    }

    /** A password asks for it first: a wrong one is refused, the right one opens the plug-in. */
    @Test
    public void aPasswordGuardsOpeningThePlugin() throws Exception {
        ExtensionDetailsActivity page = details("口令插件", "abc");
        page.findViewById(R.id.start_frame).performClick();
        TestRom.idle();
        assertTrue(page.passwordDialog.isShowing());
        // It asks for the password, with its hint, across the screen.
        View dialog = page.passwordDialog.getWindow().getDecorView();
        assertTrue(TestRom.find(dialog, "请输入插件口令").isShown());
        assertEquals("请输入", page.passwordDialog.input.getHint().toString());
        int screen = page.getWindow().getDecorView().getWidth();
        assertTrue(dialog.getWidth() + " of " + screen, dialog.getWidth() > screen * 3 / 4);
        assertTrue(page.passwordDialog.input.getWidth() > screen / 2);

        page.passwordDialog.input.setText("abd");
        page.passwordDialog.findViewById(R.id.inputDialogConfirm).performClick();
        TestRom.idle();
        assertEquals("口令错误", TestRom.lastToast());
        assertNull(shadowOf(page).getNextStartedActivity());

        page.findViewById(R.id.start_frame).performClick();
        TestRom.idle();
        page.passwordDialog.input.setText("abc");
        page.passwordDialog.findViewById(R.id.inputDialogConfirm).performClick();
        TestRom.idle();
        Intent make = shadowOf(page).getNextStartedActivity();
        assertEquals(ActivityExtensionMake.class.getName(), make.getComponent().getClassName());
        assertTrue(page.isFinishing());
    }
}
