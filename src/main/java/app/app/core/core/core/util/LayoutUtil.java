package app.app.core.core.core.util;

import android.view.View;

import app.ui.base.EmptyHolder;

/**
 * View helpers under the names the translation dictionary screen uses.
 */
public class LayoutUtil {

    /**
     * Sets the click action of the view.
     */
    public static void bind(View view, View.OnClickListener listener) {
        EmptyHolder.setOnClick(view, listener);
    }
}
