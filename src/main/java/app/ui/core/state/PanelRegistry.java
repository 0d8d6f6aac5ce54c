package app.ui.core.state;

import android.content.Context;

import app.app.core.core.core.listener.TaskEvent;
import app.mapeditor.tileselect.NumberKeyBoardPopup;

/**
 * Registers a shown panel with the number keyboard popup of its context, so the panel hears the
 * keyboard's events while it is shown.
 */
public final class PanelRegistry {
    public final NumberKeyBoardPopup popup;

    public PanelRegistry(NumberKeyBoardPopup popup) {
        this.popup = popup;
    }

    public static PanelRegistry from(Context context) {
        return new PanelRegistry(NumberKeyBoardPopup.getInstance(context));
    }

    /**
     * The panel was shown: it starts to hear the keyboard.
     */
    public void notifyCleared(TaskEvent panel) {
        popup.addListener(panel);
    }

    /**
     * The panel was closed: it stops hearing the keyboard, and the keyboard is hidden.
     */
    public void notifyRefreshed(TaskEvent panel) {
        popup.removeListener(panel);
        NumberKeyBoardPopup.hideAndUpdateCover();
    }
}
