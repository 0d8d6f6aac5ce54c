package app.resources.colors.palette.scheme;

import java.util.HashMap;
import java.util.Map;

/**
 * The code editor's colour scheme: a colour (ARGB) for each colour id that the analysis marks on
 * its spans. An id with no colour of its own is drawn in the TEXT_NORMAL colour.
 */
public class DensityUtils {
    /** Plain text; every line starts with a span of this id. */
    public static final int TEXT_NORMAL = 5;

    public final Map<Integer, Integer> colors = new HashMap<>();

    public DensityUtils() {
        setColor(TEXT_NORMAL, 0xFF333333);
    }

    public void setColor(int type, int color) {
        colors.put(type, color);
    }

    public int getColor(int type) {
        Integer color = colors.get(type);
        return color != null ? color : colors.get(TEXT_NORMAL);
    }
}
