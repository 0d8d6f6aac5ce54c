/*
 * Callback that receives the current list of palette colours.
 */
package app.editor.shape.tool.mode;

import java.util.List;

public interface PaletteChangedListener {
    void onPaletteChanged(List<Integer> colors);
}
