/*
 * Callback for colour picking, reporting each picked colour and completion.
 */
package app.editor.shape.tool.mode;

public interface AbsorbsResultListener {
    void onAbsorbsFinished();

    void onAbsorbsChanged(int color, int pixelIndex);
}
