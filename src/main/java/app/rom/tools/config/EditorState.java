package app.rom.tools.config;

/**
 * Whether the map editor holds unsaved changes, readable from anywhere in the app.
 */
public final class EditorState {
    public static volatile boolean modified = false;

    private EditorState() {
    }

    public static void setModified(boolean modified) {
        EditorState.modified = modified;
    }

    public static boolean isModified() {
        return modified;
    }
}
