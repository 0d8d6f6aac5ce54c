package app.permission.script;

public class EmptyHolder {
    public final int value;

    /**
     * Only the value is kept. argType is not stored.
     */
    public EmptyHolder(ArgType argType, int value) {
        this.value = value;
    }
}
