/*
 * Checked exception for lack of space, with a default Chinese message.
 */
package app.rom.error;

public class InsufficientSpaceException extends Exception {

    public InsufficientSpaceException() {
        this("空间不足");
    }

    public InsufficientSpaceException(String message) {
        super(message);
    }

}
