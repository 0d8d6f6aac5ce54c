/*
 * Load states each carry an int code; codes don't follow declaration order (EMPTY is 0), so
 * getValue and ordinal differ.
 */
package app.ui.list.state;

public enum LoadState {
    LOADING(1),
    FAIL(2),
    EMPTY(0),
    SUCCESS(3);

    private final int value;

    LoadState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
