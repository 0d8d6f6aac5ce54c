/*
 * Opens a word-wrapping code editor on a given string. When confirm is pressed, it hands the
 * edited text to a callback and closes. start passes the text and the callback through the shared
 * extras store rather than the Intent, and onCreate reads them back from there. The callback may
 * be null, and then confirm just closes.
 */
package com.bralerex.tools.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bralerex.tools.R;
import com.bralerex.tools.base.BaseActivity;

import io.github.rosemoe.editor.widget.CodeEditor;

import app.ui.dialog.TextPickListener;
import LordaLia.LordaLia.app.app.app.activity.CoverSection;

public class LongTextEditActivity extends BaseActivity {

    public CodeEditor editor;

    public TextPickListener callback = null;

    /**
     * Both values go into extras before the activity starts, because onCreate reads them from
     * there and not from the Intent.
     */
    public static void start(Context context, String text, TextPickListener callback) {
        extras.put("text", text);
        extras.put("callback", callback);
        context.startActivity(new Intent(context, LongTextEditActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_long_text_edit);

        editor = (CodeEditor) findViewById(R.id.editor_view);
        editor.setOverScrollEnabled(false);
        editor.setWordwrap(true);
        editor.setLineNumberEnabled(false);

        // If no text was stored, the editor opens empty.
        String text = extras.getString("text", "");
        callback = (TextPickListener) extras.get("callback");
        editor.setText(text);

        findViewById(R.id.confirm_button).setOnClickListener((v -> onConfirm(v)));
    }

    private void onConfirm(View v) {
        CoverSection.hideSoftInput(this);
        // With no callback, the edited text is dropped and the screen just closes.
        if (callback != null) {
            callback.onPick(editor.getText().toString());
        }
        finish();
    }
}
