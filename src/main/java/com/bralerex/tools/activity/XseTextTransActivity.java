/*
 * Shows a list of text entries, translates each entry's source text one at a time (starting on a
 * background thread), and lets the user confirm the results. start() puts the list and a result
 * callback into sessionStore, and onCreate reads them back; if either is missing, the screen
 * closes at once. Translation runs as a chain: translateNext sends one entry to gbaColor, and the
 * callback stores the result and triggers the next step. The outcome is posted to the UI thread
 * when the index passes the end, an error arrives, or cancellation is seen. Confirming returns
 * only the entries that got a non-empty translation.
 */
package com.bralerex.tools.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerex.tools.R;
import com.bralerex.tools.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.drag.sort.SectionAdapter;
import app.drag.sort.LayoutAdapter;
import app.drag.sort.ViewHolder;
import app.db.callback.ValueCallback2;
import app.core.base.common.translate.GbaColor;
import app.ui.base.MainThread;

import data.model.text.script.xse.entity.TileFormat;

public class XseTextTransActivity extends BaseActivity {

    public List<TileFormat> textList = new ArrayList<>();

    public TranslateAdapter adapter;
    public GbaColor gbaColor;

    public ValueCallback<List<TileFormat>> callback;
    /**
     * Set from the loading dialog's click and checked only when a translation arrives, so the
     * request in progress still completes first.
     */
    public AtomicBoolean cancelled = new AtomicBoolean(false);

    public static void start(Context context, List<TileFormat> textList, ValueCallback<List<TileFormat>> callback) {
        sessionStore.put("textList", textList);
        sessionStore.put("callback", callback);
        context.startActivity(new Intent(context, XseTextTransActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xse_text_trans);

        textList = (List<TileFormat>) sessionStore.get("textList");
        callback = (ValueCallback<List<TileFormat>>) sessionStore.get("callback");
        if (textList == null || callback == null) {
            finish();
            return;
        }

        adapter = new TranslateAdapter();
        gbaColor = new GbaColor();
        gbaColor.setLoadingDialog(getLoadingDialog());

        findViewById(R.id.btnBack).setOnClickListener(this::onBackClick);
        findViewById(R.id.btnConfirm).setOnClickListener(this::onConfirmClick);

        RecyclerView rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(new SectionAdapter(adapter));

        adapter.setItems(textList);

        //开始翻译
        startTranslation();
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onConfirmClick(View v) {
        submitResults();
    }

    /**
     * Index i in textList pairs with key i in adapter.translations. Before translation finishes,
     * the map is empty and the callback receives an empty list. Example: three entries with
     * translations only at 0 and 2 yield a two-entry list, each entry having "= " plus its
     * translation appended.
     */
    public final void submitResults() {
        List<TileFormat> list = new ArrayList<>();
        for (int i = 0; i < textList.size(); i++) {
            String translation = adapter.translations.get(i);
            if (!TextUtils.isEmpty(translation)) {
                TileFormat textInfo = textList.get(i);
                textInfo.appendTranslation("= " + translation);

                list.add(textInfo);
            }
        }

        callback.onReceiveValue(list);
        finish();
    }

    public final void startTranslation() {

        getLoadingDialog().setOnClickListener(this::onCancelClick);
        showLoadingWithMessage("正在翻译");

        // doneCount counts stored results, and results maps each entry position to its translated
        // text.
        AtomicInteger doneCount = new AtomicInteger();
        AtomicBoolean failed = new AtomicBoolean(false);
        Map<Integer, String> results = new HashMap<>();

        Runnable postResult = () -> postTranslationResult(failed, doneCount, results);

        // The one-element array lets the callback below call a runnable that is only assigned
        // after the callback is built.
        Runnable[] nextStep = new Runnable[1];

        AtomicInteger index = new AtomicInteger(0);

        ValueCallback2<String> translateCallback = new ValueCallback2<String>() {
            @Override
            public void accept(@NonNull String s) {
                // The result is stored before the index advances, so it lands under the position
                // of the entry that was sent.
                results.put(index.get(), s);
                doneCount.incrementAndGet();

                if (cancelled.get()) {
                    postResult.run(); //取消了
                } else {
                    index.incrementAndGet();
                    nextStep[0].run();
                }
            }

            @Override
            public void onError(int i, String s) {
                failed.set(true);
                postResult.run();
            }
        };

        nextStep[0] = () -> translateNext(index, postResult, translateCallback);

        MainThread.runInBackground(nextStep[0]);
    }

    private void translateNext(AtomicInteger index, Runnable done, ValueCallback2<String> callback) {
        // Reaching the end runs the completion step. For an empty list this happens immediately,
        // the "done" toast shows, and the adapter is left unchanged because doneCount is 0.
        if (index.get() >= textList.size()) {
            done.run();  //总翻译完成
            return;
        }

        String text = textList.get(index.get()).getSourceText();
        gbaColor.translate(text, callback);
    }

    private void onCancelClick(View v) {
        //正在取消
        cancelled.set(true);
    }

    /**
     * Completion can be reached from the translation callback's thread, so the UI work is moved
     * onto the UI thread.
     */
    private void postTranslationResult(AtomicBoolean failed, AtomicInteger doneCount, Map<Integer, String> results) {
        runOnUiThread(() -> onTranslationDone(failed, doneCount, results));
    }

    private void onTranslationDone(AtomicBoolean failed, AtomicInteger doneCount, Map<Integer, String> results) {
        dismissLoading();

        // Cancellation is checked before failure, so a cancelled run reports cancellation even if
        // an error was also flagged.
        if (cancelled.get()) {
            showToast("翻译取消");
            finishDelayed();
        } else if (failed.get()) {
            showToast("翻译出错");
            finishDelayed();
        } else {
            showToast("翻译完毕");
            if (doneCount.get() > 0) {
                // Replaces the adapter's map with the results, keyed by the same positions as
                // textList.
                adapter.translations = results;
                adapter.notifyAllChanged();
            }
        }
    }

    /**
     * Binds rows by position, so translation keys must match the positions of the list given to
     * setItems.
     */
    public static class TranslateAdapter extends LayoutAdapter<TileFormat> {

        public Map<Integer, String> translations = new HashMap<>();

        public TranslateAdapter() {
            super(R.layout.item_text_trans);
        }

        @Override
        public void onBind(ViewHolder<TileFormat> holder, TileFormat item, int position, int type) {
            TextView tvOrigin = (TextView) holder.findViewById(R.id.tvOrigin);
            TextView tvTranslation = (TextView) holder.findViewById(R.id.tvTranslation);

            tvOrigin.setText(item.getSourceText());

            String translation = translations.get(position);
            // A missing or empty translation is shown as "-".
            if (!TextUtils.isEmpty(translation)) {
                tvTranslation.setText(translation);
            } else {
                tvTranslation.setText("-");
            }
        }
    }
}
