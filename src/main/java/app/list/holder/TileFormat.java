/*
 * Grid tile holder that shows a ModuleState's message in the menu-grid layout. A click calls run
 * on whatever the section adapter given at construction returns from getPlaceholder.
 */
package app.list.holder;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bralerex.tools.R;
import app.drag.sort.BaseSectionAdapter;
import app.drag.sort.ViewHolder;
import app.ui.list.state.ModuleState;

public class TileFormat extends ViewHolder<ModuleState> {

	public static final String TAG = "";
	public final BaseSectionAdapter<?> adapter;

	public TileFormat(@NonNull ViewGroup parent, BaseSectionAdapter<?> adapter) {
		super(R.layout.layout_menu_grid, parent);
		this.adapter = adapter;
	}

	@Override
	public void bindItem(ModuleState moduleState, int position, int adapterPosition) {
		Log.d(TAG, "onBindData() called with: moduleState = [" + moduleState + "], dataPosition = [" + position + "], adapterPosition = [" + adapterPosition + "]");
		// Set again on every bind; a recycled holder just replaces its earlier listener.
		findView(R.id.item_view).setOnClickListener(this::onClick);
		TextView titleTv = findView(R.id.tv_text);
		titleTv.setText(moduleState.getMessage());
	}

	private void onClick(View v) {
		// A null adapter or a null placeholder makes the click do nothing.
		if (adapter != null && adapter.getPlaceholder() != null) {
			adapter.getPlaceholder().run();
		}
	}
}
