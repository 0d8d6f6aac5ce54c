package app.db.callback;

/**
 * Accepts a single int.
 */
public interface IntReceiver {
    /**
     * Delivers a value to the receiver.
     */
    void receive(int value);
}
