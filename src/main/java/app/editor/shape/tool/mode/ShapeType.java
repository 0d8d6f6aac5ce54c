/*
 * Fourteen tool modes, including drawing, shapes, erasing, filling, cropping, and appending
 * images.
 */
package app.editor.shape.tool.mode;

public enum ShapeType {
    MOVE, PENCIL, ABSORBS, LINE, RECTANGLE, SQUARE,
    TRIANGLE, RHOMBUS, OVAL, CIRCLE, ERASER, PAINT_BUCKET,
    CROP,APPEND_IMG
}
