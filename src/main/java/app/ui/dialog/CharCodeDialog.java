/*
 * Looks up a character from a numeric code, or a code from a typed character, and shows the result
 * or an error in a status line (green when valid, red when not). The spinner picks the mode:
 * position 1 shows the number field and position 0 shows the character field. Input events go to
 * scheduleUpdate, which delays validation by 100 ms and replaces any check still waiting.
 * validateInput then calls setStatus, which stores the invalid flag and posts the text change. On
 * confirm, a valid result goes to selectListener as an int: the number field's value in code mode,
 * or the status hex parsed back in character mode.
 */
package app.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralerex.tools.R;
import com.bralerex.tools.widget.NumberEditText;

import app.util.HexFormat;
import app.input.codec.CodeMapper;
import app.main.core.dialog.TextChangeListener;

/**
 * 允许用户通过输入字符或编码，实时查询对应关系的对话窗口。
 */
public class CharCodeDialog extends KeyboardAwareDialog {

    /**
     * Created with the constructing thread's looper; it runs the delayed validation runnables, and
     * the same instance is used to cancel them.
     */
    public final Handler handler = new Handler();
    public final int okColor = Color.parseColor("#4CAF50");
    public final int errorColor = Color.parseColor("#FF7E7E");
    public Spinner modeSpinner;
    public NumberEditText numberInput;
    public EditText charInput;
    public TextView statusText;
    public IntSelectListener selectListener;
    /**
     * Starts true, so pressing confirm before any lookup succeeds only shows a toast; every
     * validation updates it through setStatus.
     */
    public boolean invalid = true;
    /**
     * Holds the last posted validation so the next input or a dismiss can remove it from the
     * handler.
     */
    public Runnable pendingUpdate = null;

    public CharCodeDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_char_code);
        modeSpinner = findViewById(R.id.mode_spinner);
        numberInput = findViewById(R.id.number_input);
        charInput = findViewById(R.id.char_input);
        statusText = findViewById(R.id.text_status);
        modeSpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                new String[]{"字符", "编码"}));
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 is the "编码" (code) entry and position 0 is "字符" (character), matching
                // the adapter's array order.
                if (position == 1) {
                    numberInput.setVisibility(View.VISIBLE);
                    charInput.setVisibility(View.GONE);
                } else {
                    numberInput.setVisibility(View.GONE);
                    charInput.setVisibility(View.VISIBLE);
                }
                // 切换模式后清空输入框
                numberInput.setText("");
                charInput.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Only values the widget reports as valid are scheduled; otherwise the previous status and
        // invalid flag stay as they were.
        numberInput.setOnIntValueChangedListener((value, valid) -> {
            if (valid) {
                scheduleUpdate(value, null);
            }
        });

        charInput.addTextChangedListener(new TextChangeListener(this));

        findViewById(R.id.close_button).setOnClickListener(v -> onCancel(v));
        findViewById(R.id.apply_button).setOnClickListener(v -> onConfirm(v));
    }


    private void onConfirm(View v) {
        // The flag comes from the last validation that actually ran, not from one still waiting
        // out the 100 ms delay.
        if (invalid) {
            if (modeSpinner.getSelectedItemPosition() == 1) {
                showToast("请输入正确的编码");
            } else {
                showToast("请输入正确的字符");
            }
        } else {
            dismiss();
            if (selectListener != null) {
                if (modeSpinner.getSelectedItemPosition() == 1) {
                    selectListener.onIntSelected(numberInput.getIntValue());
                } else {
                    // In character mode a valid status holds the code formatted by
                    // HexFormat.toPaddedHex(code, 4), so it is read back with parseHex.
                    String hex = statusText.getText().toString();
                    selectListener.onIntSelected(HexFormat.parseHex(hex));
                }
            }
        }
    }

    private void onCancel(View v) {
        dismiss();
    }


    /**
     * Passes a non-null text with code -1; the non-null text is what selects the character branch
     * in validateInput, and the -1 is not read there.
     */
    public void onCharInputChanged(Editable editable) {
        onCharTextChanged(editable);
    }

    private void onCharTextChanged(Editable editable) {
        // 根据输入字符更新字符编码
        scheduleUpdate(-1, editable);
    }

    public void setSelectListener(IntSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Debounces input: each call cancels the waiting runnable and posts a new one 100 ms later, so
     * only the last input in a burst is validated.
     */
    public final void scheduleUpdate(final int code, final CharSequence charInput) {
        if (pendingUpdate != null) {
            handler.removeCallbacks(pendingUpdate);
        }
        pendingUpdate = () -> validateInput(charInput, code);
        handler.postDelayed(pendingUpdate, 100);
    }

    @Override
    public void onBeforeDismiss() {
        // Removes the waiting validation so it cannot update the status after the dialog closes.
        if (pendingUpdate != null) {
            handler.removeCallbacks(pendingUpdate);
        }
    }

    private void validateInput(CharSequence charInput, int charCode) {
        // A non-null character sequence selects the character-to-code lookup; null selects the
        // code-to-character lookup on charCode.
        if (charInput != null) {
            if (charInput.length() == 0) {
                setStatus(true, "");
            } else {
                int code = CodeMapper.codeOf(charInput.toString());
                // codeOf returning -1 means the character is not recorded, and codes below 0x100
                // are rejected as out of range.
                if (code == -1) {
                    setStatus(true, "未收录该字符");
                } else if (code < 0x100) {
                    setStatus(true, "字符编码超出范围");
                } else {
                    setStatus(false, HexFormat.toPaddedHex(code, 4));
                }
            }
        } else {
            // 0 counts as empty input and clears the status. Accepted codes run from 0x100 to
            // 0x1EF6 inclusive, so 0xFF and 0x1EF7 both give the range error.
            if (charCode == 0) {
                setStatus(true, "");
            } else if (charCode < 0x100 || charCode > 0x1EF6) {
                setStatus(true, "字符编码超出范围");
            } else {
                String word = CodeMapper.charOf(charCode);
                // charOf returning an empty string means no character is recorded for the code.
                if (word.isEmpty()) {
                    setStatus(true, "未收录对应字符");
                } else {
                    setStatus(false, word);
                }
            }
        }
    }

    public final void setStatus(boolean invalid, String status) {
        // The flag is set at once on the calling thread, while the text and colour change is
        // queued on statusText's message queue.
        this.invalid = invalid;
        // 通过控件的消息队列更新状态文本
        statusText.post(() -> showStatus(invalid, status));
    }

    private void showStatus(boolean invalid, String status) {
        statusText.setTextColor(invalid ? errorColor : okColor);
        statusText.setText(status);
    }
}
