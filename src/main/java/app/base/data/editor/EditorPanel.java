package app.base.data.editor;

/**
 * The map block editor keeps a field of this type; no member of it is used yet.
 */
public class EditorPanel {
}
