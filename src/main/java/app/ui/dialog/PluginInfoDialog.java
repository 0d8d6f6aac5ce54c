/*
 * Collects plugin metadata from a form of text fields, checks that the required ones are filled,
 * and hands the values to the submit listener as an ExtensionFragment. bindViews, which onCreate
 * calls, matches the container's child views to the keys array by position. On submit it also adds
 * fixed user, sdkVersion and time entries.
 */
package app.ui.dialog;

import com.bralerex.tools.R;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cache.ExtensionFragment;
import app.util.ToastUtil;

public class PluginInfoDialog extends Dialog {

    public OnSubmitListener submitListener;
    public EditText[] inputs;
    public String[] labels;
    public String[] keys;

    public PluginInfoDialog(Context context) {
        super(context, R.style.Base_Theme_Auto_Dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_plugin_packager);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the dialog spans the window width and
        // wraps its height.
        getWindow().setLayout(-1, -2);
        setCanceledOnTouchOutside(false);
        bindViews();
    }

    public final void bindViews() {
        // 关闭按钮
        ((TextView) findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 初始化输入框
        LinearLayout containerLayout = findViewById(R.id.containerLayout);
        // Each child is cast to EditText and child i supplies keys[i], so the layout must hold at
        // least five such fields in the order name, ver, author, abstract, password.
        inputs = new EditText[containerLayout.getChildCount()];
        for (int i = 0; i < inputs.length; i++) {
            inputs[i] = (EditText) containerLayout.getChildAt(i);
        }
        keys = new String[]{"name", "ver", "author", "abstract", "password"};
        labels = new String[]{"插件名称", "版本号", "作者", "插件介绍", "密码"};

        // 提交按钮
        ((TextView) findViewById(R.id.submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (submitListener != null) {
                    // 收集所有输入数据
                    ExtensionFragment meta = new ExtensionFragment();
                    for (int i = 0; i < keys.length; i++) {
                        String text = inputs[i].getText().toString();
                        // 最后一项(密码)可为空
                        if (i != keys.length - 1 && TextUtils.isEmpty(text)) {
                            ToastUtil.makeToast(getContext(), labels[i] + "不能为空！");
                            return;
                        }
                        meta.put(keys[i], text);
                    }
                    meta.put("user", "作者");
                    meta.put("sdkVersion", 2);
                    // Dividing milliseconds by 1000 gives whole seconds, so 12345 ms becomes 12.
                    meta.put("time", System.currentTimeMillis() / 1000L);
                    // 调用提交回调
                    submitListener.onSubmit(meta);
                }
                // Also reached when no listener is set, in which case submitting only closes the
                // dialog.
                dismiss();
            }
        });
    }

    public void setOnSubmitListener(OnSubmitListener listener) {
        this.submitListener = listener;
    }

    public interface OnSubmitListener {
        void onSubmit(ExtensionFragment meta);
    }
}
