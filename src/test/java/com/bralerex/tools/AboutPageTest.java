package com.bralerex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;
import app.core.tools.settings.AppPaths;
import app.crash.CrashHandler;
import com.bralerex.tools.activity.ActivityDefaultDirectory;
import com.bralerex.tools.activity.ActivityIntroduce;
import com.bralerex.tools.activity.BugCollectionTableActivity;
import com.bralerex.tools.activity.FileBrowserActivity;
import com.bralerex.tools.activity.MainActivity;
import com.bralerex.tools.beta.R;
import app.ui.dialog.DownloadDialog;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import server.StandInServer;

/** The screens the about page (the main screen's third page) opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class AboutPageTest {
    private static MainActivity main() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestRom.freshProcess();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestRom.idle();
        return main;
    }

    /** Runs the main looper until a view with text shows under root (background loads). */
    private static View await(View root, String text) throws InterruptedException {
        TestRom.await("shown: " + text, () -> TestRom.find(root, text) != null);
        return TestRom.find(root, text);
    }

    @Test
    public void introduceListsTheUpdateNotes() throws Exception {
        ActivityIntroduce screen = TestRom.start(ActivityIntroduce.class, TestRom.clickOnPage(main(), 2, "功能介绍"));
        await(screen.getWindow().getDecorView(), "v2.0.3.7.beta");
        await(screen.getWindow().getDecorView(), "- Update notes for this version.");
    }

    @Test
    public void coverModeNamesTheOutputFileOfTheRomJustOpened() throws Exception {
        MainActivity main = TestRom.openInMain(TestRom.write(null));
        main.pager.setCurrentItem(2);
        TestRom.idle();
        View header = (View) main.findViewById(R.id.coverMode).getParent();
        TextView desc = header.findViewById(R.id.desc);
        assertTrue(desc.getText().toString(), desc.getText().toString().contains("fixture(patched).gba"));
    }

    @Test
    public void settingsStoreTheFolderPickedForPictures() throws Exception {
        // The picker opens in the folder that holds the current picture folder.
        File start = new File(AppPaths.getDirectoryPath(4, true)).getParentFile();
        File folder = new File(start, "MyPictures");
        folder.mkdirs();
        ActivityDefaultDirectory screen =
            TestRom.start(ActivityDefaultDirectory.class, TestRom.clickOnPage(main(), 2, "设置"));
        screen.itemViews[4].performClick();
        TestRom.idle();
        FileBrowserActivity browser =
            TestRom.start(FileBrowserActivity.class, shadowOf(screen).getNextStartedActivity());
        View row = await(browser.getWindow().getDecorView(), "MyPictures");
        while (row.findViewById(R.id.check_area) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.check_area).performClick();
        browser.findViewById(R.id.btn_file_decide).performClick();
        TestRom.idle();

        assertTrue(browser.isFinishing());
        assertEquals(folder.getPath(), AppPaths.getDirectoryPath(4, true));
        assertEquals(folder.getPath(), screen.dirLabels[4].getText().toString());
    }

    @Test
    public void feedbackShowsTheRecordedCrashes() throws Exception {
        CrashHandler.ERROR_ALL_FILE.delete();
        BugCollectionTableActivity empty =
            TestRom.start(BugCollectionTableActivity.class, TestRom.clickOnPage(main(), 2, "反馈"));
        await(empty.getWindow().getDecorView(), "暂无错误记录");

        CrashHandler.getInstance().handleException(new IllegalStateException("boom in a tool"));
        BugCollectionTableActivity screen =
            TestRom.start(BugCollectionTableActivity.class, TestRom.clickOnPage(main(), 2, "反馈"));
        for (int i = 0; i < 100 && !screen.contentView.getText().toString().contains("boom"); i++) {
            Thread.sleep(20);
            TestRom.idle();
        }
        TextView content = screen.contentView;
        assertTrue(content.getText().toString(), content.getText().toString().contains("boom in a tool"));
    }

    @Test
    public void updateCheckOffersANewerVersionWhosePackageDownloadFetchesAndInstalls() throws Exception {
        // The stand-in server's update file (stubs/server/files) holds a newer version and names
        // its package.
        StandInServer server = new StandInServer().start();
        try {
            MainActivity main = main();
            assertNull(TestRom.clickOnPage(main, 2, "检查更新"));
            for (int i = 0; i < 150 && !(ShadowDialog.getLatestDialog() instanceof DownloadDialog); i++) {
                Thread.sleep(20);
                TestRom.idle();
            }
            assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadDialog);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertTrue(main.aboutFragment.holderAdapter.getItem(0).isSelected());

            // The shared storage is one folder for the life of the app, as AppPaths (set once a
            // JVM) holds it; the file provider that hands the package to the installer reads it.
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                new File(AppPaths.externalStorageDir).toPath());
            File apk = new File(AppPaths.downloadDir, "口袋改版工具盒_v2038.apk");
            apk.delete();
            TestRom.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "下载");
            android.content.Intent[] install = new android.content.Intent[1];
            TestRom.await("the installer", () -> install[0] != null
                || (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(
                new File("stubs/server/files/apk/com.bralerex.tools.beta/app_2038.apk").toPath()),
                java.nio.file.Files.readAllBytes(apk.toPath())));
        } finally {
            server.stop();
        }
    }
}
