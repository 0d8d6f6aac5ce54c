package com.bralerex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import app.crash.CrashHandler;
import app.core.tools.settings.AppPaths;
import app.crashlog.ServerConfig;
import app.settings.AppPreferences;
import app.ui.dialog.DownloadDialog;
import app.ui.dialog.TextCopyDialog;
import app.util.TextCipher;
import com.bralerex.tools.activity.ActivityGMaxLv;
import com.bralerex.tools.activity.MainActivity;
import com.bralerex.tools.activity.WelcomeActivity;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import server.StandInServer;

/** Start and core rules: the game version read from the header, the update check, the crash log. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class StartRulesTest {
    /** The halfword resolveVersion expects, for an unmodified build, at FireRed 1.1's offset. */
    private static final int REV1_MARK = 1981404;

    /**
     * Without a known code word the header decides: code "BPRE" (0xAC) with revision byte 1
     * (0xBC) is FireRed 1.1, shown with its description, and its tools open. The same header on a
     * rebuilt image (the mark halfword changed) is the rebuilt variant, which locks the level cap
     * tool and the cheat maker with the "not supported" message.
     */
    @Test
    public void theHeaderGivesTheVersionAndARebuiltOneLocksTools() throws Exception {
        MainActivity main = TestRom.openInMain(TestRom.write(r -> {
            TestRom.putInt(r, TestRom.BPRE_PROBE, -1);
            r[0xBC] = 1;
            r[REV1_MARK] = (byte) 57106;
            r[REV1_MARK + 1] = (byte) (57106 >> 8);
        }));
        assertEquals(app.settings.Constants.BPRE_REV1, main.providerHost.gameVersion);
        assertEquals("BPRE", main.providerHost.pathText.getText().toString());
        assertEquals("美版火红1.1", main.providerHost.hintView.getText().toString());
        TestRom.openTool(main, "等级上限", ActivityGMaxLv.class);

        main = TestRom.openInMain(TestRom.write(r -> {
            TestRom.putInt(r, TestRom.BPRE_PROBE, -1);
            r[0xBC] = 1;
        }));
        assertEquals(app.settings.Constants.BPRE_REV1_X, main.providerHost.gameVersion);
        TestRom.clearToast();
        TestRom.click(main.getWindow().getDecorView(), "等级上限");
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("此版本暂不支持该功能", TestRom.lastToast());
        TestRom.clearToast();
        main.findViewById(R.id.btn_select).performClick();
        TestRom.idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("此版本暂不支持该功能", TestRom.lastToast());
    }

    /**
     * The about page's update check compares the server's versionCode with the app's own (2037):
     * the same version says "already the latest" and offers nothing; a check after that one is
     * made again and offers the newer version the server then holds.
     */
    @Test
    public void aCheckThatFoundNoUpdateCanBeMadeAgain() throws Exception {
        // The stand-in server serves the update file from a folder of this test's own.
        StandInServer server = new StandInServer();
        server.filesDir = Files.createTempDirectory("files").toFile();
        File update = new File(server.filesDir, "configs/" + ServerConfig.appName + "/AppUpdateV3.json");
        update.getParentFile().mkdirs();
        Files.write(update.toPath(), "{\"versionCode\":2037,\"versionName\":\"2.0.3.7\"}"
            .getBytes(StandardCharsets.UTF_8));
        server.start();
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            TestRom.freshProcess();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            TestRom.idle();
            TestRom.clearToast();
            TestRom.clickOnPage(main, 2, "检查更新");
            TestRom.await(() -> "当前已是最新版本".equals(TestRom.lastToast()), "the latest-version message");
            assertFalse(ShadowDialog.getLatestDialog() instanceof DownloadDialog);

            Files.write(update.toPath(), "{\"versionCode\":2038,\"versionName\":\"2.0.3.8\"}"
                .getBytes(StandardCharsets.UTF_8));
            TestRom.clickOnPage(main, 2, "检查更新");
            TestRom.await(() -> ShadowDialog.getLatestDialog() instanceof DownloadDialog, "the update dialog");
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server.stop();
        }
    }

    /**
     * A crash is also posted to the server's tracker; the log kept for it in the analytics folder
     * is dropped once the server has taken it.
     */
    @Test
    public void aCrashIsPostedToTheServerAndItsLogDropped() throws Exception {
        StandInServer server = new StandInServer().start();
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            TestRom.freshProcess();
            Robolectric.buildActivity(MainActivity.class).setup();
            TestRom.idle();
            // CrashHandler makes the error folder once per process, in the first test's cache folder.
            new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "error").mkdirs();
            CrashHandler.getInstance().handleException(new IllegalStateException("crash posted"));
            TestRom.await(() -> server.tracked.toString().contains("crash posted"), "the post");
            TestRom.await(() -> !logged("crash posted"), "the sent log dropped");
        } finally {
            server.stop();
        }
    }

    /** Whether a log in the analytics folder holds text (the app uploads and drops them meanwhile). */
    private static boolean logged(String text) {
        File[] files = new File(AppPaths.dataAnalyticsDir).listFiles();
        for (File file : files == null ? new File[0] : files) {
            try {
                String log = TextCipher.decrypt(new String(Files.readAllBytes(file.toPath()),
                    StandardCharsets.UTF_8), TextCipher.LOG_KEY);
                if (log != null && log.contains(text)) {
                    return true;
                }
            } catch (java.io.IOException gone) {
                // dropped since the listing
            }
        }
        return false;
    }

    /**
     * A crash is kept for the next start: with the error log on, the splash shows the crash in a
     * dialog instead of moving on, and closing it opens the main screen; the crash is shown once.
     * With the error log off the splash drops it and moves on.
     */
    @Test
    public void theNextStartShowsARecordedCrashOnce() {
        TestRom.freshProcess();
        // CrashHandler makes the error folder once per process, in the first test's cache folder.
        new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "error").mkdirs();
        try {
            AppPreferences.setErrorLogEnable(true);
            assertStartsWithoutDialog();
            CrashHandler.getInstance().handleException(new IllegalStateException("crash before"));
            TestRom.freshProcess();
            WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            TestRom.idle();
            assertNull(shadowOf(splash).getNextStartedActivity());
            TextCopyDialog dialog = (TextCopyDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.content, dialog.content.contains("crash before"));
            dialog.dismiss();
            TestRom.idle();
            assertEquals(MainActivity.class.getName(), next(splash));

            assertStartsWithoutDialog();
            AppPreferences.setErrorLogEnable(false);
            CrashHandler.getInstance().handleException(new IllegalStateException("crash off"));
            assertStartsWithoutDialog();
            AppPreferences.setErrorLogEnable(true);
            assertStartsWithoutDialog();
        } finally {
            AppPreferences.setErrorLogEnable(false);
        }
    }

    private static void assertStartsWithoutDialog() {
        TestRom.freshProcess();
        ShadowDialog.reset();
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TestRom.idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), next(splash));
    }

    private static String next(WelcomeActivity splash) {
        Intent intent = shadowOf(splash).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * A file of 192 bytes or fewer has no header to read: picked after a ROM was open, it puts back
     * the header shown before any ROM (no cover, the prompt to choose a game file) and the tool
     * list asks for a game file again rather than opening a tool on it.
     */
    @Test
    public void aFileTooSmallForAHeaderLeavesTheToolsClosed() throws Exception {
        MainActivity main = TestRom.openInMain(TestRom.write(null));
        File small = new File(RuntimeEnvironment.getApplication().getCacheDir(), "small.gba");
        java.nio.file.Files.write(small.toPath(), new byte[192]);
        main.providerHost.onRomSelected(new app.editor.callback.FileEntry(small));
        TestRom.ready(main);
        assertEquals("选择游戏文件", main.providerHost.titleText.getText().toString());
        assertNull(main.providerHost.coverImage.getDrawable());
        TestRom.clearToast();
        TestRom.click(main.getWindow().getDecorView(), "等级上限");
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("请先选择游戏文件", TestRom.lastToast());
    }
}
