/*
 * A check box that tells listeners, with each change of its checked state, whether the change came
 * from the user. Each constructor registers one internal listener through super, and the
 * overridden setOnCheckedChangeListener only stores the caller's listener, so the internal one
 * stays registered. On each change it forwards to the stored standard listener, then to the pair
 * callback with the fromUser flag. The flag is set by a touch release or by setChecked(boolean,
 * boolean), and is cleared after each dispatch.
 */
package com.bralerex.tools.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

import app.db.callback.BooleanPairCallback;

public class BetterCheckBox extends AppCompatCheckBox {

    public CompoundButton.OnCheckedChangeListener checkedListener = null;
    public BooleanPairCallback betterListener = null;

    /**
     * Set just before a state change and reset to false after every dispatch, so a later plain
     * setChecked reports false.
     */
    public boolean fromUser = false;

    public BetterCheckBox(@NonNull Context context) {
        super(context);

        initListener();
    }

    private void onInternalCheckedChanged(CompoundButton button, boolean checked) {
        if (checkedListener != null) {
            checkedListener.onCheckedChanged(button, checked);
        }

        // Runs after the standard listener; the flag is cleared only after both have run, so they
        // see the same value.
        if (betterListener != null) {
            betterListener.accept(checked, fromUser);
        }
        fromUser = false;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled() && isClickable() && event.getAction() == MotionEvent.ACTION_UP) {
            // 真正来自于用户的触摸事件
            fromUser = true;
        }
        // Super's handling of ACTION_UP performs the click that toggles the box, so the internal
        // listener fires while fromUser is still true.
        return super.onTouchEvent(event);
    }

    public void setOnBetterCheckedChangeListener(BooleanPairCallback listener) {
        betterListener = listener;
    }

    /**
     * Stores instead of registering: calling super here would replace the internal listener and
     * stop fromUser reporting.
     */
    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedListener = listener;
    }

    public final void initListener() {
        setInternalListener((button, checked) -> onInternalCheckedChanged(button, checked));
    }

    public final void setInternalListener(CompoundButton.OnCheckedChangeListener listener) {
        // Goes to super to bypass the storing override above.
        super.setOnCheckedChangeListener(listener);
    }

    public void setChecked(boolean checked, boolean fromUser) {
        // No change event fires for an unchanged state, so setting the flag here would leave it
        // true for the next, unrelated change.
        if (isChecked() == checked) {
            return;
        }
        this.fromUser = fromUser;
        super.setChecked(checked);
    }

    public BetterCheckBox(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initListener();
    }

    public BetterCheckBox(@NonNull Context context,  @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initListener();
    }
}
