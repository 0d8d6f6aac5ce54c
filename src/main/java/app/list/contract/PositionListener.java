/*
 * Single-method callback that receives one integer position.
 */
package app.list.contract;

public interface PositionListener {
	void onPosition(int position);
}
