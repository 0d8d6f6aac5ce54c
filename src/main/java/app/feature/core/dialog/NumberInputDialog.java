/*
 * A one-field text input dialog with a title, a cancel button and a confirm button. Callers may
 * set the title, starting text and allowed characters either before or after the dialog is shown.
 * Values set early are held in fields and applied by initViews during onCreate, while later setter
 * calls push them straight into the views. Both buttons run their optional listener first and then
 * dismiss the dialog.
 */
package app.feature.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.dialog.ViewClickListener;

public class NumberInputDialog extends Dialog {

    public String title = "";
    /**
     * Starting text for the field; it stays null unless set, and initViews copies it into the
     * field.
     */
    public String inputText;
    /**
     * Characters the field accepts; while null, no DigitsKeyListener is installed and the layout's
     * own input rules apply.
     */
    public String digits;

    public TextView titleView;
    public EditText editText;

    public ViewClickListener cancelListener;
    public InputConfirmListener confirmListener;

    public NumberInputDialog(Context context) {
        this(context, "");
    }

    public NumberInputDialog(Context context, String title) {
        // 主题：对话框实例最开始显示的主题
        super(context, 2131886323);
        this.title = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427466);

        initViews();
    }

    public void setConfirmListener(InputConfirmListener listener) {
        confirmListener = listener;
    }

    /**
     * Runs from onCreate after setContentView, because the findViewById lookups need the inflated
     * layout; it replays any title, text and digits set before creation.
     */
    public final void initViews() {
        titleView = findViewById(2131232608);

        editText = findViewById(2131231222);
        setTitleText(title);
        setInputText(inputText);
        if (digits != null) {
            setDigits(digits);
        }

        TextView cancelButton = findViewById(2131232423);
        TextView confirmButton = findViewById(2131232591);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    // The text is read at click time, before dismiss, so the listener gets exactly
                    // what was typed.
                    confirmListener.onConfirm(v, editText.getText().toString());
                }
                dismiss();
            }
        });
    }

    public void setDigits(String digits) {
        this.digits = digits;
        // editText is null until onCreate, but the value is still stored so that initViews can
        // apply it later.
        if (editText != null) {
            editText.setKeyListener(DigitsKeyListener.getInstance(digits));
        }
    }

    public void setInputText(String inputText) {
        this.inputText = inputText;
        if (editText != null) {
            editText.setText(inputText);
            // Moves the cursor to the end of the text; with "123", for example, it lands after the
            // 3.
            editText.setSelection(editText.length());
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitleText(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Callback for the confirm button; it receives the clicked view and the entered text.
     */
    public interface InputConfirmListener {
        void onConfirm(View view, String text);
    }

}
