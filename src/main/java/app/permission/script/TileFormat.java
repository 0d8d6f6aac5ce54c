package app.permission.script;

public class TileFormat {

    public final String name;
    public final int id;
    public int[] values = new int[0];

    public TileFormat(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public static TileFormat empty() {
        return new TileFormat(-1, "");
    }

    public TileFormat setValues(int... values) {
        this.values = values;
        return this;
    }

    /**
     * ids are 1-based. With values {5, 7}, valueAt(1) is 5 and valueAt(3) is 0, because ids past
     * the end return 0.
     */
    public int valueAt(int id) {
        int index = id - 1;
        if (index < values.length) {
            return values[index];
        }
        return 0;
    }

    public int size() {
        return values.length;
    }
}
