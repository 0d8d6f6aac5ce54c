/*
 * Callback that receives the crop rectangle each time it changes.
 */
package app.editor.shape.tool.mode;

import android.graphics.Rect;

public interface CropListener {
    void onCropChanged(Rect cropRect);
}
