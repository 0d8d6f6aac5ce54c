package app.tools.core.callbacks;

import com.bralerex.tools.activity.ActivitySpeciesData;

import app.db.callback.OpenCloseAction;
import app.db.callback.TapCallbacks;

/**
 * onClick only registers this with TapCallbacks; the activity is asked for its species count only
 * when onOpen fires.
 */
public final class SpeciesDataCallback
        implements OpenCloseAction {

    public final ActivitySpeciesData activity;

    public SpeciesDataCallback(ActivitySpeciesData activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        TapCallbacks.register(this);
    }

    @Override
    public final void onOpen() {
        activity.getSpeciesCount();
    }
}
