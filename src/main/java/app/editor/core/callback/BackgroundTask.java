/*
 * Enumerates seven task kinds, from NONE through file and directory variants to SAVE.
 */
package app.editor.core.callback;

public enum BackgroundTask {
	
	NONE,

	SINGLE_FILE,

	MULTIPLE_FILE,

	SINGLE_DIR,

	MULTIPLE_DIR,
	
	BUTTON_MORE,
	
	SAVE;
}
