/*
 * Fragment page that lists a species' evolution branches in a vertical RecyclerView, with an info
 * view showing the ROM offset of the evolution data. initViews must run before setBranches, which
 * fills the adapter and creates it on first use; hasSelected and clearSelection read and reset the
 * selected flags of the stored branches.
 */
package app.rom.editor.ui.species;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerex.tools.R;
import com.bralerex.tools.activity.ActivitySpeciesData;
import com.bralerex.tools.widget.RomOffsetInfoView;

import java.util.List;

import app.ui.adapter.EvolutionEditDialog;
import app.ui.base.BaseFragment;
import app.geometry.EvolutionBranch;

public class CoverSection extends BaseFragment<ActivitySpeciesData> {
	public RecyclerView recyclerView;
	public List<EvolutionBranch> branches;
	public EvolutionEditDialog adapter;
	public RomOffsetInfoView infoView;

	@Override
	public void initViews(@Nullable Bundle savedInstanceState) {
		inflateView(R.layout.layer_species_data_skill);
		recyclerView = (RecyclerView) findView(R.id.layer_species_data_evolution_recycler_view);
		infoView = (RomOffsetInfoView) findView(R.id.layer_species_data_evolution_info_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
	}

	public final void initAdapter() {
		adapter = new EvolutionEditDialog(activity);
		recyclerView.setAdapter(adapter);
	}

	public boolean hasSelected() {
		// With no branches loaded yet, nothing counts as selected.
		if (branches == null) {
			return false;
		}
		for (EvolutionBranch branch : branches) {
			if (branch.isSelected()) {
				return true;
			}
		}
		return false;
	}

	public void clearSelection() {
		if (branches != null) {
			for (EvolutionBranch branch : branches) {
				branch.setSelected(false);
			}
		}
	}

	public void setBranches(List<EvolutionBranch> branches, boolean force) {
		// A null list is ignored and leaves any current branches and views untouched.
		if (branches == null) {
			return;
		}
		// Already loaded data is only replaced when forced.
		if (!force && this.branches != null) {
			return;
		}
		this.branches = branches;
		infoView.reset();
		infoView.addOffset("进化数据", activity.getEvolutionOffset());
		infoView.refresh();
		// The adapter is created lazily, so repeated forced loads reuse the same one and only swap
		// its items.
		if (adapter == null) {
			initAdapter();
		}
		adapter.setItems(branches);
	}
}
