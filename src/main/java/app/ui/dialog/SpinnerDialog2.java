/*
 * A dialog that shows a list of RichTextItem in a spinner and turns the chosen index into an
 * OptionItem. setItems may be called before or after onCreate: the list is kept in items and
 * handed to the spinner once the spinner exists. Each show resets the selection to the first entry
 * and clears the cached option. getOption then builds the option lazily from the current selection
 * and returns the same object until the next reset.
 */
package app.ui.dialog;

import com.bralerex.tools.R;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import com.bralerex.tools.widget.CustomSpinner;
import com.bralerex.tools.widget.PokeTextSpinner;

import java.util.ArrayList;
import java.util.List;

import app.app.core.core.core.activity.DensityUtils;
import app.ui.base.BaseDialog2;
import app.geometry.OptionItem;
import app.input.codec.RichTextItem;

/**
 * 通用下拉选择对话框
 */

public class SpinnerDialog2 extends BaseDialog2 {

    public List<RichTextItem> items = new ArrayList<>();

    public PokeTextSpinner spinner;

    public ConfirmListener listener;

    public OptionItem option;

    public SpinnerDialog2(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_spinner);

        spinner = findViewById(R.id.dialog_spinner_spinner);
        // The size is given in pixels because the dimension resource is resolved to a pixel value.
        spinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.getAppDimenPixelSize(R.dimen.default_text_size));
        spinner.setDataList(items);

        findViewById(R.id.button_cancel).setOnClickListener(v -> onCancelClick(v));
        findViewById(R.id.button_confirm).setOnClickListener(v -> onConfirmClick(v));
    }

    @Override
    public void show() {
        super.show();
        reset();
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public void setItems(List<RichTextItem> items) {
        this.items = items;// 保存数据
        // Before onCreate the spinner is null; the stored list is applied by onCreate at that
        // point.
        if (spinner != null) {
            spinner.setDataList(items);
        }
    }

    public final void reset() {
        CustomSpinner spinner = this.spinner;
        // Called from show, where the views may not exist yet; in that case the stored option is
        // left unchanged.
        if (spinner == null) return;
        spinner.setSelection(0);
        option = null;
    }

    public OptionItem getOption() {
        if (option == null) {
            option = new OptionItem(spinner.getSelectedItemPosition());
        }
        return option;
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    private void onConfirmClick(View v) {
        // Confirm does not read the selection itself. The listener calls getOption, and the
        // selection still holds because only show resets it.
        dismiss();

        if (listener != null) {
            listener.onConfirm(v);
        }
    }
}
