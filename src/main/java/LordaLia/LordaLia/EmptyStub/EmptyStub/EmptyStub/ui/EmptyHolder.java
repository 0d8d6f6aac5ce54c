package LordaLia.LordaLia.EmptyStub.EmptyStub.EmptyStub.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import app.activity.TileCodec;

import kotlin.jvm.internal.Intrinsics;

// ===== UI Extensions =====

public final class EmptyHolder {
    // ===== Visibility Extensions =====

    /** Fade in a view with smooth alpha animation. */
    public static final void fadeIn(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Skipped when already visible, so repeated calls start no second fade. An INVISIBLE view
        // still fades in.
        if (view.getVisibility() != View.VISIBLE) {
            TileCodec.fadeAlpha(view, 300,0,1,true, View.VISIBLE);
        }
    }

    /** Fade out a view with smooth alpha animation. */
    public static final void fadeOut(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Only GONE short-circuits; an INVISIBLE view is still faded out and ends as GONE.
        if (view.getVisibility() != View.GONE) {
            TileCodec.fadeAlpha(view, 300,1,0,true, View.GONE);
        }
    }

    // ===== Layout Extensions =====

    /** Set top margin if view's LayoutParams is MarginLayoutParams. */
    public static final void setTopMargin(View view, int topMargin) {
        Intrinsics.checkNotNullParameter(view, "view");
        var lp = view.getLayoutParams();
        // With any other LayoutParams type, or none, the call does nothing.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            var p = (ViewGroup.MarginLayoutParams) lp;
            p.topMargin = topMargin;
            // The field is changed in place, so a relayout has to be requested explicitly.
            view.requestLayout();
        }
    }

    /** Safely set Spinner selection, defaulting to 0 if position is out of range. */
    public static final void safeSetSelection(Spinner view, int position) {
        Intrinsics.checkNotNullParameter(view, "view");
        int adapterSize = view.getCount();
        // Out-of-range positions fall back to 0. For example, position 5 with 3 items selects 0,
        // and an empty adapter also gets 0.
        int index = (position < 0 || adapterSize <= position) ? 0 : position;
        view.setSelection(index);
    }

    /** Return measured width, measuring if needed. */
    public static final int measuredWidth(View view) {
        if (view == null) return 0;
        Integer width = view.getMeasuredWidth();
        // A width of 0 counts as not yet measured and triggers a fresh measure.
        if (width > 0) return width;
        // 0 is an UNSPECIFIED MeasureSpec, so the view reports its preferred size with no parent
        // limits.
        view.measure(0, 0);
        return view.getMeasuredWidth();
    }

    /** Return measured height, measuring if needed. */
    public static final int measuredHeight(View view) {
        if (view == null) return 0;
        Integer height = view.getMeasuredHeight();
        if (height > 0) return height;
        // Same as measuredWidth: an UNSPECIFIED measure gives the view's preferred height.
        view.measure(0, 0);
        return view.getMeasuredHeight();
    }

    /** Set layout height in pixels. */
    public static final void setLayoutHeight(View view, int heightPx) {
        Intrinsics.checkNotNullParameter(view, "view");
        view.getLayoutParams().height = heightPx;
        view.requestLayout();
    }

    /** Set uniform vertical margins in pixels if MarginLayoutParams present. */
    public static final void setVerticalMargin(View view, int marginPx) {
        Intrinsics.checkNotNullParameter(view, "view");
        var common = view.getLayoutParams();
        var lp = (common instanceof ViewGroup.MarginLayoutParams) ? (ViewGroup.MarginLayoutParams) common : null;
        if (lp != null) {
            lp.topMargin = marginPx;
            lp.bottomMargin = marginPx;
            // Reassigning the params makes the view lay itself out again.
            view.setLayoutParams(lp);
        }
    }

    /** Set vertical padding in pixels preserving current horizontal padding. */
    public static final void setPaddingVertical(View view, int paddingPx) {
        Intrinsics.checkNotNullParameter(view, "view");
        var left = view.getPaddingLeft();
        var right = view.getPaddingRight();
        // Uses absolute left and right, not start and end, so RTL layouts keep their current
        // sides.
        view.setPadding(left, paddingPx, right, paddingPx);
    }

    /** Return absolute Y on screen for the view's top edge. */
    public static final int getLocationOnScreenTop(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        var arr = new int[2];
        view.getLocationOnScreen(arr);
        // Index 0 holds X and index 1 holds Y.
        return arr[1];
    }

    // ===== Interaction Extensions =====

    /** Attach a debounced OnClickListener to prevent double taps. */
    public static final void setOnDebouncedClickListener(View view, View.OnClickListener action) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(action, "action");
        // Each call creates its own debouncer, so the 600 ms window applies to this view alone.
        EmptyStub action1 = new EmptyStub(action);
        view.setOnClickListener(view1 -> action1.onDebouncedClick(view1));
    }

    // ===== Root/Utility Extensions =====

    /** Convenience extension to read a typed value from view tag. */
    public static final int tagInt(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        var tag = view.getTag();
        // Returns -1 when the tag is missing or not an Integer, which looks the same as a stored
        // -1.
        return (tag instanceof Integer) ? (Integer) tag : -1;
    }

    public static final long tagLong(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        var tag = view.getTag();
        // Returns -1L when the tag is missing or not a Long.
        return (tag instanceof Long) ? (Long) tag : -1L;
    }

    public static final boolean tagBoolean(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        var tag = view.getTag();
        // Returns false when the tag is missing or not a Boolean.
        return (tag instanceof Boolean) ? (Boolean) tag : false;
    }

    public static final <T> T tagAs(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        var tag = view.getTag();
        // Unchecked cast: the caller chooses T; null when no tag is set.
        return (tag instanceof Object) ? (T) tag : null;
    }
}
