/*
 * Builds a list screen of built-in tools followed by a titled section of downloaded plugins, all
 * in one RecyclerView made of chained section adapters. Tapping a tool starts its activity,
 * directly or through launchTool. Tapping the plugin title opens the plugin menu, and tapping a
 * plugin runs it. The plugin list is reloaded from AppContext through refreshTask, which
 * scheduleRefresh sets and which runs either right away on the view or later in onResume, and
 * which refreshPlugins clears once it has run.
 */
package app.about.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerex.tools.R;
import com.bralerex.tools.activity.HexCalculatorActivity;
import com.bralerex.tools.activity.MainActivity;
import com.bralerex.tools.activity.PatcherActivity;
import com.bralerex.tools.activity.TilesetMakerActivity;
import com.bralerex.tools.activity.UniversalImageProcessActivity;
import com.bralerex.tools.activity.extension.ActivityExtensionMenu;
import com.bralerex.tools.activity.extension.ActivityExtensionRun;
import com.bralerex.tools.activity.hex.HexEditorActivity;

import java.util.ArrayList;
import java.util.List;

import app.app.core.core.core.activity.DensityUtils;
import app.ui.base.BaseFragment;
import app.tools.core.settings.AppContext;
import app.drag.sort.FileUtils;
import app.drag.sort.LayoutAdapter;
import app.drag.sort.PlaceholderSectionAdapter;
import app.drag.sort.SectionAdapter;
import app.drag.sort.ViewHolder;
import app.list.holder.ConfigurableTextHolder;
import app.ui.list.state.ModuleState;
import app.cache.codec.image.ConfigEntry;
import app.cache.io.CoverSection;
import app.util.PermissionUtils;
import app.bundle.io.DownloadItem;
import app.bundle.io.PluginInfo;
import app.about.ui.tasks.BackgroundTask;

public class ExtensionFragment extends BaseFragment<MainActivity> {

    public RecyclerView recyclerView;
    public PluginHeaderAdapter pluginHeaderAdapter;
    /**
     * Pending plugin reload: non-null means the list is stale and must be reloaded at the next
     * chance; refreshPlugins sets it back to null.
     */
    public Runnable refreshTask;

    @Override
    public void onResume() {
        super.onResume();
        // Picks up a reload that scheduleRefresh deferred because the list was not shown at the
        // time.
        if (refreshTask != null) refreshTask.run();
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        // The layout must be inflated before findView can find the RecyclerView below.
        inflateView(2131427696);

        recyclerView = findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        ToolEntryAdapter toolEntryAdapter = new ToolEntryAdapter();
        TitleAdapter titleAdapter = new TitleAdapter();
        // Only the plugin adapter is kept in a field, because refreshPlugins must replace its
        // items later; the other two are fixed once built here.
        pluginHeaderAdapter = new PluginHeaderAdapter();

        // Each entry holds an icon resource, a title, a short label and a longer description; the
        // title is also the key that onToolClick switches on.
        List<ConfigEntry> tools = new ArrayList<>();
        tools.add(new ConfigEntry(2131165657, "图片编辑器", "制作图片素材",
                "用于图片颜色索引，压缩颜色数量，制作精灵素材等"));
        tools.add(new ConfigEntry(2131165500, "图块编辑器", "制作图块素材以及映射表",
                "用于制作图块素材(TileSet)以及映射表(TileMap)"));
        tools.add(new ConfigEntry(2131165502, "补丁工具", "制作和使用文件补丁",
                "通过两个文件对比制作补丁，或者将补丁应用于文件"));
        tools.add(new ConfigEntry(2131165447, "十六进制编辑器", "十六进制编辑器",
                "将文件以十六进制的形式打开，可用于编辑任何文件"));
        tools.add(new ConfigEntry(2131165446, "十六进制计算器", "十六进制计算器",
                "方便的的十六进制计算器，可以进行位运算，还支持十进制和二进制。"));
        toolEntryAdapter.setItems(tools);

        // First fill of the plugin section, from the same source refreshPlugins reads again later.
        pluginHeaderAdapter.setItems(AppContext.getInstance().getDownloadItems());
        pluginHeaderAdapter.setItemBinder((item, position, itemId) -> onPluginClick(item, position, itemId));

        titleAdapter.setItemBinder((item, position, itemId) -> onTitleClick(item, position, itemId));

        toolEntryAdapter.setItemBinder((item, position, itemId) -> onToolClick(item, position, itemId));

        // Sections appear in this order: tools, the plugin title, the plugins, a placeholder
        // layout, then a 40dp spacer at the bottom.
        recyclerView.setAdapter(new SectionAdapter(
                toolEntryAdapter,
                titleAdapter,
                pluginHeaderAdapter,
                new PlaceholderSectionAdapter(2131427777),
                FileUtils.withHeight(DensityUtils.dp2px(40.0F))));
    }

    /**
     * Always shows one row holding the plugin-center heading; tapping it reaches onTitleClick.
     */
    public static class TitleAdapter extends LayoutAdapter<String> {
        public TitleAdapter() {
            super(2131427778);
            setSingleItem("插件中心");
        }

        @Override
        public void onBind(ViewHolder<String> holder, String s, int position, int itemId) {
            TextView name = holder.findViewById(R.id.tv_name);
            name.setText(s);
        }
    }

    /**
     * Binds name, label and value to the title, short and long description views, and id to the
     * icon image.
     */
    public static class ToolEntryAdapter extends LayoutAdapter<ConfigEntry> {

        public ToolEntryAdapter() {
            super(2131427779);
        }

