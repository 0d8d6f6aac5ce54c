/*
 * Receives a pointer position; TapDetector passes the press point here when a touch ends as a tap.
 */
package app.db.callback;

public interface OnPointerMoveListener {

	void onPointerMove(float x, float y);

}
