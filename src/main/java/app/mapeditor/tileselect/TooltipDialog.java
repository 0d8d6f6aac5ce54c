/*
 * A full-width tooltip popup whose text, horizontal offset and side margins can be set before or
 * after its views exist. Each setter stores the value and applies it only once the views are
 * found. onCreate then re-applies the stored text and offset, and the margin if set.
 */
package app.mapeditor.tileselect;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralerex.tools.R;

import LordaLia.LordaLia.app.app.app.activity.AppUtils;
import app.app.core.core.core.activity.DensityUtils;
import app.ui.base.BasePopupWindow;

public class TooltipDialog extends BasePopupWindow {

    /**
     * A value of 0 selects the default tooltip layout in onCreate.
     */
    public int layoutRes = 0;

    public String text = "";

    public TextView titleView;

    public View offsetView;

    public int offsetX = 0;

    /**
     * A value of -1 means no margin has been set, so onCreate leaves the layout's own margins
     * untouched.
     */
    public int margin = -1;

    public TooltipDialog(Context context) {
        this(context, 0, "");
    }

    public TooltipDialog(Context context, int layoutRes, String text) {
        super(context);
        this.layoutRes = layoutRes;
        this.text = text;
    }

    public void setMargin(int margin) {
        this.margin = margin;
        if (titleView == null) return;
        // The layout params must be MarginLayoutParams for this cast. The same value goes to the
        // left and right margins.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();

        params.leftMargin = margin;
        params.rightMargin = margin;
        titleView.setLayoutParams(params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes == 0 ? R.layout.view_tooltip_tile_select : layoutRes);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        titleView = findViewById(R.id.tvTitle);
        offsetView = findViewById(R.id.viewOffset);
        setText(text);
        setOffsetX(offsetX);

        if (margin != -1) setMargin(margin);
    }

    // Measured text height plus a fraction of the popup offset
    @Override
    public int measureContentHeight() {
        // Before onCreate, the base class measurement is used.
        if (titleView == null) return super.measureContentHeight();

        // paddingHor is the width available to the text: display width minus tooltip_padding on
        // each side.
        int paddingHor = DensityUtils.getDisplayWidth(context) - DensityUtils.getAppDimenPixelSize(R.dimen.tooltip_padding) * 2;
        int height = AppUtils.getTextHeight(titleView, paddingHor);
        // The offset term uses integer arithmetic. A popup_offset of 31 px adds 17, and 40 px adds
        // 680 / 31 = 21.
        return height + DensityUtils.getAppDimenPixelSize(R.dimen.popup_offset) * 17 / 31;
    }

    public void setText(String text) {
        this.text = text;
        if (titleView == null) return;
        titleView.setText(text);
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
        if (offsetView == null) return;
        // Only the offset view is shifted, by translation, so layout is not redone.
        offsetView.setTranslationX(offsetX);
    }
}
