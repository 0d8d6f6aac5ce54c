/*
 * Read-only viewer for the analysis text passed in the "analyzeResult" extra. Apply returns
 * RESULT_OK with isApply set to true. Cancel just finishes, leaving the default RESULT_CANCELED
 * and no data.
 */
package com.bralerex.tools.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bralerex.tools.R;
import com.bralerex.tools.base.BaseActivity;

import io.github.rosemoe.editor.widget.CodeEditor;

import app.settings.AppConfig;
import util.base.base.base.util.app.TileFormat;
import util.base.base.base.ui.theme.EmptyHolder;

/**
 * 展示xse文件的分析结果
 */
public class XseCodeIllustrateActivity extends BaseActivity {

    public CodeEditor codeEditor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xse_code_illustrate);
        // The editor must be found and set up before setText; a null extra is passed to it
        // unchanged.
        initEditor();
        findViewById(R.id.cancel_button).setOnClickListener(this::onCancelClicked);
        findViewById(R.id.apply_button).setOnClickListener(this::onApplyClicked);
        String result = getIntent().getStringExtra("analyzeResult");
        codeEditor.setText(result);
    }

    private void onApplyClicked(View view) {
        // 把“应用”标记回传给前页
        Intent data = new Intent();
        data.putExtra("isApply", true);
        // -1 is Activity.RESULT_OK, which the calling screen checks along with the isApply extra.
        setResult(-1, data);
        finish();
    }

    private void onCancelClicked(View view) {
        finish();
    }

    public final void initEditor() {
        codeEditor = findViewById(R.id.code_editor);
        codeEditor.setEditorLanguage(new TileFormat());
        codeEditor.setColorScheme(new EmptyHolder(this));
        codeEditor.setTypefaceText(AppConfig.MONO_FONT);
        codeEditor.setOverScrollEnabled(false);
        codeEditor.setPinLineNumber(true);
        codeEditor.setScalable(false);
        // Turning off editing, scaling and over-scroll keeps the analysis text fixed, with line
        // numbers pinned while scrolling.
        codeEditor.setEditable(false);
    }
}
