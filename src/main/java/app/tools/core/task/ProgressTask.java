package app.tools.core.task;

/**
 * A task run behind a progress message: onRun off the main thread, then onFinish on it.
 */
public abstract class ProgressTask extends BackgroundTask {
}
