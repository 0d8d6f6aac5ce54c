package module.lib.android.core.app.text;

/**
 * Shared index of the current game's version name (its GameVersion3 ordinal), set each time the
 * game version is set.
 */
public class TextChangedDefaults {
    public static int index;
}
