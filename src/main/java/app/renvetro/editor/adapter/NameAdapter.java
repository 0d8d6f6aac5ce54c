package app.renvetro.editor.adapter;

/**
 * The list adapter of the world map editor's map names (WorldMapEditor.nameAdapter). The editor keeps
 * the field but binds no list to it, so it calls none of its members.
 */
public class NameAdapter {
}
