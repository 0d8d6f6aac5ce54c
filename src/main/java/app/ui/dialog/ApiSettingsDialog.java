/*
 * Lets the user edit the API URL, model name, key and extra text kept by the manager passed to the
 * constructor. onCreate loads the current values into four filtered fields and wires the buttons.
 * Save and Test read the fields back, trim them and check URL, model and key in that order,
 * stopping at the first failure with a toast. Save then writes all four values and closes the
 * dialog. Test hands the three required values to testOpenAi, stores nothing and leaves the dialog
 * open.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.bralerex.tools.R;
import com.bralerex.tools.activity.WebBrowserActivity;

import app.app.core.core.core.util.StringUtils;
import app.ui.base.BaseDialog2;
import app.settings.AppConfig;
import app.input.codec.IdentifierInputFilter;
import app.core.base.common.translate.GbaColor;

/**
 * Edits the API URL, model, key and extra text held by the translator (GbaColor). Nothing is written to
 * the manager until Save passes every check, and the checks stop at the first failing field.
 */
public class ApiSettingsDialog extends BaseDialog2
{
    /**
     * Source of the initial field values and target of Save; set once in the constructor.
     */
    public GbaColor translateManager;

    /**
     * These stay null until onCreate binds them; the click handlers are registered there too, so
     * they never see unbound fields.
     */
    public EditText urlInput;
    public EditText modelInput;
    public EditText apiKeyInput;
    public EditText extraInput;

    public ApiSettingsDialog(Context context,GbaColor manager)
    {
        super(context);
        translateManager = manager;
    }

    /** 取消按钮点击 */
    private void onCancelClicked(View v)
    {
        dismiss();
    }

    /** 测试按钮点击 */
    private void onSaveTestClicked(View view)
    {
        // Test runs the same checks as Save but passes the values straight to testOpenAi
        // without storing them, and keeps the dialog open.
        String url = StringUtils.trimInvisible(urlInput.getText());
        if(url.isEmpty())
        {
            showToast("API接口地址不能为空");
            return;
        }
        if(!url.startsWith("http"))
        {
            showToast("API接口地址格式不正确");
            return;
        }
        String model = StringUtils.trimInvisible(modelInput.getText());
        if(model.isEmpty())
        {
            showToast("模型名称不能为空");
            return;
        }
        String apiKey = StringUtils.trimInvisible(apiKeyInput.getText());
        if(apiKey.isEmpty())
        {
            showToast("API key 不能为空");
            return;
        }
        translateManager.testOpenAi(url,apiKey,model);
    }

    /** 保存按钮点击 */
    private void onSaveClicked(View v)
    {
        String url = StringUtils.trimInvisible(urlInput.getText());
        if(url.isEmpty())
        {
            showToast("API接口地址不能为空");
            return;
        }
        if(!url.startsWith("http"))
        {
            showToast("API接口地址格式不正确");
            return;
        }
        String model = StringUtils.trimInvisible(modelInput.getText());
        if(model.isEmpty())
        {
            showToast("模型名称不能为空");
            return;
        }
        String apiKey = StringUtils.trimInvisible(apiKeyInput.getText());
        if(apiKey.isEmpty())
        {
            showToast("API key 不能为空");
            return;
        }
        // The setters run only after all three checks pass, so a rejected Save leaves every stored
        // value unchanged.
        translateManager.setOpenAiApiUrl(url);
        translateManager.setOpenAiModelName(model);
        translateManager.setOpenAiApiKey(apiKey);
        // The extra text is the one field with no check, so an empty value is stored as given.
        translateManager.setOpenAiPrompt(StringUtils.trimInvisible(extraInput.getText()));
        dismiss();
    }

    /** 帮助按钮点击 */
    private void onHelpClicked(View v)
    {
        WebBrowserActivity.startBrowser(context,
                "http://docs-host.example/help/openai_configs.html","OpenAI API接入配置");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_llm_cfg);
        setCanceledOnTouchOutside(false);
        setWidthRatio(0.8f);
        //init views
        urlInput = findViewById(R.id.api_url);
        modelInput = findViewById(R.id.model);
        apiKeyInput = findViewById(R.id.api_key);
        extraInput = findViewById(R.id.extra);

        // Filters are installed before the setText calls below, so stored values also pass through
        // them when loaded, not just typed input.
        urlInput.setFilters(new InputFilter[]{AppConfig.NEWLINE_FILTER});
        modelInput.setFilters(new InputFilter[]{new IdentifierInputFilter()});
        apiKeyInput.setFilters(new InputFilter[]{new IdentifierInputFilter()});

        urlInput.setText(translateManager.getOpenAiApiUrl());
        modelInput.setText(translateManager.getOpenAiModelName());
        apiKeyInput.setText(translateManager.getOpenAiApiKey());
        extraInput.setText(translateManager.getOpenAiPrompt());
        //click listeners
        findViewById(R.id.help).setOnClickListener(this::onHelpClicked);
        findViewById(R.id.save).setOnClickListener(this::onSaveClicked);
        findViewById(R.id.save_test).setOnClickListener(this::onSaveTestClicked);
        findViewById(R.id.close).setOnClickListener(this::onCancelClicked);
    }

}
