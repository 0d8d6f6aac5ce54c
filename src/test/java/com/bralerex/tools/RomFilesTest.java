package com.bralerex.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import app.core.tools.settings.AppPaths;
import app.editor.callback.FileEntry;
import app.gba.core.assets.io.Layer;
import app.gba.editor.core.rom.RomAccessor;
import app.settings.AppPreferences;
import com.bralerex.tools.activity.ActivityGMaxLv;
import com.bralerex.tools.activity.FileBrowserActivity;
import com.bralerex.tools.activity.MainActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * ROM files: the ROM picker's list; opening a ROM (a .gba file, or a zip holding one) and saving
 * the edited ROM next to the one opened: by default as a new file named "(patched)", in
 * overwrite mode over the opened file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class RomFilesTest {
    static final File DIR = new File(AppPaths.externalStorageDir, "romfiles");
    static final File BROWSE = new File(AppPaths.externalStorageDir, "browse");
    static final byte[] EDIT = {0x12, 0x34, 0x56, 0x78};
    static final int AT = 0x200000;

    @Before
    public void emptyTheFolder() {
        app.assets.io.FileDeleter.delete(DIR);
        DIR.mkdirs();
        // The splash screen (not started here) makes the app's scratch folder.
        new File(AppPaths.fileTempDir).mkdirs();
    }

    @After
    public void overwriteOff() {
        AppPreferences.setFugai(false);
    }

    static File zip(String name, Map<String, byte[]> entries) throws Exception {
        File file = new File(DIR, name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                out.putNextEntry(new ZipEntry(e.getKey()));
                out.write(e.getValue());
                out.closeEntry();
            }
        }
        return file;
    }

    static byte[] entry(File zip, String name) throws Exception {
        try (ZipFile file = new ZipFile(zip)) {
            ZipEntry e = file.getEntry(name);
            return e == null ? null : file.getInputStream(e).readAllBytes();
        }
    }

    /** The main screen openAndEdit opened. */
    MainActivity main;

    /** Opens rom in the main screen and writes EDIT at AT the way a tool edits the ROM. */
    RomAccessor openAndEdit(File rom) throws Exception {
        main = TestRom.openInMain(rom);
        RomAccessor accessor = TestRom.openTool(main, "等级上限", ActivityGMaxLv.class).rom;
        accessor.writeAt(AT, EDIT);
        return accessor;
    }

    static byte[] edited(byte[] rom) {
        byte[] copy = rom.clone();
        System.arraycopy(EDIT, 0, copy, AT, EDIT.length);
        return copy;
    }

    /**
     * A zip holding one ROM (any case of ".gba") is opened through that ROM; saving writes the
     * edited ROM into a new zip "<zip name>(patched).zip" beside the opened one, with the zip's
     * other entries, and leaves the opened zip as it was. A zip with no ROM, or with two (in any
     * folder), is refused with a message saying which, and the ROM open stays the one opened.
     */
    @Test
    public void aZipOpensItsOneRomAndIsSavedIntoAPatchedZip() throws Exception {
        byte[] rom = Files.readAllBytes(TestRom.write(null).toPath());
        Map<String, byte[]> entries = new HashMap<>();
        entries.put("Game.GBA", rom);
        entries.put("readme.txt", "hi".getBytes());
        File pack = zip("pack.zip", entries);

        RomAccessor accessor = openAndEdit(pack);
        assertArrayEquals(rom, Files.readAllBytes(Layer.getTestRomFile().toPath()));
        String saved = accessor.getLayerNameValue();

        File out = new File(DIR, "pack(patched).zip");
        assertEquals(out.getAbsolutePath(), saved);
        assertTrue("the patched zip is written", out.isFile());
        assertArrayEquals(edited(rom), entry(out, "Game.GBA"));
        assertArrayEquals("hi".getBytes(), entry(out, "readme.txt"));
        assertArrayEquals(rom, entry(pack, "Game.GBA"));

        Map<String, byte[]> none = new HashMap<>();
        none.put("readme.txt", new byte[] {1});
        Map<String, byte[]> two = new HashMap<>();
        two.put("a.gba", new byte[] {1});
        two.put("dir/b.gba", new byte[] {2});
        TestRom.clearToast();
        main.providerHost.onRomSelected(new FileEntry(zip("none.zip", none)));
        TestRom.await(() -> "zip中未找到gba文件！".equals(TestRom.lastToast()), "the no-ROM message");
        TestRom.clearToast();
        main.providerHost.onRomSelected(new FileEntry(zip("two.zip", two)));
        TestRom.await(() -> "zip中有多个gba文件！".equals(TestRom.lastToast()), "the two-ROM message");
        assertEquals(pack.getPath(), Layer.getGbaPathDefault());
    }

    /**
     * A ROM already named "(patched)" is saved as "(patched-2)"; in overwrite mode the opened
     * file itself is replaced.
     */
    @Test
    public void aPatchedRomCountsOnAndOverwriteModeReplacesIt() throws Exception {
        byte[] rom = Files.readAllBytes(TestRom.write(null).toPath());
        File opened = new File(DIR, "game(patched).gba");
        Files.write(opened.toPath(), rom);

        RomAccessor accessor = openAndEdit(opened);
        File next = new File(DIR, "game(patched-2).gba");
        assertEquals(next.getAbsolutePath(), accessor.getLayerNameValue());
        assertArrayEquals(edited(rom), Files.readAllBytes(next.toPath()));
        assertArrayEquals(rom, Files.readAllBytes(opened.toPath()));

        AppPreferences.setFugai(true);
        assertEquals(opened.getAbsolutePath(), accessor.getLayerNameValue());
        assertArrayEquals(edited(rom), Files.readAllBytes(opened.toPath()));
    }

    static File file(String name, int size) throws Exception {
        File file = new File(BROWSE, name);
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    static List<String> names(FileBrowserActivity browser) {
        List<String> names = new ArrayList<>();
        for (FileEntry entry : browser.entries) {
            names.add(entry.getName());
        }
        return names;
    }

    static void awaitPath(FileBrowserActivity browser, File dir) throws InterruptedException {
        TestRom.await(() -> dir.getPath().equals(browser.currentPath) && !browser.isLoading(), dir.getPath());
    }

    /**
     * The ROM picker shows folders but hidden (dot) ones, and .gba/.zip files (any case) but no
     * other files nor ones without an extension, below the root and back rows. Folders come
     * before files whatever the sort; name, descending, orders the files by name (not by their
     * size nor their time), and the folder keeps that rule of its own. A folder opened from the list is left again with back,
     * which returns to the folder it was opened from.
     */
    @Test
    public void showsFoldersAndRomsSortsAndGoesBack() throws Exception {
        app.assets.io.FileDeleter.delete(BROWSE);
        // The folder starts without a sort rule of its own (settings may outlive a test).
        app.tools.core.settings.AppContext.getInstance().removeSortRule(BROWSE.getPath());
        new File(BROWSE, "sub").mkdirs();
        new File(BROWSE, ".hidden").mkdirs();
        file("b.gba", 1).setLastModified(2_000_000L);
        file("A.GBA", 3).setLastModified(3_000_000L);
        file("c.zip", 2).setLastModified(1_000_000L);
        file("notes.txt", 9);
        file("README", 9);
        file("sub/inner.gba", 1);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestRom.freshProcess();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestRom.idle();
        main.providerHost.pickRomFile();
        TestRom.idle();
        FileBrowserActivity browser =
            TestRom.start(FileBrowserActivity.class, shadowOf(main).getNextStartedActivity());
        TestRom.await(() -> !browser.isLoading(), "the first folder");
        // What the "跳转到" (go to) dialog checks and opens.
        assertTrue(browser.isJumpValid(BROWSE.getPath()));
        awaitPath(browser, BROWSE);

        List<String> shown = names(browser);
        assertEquals(6, shown.size());
        assertEquals("sub", shown.get(2));
        assertTrue(shown.subList(3, 6).containsAll(List.of("A.GBA", "b.gba", "c.zip")));
        assertTrue(browser.entries.get(0).isTextBased() && browser.entries.get(1).isTextBased());

        // The sort dialog, as the more-menu's sort item opens it for the folder shown.
        browser.optionDialog.show(browser.currentPath);
        TestRom.idle();
        View dialog = browser.optionDialog.getWindow().getDecorView();
        for (String option : new String[] {"名称", "倒序", "仅用于当前"}) {
            TestRom.find(dialog, option).performClick();
        }
        TestRom.click(dialog, "确定");
        TestRom.idle();
        assertEquals(List.of("sub", "c.zip", "b.gba", "A.GBA"), names(browser).subList(2, 6));
        assertTrue(browser.entries.get(0).isTextBased() && browser.entries.get(1).isTextBased());

        View sub = TestRom.find(browser.recyclerView, "sub");
        while (!sub.hasOnClickListeners() && sub.getParent() instanceof View) {
            sub = (View) sub.getParent();
        }
        sub.performClick();
        File subDir = new File(BROWSE, "sub");
        awaitPath(browser, subDir);
        assertTrue(names(browser).contains("inner.gba"));

        browser.onBackPressed();
        awaitPath(browser, BROWSE);
        assertEquals(List.of("sub", "c.zip", "b.gba", "A.GBA"), names(browser).subList(2, 6));
    }
}
