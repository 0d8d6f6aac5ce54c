/*
 * Shows the plugin screen: one RecyclerView stacks three action buttons, a list header and a
 * drag-sortable list of downloaded plugins taken from AppContext. Tapping a plugin records it as
 * the selected one and opens a choice dialog whose chosen option then runs, shows or deletes that
 * plugin. A receiver registered in onCreate and unregistered in onDestroy reloads the list when
 * the plugin-update action arrives, and onRestart reloads it too. When the activity stops, a
 * changed order is saved through DownloadItem.PluginSortHelper.
 */
package com.bralerex.tools.activity.extension;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerex.tools.R;
import com.bralerex.tools.activity.WebBrowserActivity;
import com.bralerex.tools.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.text.Html;
import app.garnelio.editor.menu.MenuItemFactory;
import app.app.core.core.core.activity.DensityUtils;
import app.activity.RomAccessor;
import app.tools.core.settings.AppContext;
import app.core.tools.settings.AppPaths;
import app.ui.dialog.ChoiceDialog;
import app.ui.dialog.ConfirmListener;
import app.ui.dialog.ConfirmDialog;
import app.drag.sort.SectionAdapter;
import app.cache.OptionBuilder;
import app.bundle.io.DownloadItem;
import app.bundle.io.PluginInfo;
import app.drag.sort.DragSortAdapter;
import app.ui.list.state.ModuleState;
import app.drag.sort.FileUtils;
import app.drag.sort.LayoutAdapter;
import app.list.holder.ConfigurableTextHolder;

import app.drag.sort.ViewHolder;

public class ActivityExtensionMenu extends BaseActivity {

    public RecyclerView recyclerView;
    public PluginAdapter pluginAdapter;
    public ChoiceDialog menuDialog;
    /**
     * Snapshot of the plugin list taken in onCreate; onStop compares the adapter's current items
     * against it to decide whether the order must be saved.
     */
    public List<DownloadItem> plugins = new ArrayList<>();
    /**
     * Set on each plugin tap and read later by onMenuItemClick, including inside the delete
     * confirmation, so it must hold the plugin whose menu is open.
     */
    public DownloadItem selectedPlugin;

