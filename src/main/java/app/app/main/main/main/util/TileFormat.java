package app.app.main.main.main.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Placeholder rows for a list whose rows are drawn by position alone.
 */
public class TileFormat {

    /**
     * A new mutable list of count entries, each false. A count of 0 or less gives an empty list.
     */
    public static List<Boolean> createList(int count) {
        List<Boolean> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(Boolean.FALSE);
        }
        return list;
    }
}
