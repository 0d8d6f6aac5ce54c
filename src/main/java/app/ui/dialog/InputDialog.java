/*
 * Shows a titled text input dialog with cancel and confirm buttons. Each setter stores its value
 * in a field and also applies it to the views once they exist, so a caller can configure the
 * dialog before or after it is created. initViews, run from onCreate, replays the stored values
 * onto the newly found views. Confirm closes the dialog unless an attached validator returns
 * false. show focuses the input shortly after the dialog appears.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bralerex.tools.R;
import LordaLia.LordaLia.app.app.app.activity.CoverSection;
import app.app.core.core.core.activity.DensityUtils;
import app.settings.AppConfig;
import app.ui.base.BaseDialog2;

/**
 * 输入对话框
 * 提供文本输入功能，支持输入验证和过滤
 */
public class InputDialog extends BaseDialog2 {
    
    public TextView titleView;
    public EditText editText;
    public String title = "";
    public String text = "";
    public String hint = "";
    /**
     * Null means the caller never chose a setting, so initViews leaves the input's default filters
     * untouched. True or false is replayed through setFilterEnabled.
     */
    public Boolean filterEnabled = null;
    /**
     * Negative means unset, and initViews then uses 250 dp converted to pixels. Any other value is
     * used as a pixel width as given.
     */
    public int width = -1;
    /**
     * Null means no character restriction. When set, it is installed as a DigitsKeyListener once
     * the input exists.
     */
    public String digits;
    /**
     * Optional. Its result on confirm decides whether the dialog closes.
     */
    public InputValidator validator;
    
    /**
     * 构造函数
     * @param context 上下文环境
     */
    public InputDialog(Context context) {
        this(context, "");
    }
    
    /**
     * 构造函数
     * @param context 上下文环境
     * @param title 对话框标题
     */
    public InputDialog(Context context, String title) {
        super(context);
        this.title = title;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input);
        setCanceledOnTouchOutside(false);
        initViews();
    }
    
    @Override
    public void show() {
        super.show();
        // Posted to the input with a 200 ms delay, so moving the cursor and requesting the soft
        // input run after show returns rather than inside it.
        editText.postDelayed(this::focusEditText, 200);
    }
    
    /**
     * 设置输入验证器
     * @param validator 输入验证接口
     * @return 当前对话框实例
     */
    public InputDialog setValidator(InputValidator validator) {
        this.validator = validator;
        return this;
    }
    
    /**
     * 设置允许输入的字符
     * @param digits 允许的字符集合
     * @return 当前对话框实例
     */
    public InputDialog setDigits(String digits) {
        this.digits = digits;
        if (editText != null) {
            // Before the views exist only the field is kept. initViews calls this again once
            // editText has been found.
            editText.setKeyListener(DigitsKeyListener.getInstance(digits));
        }
        return this;
    }
    
    /**
     * 设置输入提示文本
     * @param hint 提示文本
     * @return 当前对话框实例
     */
    public InputDialog setHint(String hint) {
        this.hint = hint == null ? "" : hint;
        if (editText != null) {
            editText.setHint(this.hint);
        }
        return this;
    }
    
    /**
     * 设置对话框标题
     * @param title 标题文本
     * @return 当前对话框实例
     */
    public InputDialog setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
        return this;
    }
    
    /**
     * 设置默认输入文本
     * @param text 默认文本
     * @return 当前对话框实例
     */
    public InputDialog setText(String text) {
        // Null becomes an empty string, so the length used for the cursor below is always defined.
        this.text = text == null ? "" : text;
        if (editText != null) {
            editText.setText(this.text);
            // Puts the cursor after the last character; for example, text "abc" places it at 3.
            editText.setSelection(this.text.length());
        }
        return this;
    }
    
    /**
     * 设置是否启用输入过滤器
     * @param enable 是否启用过滤
     * @return 当前对话框实例
     */
    public InputDialog setFilterEnabled(boolean enable) {
        this.filterEnabled = enable;
        if (editText != null) {
            if (enable) {
                // Enabling replaces any existing filters with the single newline filter. Disabling
                // clears every filter, including any set elsewhere.
                editText.setFilters(new InputFilter[]{AppConfig.NEWLINE_FILTER});
            } else {
                editText.setFilters(new InputFilter[]{});
            }
        }
        return this;
    }
    
    /**
     * 设置对话框宽度
     * @param width 宽度值（px）
     * @return 当前对话框实例
     */
    public InputDialog setDialogWidth(int width) {
        this.width = width;
        // Passes the pixel width to the base dialog on every call, whether or not the views exist
        // yet.
        setWidth(width);
        return this;
    }
    
    /**
     * 初始化界面组件
     */
    public final void initViews() {
        // Views are looked up first so the setter calls below see non-null views and apply the
        // stored values directly.
        titleView = findViewById(R.id.title);
        editText = findViewById(R.id.input);
        
        setTitle(title);
        setText(text);
        setHint(hint);
        if (filterEnabled != null) {
            setFilterEnabled(filterEnabled);
        }
        // Example: width left at -1 gives DensityUtils.dp2px(250.0F), while width 600 is passed
        // through unchanged.
        setDialogWidth(width < 0 ? DensityUtils.dp2px(250.0F) : width);
        if (digits != null) {
            setDigits(digits);
        }

        TextView cancel = findViewById(R.id.input_cancel);
        TextView confirm = findViewById(R.id.input_confirm);
        
        cancel.setOnClickListener(this::onCancelClick);
        confirm.setOnClickListener(this::onConfirmClick);
    }
    
    /**
     * 将光标移到输入框末尾并弹出输入法
     */
    private void focusEditText() {
        editText.setSelection(editText.getText().length());
        CoverSection.showSoftInput(editText);
    }
    
    /**
     * 取消按钮点击事件处理
     * @param v 点击的视图
     */
    private void onCancelClick(View v) {
        dismiss();
    }
    
    /**
     * 确认按钮点击事件处理
     * @param v 点击的视图
     */
    private void onConfirmClick(View v) {
        boolean dismiss = true;
        if (validator != null) {
            // The validator receives the clicked view and the live text of the input. A false
            // return keeps the dialog open with the typed text intact.
            dismiss = validator.validate(v, editText.getText());
        }
        if (dismiss) {
            dismiss();
        }
    }
}
