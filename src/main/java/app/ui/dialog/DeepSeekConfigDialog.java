/*
 * Lets the user edit the DeepSeek API key and model name kept by the manager given to the
 * constructor. onCreate fills both fields from the manager and wires four buttons. Save checks the
 * key, stores key and model, and closes the dialog. The test button sends only the key to
 * testDeepSeek and keeps the dialog open. The docs button opens the provider's documentation in
 * the in-app browser.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.bralerex.tools.R;
import com.bralerex.tools.activity.WebBrowserActivity;

import app.ui.base.BaseDialog2;
import app.tools.core.settings.AppContext;
import app.input.codec.IdentifierInputFilter;
import app.core.base.common.translate.GbaColor;

/**
 * Edits the DeepSeek key and model stored by the translator (GbaColor).
 */
public class DeepSeekConfigDialog extends BaseDialog2
{
    public GbaColor translateManager;

    public EditText modelInput;
    public EditText keyInput;

    public DeepSeekConfigDialog(Context context,GbaColor manager)
    {
        super(context);
        translateManager = manager;
    }

    /** 取消按钮点击 */
    private void onCancelClicked(View v)
    {
        dismiss();
    }

    /** 提交API key按钮点击 */
    private void onSaveKeyClicked(View view)
    {
        // Sends the key through testDeepSeek and keeps the dialog open; the model field is not
        // read here.
        String apiKey = keyInput.getText().toString().trim();
        // String.trim removes only characters up to U+0020, so a key of nothing but spaces is
        // rejected here.
        if(apiKey.isEmpty())
        {
            showToast("API key 不能为空");
            return;
        }
        translateManager.testDeepSeek(apiKey);
    }

    /** 保存按钮点击 */
    private void onSaveClicked(View v)
    {
        String apiKey = keyInput.getText().toString().trim();
        if(apiKey.isEmpty())
        {
            showToast("API key 不能为空");
            return;
        }
        translateManager.setDeepSeekApiKey(apiKey);
        // The model is stored without a check, so an empty field is saved as an empty name.
        translateManager.setDeepSeekModelName(modelInput.getText().toString().trim());
        dismiss();
    }

    /** 帮助按钮点击 */
    private void onHelpClicked(View v)
    {
        AppContext appContext = AppContext.getInstance();
        // Chinese locales get the "/zh-cn" path appended to the docs address; other locales open
        // its base page.
        String prefix=appContext.isChinese()?"/zh-cn":"";
        WebBrowserActivity.startBrowser(context,
                "https://api-docs.deepseek.com"+prefix,"DeepSeek API 文档");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_deepseek_cfg);
        setCanceledOnTouchOutside(false);
        setWidthRatio(0.8f);
        //init views
        keyInput = findViewById(R.id.api_key);
        modelInput = findViewById(R.id.extra);

        // Only the key field is filtered, and the filter is set before setText so the loaded key
        // passes through it too.
        keyInput.setFilters(new InputFilter[]{new IdentifierInputFilter()});
        keyInput.setText(translateManager.getDeepSeekApiKey());
        modelInput.setText(translateManager.getDeepSeekModelName());
        //click listeners
        findViewById(R.id.docs).setOnClickListener(this::onHelpClicked);
        findViewById(R.id.save).setOnClickListener(this::onSaveClicked);
        findViewById(R.id.save_test).setOnClickListener(this::onSaveKeyClicked);
        findViewById(R.id.close).setOnClickListener(this::onCancelClicked);
    }

}
