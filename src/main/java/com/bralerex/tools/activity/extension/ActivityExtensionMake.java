package com.bralerex.tools.activity.extension;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.bralerex.tools.R;
import com.bralerex.tools.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.about.ui.files.FolderPickerActivity;
import app.assets.io.FileDeleter;
import app.bundle.io.BundleIO;
import app.bundle.io.DownloadItem;
import app.bundle.io.PluginBuilder;
import app.bundle.io.PluginInfo;
import app.bundle.io.PluginSdk;
import app.cache.ExtensionFragment;
import app.tools.core.settings.AppContext;
import app.ui.base.BaseFragment;
import app.ui.dialog.PluginInfoDialog;

/**
 * Plugin development page. It hosts the plugin files page and keeps the plugin being worked on:
 * the plugin handed over by launch (a downloaded item or a builder), or none when development
 * starts from the extension menu. The plugin is worked on as a PluginBuilder: an opened plugin's
 * page, style, script and configs go into it and its files into the files page's folder.
 * 插件信息 edits the info and saves the bundle to the plug-ins folder; 编辑布局 opens the builder
 * in the layout editor.
 * A page that opens a floating panel calls startTransition with the panel's area: a mask then
 * dims the rest of the screen, and a tap on it runs the registered callbacks (the page closes
 * its panel). endTransition takes the mask away.
 */
public class ActivityExtensionMake extends BaseActivity {
    private static final String KEY_PLUGIN = "Plugin";
    // Not "PluginBuilder": that key hands the builder to the layout editor.
    private static final String KEY_BUILDER = "MakeBuilder";
    public PluginSdk plugin;
    public PluginBuilder builder;
    public PluginInfoDialog infoDialog;
    public FolderPickerActivity filesPage;
    public TransitionMask transitionMask;
    public final List<Runnable> callbacks = new ArrayList<>();

    /**
     * The plugin travels through the static extras under the key "Plugin", not as an Intent extra.
     */
    public static void launch(Context context, PluginSdk plugin) {
        extras.put(KEY_PLUGIN, plugin);
        Intent intent = new Intent(context, ActivityExtensionMake.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extension_make);
        // Read once: a later start from the menu must not pick up the same item again.
        plugin = (PluginSdk) extras.get(KEY_PLUGIN);
        extras.put(KEY_PLUGIN, null);
        // A recreated page goes on with the builder it was working on.
        if (savedInstanceState != null) {
            plugin = (PluginSdk) extras.get(KEY_BUILDER);
        }

        transitionMask = findViewById(R.id.transition_mask);
        transitionMask.setOnClickListener(v -> runCallbacks());
        openPlugin();
        infoDialog = new PluginInfoDialog(this);
        infoDialog.setOnSubmitListener(this::savePlugin);
        findViewById(R.id.make_plugin_info).setOnClickListener(v -> showInfoDialog());
        findViewById(R.id.make_plugin_layout).setOnClickListener(
                v -> ActivityExtensionVisualizationEdit.start(this, builder));

        // BaseActivity.onSaveInstanceState stores the page under its class name, the key read here.
        filesPage = BaseFragment.restoreOrCreate(getSupportFragmentManager(), savedInstanceState, FolderPickerActivity.class);
        switchFragment(filesPage);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        extras.put(KEY_BUILDER, builder);
    }

    /**
     * An opened plugin's files replace what the files folder held, as when it runs.
     */
    public void openPlugin() {
        if (plugin instanceof PluginBuilder) {
            builder = (PluginBuilder) plugin;
            return;
        }
        builder = new PluginBuilder();
        if (plugin instanceof DownloadItem) {
            DownloadItem item = (DownloadItem) plugin;
            FileDeleter.deleteDirectory(BundleIO.FILES_DIR);
            item.prepare();
            builder.setInfo(item.getInfo());
            builder.setActivity(item.getHtml());
            builder.setBodyText(item.getCss());
            builder.setColorSpinner(item.getJs());
            builder.setManager(item.getConfigsJs());
        }
    }

    /**
     * The dialog's inputs start from the info being edited, in its keys' order.
     */
    public void showInfoDialog() {
        infoDialog.show();
        PluginInfo info = builder.info;
        if (info != null) {
            String[] values = {info.getName(), info.getVersion(), info.getAuthor(),
                    info.getDescription(), info.getPassword()};
            for (int i = 0; i < values.length; i++) {
                infoDialog.inputs[i].setText(values[i]);
            }
        }
    }

    /**
     * A plugin saved before is written over its file; a new one gets a file of its own in the
     * plug-ins folder. The plug-in list then reads the folder again.
     */
    public void savePlugin(ExtensionFragment meta) {
        File file = builder.info == null ? null : builder.info.getFile();
        builder.setInfo(PluginInfo.fromJson(meta));
        if (file == null) {
            file = builder.toFile();
        } else {
            builder.saveBundle(file);
        }
        builder.info.setFile(file);
        builder.setSaved(true);
        AppContext.getInstance().refreshTaskList();
        showToast("保存成功");
    }

    public void registerCallback(Runnable callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(Runnable callback) {
        callbacks.remove(callback);
    }

    /**
     * Runs on a copy, since a callback may unregister itself.
     */
    public void runCallbacks() {
        for (Runnable callback : new ArrayList<>(callbacks)) {
            callback.run();
        }
    }

    /**
     * Shows the mask around rect, given in window coordinates (getGlobalVisibleRect). Touches
     * inside rect still reach the views below.
     */
    public void startTransition(Rect rect) {
        transitionMask.setHole(rect);
        transitionMask.setVisibility(View.VISIBLE);
    }

    public void endTransition() {
        transitionMask.setVisibility(View.GONE);
        transitionMask.setHole(null);
    }

    /**
     * Dims everything but the hole; a press inside the hole is left to the views below.
     */
    public static class TransitionMask extends View {
        public final Rect hole = new Rect();
        public final int[] location = new int[2];

        public TransitionMask(Context context) {
            super(context);
        }

        public TransitionMask(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }

        public void setHole(@Nullable Rect rect) {
            if (rect == null) {
                hole.setEmpty();
            } else {
                hole.set(rect);
            }
            invalidate();
        }

        /**
         * The hole in this view's own coordinates.
         */
        public Rect localHole() {
            getLocationInWindow(location);
            Rect local = new Rect(hole);
            local.offset(-location[0], -location[1]);
            return local;
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            Rect local = localHole();
            int color = 0x66000000;
            int w = getWidth();
            int h = getHeight();
            if (local.isEmpty()) {
                canvas.drawColor(color);
                return;
            }
            Paint paint = new Paint();
            paint.setColor(color);
            canvas.drawRect(0, 0, w, local.top, paint);
            canvas.drawRect(0, local.bottom, w, h, paint);
            canvas.drawRect(0, local.top, local.left, local.bottom, paint);
            canvas.drawRect(local.right, local.top, w, local.bottom, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                    && localHole().contains((int) event.getX(), (int) event.getY())) {
                return false;
            }
            return super.onTouchEvent(event);
        }
    }
}
