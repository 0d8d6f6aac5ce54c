/*
 * Lets the user enter text, pick source and target languages, request a translation and hand the
 * trimmed result to a callback. The manager object fills both spinners, shows and hides the
 * loading indicator around each request, and performs the translation, reporting text or an error
 * through a ValueCallback2. onCreate creates a manager only when none was passed in, finds the
 * views and wires every button to a private handler. The onBeforeDismiss hook clears the
 * translated field.
 */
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

import app.ui.base.BaseDialog2;
import app.db.callback.ValueCallback2;
import app.core.base.common.translate.GbaColor;

/**
 * 翻译工具弹窗
 */
public class TranslateDialog extends BaseDialog2 {
    public EditText sourceInput, translatedText;
    public ImageView swapButton;
    public Spinner fromSpinner, toSpinner;
    public ValueCallback<String> callback;
    public GameLoader translator;
    /**
     * Null when the one-argument constructor is used; onCreate then creates a default one.
     */
    public GbaColor manager;

    public TranslateDialog(Activity activity) {
        this(activity, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_translate);
        setCanceledOnTouchOutside(false);
        setWidthRatio(0.9);
        setHeightRatio(0.6);
        if (manager == null) {
            manager = new GbaColor();
            // translator already exists here because both constructors end in the one that builds
            // it.
            manager.setLoadingDialog(translator);
        }
        fromSpinner = findViewById(R.id.spinner_from);
        toSpinner = findViewById(R.id.spinner_to);
        swapButton = findViewById(R.id.swap_lang);
        sourceInput = findViewById(R.id.input_source);
        translatedText = findViewById(R.id.text_translated);

        // Runs after both spinners are found, since setupSpinners receives them directly.
        manager.setupSpinners(fromSpinner, toSpinner);
        findViewById(R.id.button_swap).setOnClickListener(this::onSwapLanguages);
        findViewById(R.id.button_translate).setOnClickListener(this::onTranslateClicked);
        findViewById(R.id.delete).setOnClickListener(this::onClearClicked);
        findViewById(R.id.confirm).setOnClickListener(this::onConfirm);
        findViewById(R.id.action_config).setOnClickListener(this::onConfigClicked);
        findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClicked);
    }

    @Override
    public void onBeforeDismiss() {
        super.onBeforeDismiss();
        // resetState uses translatedText, which only onCreate assigns, so this hook relies on the
        // dialog having been created.
        resetState();
    }

    /**
     * Clears the last translation, so a new request or the next opening starts without it.
     */
    public final void resetState() {
        translatedText.setText("");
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

    public void setSourceText(String text) {
        sourceInput.setText(text);
        // New source text clears the old translation, so a result for earlier input cannot be
        // confirmed with it.
        translatedText.setText("");
    }

    private void refreshSpinners() {
        manager.setupSpinners(fromSpinner, toSpinner);
    }

    private void onSwapLanguages(View unused) {
        // rotation(180) is an absolute target, so resetting the rotation to 0 on end or cancel
        // lets the next swap animate again from the same start.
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
                        // After the animation, the source spinner moves to the index of the
                        // manager's current source language.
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
        // Because the text is trimmed, input of only spaces counts as empty and shows the prompt
        // instead of sending a request.
        if (original.isEmpty()) {
            showToast("请输入要翻译的文本");
            return;
        }
        // Clears the old result first, so a failed request leaves the field empty instead of
        // showing earlier text.
        resetState();
        // The loader is bound on every request, because onCreate binds it only when it created the
        // manager itself.
        manager.setLoadingDialog(translator);

        manager.showLoading("正在翻译");
        manager.translate(original, new ValueCallback2<String>() {

            @Override
            public void accept(@NonNull String t) {
                // Either reply hides the loading indicator before the UI is updated.
                manager.hideLoading();
                translatedText.setText(t);
            }

            @Override
            public void onError(int code, String msg) {
                manager.hideLoading();
                showError(TranslateDialog.this, msg);
            }
        });
    }

    private void onConfigClicked(View unused) {
        // refreshSpinners is passed as a callback that rebuilds the language spinners from the
        // manager.
        TransConfigsActivity.start(context, manager, this::refreshSpinners);
    }

    private void onConfirm(View unused) {
        String text = translatedText.getText().toString().trim();
        if (text.isEmpty()) {
            showToast("译文内容为空");
            return;
        }
        // The text is already held in a local, so the callback receives it even though
        // onBeforeDismiss clears the field.
        dismiss();
        if (callback != null) {
            callback.onReceiveValue(text);
        }
    }

    public static void showError(TranslateDialog dialog, String error) {
        dialog.showToast(error);
    }

    public TranslateDialog(Activity activity, GbaColor manager) {
        super(activity);
        this.manager = manager;
        // The translator is built from the activity before onCreate runs, so it is ready whenever
        // onCreate or a translate request binds it to the manager.
        translator = new GameLoader(activity);
    }

}
