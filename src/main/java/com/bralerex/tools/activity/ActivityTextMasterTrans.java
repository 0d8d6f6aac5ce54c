/*
 * Runs a batch translation screen. It receives an entry list and a result callback through the
 * shared `extras` map and shows the entries that have no translation yet, or, with the toggle on,
 * those that do. It then sends the shown kind of entries to the translator one at a time.
 * `TranslationCache` holds position-indexed copies of the originals plus a map of translated
 * copies keyed by that index. A run pulls items from it with `nextItem` and merges its results
 * into the map only when the run ends, after which the list is rebuilt from the cache. Confirming
 * hands a merged list back to the callback.
 */
package com.bralerex.tools.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bralerex.tools.R;
import com.bralerex.tools.base.BaseActivity;
import com.bralerex.tools.widget.FastScrollRecyclerView;
import com.bralerex.tools.widget.ToggleButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.ui.base.MainThread;
import app.util.fn.compare.TileSet;
import app.app.core.core.core.util.StringUtils;
import app.ui.main.adapter.ImportCallback;
import app.db.callback.ValueCallback2;
import app.ui.dialog.TaskLogDialog;
import app.ui.dialog.ValueEditDialog;
import app.tools.core.callbacks.TextTransComparator;
import app.about.ui.AiSettingsFragment;
import app.input.codec.EntryList;
import app.util.NumberUtils;
import app.core.base.common.translate.GbaColor;

public class ActivityTextMasterTrans extends BaseActivity {

    public ValueCallback<EntryList> callback;

    public FastScrollRecyclerView textList;
    public ImportCallback adapter;
    public ValueEditDialog valueEditDialog;
    public Button translateButton;
    public ToggleButton toggleButton;
    public TaskLogDialog hintDialog;
    public GbaColor translateManager;

    /**
     * Position in the adapter's current list, not the entry's original index; it is set by
     * `showEditor` and read when the edit dialog reports a choice.
     */
    public int selectedIndex = 0;
    /**
     * Set by the stop button and read both by the per-item callback, to end the chain early, and
     * by `showResult`, to pick the closing message.
     */
    public final AtomicBoolean stopRequested = new AtomicBoolean(false);

    public final TranslationCache cache = new TranslationCache();

    /**
     * Arguments travel through the static `extras` map rather than the Intent, so `onCreate` reads
     * them back by the same keys.
     */
    public static void start(Context context, EntryList pokeTextArray, ValueCallback<EntryList> callback) {
        extras.put("pokeTextArray", pokeTextArray);
        extras.put("callback", callback);
        context.startActivity(new Intent(context, ActivityTextMasterTrans.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_text_master_trans);
        requestExit("再按一次退出页面");

        callback = (ValueCallback<EntryList>) extras.get("callback");
        // Without a callback there is nowhere to return results, so the screen closes at once.
        if (callback == null) {
            finish();
            return;
        }

        translateManager = new GbaColor();

        translateManager.setLoadingDialog(getLoadingDialog());

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, new AiSettingsFragment(translateManager, false))
                .commitAllowingStateLoss();

        EntryList pokeTextArray = (EntryList) extras.get("pokeTextArray");
        // A missing array leaves the cache empty, so the list shows nothing and the translate
        // button only shows the empty-list toast.
        if (pokeTextArray != null) cache.load(pokeTextArray);

        textList = findViewById(R.id.lv_list);
        toggleButton = findViewById(R.id.tb_toggle);
        translateButton = findViewById(R.id.btn_translate);

        hintDialog = new TaskLogDialog(this);
        hintDialog.setOnNegativeClickListener(this::onStopClick);

        adapter = new ImportCallback(this, cache.getUntranslated());
        textList.setAdapter(adapter);
        adapter.setListener(this::showEditor);

        valueEditDialog = new ValueEditDialog(this);
        valueEditDialog.setOnOptionChosenListener(this::onOptionChosen);

        translateButton.setOnClickListener(this::onTranslateClick);
        toggleButton.setOnCheckedChangeListener(this::updateButtonText);

        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
        findViewById(R.id.btn_confirm).setOnClickListener(this::onConfirmClick);
    }

    private void showEditor(EntryList.EmptyStub item, int index) {
        selectedIndex = index;
        valueEditDialog.setEntry(item);
        valueEditDialog.show();
    }

    private void onOptionChosen(View view) {
        adapter.setItem(selectedIndex, valueEditDialog.getValue());
        // A row edited by hand counts as translated, so 确定 hands it back.
        EntryList.EmptyStub edited = adapter.items.get(selectedIndex);
        // `edited.index` is the original position set by `TranslationCache.load`, so the edit
        // lands on the right key even though `selectedIndex` is a list position.
        cache.translated.put(edited.index, edited);
    }

