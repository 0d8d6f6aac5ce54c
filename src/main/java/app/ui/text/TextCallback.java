/*
 * Callback receiving new text and a flag marking a redo.
 */
package app.ui.text;

public interface TextCallback {

    void accept(CharSequence newText, boolean isRedo);
    
}
