/*
 * Shows a title and a message with a close icon, and touches outside it do not cancel it. The
 * setters keep the text in fields so they can be called before the dialog is created, and onCreate
 * applies them once the views exist.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bralerex.tools.R;

import app.ui.base.BaseDialog2;

public class MessageDialog extends BaseDialog2 {
    public String titleText = "";
    public String messageText = "";
    public TextView titleView;
    public TextView messageView;

    public MessageDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choice_single);
        setCanceledOnTouchOutside(false);
        titleView = findViewById(R.id.text_title);
        messageView = findViewById(R.id.text_message);
        findViewById(R.id.img_close).setOnClickListener(this::onCloseClick);

        setTitle(titleText);
        setMessage(messageText);
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    public void setTitle(String title) {
        titleText = title;
        if (titleView == null) return;
        // A null or empty title removes the title view from the layout instead of leaving a blank
        // line.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
            return;
        }
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    public void setMessage(String message) {
        messageText = message;
        if (messageView == null) return;
        messageView.setText(message);
    }

}
