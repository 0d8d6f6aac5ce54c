/*
 * A modal confirmation dialog with a title, an optional message, two buttons, an optional close
 * button and an optional check box. It is configured through the nested holder and its Builder
 * subclass. The holder collects settings through chained setters, and its build passes the holder
 * to the constructor, which copies every field. onCreate then inflates the layout and calls
 * bindViews, which pushes those values into the views and wires the clicks. Every close path ends
 * in onDismissed, which uses the confirmed flag to decide whether the cancel action runs before
 * the caller's own dismiss listener.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.bralerex.tools.R;

public class ConfirmDialog extends Dialog {

    /**
     * Runs from onDismissed only when the dialog closes without a button click: the close button,
     * the back key or a touch outside.
     */
    public Runnable cancelAction;
    public CheckBox checkBox;
    public CharSequence title;
    public CharSequence message;
    public TextView titleView;
    public boolean showCloseButton;
    /**
     * This is the caller's listener. The dialog's real listener is the internal one set in
     * bindViews, which calls this one after its own work.
     */
    public DialogInterface.OnDismissListener dismissListener;
    public TextView messageView;
    /**
     * -1 makes onCreate use the default layout; any other value is used as a layout resource id.
     */
    public int layoutRes;
    public ConfirmListener confirmListener;

    /**
     * Null means the check box is never set up. A non-null value both shows the box and gives its
     * starting state, and onCheckChanged then tracks the user's changes.
     */
    public Boolean checkBoxChecked = null;
    public String checkBoxText = null;
    /**
     * Either button sets this to true and the close button sets it to false. onDismissed reads it
     * and then resets it, so a dialog shown again starts unconfirmed.
     */
    public boolean confirmed = false;
    public CharSequence rightText;
    public CharSequence leftText;
    public Integer rightColor;
    public Integer leftColor;
    public ViewClickListener viewClickListener;

    /** True when the dialog was closed with one of its two buttons, not dismissed. */
    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Clearing the flag makes onDismissed treat this like a cancel, so the cancel action runs.
     */
    private void onCloseClick(View v) {
        confirmed = false;
        ConfirmDialog.this.dismiss();
    }

    private void onLeftClick(View v) {
        if (viewClickListener != null)
            viewClickListener.onClick(v);

        // This must be set before dismiss, so that onDismissed sees a button close and skips the
        // cancel action.
        confirmed = true;
        ConfirmDialog.this.dismiss();
    }

    /**
     * Follows the same steps as the left button but calls the confirm listener instead. With no
     * listener, the click still closes the dialog as confirmed.
     */
    private void onRightClick(View v) {
        if (confirmListener != null)
            confirmListener.onConfirm(v);

        confirmed = true;
        ConfirmDialog.this.dismiss();
    }

    private void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
        checkBoxChecked = isChecked;
    }

    /**
     * Example: for the back key with confirmed false, cancelAction runs and then dismissListener;
     * for a right click, only dismissListener runs.
     */
    private void onDismissed(DialogInterface dialog) {
        if (!confirmed && cancelAction != null)
            cancelAction.run();

        if (dismissListener != null)
            dismissListener.onDismiss(dialog);
        confirmed = false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        if (layoutRes == -1)
            setContentView(R.layout.dialog_confirm_modern);
        else setContentView(layoutRes);

        // The views exist only after setContentView, so values stored before this point are
        // applied here.
        bindViews();
    }

    /**
     * Copies each holder field once, so later changes to the holder do not reach this dialog.
     */
    public ConfirmDialog(EmptyHolder holder) {
        super(EmptyHolder.getContext(holder), R.style.ConfirmDialog);

        this.layoutRes = EmptyHolder.getLayoutRes(holder);
        this.title = EmptyHolder.getTitle(holder);
        this.message = EmptyHolder.getMessage(holder);
        this.leftText = EmptyHolder.getLeftText(holder);
        this.rightText = EmptyHolder.getRightText(holder);
        this.leftColor = EmptyHolder.getLeftColor(holder);
        this.rightColor = EmptyHolder.getRightColor(holder);
        this.confirmListener = EmptyHolder.getConfirmListener(holder);
        this.viewClickListener = EmptyHolder.getViewClickListener(holder);
        this.cancelAction = EmptyHolder.getCancelAction(holder);
        this.showCloseButton = EmptyHolder.getShowCloseButton(holder);
        this.checkBoxChecked = EmptyHolder.getCheckBoxChecked(holder);
        this.checkBoxText = EmptyHolder.getCheckBoxText(holder);

        // Outside-touch cancelling follows the holder's cancelable flag; Builder.create sets it
        // again afterwards.
        setCanceledOnTouchOutside(EmptyHolder.isCancelable(holder));
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        // Stores the listener instead of passing it to super, so callers cannot replace the
        // internal listener from bindViews; onDismissed calls this one.
        this.dismissListener = listener;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Before onCreate, titleView is null, so the title is only stored and bindViews applies it
        // later.
        this.title = title;

        if (titleView != null)
            titleView.setText(title);
    }

    public final void bindViews() {
        titleView = findViewById(R.id.title_tv);
        messageView = findViewById(R.id.message_tv);
        checkBox = findViewById(R.id.report_cb);

        // With checkBoxChecked null, the box stays as the layout defines it and gets no listener;
        // a layout without report_cb is also accepted.
        if (checkBoxChecked != null && checkBox != null) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(checkBoxChecked);
            checkBox.setText(checkBoxText != null ? checkBoxText : "");
            checkBox.setOnCheckedChangeListener((v, checked) -> onCheckChanged(v, checked));
        }

        setTitle(title);
        setMessage(message);

        // Unlike the title, message, check box and close views, both button views are dereferenced
        // below without a null check, so the layout must contain both ids.
        TextView leftBtn = findViewById(R.id.confirm_ok_tv);
        TextView rightBtn  = findViewById(R.id.confirm_cancel_tv);

        // A null text or colour keeps whatever the layout defines.
        if (leftText != null)
            leftBtn.setText(leftText);

        if (rightText != null)
            rightBtn.setText(rightText);

        if (leftColor != null)
            leftBtn.setTextColor(leftColor);

        if (rightColor != null)
            rightBtn.setTextColor(rightColor);

        leftBtn.setOnClickListener(v -> onLeftClick(v));
        rightBtn.setOnClickListener(v -> onRightClick(v));

        View closeBtn = findViewById(R.id.close);
        // The close view is optional; when it is present, showCloseButton decides whether it is
        // visible.
        if (closeBtn != null) {
            closeBtn.setVisibility(showCloseButton ? View.VISIBLE : View.GONE);
            closeBtn.setOnClickListener(v -> onCloseClick(v));
        }

        // Installed through super because the override above only stores the caller's listener.
        super.setOnDismissListener(dialog -> onDismissed(dialog));
    }

    public boolean isChecked() {
        // A null value, meaning no check box, counts as unchecked.
        return checkBoxChecked != null && checkBoxChecked;
    }

    public void setTitleHtml(String title) {
        this.setTitle(Html.fromHtml(title));
    }

    public void setMessage(CharSequence message) {
        this.message = message;

        // Null or empty text hides the message view; the holder's default empty message does this.
        if (messageView != null) {
            if (TextUtils.isEmpty(message)) {
                messageView.setVisibility(View.GONE);
            } else messageView.setText(message);
        }
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
    }

    /**
     * Holds the mutable settings that the constructor copies. The defaults give an empty title and
     * message, the default layout, no close button and a cancelable dialog.
     */
    public static class EmptyHolder {
        public int layoutRes = -1;
        public ConfirmListener confirmListener;
        public Context context;
        public CharSequence title = "";
        public CharSequence message = "";
        public CharSequence leftText;
        public CharSequence rightText;
        public Integer leftColor;
        public Boolean checkBoxChecked;
        public String checkBoxText;
        public boolean showCloseButton = false;
        public boolean cancelable = true;
        public Integer rightColor;
        public Runnable cancelAction;
        public ViewClickListener viewClickListener;

        public EmptyHolder(Context context) {
            this.leftText = null;
            this.rightText = null;
            this.leftColor = null;
            this.rightColor = null;
            this.checkBoxChecked = null;
            this.checkBoxText = null;

            this.context = context;
        }

        public static Context getContext(EmptyHolder emptyHolder) {
            return emptyHolder.context;
        }

        public static int getLayoutRes(EmptyHolder emptyHolder) {
            return emptyHolder.layoutRes;
        }

        public static ConfirmListener getConfirmListener(EmptyHolder emptyHolder) {
            return emptyHolder.confirmListener;
        }

        public static CharSequence getTitle(EmptyHolder emptyHolder) {
            return emptyHolder.title;
        }

        public static CharSequence getMessage(EmptyHolder emptyHolder) {
            return emptyHolder.message;
        }

        public static CharSequence getLeftText(EmptyHolder emptyHolder) {
            return emptyHolder.leftText;
        }

        public static CharSequence getRightText(EmptyHolder emptyHolder) {
            return emptyHolder.rightText;
        }

        public static Integer getLeftColor(EmptyHolder emptyHolder) {
            return emptyHolder.leftColor;
        }

        public static Integer getRightColor(EmptyHolder emptyHolder) {
            return emptyHolder.rightColor;
        }

        public static boolean getShowCloseButton(EmptyHolder emptyHolder) {
            return emptyHolder.showCloseButton;
        }

        public static boolean isCancelable(EmptyHolder emptyHolder) {
            return emptyHolder.cancelable;
        }

        public static Runnable getCancelAction(EmptyHolder emptyHolder) {
            return emptyHolder.cancelAction;
        }

        public static Boolean getCheckBoxChecked(EmptyHolder emptyHolder) {
            return emptyHolder.checkBoxChecked;
        }

        public static String getCheckBoxText(EmptyHolder emptyHolder) {
            return emptyHolder.checkBoxText;
        }

        public static ViewClickListener getViewClickListener(EmptyHolder emptyHolder) {
            return emptyHolder.viewClickListener;
        }

        public EmptyHolder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public EmptyHolder setTitleHtml(String title) {
            this.title = Html.fromHtml(title);
            return this;
        }

        public EmptyHolder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        // A label makes the check box shown, unchecked unless set before
        public EmptyHolder setCheckBoxText(String checkBoxText) {
            if (checkBoxChecked == null)
                checkBoxChecked = false;

            this.checkBoxText = checkBoxText;
            return this;
        }

        public EmptyHolder setLeftText(CharSequence leftText) {
            this.leftText = leftText;
            return this;
        }

        public EmptyHolder setRightText(CharSequence text) {
            this.rightText = text;
            return this;
        }

        public EmptyHolder setRightColor(@ColorInt int color) {
            this.rightColor = color;
            return this;
        }

        public EmptyHolder setConfirmListener(ConfirmListener handler) {
            this.confirmListener = handler;
            return this;
        }

        public EmptyHolder setViewClickListener(ViewClickListener viewClickListener) {
            this.viewClickListener = viewClickListener;
            return this;
        }

        public EmptyHolder setShowCloseButton(boolean enabled) {
            this.showCloseButton = enabled;
            return this;
        }

        public EmptyHolder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public EmptyHolder setCancelAction(Runnable cancelAction) {
            this.cancelAction = cancelAction;
            return this;
        }

        /**
         * Each call makes a new dialog from the current settings, so one holder can build several
         * dialogs.
         */
        public ConfirmDialog build() {
            return new ConfirmDialog(this);
        }
    }

    /**
     * The holder under the name some screens use: the negative button is the left one (its click
     * goes to the view-click listener), the positive button the right one (the confirm listener).
     */
    public static class Builder extends EmptyHolder {
        /**
         * Only create applies this, and only when cancelable is also true.
         */
        public boolean canceledOnTouchOutside = true;

        public Builder(Context context) {
            super(context);
        }

        public Builder setNegativeText(CharSequence text) {
            setLeftText(text);
            return this;
        }

        public Builder setPositiveText(CharSequence text) {
            setRightText(text);
            return this;
        }

        public Builder setOnNegativeClick(ViewClickListener listener) {
            setViewClickListener(listener);
            return this;
        }

        public Builder setOnPositiveClick(ViewClickListener listener) {
            // Adapts the view listener to the confirm interface; a null listener clears the
            // confirm listener instead of being wrapped.
            setConfirmListener(listener == null ? null : listener::onClick);
            return this;
        }

        public Builder setPositiveListener(ConfirmListener listener) {
            setConfirmListener(listener);
            return this;
        }

        // Runs when the dialog goes away without either button (back key, outside touch).
        public Builder setOnCancelClick(Runnable action) {
            setCancelAction(action);
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        /**
         * Unlike build, this also sets whether the dialog can be cancelled. For example,
         * cancelable true with canceledOnTouchOutside false allows a back-key cancel but no
         * outside-touch cancel.
         */
        public ConfirmDialog create() {
            ConfirmDialog dialog = build();
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside);
            return dialog;
        }
    }
}
