package app.permission.script;

public class LabeledIntArray {

    public final String name;
    public final int code;
    public int[] values = new int[0];

    public LabeledIntArray(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public static LabeledIntArray empty() {
        return new LabeledIntArray(-1, "");
    }

    public LabeledIntArray setArgSizes(int... values) {
        this.values = values;
        return this;
    }

    /**
     * ids are 1-based. With values {5, 7}, valueAt(1) is 5 and valueAt(3) is 0, because ids past
     * the end return 0.
     */
    public int operandType(int id) {
        int index = id - 1;
        if (index < values.length) {
            return values[index];
        }
        return 0;
    }

    public int operandCount() {
        return values.length;
    }
}
