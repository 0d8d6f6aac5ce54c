/*
 * Declares two separate void methods, each receiving a single String.
 */
package app.db.callback;

public interface TwoStringCallback {
    void onFirst(String value);
    void onSecond(String value);
}
