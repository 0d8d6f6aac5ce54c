/*
 * Callbacks for a wheel's scroll start, change and end, each with an int value, plus item
 * selection.
 */
package app.picker.dialog;

import com.caltedex.widget.wheel.WheelView;

public interface WheelChangeListener {
    void onScrollStart(WheelView view, int value);

    void onScrollChange(WheelView view, int value);

    void onScrollEnd(WheelView view, int value);

    void onItemSelected(WheelView view);
}
