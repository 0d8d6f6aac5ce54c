/*
 * Asks for one line of text in a dialog and returns it through InputListener. The constructor
 * copies title, message, hint, button texts and the cancelable flag from an InputConfig. onCreate
 * inflates the layout, and setupViews fills it and wires the buttons. maxLength, numericInput and
 * allowedChars are read only in setupViews, so they must be set before the first show, although
 * setAllowedChars also updates an existing field. Both buttons dismiss first and then hand the
 * current text to onConfirm or onCancel.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import com.bralerex.tools.R;

public class InputDialog3 extends Dialog {

    public interface InputListener {
        void onCancel(String input);
        void onConfirm(String input);
    }

    public String title;
    public String message;
    public String hint;
    public String confirmText;
    public String cancelText;
    public String allowedChars;
    
    public EditText input;
    public InputListener listener = null;
    
    /**
     * Used only for setCanceledOnTouchOutside; the back key is left as the Dialog default.
     */
    public boolean cancelable = false;
    /**
     * 0 means no length filter is installed.
     */
    public int maxLength = 0;
    /**
     * Any nonzero value switches the field to number input.
     */
    public int numericInput = 0;

    public static InputListener getListener(InputDialog3 dialog) {
        return dialog.listener;
    }
    
    public static EditText getInput(InputDialog3 dialog) {
        // This is null until setupViews has run in onCreate.
        return dialog.input;
    }
    
    public InputDialog3(Context context, InputConfig config) {
        super(context, R.style.CustomDialogTheme);
        this.title = config.title;
        this.message = config.message;
        this.hint = config.hint;
        this.confirmText = config.confirmText;
        this.cancelText = config.cancelText;
        this.cancelable = config.cancelable;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_dialog);
        setupViews();
        
        Window window = getWindow();
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the dialog takes the full width and only
        // the height it needs.
        window.setLayout(-1, -2);
        setCanceledOnTouchOutside(cancelable);
    }
    
    public void setListener(InputListener listener) {
        this.listener = listener;
    }

    public void setAllowedChars(String chars) {
        this.allowedChars = chars;
        // Before the views exist, the characters are only stored, and setupViews applies them
        // later.
        if (input != null) {
            input.setKeyListener(DigitsKeyListener.getInstance(chars));
        }
    }
    
    public final void setupViews() {
        TextView titleView = findViewById(R.id.inputDialogTitle);
        titleView.setText(title);
        TextView messageView = findViewById(R.id.inputDialogMessage);
        messageView.setText(message);
        
        input = findViewById(R.id.inputDialogInput);
        input.setHint(hint);
        if (maxLength != 0) {
            InputFilter[] filters = { new InputFilter.LengthFilter(maxLength) } ;
            input.setFilters(filters);
        }
        if (numericInput != 0) {
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        
        TextView confirmView = findViewById(R.id.inputDialogConfirm);
        confirmView.setText(confirmText);
        
        TextView cancelView = findViewById(R.id.inputDialogCancel);
        cancelView.setText(cancelText);
        
        // The key listener is applied after setInputType, so it is the last one set on the field.
        if (allowedChars != null) {
            setAllowedChars(allowedChars);
        }
        
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read after dismiss() and is still held by the EditText; with no
                // listener, the tap just closes the dialog.
                dismiss();
                if (listener != null) {
                    listener.onConfirm(input.getText().toString());
                }
            }
        });
        
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onCancel(input.getText().toString());
                }
            }
        });
    }
}
