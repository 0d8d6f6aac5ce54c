package com.bralerex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import app.core.tools.settings.AppPaths;
import app.gba.core.assets.io.Layer;
import com.bralerex.tools.activity.FileBrowserActivity;
import com.bralerex.tools.activity.MainActivity;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The ROM picker the main screen opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class FileBrowserTest {
    @Test
    public void pickingARomInTheBrowserOpensIt() throws Exception {
        // A first ROM opens the main screen's tool list; the user then picks another one, which
        // lies in the folder the picker starts in (external storage, nothing picked before).
        File first = TestRom.write(null);
        File picked = new File(AppPaths.externalStorageDir, "picked.gba");
        picked.getParentFile().mkdirs();
        Files.copy(first.toPath(), picked.toPath(), StandardCopyOption.REPLACE_EXISTING);
        MainActivity main = TestRom.openInMain(first);

        main.providerHost.pickRomFile();
        TestRom.idle();
        FileBrowserActivity browser =
            TestRom.start(FileBrowserActivity.class, shadowOf(main).getNextStartedActivity());
        View row = null;
        for (int i = 0; i < 100 && row == null; i++) {
            Thread.sleep(20);
            TestRom.idle();
            row = TestRom.find(browser.getWindow().getDecorView(), "picked.gba");
        }
        assertNotNull("the picker lists the ROM in its start folder", row);
        while (!row.hasOnClickListeners() && row.getParent() instanceof View) {
            row = (View) row.getParent();
        }
        row.performClick();
        for (int i = 0; i < 300 && !picked.getPath().equals(Layer.getGbaPathDefault()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(browser.isFinishing());
        assertEquals("the main screen opened the picked ROM", picked.getPath(), Layer.getGbaPathDefault());
        // The main screen goes on loading the picked ROM: let that end within this test.
        TestRom.ready(main);
    }

    /** Opening and closing the search box in an empty folder keeps its root and back rows. */
    @Test
    public void closingTheSearchInAnEmptyFolderKeepsTheNavigationRows() throws Exception {
        File empty = new File(AppPaths.externalStorageDir, "empty folder");
        empty.mkdirs();
        for (File child : empty.listFiles()) {
            child.delete();
        }
        MainActivity main = TestRom.openInMain(TestRom.write(null));
        main.providerHost.pickRomFile();
        TestRom.idle();
        FileBrowserActivity browser =
            TestRom.start(FileBrowserActivity.class, shadowOf(main).getNextStartedActivity());
        TestRom.await(() -> TestRom.find(browser.getWindow().getDecorView(), "empty folder") != null,
            "the start folder");
        View row = TestRom.find(browser.getWindow().getDecorView(), "empty folder");
        while (!row.hasOnClickListeners() && row.getParent() instanceof View) {
            row = (View) row.getParent();
        }
        row.performClick();
        TestRom.await(() -> empty.getPath().equals(browser.currentPath) && browser.entries.size() == 2,
            "the empty folder");

        browser.findViewById(R.id.btn_file_search).performClick();
        TestRom.idle();
        browser.onBackPressed();
        TestRom.idle();

        assertEquals(2, browser.entries.size());
        assertTrue(browser.entries.get(0).isTextBased() && browser.entries.get(1).isTextBased());
        TestRom.ready(main);
    }

    /**
     * A new search stops the last one's task and waits for it (off the main thread); a task that
     * has already finished lets the wait end at once.
     */
    @Test
    public void stoppingAFinishedSearchTaskDoesNotWaitForever() throws Exception {
        app.loader.delay.BitmapTask task = new app.loader.delay.BitmapTask();
        task.execute();
        TestRom.await(() -> task.getStatus() == android.os.AsyncTask.Status.FINISHED, "the task's end");
        Thread stopper = new Thread(task::cancelAndWait);
        stopper.setDaemon(true);
        stopper.start();
        stopper.join(5000);
        assertFalse(stopper.isAlive());
    }
}
