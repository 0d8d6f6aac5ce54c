package app.worldmap.editor.base;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bralerex.tools.activity.AdvanceMapActivity;

import app.rom.tools.ui.page.MapTabPage;

/**
 * A map-editor tab page that is told when its host activity is there: onHostReady runs right
 * after the page is attached (host is set from then on).
 */
public abstract class Layer<A extends AdvanceMapActivity> extends MapTabPage {

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        onHostReady();
    }

    /**
     * Called once host is set; pages run the work they deferred while it was null.
     */
    public void onHostReady() {
    }
}
