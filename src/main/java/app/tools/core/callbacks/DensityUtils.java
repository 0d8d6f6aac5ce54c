package app.tools.core.callbacks;

import com.bralerex.tools.activity.ActivityDefaultDirectory;

import app.util.PermissionUtils;

/**
 * Storage task bound to one directory index; once access is granted it opens that directory in
 * the activity.
 */
public final class DensityUtils
        implements PermissionUtils.ClickAction {

    public final ActivityDefaultDirectory activity;
    public final int index;

    public DensityUtils(ActivityDefaultDirectory activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void onGranted() {
        activity.onIndexChanged(index);
    }
}
