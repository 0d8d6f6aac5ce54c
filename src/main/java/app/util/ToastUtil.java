/*
 * Shows toast messages through a ToastHelper cached behind a SoftReference, and falls back to a
 * plain Toast when the helper throws. Every overload, including those taking a string resource,
 * ends in display. The overloads without a Context use AppContext.getContext(). The makeToast
 * variants show the message at once and return an empty ToastWrapper.
 */
package app.util;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

import java.lang.ref.SoftReference;

import app.activity.AppContext;
import app.toast.ToastHelper;

public class ToastUtil {

    /**
     * The soft reference lets the helper be reclaimed under memory pressure. getHelper builds a
     * new one from the application context when this is null or has been cleared.
     */
    public static SoftReference<ToastHelper> helperRef;

    public static ToastWrapper makeToast(Context context, String message) {
        return makeToast(context, message, Toast.LENGTH_SHORT);
    }

    public static ToastWrapper makeToast(Context context, String message, int duration) {
        return makeToast(context, message, duration, true);
    }

    public static ToastWrapper makeToastFlagged(Context context, String message, boolean hasIcon) {
        return makeToast(context, message, Toast.LENGTH_SHORT, hasIcon);
    }

    /**
     * Resolves the resource through the given context and shows it with the short duration and the
     * icon.
     */
    public static ToastWrapper makeToast(Context context, int strRes) {
        String string = context.getResources().getString(strRes);
        return makeToast(context, string, Toast.LENGTH_SHORT, true);
    }

    public static ToastWrapper makeToast(Context context, String message, int duration, boolean hasIcon) {
        display(context, message, duration, hasIcon);
        // The toast is already shown at this point, and the returned wrapper carries no state.
        return new ToastWrapper();
    }

    public static ToastHelper getHelper() {
        ToastHelper helper;
        if (helperRef == null) {
            helper = new ToastHelper(AppContext.getApplicationContext());
            helperRef = new SoftReference<>(helper);
        } else {
            helper = helperRef.get();
            if (helper == null) {
                helper = new ToastHelper(AppContext.getApplicationContext());
                helperRef = new SoftReference<>(helper);
            }
        }
        return helper;
    }

    public static void showToast(String info, int duration) {
        display(AppContext.getContext(), info, duration, true);
    }

    public static void showToastRes(@StringRes int stringRes) {
        Context context = AppContext.getContext();
        display(context, context.getString(stringRes),
                Toast.LENGTH_SHORT, true);
    }

    public static void showToast(String info) {
        display(AppContext.getContext(), info, Toast.LENGTH_SHORT, true);
    }

    /**
     * The passed context is used only by the fallback Toast, since the helper is built from the
     * application context. Any exception, including one thrown while creating the helper, leads to
     * the fallback.
     */
    public static void display(Context context, String text, int durationFlag, boolean hasIcon) {
        try {
            getHelper().show(text, durationFlag, hasIcon);
        } catch (Exception e) {
            Toast.makeText(context, text, durationFlag).show();
        }
    }

    public static class ToastWrapper {

    }

}
