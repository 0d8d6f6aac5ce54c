package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bralerex.tools.R;

import app.ui.base.MainThread;
import app.assets.io.FileUtils2;
import app.editor.callback.FileEntry;

/**
 * Log of a background task, one line a step. Lines may be added from any thread, before or after
 * the views exist. The dialog cannot be closed while the task runs; close() ends the task's part,
 * and the log stays up until the user closes it.
 */
public class TaskLogDialog extends ThemedDialog {

    public final StringBuilder log = new StringBuilder();
    public TextView logView;
    public ScrollView scrollView;
    public View closeButton;
    public boolean finished = false;
    public TextView statusView;
    public Button negativeButton;
    public View.OnClickListener negativeListener;
    public String negativeText = "";
    public String status = null;
    public View exportButton;
    public View.OnClickListener exportListener;
    public String header = "";

    public TaskLogDialog(Context context) {
        super(context, R.layout.dlg_task_log);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWidthRatio(0.9);
        logView = findViewById(R.id.task_log_text);
        scrollView = findViewById(R.id.task_log_scroll);
        closeButton = findViewById(R.id.task_log_close);
        closeButton.setOnClickListener(this::onCloseClick);
        statusView = findViewById(R.id.task_log_status);
        negativeButton = findViewById(R.id.task_log_negative);
        negativeButton.setOnClickListener(this::onNegativeClick);
        exportButton = findViewById(R.id.task_log_export);
        exportButton.setOnClickListener(this::onExportClick);
        refresh();
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onNegativeClick(View view) {
        if (negativeListener != null) {
            negativeListener.onClick(view);
        }
    }

    /**
     * A button beside close for the running task, e.g. to stop it; shown until close().
     */
    public void setOnNegativeClickListener(View.OnClickListener listener) {
        MainThread.runOnMain(() -> {
            negativeListener = listener;
            refresh();
        });
    }

    public void setNegativeText(String text) {
        MainThread.runOnMain(() -> {
            negativeText = text;
            refresh();
        });
    }

    /**
     * A new task: clears the log and the status.
     */
    public void clearMessages() {
        MainThread.runOnMain(() -> status = null);
        reset();
    }

    public void appendMessage(String message) {
        setMessage(message);
    }

    private void onExportClick(View view) {
        if (exportListener != null) {
            exportListener.onClick(view);
        }
    }

    public void setOnExportClickListener(View.OnClickListener listener) {
        MainThread.runOnMain(() -> {
            exportListener = listener;
            refresh();
        });
    }

    /**
     * The title of the task's log; kept so the caller can tell which task the log belongs to.
     */
    public void setHeader(String text) {
        header = text;
        setTitle(text);
    }

    public String getHeader() {
        return header;
    }

    public void clear() {
        clearMessages();
    }

    public void appendLog(CharSequence message) {
        setMessage(String.valueOf(message));
    }

    /**
     * Whether no line was added since the last reset; lines added from another thread count once
     * they are posted.
     */
    public boolean isLogEmpty() {
        return log.length() == 0;
    }

    /**
     * Saves the log's lines as UTF-8 text to the file (a document picked through SAF too).
     */
    public void writeTo(FileEntry target) {
        FileUtils2.writeBytes(log.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8), target);
        // The entry holds the length read when the save browser made it (0 for a new file): read
        // it again, so that isValid sees what was written.
        target.length = target.hasDocument() ? target.getDocument().length() : target.toFile().length();
    }

    public void onComplete() {
        close();
    }

    /**
     * A line under the log saying where the task stands; only close() ends the task.
     */
    public void setStatus(String text) {
        MainThread.runOnMain(() -> {
            status = text;
            refresh();
        });
    }

    /**
     * Clears the log for a new task, which then runs until close().
     */
    public void reset() {
        MainThread.runOnMain(() -> {
            log.setLength(0);
            finished = false;
            refresh();
        });
    }

    /**
     * Adds one line to the log.
     */
    public void setMessage(String message) {
        MainThread.runOnMain(() -> {
            if (log.length() > 0) {
                log.append('\n');
            }
            log.append(message);
            refresh();
        });
    }

    /**
     * The task is over: the dialog can be closed now.
     */
    public void close() {
        MainThread.runOnMain(() -> {
            finished = true;
            refresh();
        });
    }

    public final void refresh() {
        setCancelable(finished);
        if (logView == null) {
            return;
        }
        logView.setText(log);
        closeButton.setEnabled(finished);
        statusView.setText(status);
        statusView.setVisibility(status == null ? View.GONE : View.VISIBLE);
        negativeButton.setText(negativeText);
        // The negative button (e.g. stop) is there while the task runs and a listener is set.
        negativeButton.setVisibility(negativeListener != null && !finished ? View.VISIBLE : View.GONE);
        // The log can be exported once the task is over.
        exportButton.setVisibility(exportListener != null && finished ? View.VISIBLE : View.GONE);
        scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
    }
}
