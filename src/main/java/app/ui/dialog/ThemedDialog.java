package app.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import app.app.core.core.core.activity.SizeComparator;
import app.app.core.core.core.listener.TaskEvent;
import app.ui.base.BaseDialog2;

/**
 * Dialog built from the layout given at construction. While shown it listens to the soft
 * keyboard of the activity it belongs to and reports each change to onKeyboardVisibilityChanged.
 */
public class ThemedDialog extends BaseDialog2 implements TaskEvent {
    public final int layoutRes;

    public ThemedDialog(Context context, int layoutRes) {
        super(context);
        this.layoutRes = layoutRes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);
    }

    @Override
    public void onAfterShow() {
        super.onAfterShow();
        // Only an activity has a keyboard to watch; a dialog on another context gets no events.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            SizeComparator.register(activity);
            SizeComparator.getFor(activity).addListener(this);
        }
    }

    @Override
    public void onBeforeDismiss() {
        super.onBeforeDismiss();
        if (context instanceof Activity) {
            SizeComparator comparator = SizeComparator.getFor((Activity) context);
            if (comparator != null) {
                comparator.removeListener(this);
            }
        }
    }

    @Override
    public void onKeyboardShown(View view, int height) {
        onKeyboardVisibilityChanged(height > 0);
    }

    @Override
    public void onKeyboardHidden(View view) {
        onKeyboardVisibilityChanged(false);
    }

    /**
     * Called with true when the keyboard comes up and false when it goes; subclasses react here.
     */
    public void onKeyboardVisibilityChanged(boolean visible) {
    }
}
