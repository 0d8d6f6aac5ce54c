package app.app.core.core.core.listener;

import android.view.View;

/**
 * Soft keyboard events that SizeComparator sends for one activity. Each method does nothing
 * unless overridden, so a listener takes only the events it needs.
 */
public interface TaskEvent {
    /**
     * The keyboard came up, or its height changed, by height pixels; view holds the focus.
     */
    default void onKeyboardShown(View view, int height) {
    }

    default void onKeyboardHidden(View view) {
    }

    /**
     * The focus moved while the keyboard stays up.
     */
    default void onFocusChanged(View view) {
    }
}
