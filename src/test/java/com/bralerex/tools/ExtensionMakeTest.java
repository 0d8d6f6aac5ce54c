package com.bralerex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import app.about.ui.files.FolderPickerActivity;
import app.bundle.io.BundleIO;
import app.bundle.io.DownloadItem;
import app.core.tools.settings.AppPaths;
import com.bralerex.tools.activity.extension.ActivityExtensionMake;
import com.bralerex.tools.activity.extension.ActivityExtensionMenu;
import com.bralerex.tools.activity.extension.ActivityExtensionVisualizationEdit;
import com.bralerex.tools.activity.extension.ExtensionDetailsActivity;
import java.io.File;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * 插件开发: the make page, opened from the plug-in center for a new plug-in or from a plug-in's
 * details (打开): 插件信息 saves the plug-in to the plug-ins folder, 编辑布局 opens its layout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class ExtensionMakeTest {
    @After
    public void removePlugins() throws Exception {
        app.assets.io.FileDeleter.deleteDirectory(BundleIO.FILES_DIR);
        TestPlugin.clear();
        TestRom.await("the plug-in list read", () -> true);
    }

    /** 详情 → 打开 on the plug-in name, written with files (name/content pairs). */
    static ActivityExtensionMake open(String name, String... files) throws Exception {
        TestPlugin.write(name, "", files);
        ActivityExtensionMenu menu = TestPlugin.center(name);
        TestRom.click(menu.getWindow().getDecorView(), name);
        TestRom.click(menu.menuDialog.getWindow().getDecorView(), "详情");
        ExtensionDetailsActivity page =
            TestRom.start(ExtensionDetailsActivity.class, shadowOf(menu).getNextStartedActivity());
        page.findViewById(R.id.start_frame).performClick();
        TestRom.idle();
        return TestRom.start(ActivityExtensionMake.class, shadowOf(page).getNextStartedActivity());
    }

    /** Fills the info dialog's inputs (name, version, author, description, password), submits. */
    static void submitInfo(ActivityExtensionMake make, String... values) {
        make.findViewById(R.id.make_plugin_info).performClick();
        TestRom.idle();
        for (int i = 0; i < values.length; i++) {
            make.infoDialog.inputs[i].setText(values[i]);
        }
        make.infoDialog.findViewById(R.id.submit).performClick();
        TestRom.idle();
    }

    /** A new plug-in's info is saved as a bundle in the plug-ins folder, and the list shows it. */
    @Test
    public void aNewPluginIsSavedWhereTheListShowsIt() throws Exception {
        ActivityExtensionMake make = ExtensionPageTest.openPluginMaker();
        submitInfo(make, "新插件", "1.0", "作者甲", "一个新插件", "");
        assertEquals("保存成功", TestRom.lastToast());

        File saved = make.builder.info.getFile();
        assertEquals(new File(AppPaths.pluginsDir), saved.getParentFile());
        assertEquals("作者甲", new DownloadItem(saved).getInfo().getAuthor());
        TestPlugin.center("新插件");
    }

    /** 插件信息 opens across the screen, before anything is typed in it. */
    @Test
    public void theInfoDialogOpensAcrossTheScreen() throws Exception {
        ActivityExtensionMake make = ExtensionPageTest.openPluginMaker();
        make.findViewById(R.id.make_plugin_info).performClick();
        TestRom.idle();
        int screen = make.getWindow().getDecorView().getWidth();
        View dialog = make.infoDialog.getWindow().getDecorView();
        assertTrue(dialog.getWidth() + " of " + screen, dialog.getWidth() > screen * 3 / 4);
    }

    /** 打开 puts the plug-in's files in the workspace; 编辑布局 shows its page in the editor. */
    @Test
    public void anOpenedPluginBringsItsFilesAndLayout() throws Exception {
        ActivityExtensionMake make = open("打开插件", "data.txt", "abc");
        TestRom.await("the workspace lists data.txt",
            () -> TestRom.find(make.getWindow().getDecorView(), "data.txt") != null);

        ActivityExtensionVisualizationEdit editor = ExtensionVisualizationEditTest.openEditor(make);
        assertSame(make.builder, editor.pluginBuilder);
        assertNotNull(editor.pluginBuilder.findElementById("hello"));
    }

    /** Saving an opened plug-in writes over its own file, with its page and files. */
    @Test
    public void savingAnOpenedPluginWritesOverItsFile() throws Exception {
        ActivityExtensionMake make = open("改版插件", "data.txt", "abc");
        File file = new File(AppPaths.pluginsDir, "改版插件.prx");
        make.findViewById(R.id.make_plugin_info).performClick();
        TestRom.idle();
        EditText version = make.infoDialog.inputs[1];
        assertEquals("1.2", version.getText().toString());
        version.setText("1.3");
        make.infoDialog.findViewById(R.id.submit).performClick();
        TestRom.idle();

        assertEquals(1, new File(AppPaths.pluginsDir).list().length);
        DownloadItem saved = new DownloadItem(file);
        assertEquals("1.3", saved.getInfo().getVersion());
        assertTrue(saved.getHtml().contains("你好"));
        app.assets.io.FileDeleter.deleteDirectory(BundleIO.FILES_DIR);
        saved.prepare();
        assertTrue(new File(BundleIO.FILES_DIR, "data.txt").exists());
    }

    /** A file renamed on the files page is then known by its new name: 复制文件路径 gives it. */
    @Test
    public void aRenamedFileIsCopiedByItsNewPath() throws Exception {
        ActivityExtensionMake make = open("改名插件", "data.txt", "abc");
        View root = make.getWindow().getDecorView();
        TestRom.await("the workspace lists data.txt", () -> TestRom.find(root, "data.txt") != null);
        View row = TestRom.find(root, "data.txt");
        while (row.findViewById(R.id.check_area) == null) {
            row = (View) row.getParent();
        }
        FolderPickerActivity files = make.filesPage;
        row.findViewById(R.id.check_area).performClick();
        TestRom.idle();
        TestRom.click(files.menuDialog.getWindow().getDecorView(), "重命名");
        files.renameDialog.editText.setText("new.txt");
        files.renameDialog.findViewById(R.id.input_confirm).performClick();
        TestRom.idle();
        assertEquals("重命名成功", TestRom.lastToast());

        row.findViewById(R.id.check_area).performClick();
        TestRom.idle();
        TestRom.click(files.menuDialog.getWindow().getDecorView(), "复制文件路径");
        assertEquals("已复制：../files/new.txt", TestRom.lastToast());
    }

    /** Turned while an opened plug-in is on it, the page keeps it: saving writes over its file. */
    @Test
    public void anOpenedPluginOutlivesARotation() throws Exception {
        TestPlugin.write("旋转插件", "");
        ActivityExtensionMenu menu = TestPlugin.center("旋转插件");
        TestRom.click(menu.getWindow().getDecorView(), "旋转插件");
        TestRom.click(menu.menuDialog.getWindow().getDecorView(), "详情");
        ExtensionDetailsActivity page =
            TestRom.start(ExtensionDetailsActivity.class, shadowOf(menu).getNextStartedActivity());
        page.findViewById(R.id.start_frame).performClick();
        TestRom.idle();
        ActivityController<ActivityExtensionMake> controller = TestRom.startController(
            ActivityExtensionMake.class, shadowOf(page).getNextStartedActivity());
        controller.recreate();
        TestRom.idle();

        ActivityExtensionMake make = controller.get();
        make.findViewById(R.id.make_plugin_info).performClick();
        TestRom.idle();
        assertEquals("1.2", make.infoDialog.inputs[1].getText().toString());
        make.infoDialog.findViewById(R.id.submit).performClick();
        TestRom.idle();
        assertEquals(1, new File(AppPaths.pluginsDir).list().length);
    }
}