    private void onTranslateClick(View view) {
        startTranslation();
    }

    public final void startTranslation() {
        if (adapter.isEmpty()) {
            showToast("当前文本列表为空");
            return;
        }

        hintDialog.setTitle("翻译文本");
        hintDialog.setNegativeText("停止翻译");
        hintDialog.clearMessages();
        hintDialog.show();

        stopRequested.set(false);
        hintDialog.appendMessage("开始翻译");
        // The toggle's state at start fixes the mode for the whole run: checked re-sends entries
        // already translated, unchecked sends only untranslated ones.
        boolean retranslate = toggleButton.isChecked();

        long startTime = System.currentTimeMillis();
        AtomicInteger completed = new AtomicInteger(0);
        AtomicBoolean failed = new AtomicBoolean(false);
        cache.reset(retranslate);

        // Results of this run are kept apart from `cache.translated` until `finishTranslation`, so
        // the cache's translated/untranslated split stays fixed while `nextItem` scans it.
        HashMap<Integer, EntryList.EmptyStub> translated = new HashMap<>();

        Runnable next = () -> finishTranslation(translated, retranslate, failed, completed, startTime);

        // A one-slot array lets the callback call the step runnable that is created after it; the
        // slot is filled in the same expression that schedules the first step, before any callback
        // can fire.
        Runnable[] nextHolder = new Runnable[1];
        ValueCallback2<String> callbackOne = new ValueCallback2<String>() {
            @Override
            public void accept(@NonNull String translatedText) {
                EntryList.EmptyStub item = cache.current;


                // The stored result is a duplicate, so the original copy in `entries` keeps its
                // source text and a later re-translation sends that text again.
                EntryList.EmptyStub translatedItem = item.duplicate();
                translatedItem.text = translatedText;

                NumberUtils.formatInt(item.address);
                String originalText = item.text;

                translated.put(item.index, translatedItem);

                hintDialog.appendMessage(NumberUtils.formatInt(item.address)
                        + "=" + translatedText);

                completed.incrementAndGet();
                if (stopRequested.get()) {
                    // 立即把当前已翻译的放回缓存，结束后刷新
                    next.run();
                    return;
                }
                // Starts the next item directly from this callback, so each request waits for the
                // one before it to finish.
                nextHolder[0].run();

            }

            @Override
            public void onError(int code, String message) {
                hintDialog.appendMessage(message);
                failed.set(true);
                // An error ends the run, yet results gathered before it are still merged by
                // `finishTranslation`.
                next.run();
            }
        };

        MainThread.runInBackground(nextHolder[0] = () -> translateOne(next, callbackOne));
    }

    private void translateOne(Runnable onDone, ValueCallback2<String> callbackOne) {
        // `nextItem` also records the item in `cache.current`, which the callback reads to know
        // which entry the text belongs to; this works because only one request is in flight at a
        // time.
        EntryList.EmptyStub item = cache.nextItem();
        if (item == null) {
            // 队列耗尽
            onDone.run();
            return;
        }
        translateManager.translate(item.text, callbackOne);
    }

    private void finishTranslation(HashMap<Integer, EntryList.EmptyStub> translated, boolean retranslate, AtomicBoolean failed, AtomicInteger completed, long startTime) {
        // Entries translated in this run replace earlier translations with the same index.
        cache.translated.putAll(translated);

        List<EntryList.EmptyStub> newItems = retranslate
                ? cache.getTranslatedEntries()
                : cache.getUntranslated();

        // The list and dialog are touched only on the UI thread, since this can run from the
        // translator's callback thread.
        runOnUiThread(() -> showResult(failed, completed, startTime, newItems));
    }

    private void onStopClick(View view) {
        stopRequested.set(true);
        hintDialog.setNegativeText("正在停止");
    }

    private void showResult(AtomicBoolean failed, AtomicInteger completed, long startTime, List<EntryList.EmptyStub> newItems) {
        // A stop takes precedence over an error in the final message.
        if (stopRequested.get()) {
            hintDialog.appendMessage("翻译中断");
        } else {
            String resultText = failed.get() ? "翻译出错" : "翻译完毕";
            hintDialog.appendMessage(resultText);
        }

        hintDialog.appendMessage("已翻译" + completed.get() + "条文本");
        String timeElapsed = "用时：" + StringUtils.formatDuration(System.currentTimeMillis() - startTime);
        hintDialog.appendMessage(timeElapsed);
        hintDialog.setStatus("完毕");
        hintDialog.close();

        // With nothing translated the list is left as it was.
        if (completed.get() > 0) {
            adapter.setEntries(newItems);
            textList.updateThumb();
        }
    }

