/*
 * Orders MapInfo entries for sorting by handing each pair to ComparatorHelper.compare through one
 * shared instance, while chaining and reversal come from GbaColorDefaults.
 */
package app.rom.editor.ui.initialitems;

import java.util.Comparator;

import app.rom.editor.model.data.entry.MapInfo;
import app.support.common.base.util.sorting.GbaColor;
import app.support.common.base.util.sorting.GbaColorDefaults;

public final class AdvanceCallback implements GbaColor {
	public static final AdvanceCallback INSTANCE = new AdvanceCallback();

	@Override
	public final int compare(Object o1, Object o2) {
		// Both casts throw ClassCastException when either argument is not a MapInfo.
		return ComparatorHelper.compare((MapInfo) o1, (MapInfo) o2);
	}

	@Override
	public GbaColor thenComparing(GbaColor after) {
		return GbaColorDefaults.thenComparing(this, after);
	}

	@Override
	public Comparator reversed() {
		return GbaColorDefaults.reversed(this);
	}
}
