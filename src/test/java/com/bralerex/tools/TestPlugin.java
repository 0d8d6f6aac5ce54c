package com.bralerex.tools;

import app.assets.io.TileCodec;
import app.bundle.io.BundleIO;
import app.bundle.io.PluginInfo;
import app.core.tools.settings.AppPaths;
import app.tools.core.settings.AppContext;
import com.bralerex.tools.activity.MainActivity;
import com.bralerex.tools.activity.extension.ActivityExtensionMenu;
import java.io.File;
import java.nio.file.Files;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plug-in files for the plug-in screens' tests, written with the app's own bundle writer
 * (BundleIO.writeBundle, the format-2 file that PluginBuilder.saveBundle writes) into the plug-in
 * folder the app lists.
 */
final class TestPlugin {
    static final String HTML = "<div id=\"hello\">你好</div>";

    private TestPlugin() {
    }

    /**
     * Writes name.prx (version 1.2 by tester) with HTML as its page. files are put in the bundle's
     * files section as name/content pairs: the writer packs what the plug-in files folder holds.
     */
    static File write(String name, String password, String... files) throws Exception {
        File folder = new File(BundleIO.FILES_DIR);
        app.assets.io.FileDeleter.deleteDirectory(BundleIO.FILES_DIR);
        folder.mkdirs();
        for (int i = 0; i + 1 < files.length; i += 2) {
            Files.write(new File(folder, files[i]).toPath(), files[i + 1].getBytes("UTF-8"));
        }
        PluginInfo info = new PluginInfo();
        info.setName(name);
        info.setVersion("1.2");
        info.setAuthor("tester");
        info.setDescription("改写一个字节");
        info.setPassword(password);
        File file = new File(AppPaths.pluginsDir, name + ".prx");
        file.getParentFile().mkdirs();
        BundleIO.writeBundle(file, info, HTML, "#hello{color:red}", "var a = 1;", "");
        app.assets.io.FileDeleter.deleteDirectory(BundleIO.FILES_DIR);
        return file;
    }

    /**
     * The app reads the plug-in folder when it starts with storage access (AppContext
     * .requestStoragePermission runs refreshTaskList); AppContext lives once per JVM here, so this
     * runs that read again for the files a test wrote.
     */
    static void reload() {
        AppContext.getInstance().refreshTaskList();
    }

    /** Removes the plug-in files of the folder, so no later test lists them. */
    static void clear() {
        File[] files = new File(AppPaths.pluginsDir).listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        // A scan hands its list to AppContext through the main thread, and a test that ends
        // first drops that hand-over; so the shared lists start empty, as in a new process.
        TileCodec.cachedPlugins.clear();
        AppContext.getInstance().downloadItems.clear();
        AppContext.getInstance().refreshTaskList();
    }

    /** The main screen on its plug-in page (page 1), once it lists the plug-in named name. */
    static MainActivity mainListing(String name) throws InterruptedException {
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestRom.freshProcess();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestRom.idle();
        return listing(main, name);
    }

    /** main on its plug-in page (page 1), once that lists the plug-in named name. */
    static MainActivity listing(MainActivity main, String name) throws InterruptedException {
        main.pager.setCurrentItem(1);
        reload();
        TestRom.await("the plug-in page lists " + name,
            () -> TestRom.find(main.getWindow().getDecorView(), name) != null);
        return main;
    }

    /** The plug-in center (插件中心) opened from the main screen's plug-in page. */
    static ActivityExtensionMenu center(String name) throws InterruptedException {
        MainActivity main = mainListing(name);
        ActivityExtensionMenu menu =
            TestRom.start(ActivityExtensionMenu.class, TestRom.clickOnPage(main, 1, "插件中心"));
        TestRom.await("the plug-in center lists " + name,
            () -> TestRom.find(menu.getWindow().getDecorView(), name) != null);
        return menu;
    }
}
