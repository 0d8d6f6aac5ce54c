/*
 * Presents three option buttons and a close icon in a dialog sized to 80% of the display width.
 * Each option button passes the clicked view to clickListener and then dismisses, so the caller
 * tells the options apart by view id. The close icon only dismisses.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import app.ui.base.BaseDialog2;
import app.app.core.core.core.activity.DensityUtils;
import com.bralerex.tools.R;

public class OptionDialog2 extends BaseDialog2 {
    public View.OnClickListener clickListener;

    public OptionDialog2(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_2_options);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

        // For example, a display 1080 px wide gives a width of 864 px; the cast truncates any
        // fraction.
        layoutParams.width = (int) (DensityUtils.getDisplayWidth(context) * .8f);

        // The attributes are written back with setAttributes so that the new width takes effect.
        getWindow().setAttributes(layoutParams);

        View.OnClickListener listener = this::onButtonClick;
        findViewById(R.id.dialog_text_button_go_online_character_manager).setOnClickListener(listener);
        findViewById(R.id.dialog_text_button_check_online_pack).setOnClickListener(listener);
        findViewById(R.id.dialog_text_button_check_custom_items).setOnClickListener(listener);
        findViewById(R.id.dialog_icon_close).setOnClickListener(this::onDismissClick);
    }

    private void onDismissClick(View view) {
        dismiss();
    }

    /**
     * The listener runs before dismiss, while the dialog is still showing. With no listener set, a
     * tap just closes the dialog.
     */
    private void onButtonClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
        dismiss();
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
