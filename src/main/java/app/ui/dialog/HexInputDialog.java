/*
 * Collects bytes typed as hex. Input filters allow only hex digits and whitespace. Each edit shows
 * or hides the clear button and schedules a format that runs 100 ms after the last edit. That
 * format rebuilds a preview of uppercase byte pairs, eight per line, and scrolls it to the bottom.
 * Confirm reads back the preview rather than the raw input, strips whitespace, converts it to
 * bytes and passes both forms to an optional Verifier. Any pending format is cancelled before
 * dismissal.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.ui.base.BaseDialog2;
import app.settings.AppConfig;
import app.input.codec.RegexInputFilter;
import app.util.ToastUtil;
import app.cache.io.ByteUtils;
import com.bralerex.tools.R;

public class HexInputDialog extends BaseDialog2 {

    public EditText inputEdit;
    public TextView formattedView;
    public TextView clearButton;
    public ScrollView scrollView;
    /**
     * Matches runs of hex digits, so whitespace between them is dropped when the runs are joined.
     */
    public final Pattern hexPattern = Pattern.compile("[0-9a-fA-F]+");
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the dialog, and
     * format tasks run on that thread.
     */
    public final Handler handler = new Handler();
    /**
     * Keeps the only scheduled format task so a newer edit or dismissal can cancel it.
     */
    public Runnable pendingFormatTask = null;

    public Verifier verifier;

    /**
     * Returning false keeps the dialog open; any message to the user is left to the verifier.
     */
    public interface Verifier {
        boolean verify(byte[] data, String hexString);
    }

    public HexInputDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hex_input);
        setWidthRatio(0.75);
        setCanceledOnTouchOutside(false);

        // Initialize views
        inputEdit = findViewById(R.id.et_hex);
        formattedView = findViewById(R.id.tv_formatted);
        clearButton = findViewById(R.id.btn_clear);
        scrollView = findViewById(R.id.formatted_scroll);

        // Setup input edit
        inputEdit.setFilters(new InputFilter[]{new RegexInputFilter(Pattern.compile("[0-9A-Fa-f\\s]+")),
                AppConfig.NEWLINE_FILTER});

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE keeps the button's layout space, so the row does not shift as text
                // appears or disappears.
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                scheduleFormat(s);
            }
        });

        // Setup clear button
        clearButton.setOnClickListener(this::onClearClicked);

        // Setup formatted view
        formattedView.setTypeface(AppConfig.MONO_FONT);

        // Setup buttons
        findViewById(R.id.tv_cancel).setOnClickListener(this::onCancelClicked);
        findViewById(R.id.tv_confirm).setOnClickListener(this::onConfirmClicked);
    }

    private void onClearClicked(View v) {
        inputEdit.setText("");
        formattedView.setText("");
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

    public final void scheduleFormat(final CharSequence text) {
        // Cancels the earlier task, so only the last edit within 100 ms gets formatted.
        if (pendingFormatTask != null) {
            handler.removeCallbacks(pendingFormatTask);
        }
        // The Editable is captured by reference, so the task reads its contents at the time it
        // runs.
        pendingFormatTask = () -> formatHex(text);
        handler.postDelayed(pendingFormatTask, 100); // Debounce
    }

    private void formatHex(CharSequence text) {
        // Extract HEX digits
        Matcher matcher = hexPattern.matcher(text);
        StringBuilder hex = new StringBuilder();
        // Joining the runs removes whitespace; for example, "1a 2b\n3" becomes "1a2b3".
        while (matcher.find()) {
            hex.append(matcher.group());
        }

        // Split into byte pairs, eight per line
        StringBuilder formatted = new StringBuilder();
        int count = 0;
        for (int i = 0; i < hex.length(); ) {
            // An odd trailing digit is left out of the preview, so "1a2b3" shows as "1A 2B".
            if (i >= hex.length() || i + 1 >= hex.length()) {
                break;
            }
            String part = hex.substring(i, i + 2);
            // A space goes only between pairs on the same line. Because count resets after each
            // eighth pair, a new line starts with no space; nine bytes give eight pairs, a
            // newline, then the ninth.
            if (count != 0) {
                formatted.append(" ");
            }
            formatted.append(part);
            i += 2;
            count++;
            if (count == 8) {
                formatted.append("\n");
                count = 0;
            }
        }
        formattedView.setText(formatted.toString().toUpperCase());
        // Auto-scroll to bottom as hex data is input
        formattedView.post(this::scrollToBottom);
    }

    private void scrollToBottom() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    private void onConfirmClicked(View v) {
        // Reads the formatted preview, so the value reflects the last completed format and never
        // contains an odd trailing digit.
        String hexValue = formattedView.getText()
                .toString()
                .replaceAll("[\\s\\n]", "");

        // Covers both empty input and a single unpaired digit.
        if (hexValue.isEmpty()) {
            ToastUtil.showToast("请先输入有效数据");
            return;
        }

        // The string here always has an even number of digits, because formatting emits whole
        // pairs only.
        byte[] targetData = ByteUtils.hexToBytes(hexValue);
        // A rejection returns before dismiss, leaving the input in place for editing.
        if (verifier != null && !verifier.verify(targetData, hexValue)) {
            return;
        }

        dismiss();
    }

    @Override
    public void onBeforeDismiss() {
        // Stops a pending format from running against the views after the dialog is dismissed.
        if (pendingFormatTask != null) {
            handler.removeCallbacks(pendingFormatTask);
        }
    }

    // Setters
    public void setVerifier(Verifier verifier) {
        this.verifier = verifier;
    }
}
