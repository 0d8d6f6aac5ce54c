package app.app.core.core.core.edit;

import android.view.View;

import androidx.annotation.Nullable;

import app.app.core.core.core.listener.TaskEvent;

/**
 * Soft keyboard events under the names the map-event panels (BaseParamHolder) use:
 * onValueChanged is onKeyboardShown, onDragEnd is onKeyboardHidden and onColorClick is
 * onFocusChanged. NumberKeyBoardPopup sends the TaskEvent calls, which are handed on here.
 */
public interface EmptyHolder extends TaskEvent {

    /**
     * The keyboard came up, or its height changed, to measuredHeight pixels; view holds the focus.
     */
    void onValueChanged(@Nullable View view, int measuredHeight);

    void onDragEnd(@Nullable View view);

    /**
     * The focus moved while the keyboard stays up.
     */
    void onColorClick(View view);

    @Override
    default void onKeyboardShown(View view, int height) {
        onValueChanged(view, height);
    }

    @Override
    default void onKeyboardHidden(View view) {
        onDragEnd(view);
    }

    @Override
    default void onFocusChanged(View view) {
        onColorClick(view);
    }
}
