/*
 * Shows a spinner that lists integer values as index-plus-hex labels and lets callers read the
 * selected value. Confirm, cancel and back buttons each dismiss the dialog. values may be given
 * before or after creation: setValues stores them and rebuilds the adapter only once the spinner
 * exists, otherwise onCreate builds it. show(value) selects the entry equal to that value.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import com.bralerex.tools.R;
import app.ui.base.BaseDialog2;
import app.util.HexFormat;

public class SpinnerDialog extends BaseDialog2 {


    public Spinner spinner;
    public boolean confirmEnabled = true;
    public ConfirmListener confirmListener;
    public ViewClickListener cancelListener;
    public List<Integer> values = null;

    public SpinnerDialog(Context context) {
        super(context);
    }


    /**
     * The listener runs before dismiss, so it can still read getSelectedValue from the spinner.
     */
    private void onConfirm(View view) {

        if (confirmListener != null) {
            confirmListener.onConfirm(view);
        }

        // 无论回调函数是否处理，都关闭弹窗
        dismiss();
    }


    public void setConfirmEnabled(boolean enabled) {
        this.confirmEnabled = enabled;
    }


    private void onCancel(View view) {
        // 如果设置了监听器，则先调回调函数
        if (cancelListener != null) {
            cancelListener.onClick(view);
        }

        // 无论回调函数是否处理，都关闭弹窗
        dismiss();
    }

    /**
     * Unlike onCancel, back dismisses without calling cancelListener.
     */
    private void onBack(View view) {
        dismiss();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_spinner);

        spinner = findViewById(R.id.spinner);


        // 初始化适配器
        refreshAdapter();

        findViewById(R.id.backView).setOnClickListener(this::onBack);
        findViewById(R.id.cancelView).setOnClickListener(this::onCancel);
        findViewById(R.id.confirmView).setOnClickListener(this::onConfirm);

    }

    /**
     * 刷新适配器
     */
    public final void refreshAdapter() {

        // Returns early before onCreate or before values are set; whichever of the two happens
        // later builds the adapter.
        if (values == null || spinner == null) {
            return;
        }

        List<String> labels = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            Integer value = values.get(i);
            labels.add("[" + i + "] " + HexFormat.toHexPrefixed(value.intValue()));
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.item_spinner, labels);
        spinner.setAdapter(adapter);
    }


    public int getSelectedValue() {

        // 当前选项索引
        int index = spinner.getSelectedItemPosition();
        return values.get(index);
    }


    public void setConfirmListener(ConfirmListener confirmFunction) {
        this.confirmListener = confirmFunction;
    }


    /**
     * The argument is a value, not a position: with values [8, 16, 32], show(16) selects index 1
     * and show(5) falls back to index 0. super.show comes first so onCreate has created the
     * spinner; values must be set before this call.
     */
    public void show(int position) {
        super.show();

        // 选中当前项
        int index = values.indexOf(position);
        if (index == -1) {
            // 默认选中第一个
            index = 0;
        }
        spinner.setSelection(index);
    }

    public boolean getConfirmEnabled() {
        return confirmEnabled;
    }

    public void setValues(List<Integer> values) {
        this.values = values;
        refreshAdapter();
    }
}
