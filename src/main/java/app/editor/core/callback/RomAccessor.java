/*
 * Declares a callback that can be reset and fed FileEntry objects.
 */
package app.editor.core.callback;

import app.editor.callback.FileEntry;

public interface RomAccessor {

    void reset();

    void accept(FileEntry fileManager);
}
