/*
 * Callback told which tool type just finished drawing.
 */
package app.editor.shape.tool.mode;

public interface DrawFinishListener {
    void onDrawFinished(ShapeType shapeType);
}
