package app.tools.core.callbacks;

import com.bralerex.tools.activity.ActivitySpeciesData;

import app.db.callback.OpenCloseAction;
import app.db.callback.TapCallbacks;

/**
 * open only registers this with TapCallbacks; the activity reloads its evolution types only
 * when close fires.
 */
public final class SpeciesDataCallback
        implements OpenCloseAction {

    public final ActivitySpeciesData activity;

    public SpeciesDataCallback(ActivitySpeciesData activity) {
        this.activity = activity;
    }

    @Override
    public void open() {
        TapCallbacks.register(this);
    }

    @Override
    public final void close() {
        activity.onEvolutionTypesChanged();
    }
}
