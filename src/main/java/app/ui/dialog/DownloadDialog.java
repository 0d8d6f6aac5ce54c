/*
 * Shows an app update notice and downloads the update package while showing progress. initViews,
 * which runs from onCreate, loads the update info from AppContext and fills in the version and
 * release text. That same info is later used to build the download task. Tapping the progress text
 * asks for file access; once access is granted, the buttons are locked and an AppStatusHelper
 * starts, whose listener reports progress, completion or failure back to this dialog. Completion
 * and failure unlock the buttons again, and detaching the window cancels any running task.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;

import com.google.android.material.R;
import com.wang.avi.AVLoadingIndicatorView;

import app.db.callback.DownloadListener;
import app.cache.UpdateInfo;
import app.tools.core.settings.AppContext;
import app.main.core.util.AppStatusHelper;
import app.util.ToastUtil;
import app.util.PermissionUtils;

public class DownloadDialog extends Dialog {

    /**
     * Host activity, used for the download task, toasts and string lookups.
     */
    public final ComponentActivity activity;
    public TextView cancelButton;

    /**
     * Current download. It is null before the first start and again after the window detaches, so
     * startDownload then builds a new one.
     */
    public AppStatusHelper downloadTask;
    public AVLoadingIndicatorView loadingView;
    public TextView progressText;
    /**
     * Set by initViews, so the ignore button and startDownload rely on onCreate having run first.
     */
    public UpdateInfo updateInfo;

    public DownloadDialog(@NonNull ComponentActivity activity) {
        // 主题：对话框实例最开始显示的主题
        super(activity, 2131886323);
        this.activity = activity;
    }

    // 重新开始下载
    private void restartDownload() {
        // Locks the buttons before starting, so the dialog cannot be cancelled while the task
        // restarts.
        setButtonsEnabled(false);
        startDownload();
    }

    private void onIgnoreClicked(View view) {
        // Stores this update's version code as one to skip, then closes.
        AppContext.getInstance().setIgnoreAppUpdateVersion(updateInfo.versionCode);
        dismiss();
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    private void onDownloadClicked(View view) {
        // The buttons are locked and the download started only inside the grant callback; if
        // access is not granted, nothing changes.
        PermissionUtils.requestFileAccess(new PermissionUtils.ExternalStorageCallbackAdapter() {
            @Override
            public void onGranted() {
                setButtonsEnabled(false);
                startDownload();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // During a download the cancel button is disabled, so back shows a toast instead of
        // closing the dialog.
        if (!cancelButton.isEnabled()) {
            ToastUtil.makeToast(activity, 2131820672);
        } else {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427417);

        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Outside taps never close the dialog; it closes only through the buttons or the back key.
        setCanceledOnTouchOutside(false);

        initViews();
        cancelButton.setOnClickListener(this::onCancelClicked);
        // The progress text also acts as the download button.
        progressText.setOnClickListener(this::onDownloadClicked);
        findViewById(R.id.ignore).setOnClickListener(this::onIgnoreClicked);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels a task that is still held and drops it, so a later start builds a fresh one.
        if (downloadTask != null) {
            downloadTask.cancel();
            downloadTask = null;
        }
    }

    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    public final void setProgress(long currentBytes, long totalBytes) {
        // Zero bytes shows the loading indicator and leaves the previous text in place.
        if (currentBytes == 0) {
            loadingView.setVisibility(View.VISIBLE);
            return;
        }
        loadingView.setVisibility(View.GONE);
        // Percent of the total; for example, 512 of 1024 bytes gives 50.0, which is shown as
        // "50.00%".
        double progress = currentBytes / (double) totalBytes * 100;
        String progressStr;
        // Exactly 0 or 100 drops the decimals, so a finished download reads "100%".
        if (progress == 0 || progress == 100) {
            progressStr = String.valueOf((int) progress);
        } else {
            progressStr = String.format("%.2f", progress);
        }
        progressText.setText(progressStr + "%");
    }

    public final void showDownloadFailed() {
        progressText.setText("下载失败");
        setButtonsEnabled(true);
    }

    /**
     * Enabled means idle: the progress text and cancel button accept taps, cancel turns red and
     * the dialog can be cancelled; disabled greys out cancel and blocks cancelling.
     */
    public final void setButtonsEnabled(boolean enable) {
        if (enable) {
            progressText.setEnabled(true);
            cancelButton.setEnabled(true);
            cancelButton.setTextColor(0xfff64d48);
            setCancelable(true);
        } else {
            progressText.setEnabled(false);
            cancelButton.setEnabled(false);
            cancelButton.setTextColor(0xffaaaaaa);
            setCancelable(false);
        }
    }

    // 启动下载任务
    public final void startDownload() {
        // An existing task is reused, so a retry calls start on the same task; a new task's file
        // name includes the version code.
        if (downloadTask == null) {
            downloadTask = new AppStatusHelper(
                    activity,
                    "口袋改版工具盒_v" + updateInfo.versionCode + ".apk",
                    updateInfo.apkUrl,
                    updateInfo.apkUrlGitee,
                    updateInfo.totalSize,
                    updateInfo.splitCount
            );
            downloadTask.setListener(new DownloadListener() {
                @Override
                public void onProgress(String file, long current, long total) {
                    setProgress(current, total);
                }

                @Override
                public void onCompleted(String file, String path) {
                    // Success only unlocks the buttons; the dialog stays open.
                    setButtonsEnabled(true);
                }

                @Override
                public void onFailure(String url, String error) {
                    showDownloadFailed();
                }
            });
        }
        downloadTask.start();
    }

    public final void initViews() {
        updateInfo = AppContext.getInstance().getUpdateInfo();

        TextView versionText = findViewById(2131232697);
        // Fills the version line by formatting a string resource with the version code.
        versionText.setText(activity.getString(2131820799, updateInfo.versionCode));

        TextView contentText = findViewById(androidx.transition.R.id.content);
        contentText.setText(updateInfo.content);

        cancelButton = findViewById(2131232520);
        progressText = findViewById(2131232645);
        loadingView = findViewById(2131231815);
    }

    /**
     * Restarts the download with the buttons locked, reusing the current task if one is held.
     */
    public void retry() {
        restartDownload();
    }
}
