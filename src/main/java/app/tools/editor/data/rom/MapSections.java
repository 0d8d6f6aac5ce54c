package app.tools.editor.data.rom;

import app.cache.rom.tools.io.ActionListAdapter;

/**
 * The region map section ids the world map screens share.
 */
public class MapSections {

    /**
     * The id of "no section", one past the last section; it follows the open ROM's mapping
     * (ActionListAdapter sets it together with its mapsecNone).
     */
    public static int MAPSEC_NONE = ActionListAdapter.mapsecNone;
}
