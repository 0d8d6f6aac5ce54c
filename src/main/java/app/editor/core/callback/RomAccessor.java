package app.editor.core.callback;

/**
 * Implementations receive FileEntry items one at a time through accept.
 */
public interface RomAccessor {

    void reset();

    void accept(FileEntry fileManager);
}
