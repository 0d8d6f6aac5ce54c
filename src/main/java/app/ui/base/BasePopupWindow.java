package app.ui.base;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * PopupWindow with a dialog's life cycle: a subclass builds its content in onCreate, with
 * setContentView and findViewById, once, the first time it is shown or when it calls
 * performCreate. A show listener hears every show.
 */
public class BasePopupWindow extends PopupWindow implements DialogInterface {

    public final Context context;
    public boolean created = false;
    public DialogInterface.OnShowListener onShowListener;

    public BasePopupWindow(Context context) {
        this(context, true);
    }

    /**
     * @param focusable false for a popup that must leave the focus where it is, such as a
     *                  keyboard over an edit field
     */
    public BasePopupWindow(Context context, boolean focusable) {
        super(context);
        this.context = context;
        setFocusable(focusable);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Builds the content; runs once, before the first show.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public final void performCreate() {
        if (created) {
            return;
        }
        created = true;
        onCreate(null);
    }

    public void setContentView(int layoutRes) {
        setContentView(LayoutInflater.from(context).inflate(layoutRes, null, false));
    }

    public <T extends View> T findViewById(int id) {
        View content = getContentView();
        return content == null ? null : content.findViewById(id);
    }

    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        this.onShowListener = listener;
    }

    /**
     * Height the content needs at the popup's width (the screen's for MATCH_PARENT, any for
     * WRAP_CONTENT).
     */
    public int measureContentHeight() {
        performCreate();
        View content = getContentView();
        if (content == null) {
            return 0;
        }
        int width = getWidth();
        int widthSpec;
        if (width > 0) {
            widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        } else if (width == ViewGroup.LayoutParams.MATCH_PARENT) {
            widthSpec = View.MeasureSpec.makeMeasureSpec(
                    context.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY);
        } else {
            widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        content.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return content.getMeasuredHeight();
    }

    // The shorter showAsDropDown forms end here.
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        performCreate();
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        notifyShown();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        performCreate();
        super.showAtLocation(parent, gravity, x, y);
        notifyShown();
    }

    public final void notifyShown() {
        if (onShowListener != null) {
            onShowListener.onShow(this);
        }
    }

    @Override
    public void cancel() {
        dismiss();
    }
}
