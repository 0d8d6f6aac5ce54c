/*
 * Shows the details of one downloaded plugin and lets the user either run it or open it for
 * making. launch puts the item in the shared extras map under "Plugin" and starts the activity.
 * onCreate reads it back and closes at once if it is missing; otherwise it fills the text views,
 * posts the banner drawing and wires the two clickable frames. Opening a plugin that has a
 * password goes through a dialog whose confirm callback checks the input first, and both paths
 * finish this screen after starting the next one.
 */
package com.bralerex.tools.activity.extension;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerex.tools.R;
import com.bralerex.tools.base.BaseActivity;

import LordaLia.LordaLia.EmptyStub.EmptyStub.EmptyStub.ui.EmptyHolder;
import app.ui.text.TextLayoutHelper;
import app.ui.dialog.InputConfig;
import app.ui.dialog.InputDialog3;
import app.util.BitmapUtils;
import app.bundle.io.DownloadItem;
import app.bundle.io.PluginInfo;

/**
 * 插件详情
 */
public class ExtensionDetailsActivity extends BaseActivity {

    /**
     * Read from extras in loadPluginInfo; later methods assume it is non-null, which onCreate
     * ensures by finishing first when it is null.
     */
    public DownloadItem downloadItem;
    /**
     * Built in bindInfo and shown only by onStartClick when the plugin has a password.
     */
    public InputDialog3 passwordDialog;


    /**
     * The item travels through the shared extras map rather than the Intent, so this key must
     * match the one read in loadPluginInfo.
     */
    public static void launch(Context context, DownloadItem item) {
        extras.put("Plugin", item);
        Intent intent = new Intent(context, ExtensionDetailsActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plugin_details);
        // Must run before the null check below and before bindInfo, both of which read
        // downloadItem.
        loadPluginInfo();

        if (downloadItem == null){
            finish();
            return;
        }

        bindInfo();
        bindClickListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public int getTitleResId() {
        return 0;
    }

    private void onRunClick(View view) {
        // 运行插件
        ActivityExtensionRun.startWithPlugin(context, downloadItem);
        finish();
    }

    /**
     * A null or empty password, as judged by TextUtils.isEmpty, skips the dialog; otherwise the
     * dialog's confirm callback decides whether startMake runs.
     */
    private void onStartClick(View view) {
        // 打开插件
        if (TextUtils.isEmpty(downloadItem.getInfo().getPassword())) {
            // 无口令
            startMake();
        } else {
            // 有口令,弹出输入对话框
            passwordDialog.show();
        }
    }

    public final void startMake() {
        ActivityExtensionMake.launch(context, downloadItem);
        finish();
    }

    @SuppressLint("SetTextI18n")
    public final void bindInfo() {
        TextView tvName = findViewById(R.id.tv_name);
        TextView tvVer = findViewById(R.id.tv_version);
        TextView tvAuthor = findViewById(R.id.tv_author);
        TextView tvDescription = findViewById(R.id.tv_description);

        PluginInfo info = downloadItem.getInfo();
        tvName.setText(info.getName());
        tvVer.setText("版本：" + info.getVersion());
        tvAuthor.setText("作者：" + info.getAuthor());
        tvDescription.setText("介绍：" + info.getDescription());

        // 布局完成后绘制并显示Banner
        tvName.post(this::drawBanner);

        // 设置口令对话框
        InputConfig passwordConfig = new InputConfig();
        passwordConfig.setTitle(getStringRes(R.string.str_pwd));
        passwordConfig.setMessage(getString(R.string.str_input_plugin_pwd));
        passwordConfig.setHint(getString(R.string.str_input_default));
        // On a wrong password the confirm callback only shows a toast and does not call startMake;
        // cancelling does nothing.
        passwordDialog = new InputDialog3(context, passwordConfig);
        passwordDialog.setListener(new InputDialog3.InputListener() {
            @Override
            public void onConfirm(String txt) {
                if (checkPassword(txt)) {
                    startMake();
                } else {
                    showToastRes(R.string.str_input_plugin_pwd_error);
                }
            }

            @Override
            public void onCancel(String txt) {

            }
        });
    }

    /**
     * Exact, case-sensitive match; getPassword() is non-empty here because the dialog is only
     * shown in that case.
     */
    public final boolean checkPassword(String pwd) {
        return downloadItem.getInfo().getPassword().equals(pwd);
    }

    public void loadPluginInfo() {
        downloadItem = (DownloadItem) extras.get("Plugin");
    }

    /**
     * Posted from bindInfo so it runs after layout, when title_frame has a measured height; with a
     * height of 0, Bitmap.createBitmap would throw. The brick image is scaled to screen width and
     * stacked downward: a width of 1080 and a 360-px-wide source give scale 3.0. A source 100 px
     * high then becomes a 300-px tile, and with height 700 the tiles land at y = 0, 300 and 600,
     * the last one clipped by the bitmap edge.
     */
    public final void drawBanner() {
        View titleFrame = findViewById(R.id.title_frame);
        ImageView bannerView = findViewById(R.id.iv_banner);

        // 屏幕宽度
        int width = TextLayoutHelper.getScreenWidth(this);
        // 控件高度，也就是Canvas高度
        int height = titleFrame.getMeasuredHeight();
        // 重设bannerView高度
        ViewGroup.LayoutParams layoutParams = bannerView.getLayoutParams();
        // Gives the ImageView the frame's height so the drawn bitmap fills it at the same size.
        layoutParams.height = height;
        bannerView.setLayoutParams(layoutParams);
        // 得到手动画图的Canvas
        Bitmap titleBg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(titleBg);
        // 得到砖块图片
        Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.icon_plugin_big_brick);
        // 原图宽度与要画的控件宽度比例
        float scale = width * 1.0f / src.getWidth();
        // 缩放后的原图
        Bitmap tile = BitmapUtils.preScaleBitmap(src, scale, false);
        int dy = tile.getHeight();
        // 纵向重复绘制
        for (int y = 0;y < height;y += dy){
            canvas.drawBitmap(tile, 0, y, null);
        }
        // 将绘制的图显示出来
        bannerView.setImageBitmap(titleBg);
    }

    public final void bindClickListeners() {
        EmptyHolder.setOnDebouncedClickListener(findViewById(R.id.run_frame), this::onRunClick);
        EmptyHolder.setOnDebouncedClickListener(findViewById(R.id.start_frame), this::onStartClick);
    }

}
