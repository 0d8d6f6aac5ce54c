/*
 * Base fragment for ROM screens: onCreate caches the host activity's RomAccessor in reader, and
 * the other methods forward work to that activity or give subclass defaults.
 */
package app.about.ui;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bralerex.tools.activity.RomBaseActivity;

import app.ui.base.BaseFragment;
import app.db.callback.BeginFinishAction;
import app.db.callback.Processor;
import app.cache.codec.image.LayerMap;
import app.gba.editor.core.rom.RomAccessor;

public abstract class ActivityPresenter<A extends RomBaseActivity> extends BaseFragment<A> {
    public RomAccessor reader;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reader stays null until onCreate runs, so subclasses must not use it earlier.
        reader = ((RomBaseActivity) activity).getDataSource();
    }

    public final void onConfigChange(@NonNull BeginFinishAction action) {
        ((RomBaseActivity) activity).saveActionList(action);
    }

    public void attachProcessor(@NonNull Processor processor) {
        ((RomBaseActivity) activity).calculateRequiredSpace(processor);
    }

    @NonNull
    public LayerMap createLayerMap() {
        return new LayerMap();
    }

    /**
     * The default returns 0 and ignores its arguments; subclasses override it.
     */
    public int handleResult(int requestCode, LayerMap layerMap) {
        return 0;
    }
}
