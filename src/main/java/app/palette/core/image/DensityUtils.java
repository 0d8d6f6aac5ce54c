package app.palette.core.image;

/**
 * A palette of the import page, read from its key: "原来的调色板" + row for an original palette
 * ("原来的调色板3" gives name "原来的调色板", index 3), or "导入的调色板" for the imported one
 * (index -1).
 */
public final class DensityUtils {
    public final String name;
    public final int index;

    public DensityUtils(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public static DensityUtils findPalette(String key) {
        String original = "原来的调色板";
        if (key != null && key.startsWith(original) && key.length() > original.length()) {
            try {
                return new DensityUtils(original, Integer.parseInt(key.substring(original.length())));
            } catch (NumberFormatException e) {
                // Not a row number: the key is taken as a whole name below.
            }
        }
        return new DensityUtils(key, -1);
    }
}
