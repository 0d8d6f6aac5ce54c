/*
 * Matrix that exposes its X and Y translation and X scale values. Each getter copies all nine
 * values into a new array and returns one entry.
 */
package app.editor.shape.tool.mode;

import android.graphics.Matrix;

public class ImageMatrix extends Matrix {
    public float getTranslateX() {
        final float[] values = new float[9];
        getValues(values);
        return values[Matrix.MTRANS_X];
    }
    public float getTranslateY() {
        final float[] values = new float[9];
        getValues(values);
        return values[Matrix.MTRANS_Y];
    }
    /**
     * This is the raw MSCALE_X entry, which equals the horizontal zoom only when no rotation or
     * skew is applied.
     */
    public float getScaleX() {
        final float[] values = new float[9];
        getValues(values);
        return values[Matrix.MSCALE_X];
    }
}
