/*
 * Shows a full-width date wheel anchored to the bottom of the screen and reports the date the user
 * picks. A preset date can be given through setSelectedDate at any time. Before onCreate it is
 * only stored in the selected fields, and onCreate pushes it to the wheel once the wheel view has
 * been looked up. After onCreate it goes to the wheel at once. OK reads year, month and day from
 * the wheel and hands them to the date listener, Cancel runs the cancel callback, and both dismiss
 * the dialog first.
 */
package app.picker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.caltedex.widget.wheel.DateWheelLayout;

import com.bralerex.tools.R;
import app.ui.scale.ScreenScaleUtils;

/**
 * 自定义日期选择器底部弹窗
 */
public class DateWheelDialog extends Dialog {

    /**
     * Null until onCreate looks it up; setSelectedDate checks this to decide whether to forward a
     * date now or leave it for onCreate.
     */
    public DateWheelLayout wheelLayout;
    /**
     * Boxed so that null means no preset date; onCreate tests only the year, and setSelectedDate
     * fills all three together.
     */
    public Long selectedYear = null;
    public Long selectedMonth = null;
    public Long selectedDay = null;
    /**
     * Optional; receives the wheel's selection when OK is tapped.
     */
    public OnDateSelectedListener listener;
    public Runnable cancelCallback;

    public DateWheelDialog(@NonNull Context context) {
        super(context, R.style.DatePickerBottomDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_date_picker);

        //宽度全屏,位置底部
        Window window = getWindow();
        // getWindow may return null, so size and gravity are applied only when a window exists.
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }

        // Must run before the preset step below, because setSelectedDate forwards to the wheel
        // only when this field is non-null.
        wheelLayout = findViewById(R.id.date_wheel_layout);
        //如果有预设日期，更新wheelLayout的选中项
        if (selectedYear != null) {
            // Calls setSelectedDate again, which stores the same values and, now that the wheel
            // exists, applies them to it.
            setSelectedDate(selectedYear, selectedMonth, selectedDay);
        }

        //初始化按钮
        findViewById(R.id.tv_cancel).setOnClickListener(this::onCancelClick);
        findViewById(R.id.tv_ok).setOnClickListener(this::onOkClick);

        //应用 TextView 样式 (dp 转 px)
        applyTextStyles();
    }

    /**
     * 应用 TextView 样式 (设置 padding 和字体大小)
     */
    public final void applyTextStyles() {
        Context context = getContext();
        
        // 尺寸 (与 dpToPx 一致的 px 策略)
        int okPadding = ScreenScaleUtils.toRoundedScaledPixels(context, 8.0F);           // 8dp
        // These values are later passed with COMPLEX_UNIT_PX, so setTextSize and setPadding take
        // them as raw pixel counts with no further scaling.
        int normalPadding = ScreenScaleUtils.toRoundedScaledPixels(context, 15.0F);      // 15dp
        int okTextSize = ScreenScaleUtils.toRoundedScaledPixels(context, 17.0F);         // 17dp
        int titleTextSize = ScreenScaleUtils.toRoundedScaledPixels(context, 18.0F);      // 18dp

        // TextView - Title
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        tvTitle.setPadding(0, normalPadding, 0, normalPadding);

        // TextView - Cancel
        TextView tvCancel = findViewById(R.id.tv_cancel);
        tvCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalPadding);

        // TextView - OK
        TextView tvOk = findViewById(R.id.tv_ok);
        tvOk.setTextSize(TypedValue.COMPLEX_UNIT_PX, okTextSize);
        tvOk.setPadding(0, okPadding, 0, okPadding);
    }

    /**
     * The callback runs after dismiss has been requested, so it never sees the dialog still
     * waiting for input.
     */
    private void onCancelClick(View v) {
        dismiss();
        if (cancelCallback != null) {
            cancelCallback.run();
        }
    }

    /**
     * Reports what the wheel currently shows, not the stored selected fields, so any scrolling
     * after a preset is what the listener gets.
     */
    private void onOkClick(View v) {
        dismiss();
        if (listener != null) {
            listener.onDateSelected(
                wheelLayout.getSelectedYear(),
                wheelLayout.getSelectedMonth(),
                wheelLayout.getSelectedDay()
            );
        }
    }

    /**
     * 设置取消回调
     */
    public void setCancelCallback(Runnable callback) {
        this.cancelCallback = callback;
    }

    /**
     * 设置当前选中的日期
     */
    public void setSelectedDate(long year, long month, long day) {
        // Kept even while the wheel does not exist yet, so onCreate can apply the date later.
        this.selectedYear = year;
        this.selectedMonth = month;
        this.selectedDay = day;
        // 如果 wheelLayout 已初始化,直接更新
        if (wheelLayout != null) {
            wheelLayout.setSelectedDate(year, month, day);
        }
    }

    /**
     * 设置日期选择回调
     */
    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }
}
