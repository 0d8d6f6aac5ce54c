package app.ui.dialog;

import app.ui.core.app.AppActivityManager;
import app.ui.core.app.ElementConsumer;
import app.ui.core.app.GbaColor;

/**
 * Forwards pick, change and remove to ElementConsumer, passing itself. Only placing a color
 * reaches the dialog directly.
 */
public final class ForwardingListener implements AppActivityManager {
    public final ColorPickerDialog dialog;

    public ForwardingListener(ColorPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onPick(GbaColor color) {
        ElementConsumer.onPick(this, color);
    }

    @Override
    public void onChange(GbaColor color, int item) {
        ElementConsumer.onChange(this, color, item);
    }

    @Override
    public void onRemove(GbaColor color, int item) {
        ElementConsumer.onRemove(this, color, item);
    }

    @Override
    public final void onPlace(GbaColor color, int item) {
        dialog.updateColor(color, item);
    }
}
