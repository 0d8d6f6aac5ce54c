/*
 * Callback that receives a position together with its OptionBuilder when the selection changes.
 */
package app.db.callback;

import app.cache.OptionBuilder;

public interface OnSelectionChangeListener {
	void onSelectionChanged(int position,
							OptionBuilder option);
}
