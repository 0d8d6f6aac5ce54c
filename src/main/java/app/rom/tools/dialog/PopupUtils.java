package app.rom.tools.dialog;

import android.view.View;
import android.view.ViewGroup;

/**
 * Popups of the map editor are views laid over the content of a container and tagged with TAG.
 * dismissTop closes the one on top, so the back key closes popups before it leaves the screen.
 */
public final class PopupUtils {
    public static final String TAG = "map_editor_popup";

    private PopupUtils() {
    }

    public static void show(ViewGroup container, View popup) {
        popup.setTag(TAG);
        if (popup.getParent() == null) {
            container.addView(popup);
        }
        popup.setVisibility(View.VISIBLE);
        popup.bringToFront();
    }

    /**
     * Returns true when a shown popup was closed.
     */
    public static boolean dismissTop(ViewGroup container) {
        if (container == null) {
            return false;
        }
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            View child = container.getChildAt(i);
            if (TAG.equals(child.getTag()) && child.getVisibility() == View.VISIBLE) {
                child.setVisibility(View.GONE);
                return true;
            }
        }
        return false;
    }
}
