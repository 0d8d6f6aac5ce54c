package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bralerex.tools.R;

import app.ui.base.MainThread;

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

    public TaskLogDialog(Context context) {
        super(context, R.layout.dlg_task_log);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logView = findViewById(R.id.task_log_text);
        scrollView = findViewById(R.id.task_log_scroll);
        closeButton = findViewById(R.id.task_log_close);
        closeButton.setOnClickListener(this::onCloseClick);
        refresh();
    }

    private void onCloseClick(View view) {
        dismiss();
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
        scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
    }
}
