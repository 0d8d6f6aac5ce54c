/*
 * Declares five void listener methods: start, progress as two longs, failure with index and
 * message, and per-part start and completion.
 */
package app.db.callback;

public interface TransferListener {
    void onStart();
    void onProgress(long written, long total);
    void onFailure(int partIndex, String errorMessage);

    void onPartStart(int partIndex);
    void onPartComplete(int partIndex, int totalParts);
}
