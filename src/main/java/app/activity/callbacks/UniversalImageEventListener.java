package app.activity.callbacks;

import com.bralerex.tools.activity.UniversalImageProcessActivity;

import app.color.picker.AppActivityManager;
import app.color.picker.ElementConsumer;
import app.color.picker.PaletteEntry;

/**
 * Palette callbacks for UniversalImageProcessActivity. Only acceptColor reaches the activity;
 * request, change and select go to ElementConsumer with this listener as the first argument.
 */
public final class UniversalImageEventListener implements AppActivityManager {
    public final UniversalImageProcessActivity activity;

    public UniversalImageEventListener(UniversalImageProcessActivity activity) {
        this.activity = activity;
    }

    @Override // app.color.picker.AppActivityManager
    public void requestPalette(PaletteEntry element) {
        ElementConsumer.dispatchRequested(this, element);
    }

    @Override // app.color.picker.AppActivityManager
    public void changePalette(PaletteEntry entry, int index) {
        ElementConsumer.dispatchChanged(this, entry, index);
    }

    @Override // app.color.picker.AppActivityManager
    public void selectPalette(PaletteEntry entry, int index) {
        ElementConsumer.dispatchSelected(this, entry, index);
    }

    @Override // app.color.picker.AppActivityManager
    public final void acceptColor(PaletteEntry paletteEntry, int index) {
        // The index is passed on as given; nothing here checks its range.
        this.activity.onColorAccepted(paletteEntry, index);
    }
}
