/*
 * Collects a number through a NumberEditTextControl. Settings are kept in fields until onCreate
 * inflates the layout, and then bindViews pushes them to the views. After that, each setter writes
 * its field and forwards the value to the control when it exists. While the dialog is shown it is
 * registered with AppActivityManager and dismisses itself when the app leaves the foreground. On
 * confirm it dismisses first and then hands the control's current value to confirmListener.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bralerex.tools.widget.NumberEditText;
import com.bralerex.tools.widget.NumberEditTextControl;

import app.app.core.core.core.util.AppActivityManager;
import app.cache.IntRange2;
import app.cache.InputPattern;
import com.bralerex.tools.R;

public class NumberInputDialog
        extends KeyboardAwareDialog
        implements AppActivityManager.ForegroundListener {
    public NumberEditTextControl numberControl;
    public CheckBox hexCheckBox;
    public TextView hintView;
    public View descriptionRow;
    public String title;
    public String hintText = "";
    public Number initialValue = null;
    public IntRange2 valueRange = IntRange2.DEFAULT;
    public int decimalPoint = 2; // 小数点位数
    public Number defaultValue = 0;
    /**
     * Null means the control keeps its own type, because setNumberType ignores null.
     */
    public InputPattern numberType = null;
    public NumberConfirmListener confirmListener;
    public NumberEditText.IntValueListener valueListener;
    public String descriptionValue;
    public TextView descriptionText;
    /**
     * Defaults to true, so the hex checkbox starts checked unless setHexFlag(false) is called
     * before the views are bound.
     */
    public boolean hexMode = true;
    public View rowView;
    /**
     * Overwritten by setNumberType whenever a type is set, so a caller's choice here is lost if
     * numberType is non-null.
     */
    public boolean rowVisible = true;

    public void setDecimalPoint(int decimalPoint) {
        this.decimalPoint = decimalPoint;
        if (numberControl != null) {
            numberControl.setDecimalPoint(decimalPoint);
        }
    }

    public NumberInputDialog(Context context) {
        this(context, "");
    }

    public NumberInputDialog(Context context, String title) {
        super(context);
        this.title = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_2_input_number);

        setCanceledOnTouchOutside(false);

        bindViews();
    }

    /**
     * Registration follows show and removal follows dismiss, so the listener is held only while
     * the dialog is visible.
     */
    @Override
    public void show() {
        super.show();
        AppActivityManager.getInstance().addForegroundListener(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        AppActivityManager.getInstance().removeForegroundListener(this);
    }

    public final void bindViews() {
        numberControl = findViewById(R.id.dialog_number_control);
        hintView = findViewById(R.id.dialog_text_title);
        rowView = findViewById(R.id.dialog_number_hex_row);
        descriptionRow = findViewById(R.id.dialog_number_description_row);
        hexCheckBox = findViewById(R.id.dialog_number_hex_checkbox);
        descriptionText = findViewById(R.id.dialog_number_description_text);
        numberControl.setTag(FOCUS_TAG);
        // The setters replay the buffered fields in order. setNumberType runs before
        // setRowVisible, so the row follows the control's soft-input flag. setHexFlag runs after
        // setNumberType, so the hex flag is applied on top of the type and numberType is then
        // re-read from the control. setValue runs after the range and decimal point are set.
        setTitle(title);
        setHint(hintText);
        setNumberType(numberType);
        setDefaultValue(defaultValue);
        setValueRange(valueRange);
        setDecimalPoint(decimalPoint);
        setValue(initialValue);
        setRowVisible(rowVisible);
        setHexFlag(hexMode);
        setDescription(descriptionValue);

        // Listeners are attached only after the replay above, so the initial setChecked and
        // setValue calls do not reach them. When setHexMode sets the checkbox to its current
        // state, no callback fires, so it does not loop.
        hexCheckBox.setOnCheckedChangeListener(this::onHexChecked);
        numberControl.setOnIntValueChangedListener(this::onIntValueChanged);
        findViewById(R.id.dialog_button_no).setOnClickListener(this::onCancelClick);
        findViewById(R.id.dialog_button_yes).setOnClickListener(this::onConfirmClick);
    }

    private void onHexChecked(CompoundButton buttonView, boolean isChecked) {
        setHexMode(isChecked);
    }

    /**
     * Does nothing until bindViews has run; setHexFlag stores the flag so it can be applied later.
     */
    public final void setHexMode(boolean isChecked) {
        if (numberControl == null) {
            return;
        }
        numberControl.setHexNumberType(isChecked);
        hexCheckBox.setChecked(isChecked);
        numberType = numberControl.getNumberType();
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    /**
     * The control reference outlives dismiss, so its value can still be read after the dialog
     * closes.
     */
    private void onConfirmClick(View view) {
        dismiss();
        if (confirmListener != null) {
            confirmListener.onConfirm(numberControl.getValue());
        }
    }

    private void onIntValueChanged(int value, boolean fromUser) {
        if (valueListener != null) {
            valueListener.onValueChanged(value, fromUser);
        }
    }

    public void setTitle(String title) {
        this.title = title;
        if (hintView != null) {
            hintView.setText(title);
        }
    }

    public String getTitle() {
        return title;
    }

    /**
     * A null value is ignored, so the previously stored value stays.
     */
    public void setValue(Number value) {
        if (value == null) {
            return;
        }
        this.initialValue = value;
        if (numberControl != null) {
            numberControl.setValue(value);
        }
    }

    /**
     * Shorthand that builds the range with IntRange2.of, for example setValueRange(0, 255).
     */
    public void setValueRange(int min, int max) {
        setValueRange(IntRange2.of(min, max));
    }

    public void setRowVisible(boolean visible) {
        rowVisible = visible;
        if (rowView == null) {
            return;
        }
        rowView.setVisibility(rowVisible ? View.VISIBLE : View.GONE);
    }

    public void setValueRange(IntRange2 range) {
        this.valueRange = range;
        if (numberControl != null) {
            numberControl.setValueRange(range);
        }
    }

    public void setDefaultValue(Number defaultValue) {
        if (defaultValue == null) {
            return;
        }
        this.defaultValue = defaultValue;
        if (numberControl != null) {
            numberControl.setDefaultValue(defaultValue);
        }
    }

    /**
     * The hex row is shown only when the control reports that its soft input is disabled for the
     * new type.
     */
    public void setNumberType(InputPattern numberType) {
        if (numberType == null) {
            return;
        }
        this.numberType = numberType;
        if (numberControl != null) {
            numberControl.setNumberType(numberType);
            setRowVisible(numberControl.isSoftInputDisabled());
        }
    }

    public void setConfirmListener(NumberConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * This targets the same view as the title, so the hint shows only while the title text is
     * empty.
     */
    public void setHint(String hint) {
        this.hintText = hint;
        if (hintView != null) {
            hintView.setHint(hint);
        }
    }

    public void setHexFlag(boolean hexNumberType) {
        this.hexMode = hexNumberType;
        if (numberControl != null) {
            setHexMode(hexNumberType);
        }
    }

    /**
     * A null or empty description hides the whole row. Before the views exist, the value is only
     * stored and bindViews applies it.
     */
    public void setDescription(String description) {
        this.descriptionValue = description;
        if (descriptionRow != null && descriptionText != null) {
            if (description == null || description.isEmpty()) {
                descriptionRow.setVisibility(View.GONE);
            } else {
                descriptionRow.setVisibility(View.VISIBLE);
                descriptionText.setText(description);
            }
        }
    }

    public void setValueListener(NumberEditText.IntValueListener valueListener) {
        this.valueListener = valueListener;
    }

    /**
     * Dismissing also unregisters this listener through the dismiss override.
     */
    @Override
    public void onForegroundChanged(boolean foregrounded) {
        if (!foregrounded) {
            dismiss();
        }
    }

    public interface NumberConfirmListener {
        void onConfirm(Number value);
    }
}
