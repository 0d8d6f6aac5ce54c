package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerex.tools.R;

import app.ui.base.BaseDialog2;

/**
 * Message with an icon and three buttons: cancel only closes, neutral and confirm run their
 * listener and then close. Message and icon set before onCreate are applied there.
 */
public class CaptionDialog extends BaseDialog2 {
    public String messageText = "";
    public int iconRes = 0;
    public TextView messageView;
    public ImageView iconView;
    public View.OnClickListener neutralListener;
    public View.OnClickListener confirmListener;

    public CaptionDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_caption);
        messageView = findViewById(R.id.text_message);
        iconView = findViewById(R.id.img_icon);
        findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClick);
        findViewById(R.id.btn_neutral).setOnClickListener(this::onNeutralClick);
        findViewById(R.id.btn_confirm).setOnClickListener(this::onConfirmClick);
        setMessage(messageText, iconRes);
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    private void onNeutralClick(View v) {
        if (neutralListener != null) {
            neutralListener.onClick(v);
        }
        dismiss();
    }

    private void onConfirmClick(View v) {
        if (confirmListener != null) {
            confirmListener.onClick(v);
        }
        dismiss();
    }

    public void setOnNeutralListener(View.OnClickListener listener) {
        this.neutralListener = listener;
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }

    /**
     * iconRes 0 hides the icon.
     */
    public void setMessage(String message, int iconRes) {
        this.messageText = message;
        this.iconRes = iconRes;
        if (messageView == null) return;
        messageView.setText(message);
        if (iconRes == 0) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(iconRes);
        }
    }
}
