/*
 * Callbacks for scrolling by an index offset, clicks and long clicks on a possibly null item view.
 */
package app.util.fn.view;

import android.view.View;

import androidx.annotation.Nullable;

public interface EmptyHolder {

	void onScrolled(@Nullable View itemView, int indexOffset);

	void onClicked(@Nullable View itemView);

	void onLongClicked(@Nullable View itemView);
}
