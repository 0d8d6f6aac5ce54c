package app.gba.editor.model;

/**
 * Size class of a ROM: TYPE_LARGE for ROMs past the 16 MiB mark, TYPE_SMALL otherwise.
 */
public enum RomType {
    TYPE_SMALL,
    TYPE_LARGE
}
