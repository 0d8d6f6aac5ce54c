/*
 * Shows a list of name and content text pairs. In stable, non-test builds with a known clone
 * download URL, it also adds a toolbar item that downloads the coexisting APK. onCreate reads the
 * update info and builds the menu. It then passes run an action whose open fills two parallel
 * lists through TileCodec and whose close attaches a TextPairAdapter over them. Choosing the menu
 * item calls downloadApk, which builds the progress dialog and the AppStatusHelper on first use
 * and reuses both afterwards. The helper's listener updates or dismisses the dialog, and onDestroy
 * cancels the helper if one exists.
 */
package com.bralerex.tools.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.R;

import com.bralerex.tools.base.BaseActivity;
import com.bralerex.tools.widget.MyActionBar;

import java.util.ArrayList;
import java.util.List;

import app.db.callback.OpenCloseAction;
import app.db.callback.DownloadListener;
import app.ui.dialog.ProgressDialog;
import app.cache.UpdateInfo;
import app.cache.OptionBuilder;
import app.core.tools.settings.TileCodec;
import app.tools.core.settings.AppContext;
import app.settings.AppConfig;
import app.settings.MenuAction;
import app.main.core.util.AppStatusHelper;
import app.util.ToastUtil;

public class ActivityIntroduce extends BaseActivity {
    public UpdateInfo updateInfo;
    public ProgressDialog progressDialog;
    public AppStatusHelper statusHelper;

    /**
     * Lets the anonymous download listener reach the dialog field as it stands when a callback
     * fires.
     */
    public static ProgressDialog getProgressDialog(ActivityIntroduce introduce) {
        return introduce.progressDialog;
    }

    /**
     * Binds two parallel lists by position. The row count comes from names alone, so contents
     * needs at least as many entries or onBindViewHolder throws IndexOutOfBoundsException.
     */
    public static class TextPairAdapter extends RecyclerView.Adapter<TextPairAdapter.TextPairHolder> {
        public final List<String> names;

        public final List<String> contents;

        public TextPairAdapter(List<String> names, List<String> contents) {
            this.names = names;
            this.contents = contents;
        }

        @Override
        public int getItemCount() {
            return names.size();
        }

        @Override
        public void onBindViewHolder(@NonNull TextPairHolder holder, int position) {
            holder.name.setText(names.get(position));
            holder.content.setText(contents.get(position));
        }

        @NonNull
        @Override
        public TextPairHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated against the parent for its layout params but not attached, since
            // RecyclerView attaches rows itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(2131427765, parent, false);
            return new TextPairHolder(v);
        }

        public static class TextPairHolder extends RecyclerView.ViewHolder {
            public TextView name;
            public TextView content;

            public TextPairHolder(@NonNull View itemView) {
                super(itemView);
                name = itemView.findViewById(2131232696);
                content = itemView.findViewById(R.id.content);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427386);
        // Must run before setupMenu, which reads updateInfo.cloneApkUrl and would fail on a null
        // updateInfo.
        updateInfo = AppContext.getInstance().getUpdateInfo();
        setupMenu();
        RecyclerView recyclerView = findViewById(2131231508);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        List<String> names = new ArrayList<>();
        List<String> contents = new ArrayList<>();
        // Both callbacks capture the same two lists. The adapter is only created in close, so the
        // RecyclerView has none until then.
        run(new OpenCloseAction() {
            @Override
            public void open() {
                TileCodec.readAllSections(names, contents);
            }

            @Override
            public void close() {
                recyclerView.setAdapter(new TextPairAdapter(names, contents));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // statusHelper stays null unless downloadApk has run, so the check is needed.
        if (statusHelper != null) statusHelper.cancel();
    }

    /**
     * Later calls show the same dialog again and call start on the same helper. That helper's file
     * name, URLs and size were fixed from updateInfo on the first call.
     */
    public final void downloadApk() {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);
        progressDialog.show();
        // With versionName "2.1" the message starts with "v2.1_".
        progressDialog.showMessage("v" + updateInfo.versionName + "_共存版.apk");
        if (statusHelper == null)
            (statusHelper = new AppStatusHelper(this, "口袋改版工具盒_v" + updateInfo.versionName + "_共存版.apk", updateInfo.cloneApkUrl, updateInfo.cloneApkUrlGitee, updateInfo.totalSize, 0))
                    .setListener(new DownloadListener() {
                        @Override
                        public void onCompleted(String key, String value) {
                            ActivityIntroduce.getProgressDialog(ActivityIntroduce.this).dismiss();
                        }

                        @Override
                        public void onFailure(String fileName, String error) {
                            ActivityIntroduce.getProgressDialog(ActivityIntroduce.this).dismiss();
                            // Failure dismisses the dialog just as completion does, and also shows
                            // a toast.
                            ToastUtil.showToast("下载失败");
                        }

                        @Override
                        public void onProgress(String fileName, long bytesRead, long totalBytes) {
                            ActivityIntroduce.getProgressDialog(ActivityIntroduce.this).setProgress2(bytesRead, totalBytes);
                        }
                    });
        statusHelper.start();
    }

    public final void setupMenu() {
        // The download entry is only offered when a download URL is known.
        if (AppConfig.IS_TEST) return;
        // Test builds and builds that are not stable get no menu entry at all.
        if (!AppConfig.IS_STABLE) return;
        if (TextUtils.isEmpty(updateInfo.cloneApkUrl)) return;
        MyActionBar toolbar = getOrCreateActionBar();
        toolbar.addItems(new OptionBuilder(MenuAction.NONE, "下载共存版"));
        toolbar.setOnMoreMenuClickListener((menuId, item) -> onMoreMenuClick(menuId, item));
    }

    /**
     * Both arguments are ignored. setupMenu adds only the download entry, so any click starts
     * downloadApk.
     */
    private void onMoreMenuClick(int menuId, OptionBuilder item) {
        downloadApk();
    }
}
