/*
 * Shows a dialog where the user picks a colour from a spinner and sets an option checkbox, then
 * hands both choices to a confirm callback inside the clicked view's tag. The constructor copies
 * the palette and replaces its first entry. onCreate loads the layout and calls initViews, which
 * wires the two buttons and sets the checkbox label and lock state from the game version.
 * Listeners can be set at any time before a click, because the handlers read the fields only when
 * clicked.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralerex.tools.R;

import java.util.ArrayList;
import java.util.List;

import app.ui.base.BaseDialog2;
import app.ui.adapter.ColorAdapter;
import app.settings.Constants;
import app.cache.codec.gba.color.GbaColor;

/**
 * 效果设置弹窗
 */
public class EffectOptionsDialog extends BaseDialog2 {
    public List<GbaColor> colors;
    public Constants version;
    public Spinner spinner;
    public CheckBox checkBox;
    public ConfirmListener okListener;
    public ViewClickListener cancelListener;

    public EffectOptionsDialog(Context context, List<GbaColor> data, Constants version) {
        super(context);
        // The incoming list is copied so that replacing entry 0 leaves the caller's list
        // unchanged; data needs at least one entry, or set(0) throws IndexOutOfBoundsException.
        colors = new ArrayList<>(data);
        colors.set(0, GbaColor.BLACK);
        this.version = version;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_array_effect);
        setWidthRatio(0.8);
        setCanceledOnTouchOutside(false);
        // initViews must run after setContentView, because every findViewById in it looks up the
        // layout loaded here.
        initViews();
    }

    public void setCancelListener(ViewClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setOkListener(ConfirmListener okListener) {
        this.okListener = okListener;
    }

    public final void initViews() {
        TextView cancelButton = findViewById(R.id.cancel);
        TextView confirmButton = findViewById(R.id.ok);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    // 选中的颜色位置和勾选状态通过 tag 传给回调
                    v.setTag(new int[]{spinner.getSelectedItemPosition(), checkBox.isChecked() ? 1 : 0});
                    okListener.onConfirm(v);
                }
                // The dialog closes whether or not a listener is set; the tag is written only when
                // one is.
                dismiss();
            }
        });
        // spinner and checkBox are assigned after the click handlers are built, which is fine
        // because the handlers read them only when a button is pressed.
        spinner = findViewById(R.id.spinner);
        ColorAdapter adapter = new ColorAdapter(getContext(), colors);
        spinner.setAdapter(adapter);
        checkBox = findViewById(R.id.checkbox);
        int constraintState;
        String text;
        switch (version.getVerName()) {
            case RUBY:
                text = "去掉浮动的岩浆";
                constraintState = 0;
                break;
            case SAPPHIRE:
                text = "去掉浮动的气泡";
                constraintState = 0;
                break;
            default:
                // For versions other than RUBY and SAPPHIRE, a palette of more than 16 colours
                // forces the option on: 17 colours gives 1, 16 gives 0.
                constraintState = colors.size() > 16 ? 1 : 0;
                text = "去掉浮动的云";
                break;
        }
        checkBox.setText(text);
        // A forced option is shown ticked, dimmed to half opacity and made unclickable, so confirm
        // then reports 1 for it.
        if (constraintState == 1) {
            checkBox.setChecked(true);
            checkBox.setClickable(false);
            checkBox.setAlpha(0.5f);
        }
    }
}
