package app.util.codec;

/**
 * Holder types for a pair of integer values with a note, as edited by ValueEditDialog.
 */
public class AppActivityManager {

    /**
     * Two integer values and the note written beside them.
     */
    public static class EmptyStub {
        public int firstValue = 0;
        public int secondValue = 0;
        public String noteText = "";
    }
}
