/*
 * Opens a settings screen that hosts an AiSettingsFragment for a GbaColor translator and wires up
 * to five tab views to the fragment's dialogs. The caller's translator and completion callback are
 * passed through the static extras store: start puts them there and onCreate reads them back, so
 * start has to run before the activity is created. The callback runs when the screen finishes or
 * is destroyed, so the caller can react once editing ends.
 */
package com.bralerex.tools.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.caltedex.widget.draw.DrawablesCompatTextView;
import com.bralerex.tools.R;
import com.bralerex.tools.base.BaseActivity;

import app.ui.dialog.GameLoader;
import app.about.ui.AiSettingsFragment;
import app.core.base.common.translate.GbaColor;

public class TransConfigsActivity extends BaseActivity {

    /**
     * These keys must match the ones onCreate reads back.
     */
    public static void start(Context context, GbaColor translateManager, Runnable callback) {
        extras.put("translator", translateManager);
        extras.put("callback", callback);
        Intent intent = new Intent(context, TransConfigsActivity.class);
        context.startActivity(intent);
    }


    public GbaColor translator;
    public Runnable callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trans_configs);

        // Falls back to a new GbaColor when nothing is stored under the key.
        translator = extras.getOrDefault("translator", new GbaColor());
        translator.setLoadingDialog(new GameLoader(this));

        callback = (Runnable) extras.get("callback");
        fragment = new AiSettingsFragment(translator, true);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .commitAllowingStateLoss();

        // Only the DrawablesCompatTextView children count as tabs
        LinearLayout containerRaido = findViewById(R.id.container_trans_sw);
        // radioCount advances only for matching children, so the first DrawablesCompatTextView is
        // tab 0 even if other views sit between them. A sixth or later matching child gets no
        // listener.
        for (int i = 0, radioCount = 0; i < containerRaido.getChildCount(); i++) {
            View childAt = containerRaido.getChildAt(i);
            if (childAt instanceof DrawablesCompatTextView child) {
                switch (radioCount++) {
                    case 0:
                        child.setOnClickListener(this::onTab0Click);
                        break;
                    case 1:
                        child.setOnClickListener(this::onTab1Click);
                        break;
                    case 2:
                        child.setOnClickListener(this::onTab2Click);
                        break;
                    case 3:
                        child.setOnClickListener(this::onTab3Click);
                        break;
                    case 4:
                        child.setOnClickListener(this::onTab4Click);
                        break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When finish has already run, it cleared callback, so the callback is not run a second
        // time here.
        if (callback != null) {
            callback.run();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Clearing the field after running it stops onDestroy from running the same callback
        // again.
        if (callback != null) {
            callback.run();
            callback = null;
        }
    }


    /**
     * Assigned in onCreate before any tab listener is attached, because every tab handler calls
     * straight into it.
     */
    public AiSettingsFragment fragment;

    private void onTab0Click(View view) {
        fragment.showPaletteDialog();
    }

    private void onTab1Click(View view) {
        fragment.showBaiduDialog();
    }

    private void onTab2Click(View view) {
        fragment.showBaiLianDialog();
    }

    private void onTab3Click(View view) {
        fragment.showDeepSeekConfigDialog();
    }

    private void onTab4Click(View view) {
        fragment.showApiSettingsDialog();
    }

}
