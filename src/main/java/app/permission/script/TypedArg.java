package app.permission.script;

public class TypedArg {
    public final int value;

    /**
     * Only the value is kept. argType is not stored.
     */
    public TypedArg(ArgType argType, int value) {
        this.value = value;
    }
}
