package app.editor.callback;

/**
 * What a file list lets the user pick. NONE only browses; the FILE and DIR modes mark one or many
 * files or folders; SAVE picks a folder and a file name to write; BUTTON_MORE shows each row's
 * more button instead of a check box.
 */
public enum SelectionMode {
    NONE,
    SINGLE_FILE,
    MULTIPLE_FILE,
    SINGLE_DIR,
    MULTIPLE_DIR,
    SAVE,
    BUTTON_MORE
}