    private void updateButtonText(boolean isChecked, boolean isCallback) {
        // Only changes flagged as callbacks update the label and list.
        if (isCallback) {
            // true 代表重新翻译（显示已翻译），false 代表开始翻译（显示未翻译）
            translateButton.setText(isChecked ? "重新翻译" : "开始翻译");

            List<EntryList.EmptyStub> newItems = isChecked
                    ? cache.getTranslatedEntries()
                    : cache.getUntranslated();

            adapter.setEntries(newItems);
            textList.updateThumb();
        }
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onConfirmClick(View view) {
        if (cache.translated.isEmpty()) {
            showToast("未翻译任何文本");
            return;
        }
        callback.onReceiveValue(cache.toEntryList());
        finish();
    }

    @Nullable
    @Override
    public String getTitleText() {
        return "批量文本翻译";
    }

    /**
     * Holds position-indexed copies of the source entries and translations keyed by the same
     * index; `nextIndex`, `retranslate` and `current` are cursor state for one run.
     */
    public static class TranslationCache {
        public final List<EntryList.EmptyStub> entries = new ArrayList<>();
        public final HashMap<Integer, EntryList.EmptyStub> translated = new HashMap<>();
        public int nextIndex = 0;
        public boolean retranslate = true;
        public EntryList.EmptyStub current = null;
        public TranslationCache() {
        }

        public void load(EntryList pokeTextArray) {
            entries.clear();
            List<EntryList.EmptyStub> es = pokeTextArray.getEntries();
            for (int i = 0; i < es.size(); i++) {
                // Each item is a copy given `index = i`; `nextItem` relies on this by using `i`
                // both as the map key and as the list position.
                EntryList.EmptyStub item = es.get(i).copy();
                item.index = i;
                entries.add(item);
            }
        }

        /**
         * Returns the next entry at or after `nextIndex` whose translated state matches the mode,
         * or null when none is left. For example, with five entries, translations for 1 and 3, and
         * `retranslate` false, successive calls return 0, 2, 4, then null, moving `nextIndex` to
         * 1, 3, 5.
         */
        public EntryList.EmptyStub nextItem() {
            if (nextIndex >= entries.size()) return null;

            EntryList.EmptyStub match = null;

            // 寻找下一个符合当前模式（已翻译或未翻译）的对象
            for (int i = nextIndex; i < entries.size() && match == null; i++) {
                if (retranslate
                        ? translated.containsKey(i)
                        : !translated.containsKey(i)) {
                    match = entries.get(i);
                }
            }

            if (match == null) {
                // Pushing the cursor to the maximum makes every later call return null at the size
                // check without scanning.
                nextIndex = Integer.MAX_VALUE;
                // 也是 null，表示本轮结束
            } else {
                match.markSelected();

                // 指针推进
                nextIndex = match.index + 1;
            }
            current = match;
            return match;
        }

        /**
         * Only rewinds the cursor and sets the mode; translations already stored are kept.
         */
        public void reset(boolean retranslate) {
            this.nextIndex = 0;
            this.retranslate = retranslate;
        }

        /**
         * Keeps the source order of `entries`.
         */
        public List<EntryList.EmptyStub> getUntranslated() {
            List<EntryList.EmptyStub> list = new ArrayList<>();
            for (EntryList.EmptyStub e : entries) {
                if (!translated.containsKey(e.index)) {
                    list.add(e);
                }
            }
            return list;
        }

        public List<EntryList.EmptyStub> getTranslatedEntries() {
            // 已翻译的条目，按原始索引排序
            return TileSet.sorted( translated.values(),TextTransComparator.INSTANCE);
        }

        public static int compareByIndex(EntryList.EmptyStub aEntry, EntryList.EmptyStub bEntry) {
            // `Integer.compare` orders by ascending index without the overflow a subtraction could
            // hit.
            return Integer.compare(aEntry.index, bEntry.index);
        }

        /**
         * Builds a list with the same length and order as the source, using a translated copy
         * where one exists and the original copy otherwise.
         */
        public EntryList toEntryList() {
            List<EntryList.EmptyStub> list = new ArrayList<>();
            for (EntryList.EmptyStub e : entries) {
                if (translated.containsKey(e.index)) {
                    list.add(translated.get(e.index));
                } else {
                    list.add(e);
                }
            }
            return new EntryList(list);
        }
    }
}
