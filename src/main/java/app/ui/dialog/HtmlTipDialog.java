/*
 * Shows an HTML message with close, confirm and cancel buttons. The message is stored until the
 * view exists, then placed into the app_html string template and rendered with Html.fromHtml.
 * Confirm and cancel each dismiss the dialog and then run their optional action, while close only
 * dismisses.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import app.ui.base.BaseDialog2;
import com.bralerex.tools.R;

public class HtmlTipDialog extends BaseDialog2 {
    public TextView messageView;
    public String htmlText = "";
    /**
     * Each action runs after dismiss() has been called, from the button's click handler.
     */
    public Runnable confirmAction;
    public Runnable cancelAction;

    public HtmlTipDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_html_tip);
        setCanceledOnTouchOutside(false);

        messageView = findViewById(R.id.tv_message);

        findViewById(R.id.btn_close).setOnClickListener(this::onCloseClicked);
        // Renders text that was set before onCreate, once messageView has been found.
        setHtmlText(htmlText);
        findViewById(R.id.btn_confirm).setOnClickListener(this::onConfirmClicked);
        findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClicked);
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    private void onCancelClicked(View v) {
        dismiss();
        // Unlike close, cancel also runs cancelAction.
        if (cancelAction != null) {
            cancelAction.run();
        }
    }

    private void onConfirmClicked(View v) {
        dismiss();
        if (confirmAction != null) {
            confirmAction.run();
        }
    }

    public void setConfirmAction(Runnable confirmAction) {
        this.confirmAction = confirmAction;
    }

    public void setCancelAction(Runnable cancelAction) {
        this.cancelAction = cancelAction;
    }

    /**
     * The question asked when an imported dictionary's name is taken: confirm imports it under a
     * new name, cancel overwrites the dictionary of that name.
     */
    public void setDictName(String name) {
        // The name is HTML-escaped, so any tags or ampersands in it show as literal text instead
        // of changing the markup.
        setHtmlText("已存在同名词典：<b>" + android.text.TextUtils.htmlEncode(name)
                + "</b><br>确定：重命名后导入<br>取消：覆盖该词典");
    }

    public void setHtmlText(String htmlText) {
        this.htmlText = htmlText;
        if (messageView != null) {
            // The HTML goes in as a format argument of R.string.app_html, and the combined string
            // is parsed as HTML; before onCreate the text is only stored.
            messageView.setText(Html.fromHtml(context.getString(R.string.app_html, htmlText)));
        }
    }

}
