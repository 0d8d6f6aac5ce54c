/*
 * Single-method callback receiving left, top, right and bottom as int edges.
 */
package app.db.callback;

public interface RectCallback {
    void onRect(int left, int top, int right, int bottom);
}
