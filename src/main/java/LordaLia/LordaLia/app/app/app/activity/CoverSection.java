/*
 * Shows and hides the soft keyboard for an activity, a window or a view, and stores a keyboard
 * height in shared preferences. It also adds listeners for an activity through SizeComparator. The
 * view-based show and hide calls hand their work to TileFormat.postShared and print any exception
 * instead of throwing it.
 */
package LordaLia.LordaLia.app.app.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import LordaLia.LordaLia.util.util.util.LordaLia.TileFormat;
import app.activity.AppContext;
import app.app.core.core.core.activity.SizeComparator;
import app.app.core.core.core.listener.TaskEvent;

public class CoverSection {

    public static void hideSoftInput(Activity activity){
        if(activity == null) return;
        hideSoftInput(activity, activity.getWindow());
    }

    public static void hideSoftInput(Context context, Window window){
        if(window == null) return;
        // peekDecorView returns null while the window has no decor view yet; in that case there is
        // no window token to hide the keyboard from.
        View view = window.peekDecorView();
        if(view == null) return;

        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftInput(View view){
        if(view == null) return;

        TileFormat.postShared(()->{
            try{
                InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if(inputMethodManager != null) {
                    // The view takes focus before the keyboard is requested for it.
                    view.requestFocus();
                    inputMethodManager.showSoftInput(view, 0);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        });


    }

    public static void saveKeyboardHeight(int height) {
        SharedPreferences sharedPreferences = AppContext.getContext().getSharedPreferences("SoftKeyBoardUtils", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored with apply, which updates memory at once and writes to disk asynchronously, so a
        // failed write is not reported here.
        editor.putInt("LastSoftKeyboardDisplayHeight", height).apply();
    }
    public static void applyHolder(Activity activity, TaskEvent holder){
            SizeComparator.register(activity);
            SizeComparator.getFor(activity)
                    .addListener(holder);
    }

    public static boolean isKeyboardShown() {
        return SizeComparator.getCurrent().hasOffset();
    }


    public static void hideSoftInput(View view){
        if(view == null) return;

        TileFormat.postShared(()->{
            try{
                InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if(inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    // Focus is cleared only after the hide request, and only when the input method
                    // service was found.
                    view.clearFocus();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        });
    }
}
