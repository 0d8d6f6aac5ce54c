/*
 * Declares a contract of two no-argument void methods: perform and undo.
 */
package app.db.callback;

public interface Action {
    void perform();
    void undo();
}
