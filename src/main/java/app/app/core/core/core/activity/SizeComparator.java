/*
 * Watches an activity's window for the soft keyboard showing and hiding. On each global layout
 * pass it compares the height of the visible display frame, then reports keyboard offsets and
 * focus changes to the registered TaskEvent listeners. register creates one instance per activity,
 * keeps it in a static map and hooks it to the decor view's ViewTreeObserver; unregister removes
 * both. The current offset lives in the static colorSpinner, so all instances share it, and
 * unregistering any activity clears it.
 */
package app.app.core.core.core.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import LordaLia.LordaLia.app.app.app.activity.CoverSection;
import app.app.core.core.core.listener.TaskEvent;
import app.app.core.core.core.util.AppActivityManager;

public class SizeComparator implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Holds each registered activity until unregister is called for it.
     */
    public static final Map<Activity, SizeComparator> activity = new HashMap<>();
    public final View decorView;
    public final Set<TaskEvent> listeners = new HashSet<TaskEvent>();
    /**
     * Zero means no baseline yet; the first layout with listeners only records it.
     */
    public int previousHeight;
    public int fullHeight = 0;
    public static int colorSpinner = 0;
    public View focusedView = null;

    public SizeComparator(@NonNull Activity activity) {
        this.decorView = activity.getWindow().getDecorView();
    }

    public static void unregister(@Nullable Activity activity) {
        if(activity == null) {
            return;
        }
        // Cleared even when the activity was never registered.
        colorSpinner = 0;
        SizeComparator comparator = SizeComparator.activity.remove(activity);
        if(comparator == null) {
            return;
        }
        comparator.decorView.getViewTreeObserver()
                .removeOnGlobalLayoutListener(comparator);
    }

    public static SizeComparator getFor(@NonNull Activity activity) {
        SizeComparator comparator = SizeComparator.activity.get(activity);
        return comparator;
    }

    /**
     * Returns null when the current activity has not been registered.
     */
    public static SizeComparator getCurrent() {
        return getFor(AppActivityManager.getInstance().getCurrentActivity());
    }

    public static void register(@Nullable Activity activity) {
        if(activity == null) {
            return;
        }
        // Keeps one observer per activity, so a repeated register does not add a second layout
        // listener.
        if(SizeComparator.activity.containsKey(activity)) {
            return;
        }
        SizeComparator comparator = new SizeComparator(activity);
        comparator.decorView.getViewTreeObserver()
                .addOnGlobalLayoutListener(comparator);
        SizeComparator.activity.put(activity, comparator);
    }

    @Override
    public void onGlobalLayout() {
        // With no listeners the baseline is not tracked either, so tracking starts at the first
        // layout after a listener is added.
        if(listeners.isEmpty()) {
            return;
        }
        // Captured once from the decor view's measured height and not refreshed afterwards.
        if(fullHeight == 0) {
            fullHeight = decorView.getMeasuredHeight();
        }
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        int currentHeight = rect.height();
        // a height change larger than this counts as the soft keyboard showing or hiding
        int minKeyboardHeight = (int)(currentHeight * 200 / 960.0f);
        if(previousHeight == 0) {
            previousHeight = currentHeight;
            return;
        }
        boolean focusChanged;
        if(previousHeight != currentHeight) {
            focusedView = decorView.findFocus();
            // Example: a change from 1800 to 1000 is a drop of 800, which exceeds 375, so
            // listeners get an offset of 800.
            boolean resize = (previousHeight - currentHeight) > minKeyboardHeight;
            if(resize) {
                dispatchOffset(previousHeight - currentHeight);
                previousHeight = currentHeight;
            }else {
                resize = (currentHeight - previousHeight) > minKeyboardHeight;
                if(resize) {
                    resetOffset();
                    previousHeight = currentHeight;
                }else if(colorSpinner > 0) {
                    dispatchOffset(colorSpinner + (previousHeight - currentHeight));
                    previousHeight = currentHeight;
                }
            }
        }else {
            View focus = decorView.findFocus();
            focusChanged = focus != focusedView;
            if(focusChanged) {
                focusedView = focus;
            }
            // Focus moves are reported only while the last height is more than the threshold below
            // the full height, that is, while the keyboard appears open.
            if((fullHeight - previousHeight) > minKeyboardHeight && focusChanged) {
                dispatchFocusChanged(decorView.findFocus());
            }
        }
    }

    public void addListener(TaskEvent listener) {
        if(listener == null) {
            return;
        }
        listeners.add(listener);
    }

    public final void dispatchOffset(int value) {
        colorSpinner = value;
        for(TaskEvent listener : listeners) {
            listener.onKeyboardShown(focusedView, value);
        }
        // Only positive offsets are passed to CoverSection.saveKeyboardHeight.
        if(colorSpinner > 0) {
            CoverSection.saveKeyboardHeight(colorSpinner);
        }
    }

    public int getOffset() {
        return colorSpinner;
    }

    public boolean hasOffset() {
        return colorSpinner > 0;
    }

    public void removeListener(TaskEvent listener) {
        if(listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    public final void resetOffset() {
        colorSpinner = 0;
        for(TaskEvent listener : listeners) {
            listener.onKeyboardHidden(focusedView);
        }
    }

    public final void dispatchFocusChanged(@Nullable View focusView) {
        for(TaskEvent listener : listeners) {
            listener.onFocusChanged(focusView);
        }
    }
}
