package app.tools.editor.data;

import java.util.ArrayList;
import java.util.List;

import app.input.codec.RichTextItem;
import app.util.FolderPickerActivity;

/**
 * Hands region names the world map screens saved on to the rest of the app.
 */
public class MapSectionDialog {

    /**
     * Stores the names and tells the screens that list them (FolderPickerActivity's map-name
     * broadcast); an empty list changes nothing.
     */
    public static void apply(List<? extends RichTextItem> names) {
        FolderPickerActivity.onMapNamesUpdated(new ArrayList<>(names));
    }
}
