package com.bralerex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.bundle.io.BundleFile;
import app.bundle.io.DownloadItem;
import app.bundle.io.PluginBuilder;
import app.bundle.io.PluginInfo;
import app.core.tools.settings.AppPaths;
import app.plugin.sdk.SdkPaths;
import app.tools.core.settings.AppContext;
import app.util.PrefsHelper;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The plug-in file (.prx, format 2): what PluginBuilder saves is what the plug-in list reads back,
 * and files that are not whole bundles are not taken for plug-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginBundleTest {
    /** The least of the SDK page (not in the sources) that the builder and the reader parse. */
    @Before
    public void writeSdkPage() throws Exception {
        File index = new File(AppPaths.pluginSdkDir + "/sdk2/index.html");
        index.getParentFile().mkdirs();
        Files.write(index.toPath(), ("<html><head></head><body><div id=\""
            + SdkPaths.getMainViewName(2) + "\"></div></body></html>").getBytes("UTF-8"));
        PrefsHelper.getInstance().putInt("PluginSdkFileVersion", SdkPaths.FILE_VERSION);
    }

    @After
    public void removePlugins() throws Exception {
        app.assets.io.FileDeleter.deleteDirectory(AppPaths.pluginSdkDir);
        TestPlugin.clear();
        TestRom.await("the plug-in list read", () -> true);
    }

    /** The plug-in the app's plug-in list holds for file, or null. */
    static DownloadItem listed(File file) {
        for (DownloadItem item : AppContext.getInstance().downloadItems) {
            if (file.equals(item.getInfo().getFile())) {
                return item;
            }
        }
        return null;
    }

    /**
     * A bundle the builder saves (toFile: name_version_author_time.prx) reads back in the plug-in
     * list with its info (name, ver, author, abstract, password, sdk 2, the content hash) and its
     * page parts: the layout's html, the css, the js and the configs script.
     */
    @Test
    public void aSavedPluginReadsBackWhole() throws Exception {
        PluginBuilder builder = new PluginBuilder();
        builder.buildAndSave(builder.root, "TextView");
        builder.setBodyText("#a{color:blue}");
        builder.setColorSpinner("PokemonTools.Toast('hi');");
        builder.setAttribute("background", "#112233");
        PluginInfo info = new PluginInfo();
        info.setName("保存插件");
        info.setVersion("2.5");
        info.setAuthor("writer");
        info.setDescription("读回");
        info.setPassword("pw");
        builder.setInfo(info);
        File saved = builder.toFile();
        assertTrue(saved.getName(), saved.getName().startsWith("保存插件_2.5_writer_"));
        File file = new File(AppPaths.pluginsDir, saved.getName());
        file.getParentFile().mkdirs();
        assertTrue(saved.renameTo(file));

        assertEquals(2, BundleFile.readVersion(file));
        TestPlugin.reload();
        TestRom.await("the saved plug-in listed", () -> listed(file) != null);
        DownloadItem item = listed(file);
        PluginInfo read = item.getInfo();
        assertEquals("保存插件", read.getName());
        assertEquals("2.5", read.getVersion());
        assertEquals("writer", read.getAuthor());
        assertEquals("读回", read.getDescription());
        assertEquals("pw", read.getPassword());
        assertEquals(2, read.getSdkVersion());
        assertEquals(info.getContentMd5(), read.getContentMd5());
        assertFalse(read.getContentMd5().isEmpty());

        assertEquals(builder.getHtml(), item.getHtml());
        assertEquals("#a{color:blue}", item.getCss());
        assertEquals("PokemonTools.Toast('hi');", item.getJs());
        assertEquals(builder.getConfigsJs(), item.getConfigsJs());
        assertTrue(item.getConfigsJs(), item.getConfigsJs().contains("#112233"));
    }

    /**
     * Files that are not whole bundles: one without the PRS magic, one that ends inside its
     * version byte and one of an unknown format are left out of the list; a bundle cut short
     * inside its content keeps its info but gives no page; one whose info length runs past the
     * file's end gives no info (listed under the placeholder name, not read out of bounds).
     */
    @Test
    public void damagedBundlesAreRefused() throws Exception {
        File good = TestPlugin.write("完整插件", "");
        byte[] bytes = Files.readAllBytes(good.toPath());
        File dir = good.getParentFile();

        File noMagic = new File(dir, "nomagic.prx");
        byte[] other = bytes.clone();
        other[0] = 'Q';
        Files.write(noMagic.toPath(), other);
        File tooShort = new File(dir, "short.prx");
        Files.write(tooShort.toPath(), Arrays.copyOf(bytes, 3));
        File unknown = new File(dir, "unknown.prx");
        other = bytes.clone();
        other[3] = 7;
        Files.write(unknown.toPath(), other);

        int infoLength = (bytes[4] & 0xFF) | (bytes[5] & 0xFF) << 8 | (bytes[6] & 0xFF) << 16
            | (bytes[7] & 0xFF) << 24;
        File cut = new File(dir, "cut.prx");
        Files.write(cut.toPath(), Arrays.copyOf(bytes, 16 + infoLength + 4));
        File longInfo = new File(dir, "longinfo.prx");
        other = bytes.clone();
        other[7] = 0x10; // the info length now claims 256 MiB more than the file holds
        Files.write(longInfo.toPath(), other);

        TestPlugin.reload();
        TestRom.await("the damaged files read",
            () -> listed(good) != null && listed(cut) != null && listed(longInfo) != null);
        assertNull(listed(noMagic));
        assertNull(listed(tooShort));
        assertNull(listed(unknown));
        assertEquals(TestPlugin.HTML, listed(good).getHtml());

        DownloadItem cutItem = listed(cut);
        assertEquals("完整插件", cutItem.getInfo().getName());
        assertEquals("", cutItem.getHtml());
        assertEquals("", cutItem.getCss());

        PluginInfo bad = listed(longInfo).getInfo();
        assertNotNull(bad);
        assertNull(bad.getValidName());
        assertEquals("", bad.getAuthor());
        assertEquals("", bad.getPassword());
    }
}
