package app.palette.editor.image.fragment;

import app.palette.editor.activity.ActivityItem;
import app.palette.editor.activity.AppActivityManager;
import app.palette.editor.activity.AppActivityManagerDefaults;

/**
 * {@link AppActivityManager} that keeps the default handling for adding, updating and removing
 * items and shows items through {@link AppUtils#showItem}.
 */
public final class BaseListAdapter implements AppActivityManager {
    public final AppUtils appUtils;
    public BaseListAdapter(AppUtils appUtils) {
        this.appUtils = appUtils;
    }

    @Override
    public void onAdd(ActivityItem source) {
        // Add, update and remove go to the shared defaults, with this adapter passed as the
        // manager.
        AppActivityManagerDefaults.onAdd(this, source);
    }

    @Override
    public void onUpdate(ActivityItem source, int index) {
        AppActivityManagerDefaults.onUpdate(this, source, index);
    }

    @Override
    public void onRemove(ActivityItem source, int filterMode) {
        // filterMode is forwarded as given, with no range check in this class.
        AppActivityManagerDefaults.onRemove(this, source, filterMode);
    }

    @Override
    public final void onShow(ActivityItem source, int position) {
        // Only showing is handled here; position is passed to showItem unchanged.
        appUtils.showItem(source, position);
    }
}
