package app.ui.base;

import android.view.View;
import android.widget.Spinner;

/**
 * 视图的小工具方法
 */
public class EmptyHolder {

    /**
     * Selects position only when the spinner has an item there; any other position leaves the
     * current selection as it is.
     */
    public static void setSelection(Spinner spinner, int position) {
        if (spinner.getAdapter() != null && position >= 0 && position < spinner.getAdapter().getCount()) {
            spinner.setSelection(position);
        }
    }

    public static void setOnClick(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }
}
