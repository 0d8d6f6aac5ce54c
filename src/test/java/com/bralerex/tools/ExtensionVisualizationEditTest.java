package com.bralerex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import app.bundle.io.PluginBuilder;
import app.layout.tree.Element;
import app.plugin.sdk.SdkPaths;
import app.ui.editor.dialog.AttributeEditorDialog;
import com.bralerex.tools.activity.MainActivity;
import com.bralerex.tools.activity.extension.ActivityExtensionVisualizationEdit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The plug-in layout editor (ActivityExtensionVisualizationEdit): the page's script reports the
 * element tapped (showAddViewDialog, a PokemonTools bridge call), the attribute panel edits it,
 * and each edit goes into the plug-in's element tree and, as a script call, to the page.
 * The make page's 编辑布局 opens it (ExtensionMakeTest); these tests start it through its own
 * start() from the main screen. Its page is the SDK page the app unpacks from its assets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class ExtensionVisualizationEditTest {
    static final String ROOT = SdkPaths.getMainViewName(2);

    static ActivityExtensionVisualizationEdit open(PluginBuilder builder) {
        TestRom.freshProcess();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestRom.idle();
        ActivityExtensionVisualizationEdit.start(main, builder);
        return TestRom.start(ActivityExtensionVisualizationEdit.class,
            shadowOf(main).getNextStartedActivity());
    }

    /** The page's script reports a tap on the element id; returns the panel that opens. */
    static View tap(ActivityExtensionVisualizationEdit screen, String type, String id) {
        screen.showAddViewDialog(type, id);
        TestRom.idle();
        assertTrue(screen.editPanel.isShowing());
        return screen.editPanel.getWindow().getDecorView();
    }

    /** Scrolls the panel's attribute list to the item labelled label and taps it. */
    static void pick(ActivityExtensionVisualizationEdit screen, String label) {
        AttributeEditorDialog panel = screen.editPanel;
        for (int i = 0; i < panel.attributeAdapter.getItemCount(); i++) {
            if (label.equals(panel.attributeAdapter.getItem(i).lookupDescription())) {
                panel.attributeList.scrollToPosition(i);
                TestRom.idle();
            }
        }
        TestRom.click(panel.getWindow().getDecorView(), label);
    }

    static String lastScript(ActivityExtensionVisualizationEdit screen) {
        return shadowOf(screen.webView).getLastEvaluatedJavascript();
    }

    /** 添加元素到内部 on the layout, then 文字: a text view joins the layout and the page. */
    @Test
    public void addsATextViewToTheLayout() throws Exception {
        PluginBuilder builder = new PluginBuilder();
        ActivityExtensionVisualizationEdit screen = open(builder);
        assertEquals("http://plugin.host.example/sdk2",
            shadowOf(screen.webView).getLastLoadDataWithBaseURL().baseUrl);

        View panel = tap(screen, "Container", ROOT);
        TestRom.click(panel, "添加元素到内部");
        TestRom.click(panel, "文字");

        Element added = builder.root.firstElementChild();
        assertEquals("TextView", added.getTagName());
        assertEquals("文字", added.getAttribute("text"));
        assertTrue(lastScript(screen), lastScript(screen).startsWith("sdkViewManager.addViewInner("));
        assertTrue(lastScript(screen).contains(added.id()));
        assertTrue(builder.edit);
    }

    /**
     * 文本 set on a text view: the tree keeps the line break as \n, the page is sent a <br>.
     */
    @Test
    public void editsAWidgetsText() throws Exception {
        PluginBuilder builder = new PluginBuilder();
        String id = builder.buildAndSave(builder.root, "TextView");
        ActivityExtensionVisualizationEdit screen = open(builder);

        View panel = tap(screen, "TextView", id);
        pick(screen, "文本");
        screen.editPanel.statusLabel[0].setText("你好\n世界");
        screen.editPanel.findViewById(R.id.btn_confirm).performClick();
        TestRom.idle();

        assertEquals("你好\\n世界", builder.findElementById(id).getAttribute("text"));
        assertEquals("sdkViewManager.setTextViewText(\"你好<br>世界\")", lastScript(screen));
    }

    /** 删除 takes the element out of the tree and the page. */
    @Test
    public void deletesAWidget() throws Exception {
        PluginBuilder builder = new PluginBuilder();
        String id = builder.buildAndSave(builder.root, "Button");
        ActivityExtensionVisualizationEdit screen = open(builder);

        View panel = tap(screen, "Button", id);
        TestRom.click(panel, "删除");

        assertNull(builder.findElementById(id));
        assertNull(builder.root.firstElementChild());
        assertEquals("sdkViewManager.removeView()", lastScript(screen));
    }
}
