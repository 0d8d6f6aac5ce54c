package app.db.callback;

/**
 * Byte progress is reported as written out of total, both longs.
 */
public interface TransferListener {
    void onStart();
    void onProgress(long written, long total);
    void onFinished(int code, String message);

    void onState(int state);
    void onChange(int oldState, int newState);
}