        @Override
        public void onBind(ViewHolder<ConfigEntry> holder, ConfigEntry entry, int position, int itemId) {
            TextView name = holder.findViewById(R.id.tv_name);
            TextView shortDesc = holder.findViewById(R.id.tv_shortDesc);
            TextView funcDesc = holder.findViewById(R.id.tv_desc);
            ImageView icon = holder.findViewById(R.id.iv_icon);

            name.setText(entry.name);
            shortDesc.setText(entry.label);
            funcDesc.setText(entry.value);
            icon.setImageResource(entry.id);
        }
    }


    public static class PluginHeaderAdapter extends LayoutAdapter<DownloadItem> {

        public PluginHeaderAdapter() {
            super(2131427547);
            setPlaceholder(null);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBind(ViewHolder<DownloadItem> holder, DownloadItem item, int position, int itemId) {
            // When the info is null every field is blanked, so a recycled row never keeps the
            // texts of a plugin it showed before.
            PluginInfo pi = item.getInfo();

            TextView name = holder.findViewById(R.id.plugin_name);
            TextView version = holder.findViewById(R.id.plugin_version);
            TextView description = holder.findViewById(R.id.description);
            if (pi != null) {
                name.setText(pi.getName());
                // The version gets a "v" prefix, so a version of 1.2 is shown as "v1.2".
                version.setText("v" + pi.getVersion());
                // Surrounding whitespace is trimmed so that trailing newlines don't add lines
                // before the two-line check.
                description.setText(pi.getDescription().trim());
            } else {
                name.setText("");
                version.setText("");
                description.setText("");
            }

            // Line count is only known after layout, so trim on the next frame
            description.post(() -> trimDescription(description));
        }

        private void trimDescription(TextView description) {
            trimToTwoLines(description);
        }

        @Override
        public ViewHolder<ModuleState> onCreateEmptyViewHolder(ViewGroup parent) {
            // Row shown when the plugin list is empty, with a no-plugins message, gravity -1 and a
            // top padding from a dimension resource.
            ConfigurableTextHolder textHolder = new ConfigurableTextHolder(parent, "暂无插件");
            textHolder.setGravity(-1);
            textHolder.setPaddingTop(DensityUtils.getAppDimenPixelSize(2131099741));
            return textHolder;
        }

        // Cuts the text after the second line and appends an ellipsis
        public final void trimToTwoLines(TextView description) {
            // getLineEnd(1) is the index just past the second line. For example, if the second
            // line ends at index 40, then subSequence(0, 39) keeps 39 characters and "..." is
            // added after them.
            if (description.getLineCount() > 2) {
                int length = description.getLayout().getLineEnd(1);
                CharSequence plainText = description.getText().subSequence(0, length - 1);
                description.setText(plainText + "...");
            }
        }
    }

    // Refreshes the plugin list now if visible, otherwise on the next resume
    public void scheduleRefresh() {
        refreshTask = this::refreshPlugins;
        // The adapter is null until initViews has run, and recyclerView is only set there
        // too.
        if (pluginHeaderAdapter == null) return;
        // A hidden list is not touched now; refreshTask stays set, so onResume does the reload.
        if (!recyclerView.isShown()) return;
        // Posting runs the reload on the UI thread after the current frame instead of inside the
        // caller.
        recyclerView.post(refreshTask);
    }

    private void refreshPlugins() {
        pluginHeaderAdapter.setItems(AppContext.getInstance().getDownloadItems());
        // Cleared so that the next onResume does not reload a list that is already current.
        refreshTask = null;
    }

    private void onPluginClick(DownloadItem item, int position, int itemId) {
        // The whole download item is passed, so the started activity gets the plugin the row
        // shows.
        ActivityExtensionRun.startWithPlugin(activity, item);
    }

    private void onToolClick(ConfigEntry item, int position, int itemId) {
        // Dispatch matches the exact title strings given to ConfigEntry in initViews, so
        // renaming a tool there needs the same change here. A title with no case starts nothing.
        switch (item.name) {
            case "图片编辑器":
                startActivity(new Intent(activity, UniversalImageProcessActivity.class));
                break;
            case "图块编辑器":
                startActivity(new Intent(activity, TilesetMakerActivity.class));
                break;
            case "补丁工具":
                startActivity(new Intent(activity, PatcherActivity.class));
                break;
            case "十六进制编辑器":
                // Unlike the other tools, the hex editor is not started directly but goes through
                // launchTool and its BackgroundTask.
                launchTool(CoverSection.HEX);
                break;
            case "十六进制计算器":
                startActivity(new Intent(activity, HexCalculatorActivity.class));
                break;
        }
    }


    private void onTitleClick(String title, int position, int itemId) {
        launchTool(CoverSection.PLUGIN);
    }

    /**
     * Maps a section to the activity it opens; a value with no case leaves intent null, and
     * nothing starts.
     */
    private void openEditor(CoverSection editor) {
        Intent intent = null;
        switch (editor) {
            case PLUGIN:
                intent = new Intent(activity, ActivityExtensionMenu.class);
                break;
            case HEX:
                intent = new Intent(activity, HexEditorActivity.class);
                break;
        }
        if (intent != null) startActivity(intent);
    }

    public final void launchTool(CoverSection tool) {
        // The tool and this fragment are handed to a BackgroundTask, which PermissionUtils.runTask
        // runs; the activity is not started here.
        PermissionUtils.runTask(new BackgroundTask(this, tool));
    }

    @Override
    public void onPageVisible() {
        // Each time the page becomes visible a reload is scheduled, so plugins added while it was
        // off screen show up.
        scheduleRefresh();
    }

    /**
     * Public entry to openEditor, the only path from outside this class to the editor activities
     * it maps.
     */
    public void selectTool(CoverSection tool) {
        openEditor(tool);
    }
}
