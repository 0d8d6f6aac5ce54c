package app.ui.dialog;

import android.animation.Animator;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import com.bralerex.tools.R;
import com.bralerex.tools.activity.TransConfigsActivity;

import app.app.ui.ui.ui.base.ClickUtils;
import app.editor.ui.base.BaseDialog2;
import app.db.callback.ValueCallback2;
import app.translate.TranslateManager;

/**
 * 翻译工具弹窗
 */
public class TranslateDialog extends BaseDialog2 {
    public EditText sourceInput, translatedText;
    public ImageView swapButton;
    public Spinner fromSpinner, toSpinner;
    public ValueCallback<String> callback;
    public GameLoader translator;
    public TranslateManager manager;

    public TranslateDialog(Activity activity) {
        this(activity, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_translate);
        setCanceledOnTouchOutside(false);
        // The dialog uses 90% of the width and 60% of the height.
        setWidthRatio(0.9);
        setHeightRatio(0.6);
        // A manager given to the constructor is kept as is. Otherwise one is created here and tied
        // to this dialog's loader.
        if (manager == null) {
            manager = new TranslateManager();
            manager.setLoader(translator);
        }
        fromSpinner = findViewById(R.id.spinner_from);
        toSpinner = findViewById(R.id.spinner_to);
        swapButton = findViewById(R.id.swap_lang);
        sourceInput = findViewById(R.id.input_source);
        translatedText = findViewById(R.id.text_translated);

        manager.setSpinners(fromSpinner, toSpinner);
        ClickUtils.bindClick(findViewById(R.id.button_swap), this::onSwapLanguages);
        ClickUtils.bindClick(findViewById(R.id.button_translate), this::onTranslateClicked);
        ClickUtils.bindClick(findViewById(R.id.delete), this::onClearClicked);
        ClickUtils.bindClick(findViewById(R.id.confirm), this::onConfirm);
        ClickUtils.bindClick(findViewById(R.id.action_config), this::onConfigClicked);
        ClickUtils.bindClick(findViewById(R.id.btn_cancel), this::onCancelClicked);
    }

    @Override
    public void onClose() {
        super.onClose();
        // Runs on every close, so the next time the dialog opens it starts from a reset state.
        resetState();
    }

    public void setCallback(ValueCallback<String> callback) {
        this.callback = callback;
    }

    private void onCancelClicked(View unused) {
        dismiss();
    }

    private void onClearClicked(View unused) {
        sourceInput.setText("");
        translatedText.setText("");
    }

    /**
     * Call only after onCreate, because sourceInput and translatedText are null until then. New
     * source text always clears the old translation.
     */
    public void setSourceText(String text) {
        sourceInput.setText(text);
        translatedText.setText("");
    }

    private void refreshSpinners() {
        manager.setSpinners(fromSpinner, toSpinner);
    }

    private void onSwapLanguages(View unused) {
        // rotation(180) animates to an absolute angle. Resetting to 0 on end or cancel is what
        // lets every click animate again.
        swapButton.animate()
                .rotation(180)
                .setDuration(300)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator a) {
                    }

                    @Override
                    public void onAnimationEnd(Animator a) {
                        swapButton.setRotation(0);
                        // After the animation, the from spinner is set to the manager's current
                        // source language.
                        fromSpinner.setSelection(manager.indexOfLanguage(manager.getSourceLanguage()));
                    }

                    @Override
                    public void onAnimationCancel(Animator a) {
                        swapButton.setRotation(0);
                    }

                    @Override
                    public void onAnimationRepeat(Animator a) {

                    }
                }).start();
    }

    private void onTranslateClicked(View unused) {
        String original = sourceInput.getText().toString().trim();
        // Whitespace-only input counts as empty and never reaches the manager.
        if (original.isEmpty()) {
            showToast("请输入要翻译的文本");
            return;
        }
        resetState();
        // The loader is set again before every request, including when the manager came from the
        // constructor.
        manager.setLoader(translator);

        manager.showProgress("正在翻译");
        manager.translate(original, new ValueCallback2<String>() {

            @Override
            public void onSuccess(@NonNull String t) {
                // Progress is hidden on both success and failure, so the indicator never stays up.
                manager.hideProgress();
                translatedText.setText(t);
            }

            @Override
            public void onFailure(int code, String msg) {
                manager.hideProgress();
                showError(TranslateDialog.this, msg);
            }
        });
    }

    private void onConfigClicked(View unused) {
        TransConfigsActivity.startTranslate(context, manager, this::refreshSpinners);
    }

    private void onConfirm(View unused) {
        String text = translatedText.getText().toString().trim();
        if (text.isEmpty()) {
            showToast("译文内容为空");
            return;
        }
        // The dialog is dismissed before the callback runs, and only when the translation is
        // non-empty after trimming.
        dismiss();
        if (callback != null) {
            callback.onReceiveValue(text);
        }
    }

    public static void showError(TranslateDialog dialog, String error) {
        dialog.showToast(error);
    }

    public TranslateDialog(Activity activity, TranslateManager manager) {
        super(activity);
        this.manager = manager;
        translator = new GameLoader(activity);
    }

}
