package app.db.callback;

/**
 * Neither helper calls the listener, so any state passed here is dropped.
 */
public final class ListenerHelpersKt {
    /**
     * Non esegue alcuna operazione.
     */
    public static void notifyState(TransferListener receiver, int state) {
        // No-op di default
    }

    /**
     * Non esegue alcuna operazione.
     */
    public static void notifyChange(TransferListener receiver, int oldState, int newState) {
        // No-op di default
    }
}
