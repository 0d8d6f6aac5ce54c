package com.bralerex.tools.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.bralerex.tools.R;
import com.bralerex.tools.base.BaseActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import app.crash.CrashHandler;
import app.db.callback.OpenCloseAction;

/**
 * Feedback page of the about page: the errors the app has collected (CrashHandler's cumulative
 * log), newest last, as selectable text that can be copied into a report to the author.
 */
public class BugCollectionTableActivity extends BaseActivity {
    public TextView contentView;
    public String collected = "";

    @Override
    public String getTitleText() {
        return "反馈";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bug_collection);
        getOrCreateActionBar().setTitle("反馈");
        contentView = findViewById(R.id.tv_bug_collection);
        // The log can be long, so it is read off the main thread behind the loading dialog.
        run("正在读取", new OpenCloseAction() {
            @Override
            public void open() {
                collected = readCollected();
            }

            @Override
            public void close() {
                showCollected();
            }
        });
    }

    public final void showCollected() {
        if (TextUtils.isEmpty(collected)) {
            contentView.setText("暂无错误记录");
        } else {
            contentView.setText(collected);
        }
    }

    /**
     * A missing or unreadable log gives an empty string.
     */
    public static String readCollected() {
        if (!CrashHandler.ERROR_ALL_FILE.exists()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(CrashHandler.ERROR_ALL_FILE))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString().trim();
    }
}
