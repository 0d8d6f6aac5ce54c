/*
 * Gives a dialog where the user types text and previews the last run of hex digits found in it,
 * trimmed to at most seven characters and uppercased. Each edit shows or hides the clear button
 * and reschedules the preview 100 ms later, so fast typing updates the preview only once. On
 * confirm, the preview text is parsed as hex and passed to the optional validator, which can keep
 * the dialog open by returning false. The title, hint and text setters store their values in
 * fields, and onCreate applies them once the views exist, so they can be called before or after
 * the dialog is shown.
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
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.ui.base.BaseDialog2;
import app.db.callback.IntPredicate;
import app.settings.AppConfig;
import app.util.HexFormat;
import com.bralerex.tools.R;

public class HexSearchDialog extends BaseDialog2 {

    /**
     * Matches one maximal run of hex digits; updatePreview keeps only the last match.
     */
    public final Pattern HEX_PATTERN = Pattern.compile("[0-9a-fA-F]+");
    public String title;
    public String initialText = "";
    public String hint = "";
    public EditText etInput;
    //预览
    public TextView tvTitle, tvSearch;
    // 清除
    public TextView tvClear;
    // 防抖处理
    public final Handler handler = new Handler();
    /**
     * The preview task still waiting in the handler, kept so a newer edit or a dismissal can
     * cancel it.
     */
    public Runnable workRunnable = null;
    /**
     * Gets the parsed preview value on confirm; when false, the dialog stays open.
     */
    public IntPredicate validator;
    public HexSearchDialog(Context context) {
        this(context, "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hex_search);
        setWidthRatio(0.75);
        setCanceledOnTouchOutside(false);
        // init
        tvTitle = findViewById(R.id.tv_title);
        etInput = findViewById(R.id.et_number);
        tvSearch = findViewById(R.id.tv_preview);
        tvClear = findViewById(R.id.tv_clear);
        etInput.setFilters(new InputFilter[]{AppConfig.NEWLINE_FILTER});
        // Applies values that setTitle and setHint may have stored before the views existed.
        setTitle(title);
        setHint(hint);
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                tvClear.setVisibility((s.length() > (0)) ? View.VISIBLE : View.INVISIBLE);
                postSearch(s);
            }
        });
        // Runs after the watcher is attached, so the initial text also sets the clear button's
        // visibility and schedules a preview.
        setText(initialText);
        tvClear.setOnClickListener(this::onClearClick);
        // 初始化预览显示字体
        tvSearch.setTypeface(AppConfig.MONO_FONT);
        // 初始化搜索按钮
        findViewById(R.id.btn_confirm).setOnClickListener(this::onConfirmClick);
        findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClick);
    }

    /**
     * Before onCreate only the field is stored; afterwards the editor is updated too and the
     * cursor moves to the end.
     */
    public HexSearchDialog setText(String text) {
        this.initialText = text;
        if (etInput != null) {
            etInput.setText(text);
            etInput.setSelection(text.length());
        }
        return this;
    }

    public HexSearchDialog setTitle(String title) {
        this.title = title;
        if (this.tvTitle != null) {
            tvTitle.setText(title);
        }
        return this;
    }

    public HexSearchDialog setHint(String hint) {
        this.hint = hint;
        if (etInput != null) {
            etInput.setHint(hint);
        }
        return this;
    }

    public HexSearchDialog(Context context, String title) {
        super(context);
        this.title = title;
    }

    /**
     * Cancelling the earlier task first means only the last edit in a 100 ms burst reaches
     * updatePreview.
     */
    public final void postSearch(CharSequence s) {
        if (workRunnable != null) {
            handler.removeCallbacks(workRunnable);
        }
        workRunnable = () -> updatePreview(s);
        handler.postDelayed(workRunnable, 100);
    }

    /**
     * Example: for "ab-12345678z" the matches are "ab" and "12345678", so the last one is kept,
     * cut to its final seven characters "2345678" and shown uppercased; text with no hex digits
     * clears the preview.
     */
    private void updatePreview(CharSequence typing) {
        String text = "";
        // 1. 取最后一段十六进制并截取长度
        Matcher m = HEX_PATTERN.matcher(typing);
        while (m.find()) {
            text = m.group();
        }
        if (text.length() > 7)
            text = text.substring(text.length() - 7);
        // 2. 更新UI
        tvSearch.setText(text.toUpperCase());
    }

    private void onClearClick(View view) {
        etInput.setText("");
        tvSearch.setText("");
    }

    /**
     * Parses the preview rather than the raw input, with -1 as the fallback passed to parseHexOr.
     */
    private void onConfirmClick(View v) {
        if (validator != null) {
            String str = tvSearch.getText().toString();
            int ans = HexFormat.parseHexOr(str, -1);
            if (!validator.test(ans)) return;
        }
        dismiss();
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    /**
     * Drops a pending preview task so it cannot touch the views after the dialog closes.
     */
    @Override
    public void onBeforeDismiss() {
        if (workRunnable != null) {
            handler.removeCallbacks(workRunnable);
        }
    }

    /**
     * Returns the raw editor text, not the trimmed preview; before onCreate it returns the stored
     * initial text.
     */
    public String getInputText() {
        return (etInput != null) ? etInput.getText().toString() : initialText;
    }

    public HexSearchDialog setValidator(IntPredicate validator) {
        this.validator = validator;
        return this;
    }
}