    public final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can arrive while the activity is closing; skipping them avoids posting
            // work to a list that is being torn down.
            if (isFinishing() || isDestroyed())
                return;
            if ("com.bralerex.tools.beta.PLUGIN_UPDATE".equals(intent.getAction()))
                refreshPlugins();
        }
    };

    private void showPluginMenu(DownloadItem plugin, int index, int position) {
        // The dialog's selection listener gets only the option, not the plugin, so the target is
        // kept in this field first.
        selectedPlugin = plugin;
        menuDialog.setTitle(plugin.getInfo().getName());
        menuDialog.show();
    }

    // Stretch the list so it fills the screen below its top edge.
    private void adjustListHeight() {
        int[] pos = new int[2];
        recyclerView.getLocationOnScreen(pos);
        // Example: a 2400 px screen, a list top at 200 px and dp_48 at 144 px give a minimum
        // height of 2400 - 200 - 144 = 2056 px.
        int screenHeight = DensityUtils.getRealScreenHeight(context);
        int navBarHeight = DensityUtils.getAppDimenPixelSize(R.dimen.dp_48);
        recyclerView.setMinimumHeight(screenHeight - pos[1] - navBarHeight);
    }

    private void reloadPlugins() {
        // Unlike onCreate, this passes the AppContext list itself rather than a copy, and the
        // plugins snapshot is left unchanged.
        pluginAdapter.setItems(AppContext.getInstance().downloadItems);
    }

    private void onMenuItemClick(int index, OptionBuilder option) {
        switch (option.action) {
            case RUN_EXTENSION:
                ActivityExtensionRun.startWithPlugin(context, selectedPlugin);
                break;
            case DETAILS:
                ExtensionDetailsActivity.launch(context, selectedPlugin);
                break;
            case DELETE:
                // The plugin name is inserted into HTML markup so it shows larger and in the
                // accent color inside the question.
                ConfirmDialog.EmptyHolder builder = new ConfirmDialog.EmptyHolder(context);
                builder.setMessage(Html.fromHtml("是否删除<font color='#19e0b8'><big>" + selectedPlugin.getInfo().getName() + "</big></font>"));
                ConfirmDialog dialog = builder.build();
                dialog.setConfirmListener(new ConfirmListener(){
                        @Override
                        public void onConfirm(View view) {
                            // Runs only on confirm and uses selectedPlugin as it is at that
                            // moment: first the row leaves the adapter, then the shared AppContext
                            // list, then the plugin's file is deleted.
                            pluginAdapter.remove(selectedPlugin);
                            AppContext.getInstance().removeDownloadItem(selectedPlugin);
                            selectedPlugin.deleteFile();
                        }
                    });
                dialog.show();
                break;
        }
    }

    /**
     * Dispatches on the button's label text, so these cases must match the strings given to
     * setItemArray in onCreate exactly; an unmatched label does nothing.
     */
    private void onPluginMenuSelected(String item, int index, int position) {
        switch (item) {
            case "插件资源":
                startActivity(new Intent(context, ActivityExtensionResources.class));
                break;
            case "插件开发":
                startActivity(new Intent(context, ActivityExtensionMake.class));
                break;
            case "插件开发文档":
                WebBrowserActivity.startBrowser(context, "file:///android_asset/plugins_help.html", "插件开发文档");
                break;
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extension);

        // Registered before any view exists; the receiver only posts to recyclerView, which
        // initViews assigns a few steps later.
        registerUpdateReceiver();

        File pluginsDir = new File(AppPaths.pluginsDir);
        // Creates the plugins directory and any missing parents on first launch.
        if (!pluginsDir.exists())
            pluginsDir.mkdirs();

        // Must come before the adapters are built: PluginAdapter needs recyclerView and the
        // selection listener below needs menuDialog.
        initViews();

        PluginMenuAdapter menuAdapter = new PluginMenuAdapter();
        menuAdapter.setItemArray(new String[]{"插件资源", "插件开发", "插件开发文档"});

        PluginTitleAdapter titleAdapter = new PluginTitleAdapter();

        pluginAdapter = new PluginAdapter(recyclerView);
        // A copy, so later reordering in the adapter cannot alter this baseline.
        plugins = new ArrayList<>(AppContext.getInstance().downloadItems);
        pluginAdapter.setItems(plugins);

        menuAdapter.setItemBinder((item, index, position) -> 
    onPluginMenuSelected(item, index, position));
        pluginAdapter.setItemBinder((plugin, index, position) -> 
    showPluginMenu(plugin, index, position));
        menuDialog.setSelectionListener((index, option) -> 
    onMenuItemClick(index, option));

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Sections appear in the order given: the buttons, the title, the plugin list, then the
        // piece FileUtils.withHeight builds from 40 dp.
        recyclerView.setAdapter(new SectionAdapter(
                                    menuAdapter, titleAdapter, pluginAdapter, FileUtils.withHeight(DensityUtils.dp2px(40.0F))));

        // Deferred until after layout, since getLocationOnScreen reports no real position before
        // the view is placed.
        recyclerView.post(() -> adjustListHeight());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterUpdateReceiver();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // On return to the screen the list is reloaded from AppContext, which other screens may
        // have changed.
        refreshPlugins();
    }

    @Override
    public void onStop() {
        super.onStop();
        List<DownloadItem> items = pluginAdapter.getItems();
        // Saves only when the items differ from the onCreate snapshot, so an untouched list causes
        // no write.
        if (!items.equals(plugins))
            DownloadItem.PluginSortHelper.saveOrder(items, true);
    }

    public final void unregisterUpdateReceiver() {
        RomAccessor.unregister(updateReceiver);
    }

    public final void registerUpdateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bralerex.tools.beta.PLUGIN_UPDATE");
        // Pairs with unregisterUpdateReceiver; both go through RomAccessor with the same receiver
        // instance.
        RomAccessor.register(updateReceiver, filter);
    }

    public final void initViews() {
        recyclerView = findViewById(R.id.rvExtensionMenu);
        menuDialog = new ChoiceDialog(this, MenuItemFactory.getRunItems());
        // The dialog cannot be dismissed by back or an outside tap; it closes only through its own
        // options.
        menuDialog.setCancelable(false);
    }

    public void refreshPlugins() {
        // Posting to the view queues the reload on the UI thread behind any pending layout work.
        recyclerView.post(() -> reloadPlugins());
    }

    public static class PluginAdapter extends DragSortAdapter<DownloadItem> {

        public PluginAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_plugin);
            // Switches on drag support; a drag starts only through the long-press filter set next.
            dragCallback.dragEnabled = true;
            setItemFilter((plugin, index, position) -> 
    onItemLongPress(plugin, index, position));
            // With no plugins the list shows the 暂无插件 holder.
            setPlaceholder(null);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBind(ViewHolder<DownloadItem> holder, DownloadItem plugin, int index, int position) {
            PluginInfo info = plugin.getInfo();
            ((TextView)holder.findView(R.id.tvPluginName)).setText(info.getName());
            ((TextView)holder.findView(R.id.tvPluginVersion)).setText("v" +
                    info.getVersion());
            ((TextView)holder.findView(R.id.tvPluginIntro)).setText(info.getDescription());
        }

        private boolean onItemLongPress(DownloadItem plugin, int index, int position) {
            // Starts dragging the long-pressed row at its adapter position.
            startDrag(position);
            return false;
        }

        @Override
        public ViewHolder<ModuleState> onCreateEmptyViewHolder(ViewGroup parent) {
            return new ConfigurableTextHolder(parent, "暂无插件");
        }
    }

    public static class PluginMenuAdapter extends LayoutAdapter<String> {
        public PluginMenuAdapter() {
            super(R.layout.item_plugin_btn);
        }

        @Override
        public void onBind(ViewHolder<String> holder, String item, int index, int position) {
            ((TextView) holder.findView(R.id.tvTitle)).setText(item);
        }
    }

    public static class PluginTitleAdapter extends LayoutAdapter<String> {
        public PluginTitleAdapter() {
            super(R.layout.item_plugin_title);
            // Holds exactly one item, so this section always shows a single header row above the
            // plugins.
            setSingleItem("插件列表");
        }

        @Override
        public void onBind(ViewHolder<String> holder, String item, int index, int position) {
            ((TextView)holder.findView(R.id.tvTitle)).setText(item);
        }
    }
}
