package app.app.core.core.core.edit;

import android.view.View;

/**
 * The shared handling of EmptyHolder events that an implementation falls back to.
 */
public final class EmptyHolderSupport {

    private EmptyHolderSupport() {
    }

    /**
     * A focus change while the keyboard stays up moves nothing, as in TaskEvent.onFocusChanged:
     * the shift made by onValueChanged follows the keyboard's height, not the focused field, so
     * the holder keeps it.
     */
    public static void onColorPick(EmptyHolder holder, View view) {
    }
}
