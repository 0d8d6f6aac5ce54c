package app.app.core.core.core.widget;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Size helpers for views laid out in code. Every value is in pixels; a view without
 * LayoutParams is left as it is.
 */
public final class EmptyHolder {

    /** Set layout height in pixels. */
    public static void setHeight(View view, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            return;
        }
        lp.height = height;
        // The field is changed in place, so a relayout has to be requested explicitly.
        view.requestLayout();
    }

    /** Set layout width and height to the same size, for square keys and tabs. */
    public static void setSize(View view, int size) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            return;
        }
        lp.width = size;
        lp.height = size;
        view.requestLayout();
    }

    /** Set the same padding on all four sides. */
    public static void setPadding(View view, int padding) {
        if (view == null) {
            return;
        }
        view.setPadding(padding, padding, padding, padding);
    }

    /** Set text size in pixels. */
    public static void setTextSize(TextView view, int size) {
        if (view == null) {
            return;
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
