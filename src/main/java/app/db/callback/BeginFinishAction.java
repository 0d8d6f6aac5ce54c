/*
 * Declares a contract of two no-argument void methods: begin and finish.
 */
package app.db.callback;

public interface BeginFinishAction {
    void begin();
    void finish();
}
