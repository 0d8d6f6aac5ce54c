/*
 * Declares a contract of two no-argument void methods: open and close.
 */
package app.db.callback;

public interface OpenCloseAction {
    void open();
    void close();
}
