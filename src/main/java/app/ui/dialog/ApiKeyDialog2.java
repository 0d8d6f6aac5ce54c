/*
 * Lets the user edit the settings held by translateManager: an API key, a prompt string, and
 * either a model name or an application ID, chosen by the spinner. onCreate loads the current
 * values from translateManager. A non-empty stored app ID opens the dialog in application mode;
 * otherwise it opens in model mode. The spinner listener keeps only the input and help label that
 * match the mode visible. The apply button validates the input and passes it to testBailian
 * without storing it, while confirm validates the same way, writes the values back through the
 * setters and dismisses.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralerex.tools.R;
import com.bralerex.tools.activity.WebBrowserActivity;

import app.app.core.core.core.util.StringUtils;
import app.ui.base.BaseDialog2;
import app.input.codec.IdentifierInputFilter;
import app.core.base.common.translate.GbaColor;

public class ApiKeyDialog2 extends BaseDialog2 {

    /**
     * Supplies the initial values in onCreate and receives the validated ones from the button
     * handlers; it is set only by the constructor.
     */
    public GbaColor translateManager;
    public EditText apiKeyInput;
    public EditText appIdInput;
    public EditText modelNameInput;
    public EditText baseUrlInput;
    public Spinner modeSpinner;
    public TextView helpLink;

    public ApiKeyDialog2(Context context, GbaColor translateManager) {
        super(context);
        this.translateManager = translateManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_api_key);
        setCanceledOnTouchOutside(false);
        setWidthRatio(0.8f);

        apiKeyInput = findViewById(R.id.apiKeyInput);
        appIdInput = findViewById(R.id.appIdInput);
        modelNameInput = findViewById(R.id.modelNameInput);
        baseUrlInput = findViewById(R.id.baseUrlInput);
        modeSpinner = findViewById(R.id.modeSpinner);
        helpLink = findViewById(R.id.helpLink);

        // Each identifier field gets its own filter instance; baseUrlInput gets none, so prompt
        // text is not limited by this filter.
        apiKeyInput.setFilters(new InputFilter[]{new IdentifierInputFilter()});
        appIdInput.setFilters(new InputFilter[]{new IdentifierInputFilter()});
        modelNameInput.setFilters(new InputFilter[]{new IdentifierInputFilter()});
        // Position 0 uses a model name, position 1 uses an application ID
        modeSpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new String[]{"模型", "应用"}));
        apiKeyInput.setText(translateManager.getBailianApiKey());
        // The field named baseUrlInput is both loaded from and saved to the prompt value, not a
        // URL setting.
        baseUrlInput.setText(translateManager.getBailianPrompt());
        // Field visibility and the help label change only here, so they follow whichever position
        // the stored app ID selects below.
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 gets the model-list label; any other position gets the app-ID help
                // label.
                helpLink.setText(position == 0 ? "模型列表" : "如何获取百炼应用ID？");
                appIdInput.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
                modelNameInput.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // TextUtils.isEmpty treats null and "" alike, so both select model mode. For example, a
        // stored app ID of "" and a model name of "x" open the dialog at position 0 with "x"
        // filled in; any non-empty ID opens at position 1 with the model field cleared.
        String appId = translateManager.getBailianAppId();
        if (TextUtils.isEmpty(appId)) {
            appIdInput.setText("");
            modelNameInput.setText(translateManager.getBailianModelName());
            modeSpinner.setSelection(0);
        } else {
            appIdInput.setText(appId);
            modelNameInput.setText("");
            modeSpinner.setSelection(1);
        }

        helpLink.setOnClickListener(this::openHelpPage);
        findViewById(R.id.apiKeyHelpLink).setOnClickListener(this::openApiKeyHelp);
        findViewById(R.id.confirmBtn).setOnClickListener(this::onConfirmClicked);
        findViewById(R.id.applyBtn).setOnClickListener(this::onSaveClicked);
        findViewById(R.id.cancelBtn).setOnClickListener(this::onCancelClicked);
    }

    private void openHelpPage(View v) {
        // The help page is picked from the spinner position at click time, matching the label set
        // by the listener.
        boolean isModelTab = modeSpinner.getSelectedItemPosition() == 0;
        if (isModelTab) {
            WebBrowserActivity.startBrowser(context, "https://help.aliyun.com/zh/model-studio/getting-started/models", "模型列表");
        } else {
            WebBrowserActivity.startBrowser(context, "https://help.aliyun.com/zh/model-studio/user-guide/application-calling", "通过API调用百炼应用");
        }
    }

    private void openApiKeyHelp(View v) {
        WebBrowserActivity.startBrowser(context, "https://help.aliyun.com/zh/model-studio/developer-reference/get-api-key", "如何获取API Key");
    }

    /**
     * Runs the same checks as onConfirmClicked, in the same order: the mode field first, then the
     * API key, so if both are empty only the mode-field toast shows. The field that the current
     * mode does not use is passed as "". Nothing is written back and the dialog stays open.
     */
    private void onSaveClicked(View v) {
        boolean isModel = modeSpinner.getSelectedItemPosition() == 0;
        String appId = "";
        String modelName = "";
        if (isModel) {
            // Emptiness is checked after trimInvisible, so anything it strips cannot make the
            // field count as filled.
            modelName = StringUtils.trimInvisible(modelNameInput.getText());
            if (modelName.isEmpty()) {
                showToast("模型名称不能为空");
                return;
            }
        } else {
            appId = StringUtils.trimInvisible(appIdInput.getText());
            if (appId.isEmpty()) {
                showToast("百炼应用ID不能为空");
                return;
            }
        }
        String apiKey = StringUtils.trimInvisible(apiKeyInput.getText());
        if (apiKey.isEmpty()) {
            showToast("API key 不能为空");
            return;
        }
        translateManager.testBailian(apiKey, appId, modelName);
    }

    /**
     * On success this stores the key and prompt and exactly one of app ID or model name, clearing
     * the other, so the next onCreate reopens in the same mode.
     */
    private void onConfirmClicked(View v) {
        boolean isApplication = modeSpinner.getSelectedItemPosition() == 0;
        String appId = "";
        String modelName = "";
        if (isApplication) {
            modelName = StringUtils.trimInvisible(modelNameInput.getText());
            if (modelName.isEmpty()) {
                showToast("模型名称不能为空");
                return;
            }
        } else {
            appId = StringUtils.trimInvisible(appIdInput.getText());
            if (appId.isEmpty()) {
                showToast("百炼应用ID不能为空");
                return;
            }
        }
        String apiKey = StringUtils.trimInvisible(apiKeyInput.getText());
        if (apiKey.isEmpty()) {
            showToast("API key 不能为空");
            return;
        }
        translateManager.setBailianApiKey(apiKey);
        translateManager.setBailianPrompt(StringUtils.trimInvisible(baseUrlInput.getText()));
        // Clearing the app ID in model mode is what makes onCreate choose position 0 next time; a
        // stale ID would reopen the dialog in application mode.
        if (modeSpinner.getSelectedItemPosition() == 0) {
            translateManager.setBailianAppId("");
            translateManager.setBailianModelName(modelName);
        } else {
            translateManager.setBailianAppId(appId);
            translateManager.setBailianModelName("");
        }
        // Reached only after every setter has run; any failed check returns earlier and leaves the
        // dialog open.
        dismiss();
    }

    private void onCancelClicked(View v) {
        dismiss();
    }
}
