package app.tools.core.callbacks;

import com.bralerex.tools.activity.ActivityDefaultDirectory;

import app.tools.core.util.SizeComparator;
import app.tools.core.util.StringUtils;

/**
 * Click action bound to one directory index; registered through StringUtils on attach, and a click
 * opens that directory in the activity.
 */
public final class DensityUtils
        implements SizeComparator.ClickAction {

    public final ActivityDefaultDirectory activity;
    public final int index;

    public DensityUtils(ActivityDefaultDirectory activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onAttach() {
        StringUtils.register(this);
    }

    @Override
    public final void onClick() {
        activity.openDirectory(index);
    }
}
