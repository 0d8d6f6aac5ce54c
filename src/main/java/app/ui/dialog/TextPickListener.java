package app.ui.dialog;

/**
 * Receives the text the user confirmed; single method, so a lambda fits.
 */
public interface TextPickListener {
    void onPick(String text);
}
