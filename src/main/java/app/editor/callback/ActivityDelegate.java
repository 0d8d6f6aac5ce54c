package app.editor.callback;

/**
 * Receives the outcome of one FileBrowserActivity session. onFileSelected gets the picked entry
 * (null when confirm was pressed with nothing selected); onFinished runs instead when the browser
 * closes without delivering a result.
 */
public interface ActivityDelegate {
    void onFileSelected(FileEntry file);

    /**
     * By default closing the browser without a choice changes nothing.
     */
    default void onFinished() {
    }
}
