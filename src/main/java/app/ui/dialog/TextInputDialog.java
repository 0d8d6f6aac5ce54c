/*
 * Shows a dialog with a title, one text field and clear, cancel and OK buttons, and hands the
 * typed text to a TextPickListener on OK. Setters store their value and apply it to the view only
 * if onCreate has already found that view, so they can be chained before or after creation;
 * onCreate then applies the stored values. A text watcher toggles the clear button and clamps
 * numbers above maxValue, while two input filters limit the characters by pattern and by length.
 * In single-line mode the keyboard's Done key presses OK.
 */
package app.ui.dialog;

import com.bralerex.tools.R;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.BigInteger;

import LordaLia.LordaLia.app.app.app.activity.CoverSection;
import app.ui.base.BaseDialog2;
import app.input.codec.RegexInputFilter;

public class TextInputDialog extends BaseDialog2 {
    /**
     * When false, OK still reports the text but leaves the dialog open.
     */
    public boolean dismissOnConfirm = true;
    public String title;
    public String initialText;
    public String hint ;
    public TextPickListener listener;
    public TextView titleView;
    public EditText editText;
    public View clearButton;
    public TextView okButton;
    public boolean singleLine = false;
    public RegexInputFilter regexFilter = new RegexInputFilter();
    public int maxLength = 30;
    /**
     * -1 means no upper limit; any other value turns clamping on and the length limit off.
     */
    public double maxValue = -1;
    /**
     * Selects base 16 both for parsing the text and for writing the clamped value; setMaxValue
     * resets it to false.
     */
    public boolean hexMode = false;
    /**
     * Set just before the watcher rewrites the text itself, so the nested afterTextChanged that
     * setText triggers returns early and clears the flag again.
     */
    public boolean suppressTextChange = false;
    public int maxLines = 1;

    public TextInputDialog(Context context) { this(context, null, null, null); }
    
    public TextInputDialog(Context context, String title, String initialText, String hint) {
        super(context);
        this.title = title;
        this.initialText = initialText;
        this.hint = hint;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.card_dialog);
        
        titleView = (TextView) findViewById(R.id.text_title);
        editText  = (EditText) findViewById(R.id.edit_alert);
        clearButton = (View )  findViewById(R.id.btn_clear_text);
        okButton = (TextView) findViewById(R.id.btn_ok);
        
        editText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // An empty field only hides the clear button, and no clamping is tried.
                if (s.length() == 0)
                    clearButton.setVisibility(View.GONE);
                else {
                    // Skip the change made below when clamping to the max value
                    if (suppressTextChange) {
                        suppressTextChange = false;
                        return;
                    }
                    clearButton.setVisibility(View.VISIBLE);
                    String editText = s.toString();
                    // Example in decimal: with maxValue 255, typing 300 parses to 300.0, which is
                    // above 255.0, so the text is replaced.
                    if (maxValue != -1 && (hexMode? new BigInteger(editText, 16).doubleValue(): new BigDecimal(editText).doubleValue()) > maxValue) {
                        // String.valueOf(255.0) gives 255.0 and the regex strips the trailing .0,
                        // leaving 255; in hex mode the same maximum is written as FF.
                        editText = hexMode? Long.toHexString((long) maxValue).toUpperCase(): String.valueOf(maxValue).replaceAll("\\.*0+$", "");
                        suppressTextChange = true;
                        TextInputDialog.this.editText.setText(editText);
                        // Puts the cursor after the clamped text.
                        TextInputDialog.this.editText.setSelection(editText.length());
                    }
                }
            }
        });
        
        // The views exist only from this point on, so values set before onCreate are applied now.
        this.setTitle(title);
        this.setInitialText(initialText);
        this.setHint(hint);
        this.setMaxLines(maxLines);
        
        if (singleLine)
            setSingleLine();
        
        // Limits the text length (only when no max value is set) without splitting surrogate pairs
        InputFilter lengthFilter = (source, start, end, dest, dstart, dend) -> {
            if (maxValue != -1) return null;
    
            // The room left is maxLength minus the text that stays, which is dest minus the span
            // being replaced. Example: maxLength 30, 28 chars present and nothing selected gives
            // keep 2, so a 5-char paste is cut to its first 2 chars.
            int keep = maxLength - (dest.length() - (dend - dstart));
    
            if (keep <= 0) return "";
            if (keep >= end - start) return null;
    
            // If the cut would end on a high surrogate, that half is dropped too; if nothing is
            // left after that, the input is rejected.
            end = start + keep;
            if (Character.isHighSurrogate(source.charAt(end - 1)))
                if (--end == start)
                    return "";
    
            return source.subSequence(start, end);
        };
        // The regex filter runs first, and the length filter sees only what it lets through.
        editText.setFilters(new InputFilter[]{regexFilter, lengthFilter});
    
        clearButton.setOnClickListener(this::onClearClick);
        findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClick);
        okButton.setOnClickListener(this::onOkClick);
    
        editText.setOnEditorActionListener(this::onEditorAction);
    }
    
    private void onClearClick(View v) {
        editText.setText("");
    }
    
    @Override
    public void show() {
        super.show();
        // The keyboard request is posted with a 200 ms delay instead of being made during show.
        editText.postDelayed(this::showKeyboard, 200);
    }
    
    public TextInputDialog setMaxValue(double maxValue) {
        this.maxValue = maxValue;
        this.hexMode = false;
        // A maximum implies a decimal digits-only pattern, which matches the BigDecimal parsing in
        // the watcher.
        this.setAllowedPattern("[0-9]+");
        return this;
    }
    
    public TextInputDialog setDismissOnConfirm(boolean dismissOnConfirm) {
        this.dismissOnConfirm = dismissOnConfirm;
        return this;
    }
    
    public TextInputDialog setHint(String hint) {
        // Null is ignored and keeps the earlier hint; setInitialText and setTitle do the same.
        if (hint == null)   return this;
        
        this.hint = hint;
        if (editText != null)
            editText.setHint(hint);
        return this;
    }

    public TextInputDialog setAllowedPattern(String pattern) {
        regexFilter.setPattern(pattern);
        return this;
    }

    public TextInputDialog setInitialText(String initialText) {
        if (initialText == null)   return this;
        
        this.initialText = initialText;
        if (editText != null) {
            editText.setText(initialText);
            editText.setSelection(initialText.length());
        }
        return this;
    }
    
    public TextInputDialog setTitle(String title) {
        if (title == null)  return this;
        
        this.title = title;
        if (titleView != null)
            titleView.setText(title);
        return this;
    }

    public TextInputDialog setListener(TextPickListener listener) {
        this.listener = listener;
        return this;
    }
    
    public TextInputDialog setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        if (editText != null)
            editText.setMaxLines(maxLines);
        return this;
    }
    
    public TextInputDialog setSingleLine() {
        singleLine = true;
        if (editText != null) {
            editText.setSingleLine();
            // Done is set as the IME action so that onEditorAction can map it to OK.
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
        return this;
    }
    
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (!singleLine)
            return false;
    
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // performClick sends Done through the same path as tapping OK: the listener first,
            // then a dismiss if dismissOnConfirm is set.
            okButton.performClick();
            return true;
        }
        return false;
    }
    
    private void onCancelClick(View view) { dismiss();}
    
    private void onOkClick(View v) {
        // Without a listener, OK only dismisses the dialog, and only when dismissOnConfirm is
        // true.
        if (listener != null)
            listener.onPick(editText.getText().toString());
    
        if (dismissOnConfirm)   this.dismiss();
    }
    
    private void showKeyboard() {
        CoverSection.showSoftInput(editText);
    }
}
