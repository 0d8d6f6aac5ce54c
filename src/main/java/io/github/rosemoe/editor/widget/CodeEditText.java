/*
 * An EditText that colors its own text from the results of a syntax analyzer. Each edit, scheme
 * change or language change calls scheduleHighlight, which throttles requests to one per 50 ms and
 * hands a snapshot of the text to the analyzer. The analyzer reports back through
 * onHighlightComplete, which posts the span update to the view's message queue.
 * applyHighlightSpans then discards the result if the text has changed since the snapshot;
 * otherwise it replaces every foreground color span with spans built from the result's per-line
 * layers.
 */
package io.github.rosemoe.editor.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import app.resources.colors.palette.language.BaseListAdapter;
import app.resources.colors.palette.scheme.DensityUtils;
import app.resources.colors.palette.util.TileFormat;
import app.resources.colors.palette.util.TextChangedDefaults;
import app.resources.colors.palette.util.AppPaths;
import app.resources.colors.palette.builtin.plain.MapInfo;
import app.css.rule.PooledSpan;

public class CodeEditText extends AppCompatEditText implements AppPaths.HighlightListener {

    public AppPaths appPaths;
    /**
     * Time in milliseconds of the last request that passed the early checks in scheduleHighlight;
     * it drives the 50 ms throttle.
     */
    public volatile long lastRunTime = 0;
    /**
     * The deferred highlight currently posted, if any, kept so a newer request can cancel it.
     */
    public Runnable delayedRunnable;

    public DensityUtils colorScheme = new DensityUtils();

    public ReentrantLock spanLock = new ReentrantLock();

    public CodeEditText(@NonNull Context context) {
        super(context);
        addTextWatcher();
    }

    public CodeEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addTextWatcher();
    }

    public CodeEditText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextWatcher();
    }

    /**
     * getText may return null; an empty SpannableString lets callers skip null checks, though
     * spans set on it are lost.
     */
    private @NonNull Spannable getSpannableText() {
        return getText() != null ? getText() : new SpannableString("");
    }

    public static void onTextEdited(CodeEditText text) {
        text.scheduleHighlight();
    }

    private void runHighlight() {
        appPaths.analyze(new TextChangedDefaults(getSpannableText()));
        // Clearing this tells scheduleHighlight there is no posted runnable left to cancel.
        delayedRunnable = null;
    }

    private void applyHighlightSpans(TextChangedDefaults text, AppPaths paths) {

        spanLock.lock();

        Spannable spannableText = getSpannableText();
        // The result is stale if the text was edited after the snapshot was taken, so nothing is
        // applied; the lock must be released before returning.
        if (!text.toString().equals(spannableText.toString())) {
            spanLock.unlock();
            return;
        }

        // Only foreground color spans are removed, so other spans on the text stay.
        for (ForegroundColorSpan oldSpan : spannableText.getSpans(0, spannableText.length(), ForegroundColorSpan.class)) {
            spannableText.removeSpan(oldSpan);
        }
        List<List<PooledSpan>> spans = paths.getResult().getLayers();
        List<TileFormat> lines = text.getLines();
        for (int line = 0; line < lines.size(); line++) {
            TileFormat lineStr = lines.get(line);
            // Lines beyond the result's layers are left uncolored.
            if (line < spans.size()) {
                List<PooledSpan> lineSpans = spans.get(line);
                for (int index = 0; index < lineSpans.size(); index++) {
                    int startCol = lineSpans.get(index).offset;
                    // Each span runs to the next span's offset, and the last one runs to the line
                    // end: offsets 0 and 4 on a 10-character line give columns [0,4) and [4,10).
                    int endCol = (index + 1 < lineSpans.size()) ? lineSpans.get(index + 1).offset : lineStr.length();
                    // The line and column pair becomes an absolute offset into the whole text.
                    int startIndex = text.toCharIndex(line, startCol);
                    int endIndex = text.toCharIndex(line, endCol);
                    spannableText.setSpan(
                            new ForegroundColorSpan(colorScheme.getColor(lineSpans.get(index).type)), startIndex,
                            endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        spanLock.unlock();
    }

    public void setColorScheme(@NonNull DensityUtils scheme) {
        colorScheme = scheme;
        scheduleHighlight();
    }

    public void setEditorLanguage(@Nullable BaseListAdapter language) {

        // Use a default language if none is passed
        if (language == null) {
            language = new MapInfo();
        }

        // The old analyzer is released and detached so its late results cannot repaint the text.
        if (appPaths != null) {
            appPaths.release();
            appPaths.setHighlightListener(null);
        }

        appPaths = new AppPaths(language.getSpec());
        appPaths.setHighlightListener(this);


        scheduleHighlight();
    }

    public final void scheduleHighlight() {
        if (appPaths == null)
            return;
        if (getSpannableText().length() == 0)
            return;
        Runnable runnable = () -> {
            runHighlight();
        };
        long currentTime = System.currentTimeMillis();
        // If a call comes at 1000 ms after a quiet period, it runs at once. A call at 1030 is
        // deferred to 1080, replacing any deferred run that is still pending.
        if (currentTime - lastRunTime > 50) {
            runnable.run();
        } else {
            if (delayedRunnable != null) {
                removeCallbacks(delayedRunnable);
            }
            delayedRunnable = runnable;
            postDelayed(runnable, 50);
        }
        lastRunTime = currentTime;
    }

    /**
     * The latest posted span update, so a newer result replaces one that has not run yet.
     */
    public Runnable pendingHighlight;

    @Override
    public synchronized void onHighlightComplete(AppPaths paths, TextChangedDefaults text) {
        if (pendingHighlight != null) {
            removeCallbacks(pendingHighlight);
        }
        pendingHighlight = () -> {
            applyHighlightSpans(text, paths);
        };
        post(pendingHighlight);
    }

    public final void addTextWatcher() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every committed edit requests a new highlight.
                CodeEditText.onTextEdited(CodeEditText.this);
            }
        });
    }
}
