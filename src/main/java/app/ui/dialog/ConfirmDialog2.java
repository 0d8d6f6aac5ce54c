/*
 * Shows a confirmation dialog with a title, a message, an optional cancel button and a check box,
 * and hands the check box state to a callback when confirmed. Text and cancel visibility can be
 * set before or after creation: each setter stores the value in a field and updates the view only
 * if it already exists, and onCreate copies the stored fields onto the views it looks up. Setters
 * return this so they can be chained.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bralerex.tools.R;
import app.ui.base.BaseDialog2;
import app.db.callback.GenericCallback;

public class ConfirmDialog2 extends BaseDialog2 {


    /**
     * Gets the check box state on confirm; it may stay null, and then confirming only dismisses.
     */
    public GenericCallback<Boolean> callback;
    public String titleText = "";
    public String messageText = "";
    public boolean cancelVisible = false;
    public TextView titleView;
    public TextView messageView;
    public View cancelView;
    public CheckBox checkBox;

    public ConfirmDialog2(Context context) {
        super(context);
    }


    /**
     * Dismisses before calling back; checkBox is assigned in onCreate, so this only runs once the
     * layout exists.
     */
    private void onConfirm(View view) {
        dismiss();
        if (callback != null) {
            callback.accept(checkBox.isChecked());
        }
    }

    /**
     * Closes without calling the callback, so cancelling reports nothing.
     */
    private void onCancel(View view) {
        dismiss();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        setCanceledOnTouchOutside(false);
        setWidthRatio(0.8);

        checkBox = findViewById(R.id.checkBox);
        titleView = findViewById(R.id.titleView);
        messageView = findViewById(R.id.messageView);
        cancelView = findViewById(R.id.cancelView);

        setTitleText(titleText);
        setMessageText(messageText);
        setCancelVisible(cancelVisible);

        cancelView.setOnClickListener(this::onCancel);
        findViewById(R.id.confirmView).setOnClickListener(this::onConfirm);
    }


    public ConfirmDialog2 setCancelVisible(boolean cancelVisible) {
        this.cancelVisible = cancelVisible;
        if (cancelView != null) {
            cancelView.setVisibility(cancelVisible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public ConfirmDialog2 setTitleText(String titleText) {
        this.titleText = titleText;
        if (titleView != null) {
            titleView.setText(titleText);
        }
        return this;
    }

    public ConfirmDialog2 setMessageText(String messageText) {
        this.messageText = messageText;
        if (messageView != null) {
            messageView.setText(messageText);
        }
        return this;
    }

    public ConfirmDialog2 setCallback(GenericCallback<Boolean> callback) {
        this.callback = callback;
        return this;
    }
}
