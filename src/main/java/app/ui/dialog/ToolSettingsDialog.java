package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.bralerex.tools.R;

import java.util.Arrays;

import app.cache.codec.image.PlotData;
import app.ui.base.BaseDialog2;

/**
 * Settings of the hex editor's info line: data type, radix, byte order, what a click shows and
 * what a long press copies. Choices are kept in the dialog until confirm stores them and tells the
 * save listener; cancel drops them.
 */
public class ToolSettingsDialog extends BaseDialog2 {
    public Spinner dataTypeSpinner;
    public Spinner radixSpinner;
    public Spinner byteOrderSpinner;
    public Spinner clickSpinner;
    public Spinner longPressSpinner;
    /**
     * Loaded from the stored settings on every show, so a cancelled visit leaves nothing behind.
     */
    public PlotData settings = new PlotData();
    public Runnable saveListener;

    public ToolSettingsDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tool_settings);
        dataTypeSpinner = setupSpinner(R.id.spinner_data_type, PlotData.DATA_TYPES);
        radixSpinner = setupSpinner(R.id.spinner_radix, PlotData.RADIX_OPTIONS);
        byteOrderSpinner = setupSpinner(R.id.spinner_byte_order, PlotData.ENDIAN_OPTIONS);
        clickSpinner = setupSpinner(R.id.spinner_click_switch, PlotData.MODE_OPTIONS);
        longPressSpinner = setupSpinner(R.id.spinner_long_press_copy, PlotData.TITLES);

        dataTypeSpinner.setOnItemSelectedListener(new OwnerSpinnerListener(this));
        radixSpinner.setOnItemSelectedListener(new ItemSelectedForwarder(this));
        byteOrderSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));
        clickSpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this));
        longPressSpinner.setOnItemSelectedListener(new SpinnerItemForwarder(this));

        findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClick);
        findViewById(R.id.btn_confirm).setOnClickListener(this::onConfirmClick);
    }

    @Override
    public void show() {
        super.show();
        settings = new PlotData();
        select(dataTypeSpinner, PlotData.DATA_TYPES, settings.activity);
        select(radixSpinner, PlotData.RADIX_OPTIONS, settings.radix);
        select(byteOrderSpinner, PlotData.ENDIAN_OPTIONS, settings.endian);
        select(clickSpinner, PlotData.MODE_OPTIONS, settings.mode);
        select(longPressSpinner, PlotData.TITLES, settings.titles);
    }

    public void setOnSaveListener(Runnable saveListener) {
        this.saveListener = saveListener;
    }

    public final Spinner setupSpinner(int id, String[] options) {
        Spinner spinner = findViewById(id);
        spinner.setAdapter(new ArrayAdapter<>(context, R.layout.support_simple_spinner_dropdown_item, options));
        return spinner;
    }

    /**
     * A stored value that matches no option leaves the spinner on its first entry.
     */
    public static void select(Spinner spinner, String[] options, String value) {
        int position = Arrays.asList(options).indexOf(value);
        spinner.setSelection(Math.max(position, 0));
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        applySelection(parent, position);
    }

    public void onColorItemSelected(AdapterView<?> parent, View view, int position, long id) {
        applySelection(parent, position);
    }

    public void onItemChosen(AdapterView<?> parent, View view, int position, long id) {
        applySelection(parent, position);
    }

    public void onSpinnerItemSelected(AdapterView<?> parent, View view, int position, long id) {
        applySelection(parent, position);
    }

    /**
     * Puts the chosen option into the setting that belongs to the spinner.
     */
    public final void applySelection(AdapterView<?> parent, int position) {
        if (parent == dataTypeSpinner) {
            settings.activity = PlotData.DATA_TYPES[position];
        } else if (parent == radixSpinner) {
            settings.radix = PlotData.RADIX_OPTIONS[position];
        } else if (parent == byteOrderSpinner) {
            settings.endian = PlotData.ENDIAN_OPTIONS[position];
        } else if (parent == clickSpinner) {
            settings.mode = PlotData.MODE_OPTIONS[position];
        } else if (parent == longPressSpinner) {
            settings.titles = PlotData.TITLES[position];
        }
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onConfirmClick(View view) {
        settings.save();
        dismiss();
        if (saveListener != null) {
            saveListener.run();
        }
    }
}
