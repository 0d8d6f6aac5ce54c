/*
 * Takes typed hexadecimal text, shows it in a preview regrouped into upper-case byte pairs, and
 * returns the bytes parsed from that preview to a ByteCallback. Each edit goes through
 * scheduleFormat, which delays formatHex by 100 ms and drops any earlier pending run, so only the
 * latest text reaches the preview. The two submit buttons differ only in the reversed flag passed
 * to the callback. The submitted flag is cleared on each show and set by a submit, and
 * onBeforeDismiss uses it to decide whether the cancel action runs.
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

public class HexInputDialog2 extends BaseDialog2 {
    public final Pattern hexPattern = Pattern.compile("[0-9a-fA-F]+");
    public ByteCallback callback;
    public EditText inputEdit;
    public TextView previewView;
    public TextView clearView;
    public ScrollView scrollView;
    public final Handler handler = new Handler();
    public boolean submitted =  false;
    /**
     * Holds the last scheduled format so it can be removed when a newer edit arrives or the dialog
     * closes.
     */
    public Runnable pendingFormat = null;
    public Runnable cancelAction;

    public HexInputDialog2(Context context) {
        super(context);
    }

    private void onClearClicked(View view) {
        inputEdit.setText("");
        previewView.setText("");
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void formatHex(CharSequence s) {
        Matcher matcher = hexPattern.matcher(s);
        StringBuilder cleanHex = new StringBuilder();

        // 提取所有有效的16进制字符
        while (matcher.find()) {
            cleanHex.append(matcher.group());
        }

        // 格式化为两位为一组，每行8组
        StringBuilder formatted = new StringBuilder();
        int groupCount = 0;


        // Walks the digits two at a time, and a trailing odd digit has no partner and is left out;
        // for input "0a 1B c" the digits are 0a1Bc, giving the preview "0A 1B".
        for (int i = 0; i < cleanHex.length(); i += 2) {
            if (i + 1 < cleanHex.length()) {
                String group = cleanHex.substring(i, i + 2);
                if (groupCount != 0) formatted.append(" ");
                formatted.append(group);
                groupCount++;

                // After eight pairs a newline ends the line and the count resets, so the next pair
                // starts without a leading space; exactly sixteen pairs end with a trailing
                // newline.
                if (groupCount == 8) {
                    formatted.append("\n");
                    groupCount = 0;
                }
            }
        }


        previewView.setText(formatted.toString().toUpperCase());

        // 确保滚动到底部
        previewView.post(this::scrollToBottom);
    }

    private void scrollToBottom() {
        // 确保滚动到底部
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    private void onSubmitClicked(View view) {
        // Bytes come from the preview, not the raw input, with spaces and newlines removed, so
        // text typed within the last 100 ms is not yet included.
        String s = previewView.getText().toString().replaceAll("[\\s\\n]", "");
        if (s.isEmpty()) {
            ToastUtil.showToast("请先输入有效数据");
            return;
        }
        byte[] bytes = ByteUtils.hexToBytes(s);
        if (callback!=null) callback.onBytesReady(bytes, false);
        // Set before dismiss so onBeforeDismiss does not treat the submit as a cancel.
        submitted = true;
        dismiss();
    }

    private void onSubmitReversedClicked(View view) {
        String s = previewView.getText().toString().replaceAll("[\\s\\n]", "");
        if (s.isEmpty()) {
            ToastUtil.showToast("请先输入有效数据");
            return;
        }
        byte[] bytes = ByteUtils.hexToBytes(s);
        // Same as a plain submit except the callback receives reversed set to true.
        if (callback!=null) callback.onBytesReady(bytes, true);
        submitted = true;
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_hex);
        setWidthRatio(0.75);
        setCanceledOnTouchOutside(false);
        // 获取视图引用
        inputEdit = findViewById(R.id.hex_input_edit);
        previewView = findViewById(R.id.preview_text);
        clearView = findViewById(R.id.clear_btn);
        scrollView = findViewById(R.id.preview_sv);
        // 设置输入过滤器，只允许16进制字符和空格
        InputFilter[] filters = {
                new RegexInputFilter(Pattern.compile("[0-9A-Fa-f\\s]+")),
                AppConfig.NEWLINE_FILTER
        };
        inputEdit.setFilters(filters);

        // 添加文本变化监听器，实时格式化输入
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the input has text.
                clearView.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                scheduleFormat(s);
            }
        });

        clearView.setOnClickListener(this::onClearClicked);
        previewView.setTypeface(AppConfig.MONO_FONT);

        findViewById(R.id.close_btn).setOnClickListener(this::onCloseClicked);
        findViewById(R.id.submit_btn).setOnClickListener(this::onSubmitClicked);
        findViewById(R.id.submit_reversed_btn).setOnClickListener(this::onSubmitReversedClicked);
    }

    public void setCallback(ByteCallback callback) {
        this.callback = callback;
    }

    /**
     * 调度文本格式化操作
     * 延迟100毫秒后执行格式化，避免频繁触发格式化操作
     */
    public final void scheduleFormat(CharSequence s) {
        // 移除之前的延迟任务
        if (pendingFormat != null) {
            // For example, three keystrokes 50 ms apart cancel the first two runs, so formatHex
            // runs once, 100 ms after the last key.
            handler.removeCallbacks(pendingFormat);
        }
        // 创建新的延迟任务
        pendingFormat = () -> formatHex(s);
        // 延迟100毫秒执行格式化
        handler.postDelayed(pendingFormat, 100);
    }


    public static interface ByteCallback {
        void  onBytesReady(byte[] bytes, boolean reversed);
    }

    public void setCancelAction(Runnable cancelAction) {
        this.cancelAction = cancelAction;
    }

    @Override
    public void onBeforeDismiss() {
        if (pendingFormat != null) {
            // Stops a pending format from touching the preview after the dialog closes.
            handler.removeCallbacks(pendingFormat);
        }
        if (!submitted && cancelAction != null) cancelAction.run();
    }

    @Override
    public void onAfterShow() {
        // Reset on each show so a submit from an earlier showing does not suppress the cancel
        // action.
        submitted = false;
    }
}
