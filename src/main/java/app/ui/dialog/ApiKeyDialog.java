/*
 * Lets the user view and change the translation app ID, secret key and minimum request interval
 * held by the GbaColor object passed to the constructor. onCreate fills the three fields from its
 * getters and wires the four buttons. Save checks all three values and writes them back through
 * the setters before closing, while test checks only the two credentials and hands them to
 * testBaidu without storing them. Cancel writes nothing, so the stored values change only when
 * save passes every check.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.bralerex.tools.R;
import com.bralerex.tools.activity.WebBrowserActivity;

import app.input.codec.IdentifierInputFilter;
import app.core.base.common.translate.GbaColor;
import app.ui.base.BaseDialog2;
import app.util.NumberUtils;

/**
 * Edits the translation app ID, secret key and request interval kept by the translator (GbaColor).
 */
public class ApiKeyDialog extends BaseDialog2 {
    /**
     * Both the source and the destination of the three settings: read in onCreate and written only
     * by onSaveClick.
     */
    public GbaColor translateManager;
    /**
     * Set in onCreate and null before it, so the click handlers depend on onCreate having run.
     */
    public EditText appIdField;
    public EditText secretField;
    public EditText intervalField;


    public ApiKeyDialog(Context context, GbaColor translateManager) {
        super(context);
        this.translateManager = translateManager;
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    /**
     * Hands the credentials to testBaidu and keeps the dialog open. The interval field is not
     * read here.
     */
    private void onTestClick(View v) {
        String appId = appIdField.getText().toString().trim();
        if (appId.isEmpty()) {
            showToast("APP ID不能为空");
            return;
        }

        String secretKey = secretField.getText().toString().trim();
        if (secretKey.isEmpty()) {
            showToast("密钥不能为空");
            return;
        }

        translateManager.testBaidu(appId, secretKey);
    }

    /**
     * Checks run in the order ID, key, interval, and the first failure returns with a toast, so no
     * setter runs unless all three pass.
     */
    private void onSaveClick(View v) {
        String appId = appIdField.getText().toString().trim();
        if (appId.isEmpty()) {
            showToast("APP ID不能为空");
            return;
        }

        String secretKey = secretField.getText().toString().trim();
        if (secretKey.isEmpty()) {
            showToast("密钥不能为空");
            return;
        }

        // Values below 200 stop the save: 199 returns with a toast and nothing is stored, while
        // 200 is stored.
        long interval = NumberUtils.parseLong(intervalField.getText().toString());
        if (interval < 200) {
            showToast("限制请求频率不能小于200毫秒");
            return;
        }
        translateManager.setBaiduTransAppId(appId);
        translateManager.setBaiduTransAppKey(secretKey);
        translateManager.setBaiduTransLimitTime(interval);
        dismiss();
    }

    /**
     * Opens the translation platform's developer page in WebBrowserActivity; the dialog stays
     * open.
     */
    private void onHelpClick(View v) {
        String url = "https://fanyi-api.baidu.com/manage/developer";
        WebBrowserActivity.launch(context, url, "百度翻译开放平台", true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_api_key_setting);
        setCanceledOnTouchOutside(false);
        setWidthRatio(0.8f);
        appIdField = findViewById(R.id.api_key_input);
        secretField = findViewById(R.id.secret_input);
        intervalField = findViewById(R.id.interval_input);
        // setFilters replaces any filters the layout declared on the two credential fields; the
        // interval field keeps whatever the layout gives it.
        appIdField.setFilters(new InputFilter[]{new IdentifierInputFilter()});
        secretField.setFilters(new InputFilter[]{new IdentifierInputFilter()});

        // The fields are filled after the filters are set, so the stored values also pass through
        // IdentifierInputFilter on the way in.
        appIdField.setText(translateManager.getBaiduTransAppId());
        secretField.setText(translateManager.getBaiduTransAppKey());
        // The interval is shown as its decimal string, so a stored 1000 appears as "1000".
        intervalField.setText(String.valueOf(translateManager.getBaiduTransLimitTime()));

        findViewById(R.id.iv_help).setOnClickListener(this::onHelpClick);
        findViewById(R.id.btn_save).setOnClickListener(this::onSaveClick);
        findViewById(R.id.btn_check).setOnClickListener(this::onTestClick);
        findViewById(R.id.tv_cancel).setOnClickListener(this::onCancelClick);
    }
}
