/*
 * A two-sided switch: the left label stands for unchecked, the right label for checked, and a
 * thumb view slides between them by changing the horizontal bias of its ConstraintLayout params (0
 * is left, 1 is right). Taps on the inactive label go through updateState with animation on and a
 * true flag, while setChecked jumps there without animation and with a false flag. updateState
 * stores the new state, moves the thumb, fades the labels and then always calls notifyListener,
 * which hands the state and that flag to the BooleanPairCallback if one is set.
 */
package com.bralerex.tools.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.caltedex.widget.round.RoundFrameLayout;
import com.caltedex.widget.round.RoundTextView;

import app.db.callback.BooleanPairCallback;
import com.bralerex.tools.R;

public class ToggleButton extends RoundFrameLayout {
    public RoundTextView leftText;
    public RoundTextView rightText;
    public RoundTextView thumb;
    public boolean checked = false;

    public BooleanPairCallback listener;

    public ToggleButton(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public ToggleButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ToggleButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Builds the child views and applies XML attributes, falling back to default labels when a
     * label attribute is empty. Without an AttributeSet (the one-argument constructor), the
     * attribute block is skipped, so labels, thumb position and alphas stay as the inflated layout
     * has them while checked stays false.
     */
    public final void init(Context context, @Nullable AttributeSet attrs) {
        // (Inflate
        View rootView = LayoutInflater.from(context).inflate(2131427764, this, true);

        // (Initialize text
        thumb = rootView.findViewById(2131232418);
        rightText = rootView.findViewById(2131232573);
        leftText = rootView.findViewById(2131232500);
        if (attrs != null) {
            TypedArray typedValue = context.obtainStyledAttributes(attrs, R.styleable.ToggleButton);
            String leftValue = typedValue.getString(4);
            String rightValue = typedValue.getString(3);

            int textSize = typedValue.getDimensionPixelSize(0, context.getResources().getDimensionPixelSize(2131099770));
            int textColor = typedValue.getColor(1, Color.BLACK);
            // The attribute value is stored here, but the thumb and alphas only match it once
            // setChecked below runs updateState.
            checked = typedValue.getBoolean(2, false);

            typedValue.recycle();
            setLeftText(TextUtils.isEmpty(leftValue) ? "关" : leftValue);
            setRightText(TextUtils.isEmpty(rightValue) ? "开" : rightValue);
            setTextColor(textColor);
            setTextSizePx(textSize);
            // Runs after the text setters so the initial position is applied without animation and
            // the callback gets false as its second argument.
            setChecked(checked);
        }

        // (Bind ele and set ele state
        leftText.setOnClickListener(cv -> onLeftClick(cv));
        rightText.setOnClickListener(cv -> onRightClick(cv));
    }

    private void onLeftClick(View view) {
        // A tap on the side that is already active is ignored, so no state change or callback
        // happens.
        if (!checked){
            return;
        }
        updateState(false, true, true);
    }

    private void onRightClick(View view) {
        if (checked){
            return;
        }
        updateState(true, true, true);
    }

    /**
     * The field is written before any animation starts, so isChecked already reports the target
     * state while the thumb is still moving. The params object is mutated in place and then passed
     * back through setLayoutParams so the new bias takes effect.
     */
    public final void updateState(boolean checked, boolean anim, boolean listener) {
        this.checked = checked;
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) thumb.getLayoutParams();

        // (Update text alpha
        if (!anim){
            if (checked){
                params.horizontalBias = 1f;

                // The inactive side is dimmed to 0.6 and the active side shown at full alpha.
                leftText.setAlpha(0.6f);
                rightText.setAlpha(1f);
            } else {
                params.horizontalBias = 0f;

                leftText.setAlpha(1f);
                rightText.setAlpha(0.6f);
            }
            thumb.setLayoutParams(params);
        } else {
            // Starts from the thumb's current bias, so reversing mid-motion continues from where
            // the thumb is rather than jumping.
            ValueAnimator animator = ObjectAnimator.ofFloat(params.horizontalBias, checked ? 1f : 0f);
            animator.addUpdateListener(va -> applyAnimationFrame(params, va));
            animator.setDuration(200);
            animator.start();
        }

        // (Call listener
        notifyListener(checked, listener);
    }

    /**
     * Runs on every animator frame with the same shared params object. For example, a value of
     * 0.25 puts the thumb a quarter of the way from left to right, and as the value rises the
     * right label's alpha rises while the left label's falls.
     */
    private void applyAnimationFrame(ConstraintLayout.LayoutParams params, ValueAnimator va) {
        float value = (float) va.getAnimatedValue();

        // (Set bias
        params.horizontalBias = value;
        thumb.setLayoutParams(params);

        // (Set alpha
        leftText.setAlpha(1 - value + 0.6f);
        rightText.setAlpha(value + 0.6f);
    }

    public final void notifyListener(boolean checked, boolean listener) {
        if (this.listener!=null){
            // The second argument is true for taps and false for setChecked, so the callback can
            // tell the two sources apart.
            this.listener.accept(checked, listener);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked){
        updateState(checked, false, false);
    }

    // (Setting method
    public void setLeftText(String text){
        this.leftText.setText(text);
    }

    public void setRightText(String text){
        this.rightText.setText(text);
    }

    public void setTextColor(@ColorInt int color){
        this.leftText.setTextColor(color);
        this.rightText.setTextColor(color);
    }

    public void setTextSizePx(int textSizePx){
        this.leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        this.rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
    }

    public void setOnCheckedChangeListener(BooleanPairCallback listener) {
        this.listener = listener;
    }
}
