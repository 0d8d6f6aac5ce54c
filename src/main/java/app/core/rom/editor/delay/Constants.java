package app.core.rom.editor.delay;

import app.db.callback.LifecycleCallbacks;
import app.loader.delay.BitmapTask;

public class Constants {

    public BitmapTask section;
    public LifecycleCallbacks callback = null;
    public boolean paused = false;
    private final Object sectionLock = new Object();

    /**
     * A running section is stopped before a new one starts; if paused by then, none starts.
     */
    private void runSection() {
        // One section is made at a time, so a second start waits and then stops the first.
        synchronized (sectionLock) {
            if (section != null && section.isRunning()) {
                section.cancelAndWait();
            }
            if (paused) {
                return;
            }
            section = new BitmapTask();
            section.setCallback(callback);
            section.execute();
            // A pause that came while the section was being made stops it here.
            if (paused) {
                section.cancelTask();
            }
        }
    }

    public void pause() {
        paused = true;
        if (section != null) {
            section.cancelTask();
        }
    }

    public final void start() {
        paused = false;
        // runSection runs on a new thread each call, not the caller's.
        new Thread(() -> runSection()).start();
    }

    /**
     * Before any section exists, ready means not paused.
     */
    public boolean isReady() {
        if (section != null) {
            return section.isRunning();
        }
        return !paused;
    }

    public boolean isIdle() {
        if (section != null) {
            return !section.isRunning();
        }
        return paused;
    }

    public void setCallback(LifecycleCallbacks callback) {
        // Setting a callback also starts a run.
        this.callback = callback;
        start();
    }
}
