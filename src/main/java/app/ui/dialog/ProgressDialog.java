/*
 * Shows a message, a percentage label and a progress bar. Updates go through View.post, so they
 * run on the UI thread even when called from a worker thread. The views are only found in
 * onCreate, so showMessage and setProgress2 need the dialog to have been created first.
 */
package app.ui.dialog;

import com.bralerex.tools.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.math.BigDecimal;

import app.ui.base.BaseDialog2;
import app.util.ToastUtil;
import app.util.HexFormat;

public class ProgressDialog extends BaseDialog2 {
    public TextView messageText;
    public TextView percentText;
    public ProgressBar progressBar;

    public ProgressDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_2_progress);

        setCanceledOnTouchOutside(false);

        messageText = findViewById(R.id.dialog_progress_text);
        percentText = findViewById(R.id.dialog_progress_percent);
        progressBar = findViewById(R.id.dialog_progress);
    }

    public void showMessage(String message) {
        messageText.post(() -> applyMessage(message));
    }

    @SuppressLint("SetTextI18n")
    public void setProgress2(long progress, long avg) {
        percentText.post(() -> updateProgress(progress, avg));
    }

    /**
     * HexFormat.percent turns progress against avg into a BigDecimal percentage. The label shows
     * it as a float, for example "37.5%", while the bar gets the truncated integer, 37.
     */
    private void updateProgress(long progress, long avg) {
        BigDecimal hundred = HexFormat.percent(progress, avg, 2);
        percentText.setText(hundred.floatValue() + "%");
        progressBar.setProgress(hundred.intValue());
    }

    private void applyMessage(String message) {
        messageText.setText(message);
    }

    /**
     * super is not called, so the back key shows a toast instead of closing the dialog.
     */
    @Override
    public void onBackPressed() {
        ToastUtil.showToast("正在下载中，请稍后...");
    }
}
