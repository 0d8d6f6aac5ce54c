/*
 * Callback reporting that the item at an index was switched to a new boolean value.
 */
package app.db.callback;

public interface ToggleListener {

	void onToggle(int index , boolean value);

}
