package com.bralerex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.bralerex.tools.activity.ActivityGMaxLv;
import com.bralerex.tools.activity.MainActivity;
import com.bralerex.tools.activity.WelcomeActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import app.ui.dialog.PermissionDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashHandsOverToTheMainScreen() {
        TestRom.freshProcess();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TestRom.idle();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    /** A turn while storage access is asked for makes the request's fragment again, with no crash. */
    @Test
    public void aTurnWhileStorageIsAskedForKeepsTheMainScreen() {
        TestRom.freshProcess();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestRom.idle();
        ShadowDialog.getLatestDialog().dismiss();
        TestRom.idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PermissionDialog);
        controller.recreate();
        TestRom.idle();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("PermissionsFragment")
            instanceof PermissionDialog.PermissionRequestFragment);
    }

    @Test
    public void toolListOpensAToolOnlyOnceARomIsOpen() throws Exception {
        TestRom.freshProcess();
        MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestRom.idle();
        TestRom.find(empty.getWindow().getDecorView(), "等级上限").performClick();
        TestRom.idle();
        assertNull(shadowOf(empty).getNextStartedActivity());

        MainActivity main = TestRom.openInMain(TestRom.write(null));
        ActivityGMaxLv screen = TestRom.openTool(main, "等级上限", ActivityGMaxLv.class);
        assertTrue(screen.rom.getGameVersion().isFireRedProject());
    }

    /** The file name shows whole over the path it came from (text measured as drawn). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theHeaderShowsTheOpenRomsNameOverItsPath() throws Exception {
        MainActivity main = TestRom.openInMain(TestRom.write(null));
        TextView title = main.providerHost.titleText;
        assertEquals("fixture.gba", title.getText().toString());
        assertTrue(main.providerHost.labelText.getText().toString().endsWith("/cache/fixture.gba"));
        assertTrue(title.getWidth() >= title.getPaint().measureText("fixture.gba"));
    }

    /** A one-line name that takes most of the header's row leaves the path the header's width. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theHeaderKeepsThePathReadableUnderALongName() throws Exception {
        java.io.File written = TestRom.write(null);
        java.io.File rom = new java.io.File(written.getParentFile(), "my_leaf_green_copy_2.gba");
        assertTrue(written.renameTo(rom));
        MainActivity main = TestRom.openInMain(rom);
        assertEquals(1, main.providerHost.titleText.getLineCount());
        TextView path = main.providerHost.labelText;
        assertTrue(path.getText().toString().endsWith("/my_leaf_green_copy_2.gba"));
        assertEquals(main.findViewById(R.id.ll_content_layout).getWidth(), path.getWidth());
    }

    /** The tools start right under the header, which lies over their column and still takes a tap. */
    @Test
    @Config(qualifiers = "w360dp-h780dp-xhdpi")
    public void theToolsStartRightUnderTheHeader() throws Exception {
        MainActivity main = TestRom.openInMain(TestRom.write(null));
        View header = main.findViewById(R.id.ll_hint);
        int[] at = new int[2], tools = new int[2];
        header.getLocationInWindow(at);
        ((View) main.findViewById(R.id.btn_select).getParent()).getLocationInWindow(tools);
        int gap = tools[1] - at[1] - header.getHeight();
        assertEquals(main.getResources().getDimensionPixelSize(R.dimen.padding_normal), gap);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            main.getWindow().getDecorView()
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 9, at[1] + 9, 0));
        }
        TestRom.idle();
        assertTrue(main.providerHost.backDialog.isShowing());
    }
}
