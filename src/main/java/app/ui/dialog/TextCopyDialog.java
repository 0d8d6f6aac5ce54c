/*
 * A dialog that shows a string in a text view, with buttons to copy it to the clipboard or close.
 * setContent works before or after onCreate: before, it only stores the text, and onCreate applies
 * it once the view exists.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bralerex.tools.R;

import app.app.core.core.core.activity.DensityUtils;
import lib.util.ClipboardHelper;
import app.ui.base.BaseDialog2;

public class TextCopyDialog extends BaseDialog2 {

    public String content = "";
    public TextView contentView;

    public TextCopyDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_text_copy);
        Window dialogWindow = getWindow();
        // The width becomes 90% of the display width, truncated by the int cast; for example, 1080
        // px gives 972.
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        int screenWidth = DensityUtils.getDisplayWidth(context);
        params.width = (int) (screenWidth * 0.9f);
        dialogWindow.setAttributes(params);
        setCanceledOnTouchOutside(false);
        contentView = findViewById(R.id.logText);
        findViewById(R.id.confirmBtn).setOnClickListener(this::onCloseClicked);
        findViewById(R.id.copyBtn).setOnClickListener(this::onCopyClicked);
        setContent(content);
    }

    private void onCopyClicked(View view) {
        // Copies the text view's current text; this equals content because setContent updates
        // both.
        ClipboardHelper.copyToClipboard(contentView.getText().toString());
        showToast("已复制到剪贴板");
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    public void setContent(String content) {
        this.content = content;
        // contentView stays null until onCreate, which then applies the stored content.
        if (contentView != null) {
            contentView.setText(content);
        }
    }
}
