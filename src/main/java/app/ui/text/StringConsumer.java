/*
 * Callback that receives a single String value.
 */
package app.ui.text;

public interface StringConsumer {
    void accept(String text);
}
