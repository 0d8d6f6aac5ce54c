package app.list.holder;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.R;
import app.drag.sort.BaseSectionAdapter;
import app.ui.list.drag.sort.GbaColor;
import app.ui.list.state.ModuleState;

public class TileFormat extends GbaColor<ModuleState> {

	public static final String TAG = "";
	public final BaseSectionAdapter<?> adapter;

	public TileFormat(@NonNull ViewGroup parent, BaseSectionAdapter<?> adapter) {
		super(R.layout.layout_menu_grid, parent);
		this.adapter = adapter;
	}

	@Override
	public void bindData(ModuleState moduleState, int position, int adapterPosition) {
		Log.d(TAG, "onBindData() called with: moduleState = [" + moduleState + "], dataPosition = [" + position + "], adapterPosition = [" + adapterPosition + "]");
		findView(R.id.item_view).setOnClickListener(this::onClick);
		TextView titleTv = findView(R.id.tv_text);
		titleTv.setText(moduleState.getTitle());
	}

	private void onClick(View v) {
		if (adapter != null && adapter.getAction() != null) {
			adapter.getAction().run();
		}
	}
}
