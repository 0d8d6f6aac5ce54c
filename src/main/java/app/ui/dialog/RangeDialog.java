/*
 * Lets the user pick an integer range with two number fields, each with plus and minus buttons.
 * Values set before onCreate are kept in fields and applied when the views are bound. OK reports
 * the range through the listener in sorted order. While shown, the dialog listens for the app
 * leaving the foreground and dismisses itself when that happens.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.bralerex.tools.R;
import com.bralerex.tools.widget.NumberEditText;

import app.app.core.core.core.util.AppActivityManager;
import app.cache.IntRange2;

public class RangeDialog extends KeyboardAwareDialog implements AppActivityManager.ForegroundListener
{
    public NumberEditText minInput;
    public NumberEditText maxInput;
    /**
     * Defaults applied in onCreate unless setMinValue or setMaxValue ran earlier.
     */
    public int minValue=1;
    public int maxValue=100;
    public RangeListener rangeListener;

    public RangeDialog(Context context)
    {
        super(context);
    }

    private void onMaxUpClicked(View view)
    {
        // Steps from the value currently in the field, not from maxValue, so typed edits are the
        // base; for example, typing 40 and then pressing plus gives 41.
        setMaxValue(maxInput.getIntValue()+1);
    }

    private void onMaxDownClicked(View view)
    {
        setMaxValue(maxInput.getIntValue()-1);
    }

    private void onMinDownClicked(View view)
    {
        setMinValue(minInput.getIntValue()-1);
    }

    private void onMinUpClicked(View view)
    {
        setMinValue(minInput.getIntValue()+1);
    }

    private void onCancelClicked(View view)
    {
        dismiss();
    }

    private void onOkClicked(View view)
    {
        int minVal = minInput.getIntValue();
        int maxVal = maxInput.getIntValue();
        //回调
        rangeListener.onRangeChanged(Math.min(minVal,maxVal),Math.max(minVal,maxVal));
        dismiss();
    }

    @Override
    public void dismiss()
    {
        super.dismiss();
        // Dismissal from any path, including going to the background, unregisters the listener
        // added in show.
        AppActivityManager.getInstance().removeForegroundListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_range);
        setCanceledOnTouchOutside(false);
        minInput = findViewById(R.id.min);
        minInput.setValueRange(IntRange2.UINT8);
        minInput.setTag(FOCUS_TAG);
        maxInput = findViewById(R.id.max);
        maxInput.setValueRange(IntRange2.UINT8);
        maxInput.setTag(FOCUS_TAG);
        setMaxValue(maxValue);
        setMinValue(minValue);

        findViewById(R.id.btn_add_min).setOnClickListener(this::onMinUpClicked);
        findViewById(R.id.btn_sub_min).setOnClickListener(this::onMinDownClicked);
        findViewById(R.id.btn_add_max).setOnClickListener(this::onMaxUpClicked);
        findViewById(R.id.btn_sub_max).setOnClickListener(this::onMaxDownClicked);

        findViewById(R.id.close).setOnClickListener(this::onCancelClicked);
        findViewById(R.id.save).setOnClickListener(this::onOkClicked);
    }

    @Override
    public void show()
    {
        super.show();
        AppActivityManager.getInstance().addForegroundListener(this);
    }

    @Override
    public void onForegroundChanged(boolean foreground)
    {
        if(!foreground)
        {
            dismiss();
        }
    }

    public void setRangeListener(RangeListener listener)
    {
        rangeListener = listener;
    }

    /**
     * Before onCreate only the field is stored; after it the view is updated as well, so once the
     * user types, the stored value and the field can differ.
     */
    public void setMinValue(int i)
    {
        minValue = i;
        if(minInput!=null)
        {
            minInput.setValue(i);
        }
    }

    public void setMaxValue(int i)
    {
        maxValue = i;
        if(maxInput!=null)
        {
            maxInput.setValue(i);
        }
    }

    public interface RangeListener
    {
        void onRangeChanged(int minVal,int maxVal);
    }
}
