package app.resources.colors.palette.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.css.util.Track;

/**
 * Runs a language's analysis of a text snapshot on a background thread. Each finished run
 * replaces the result and is reported to the listener from that thread; the listener moves it
 * onto its own thread.
 */
public class AppPaths {

    /** Told when a run has finished; its result is then getResult(). */
    public interface HighlightListener {
        void onHighlightComplete(AppPaths paths, TextChangedDefaults text);
    }

    /** What a language does to colour a text: marks spans (line, column, colour id) in result. */
    public interface Spec {
        void analyze(TextChangedDefaults text, Track result);
    }

    public final Spec spec;
    public volatile Track result = new Track();
    public volatile HighlightListener highlightListener;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public AppPaths(Spec spec) {
        this.spec = spec;
    }

    public void setHighlightListener(HighlightListener listener) {
        highlightListener = listener;
    }

    public Track getResult() {
        return result;
    }

    public void analyze(final TextChangedDefaults text) {
        if (executor.isShutdown())
            return;
        executor.execute(() -> {
            Track track = new Track();
            spec.analyze(text, track);
            result = track;
            HighlightListener listener = highlightListener;
            if (listener != null) {
                listener.onHighlightComplete(AppPaths.this, text);
            }
        });
    }

    /** Stops the thread; runs not started yet are dropped. */
    public void release() {
        executor.shutdownNow();
    }
}
