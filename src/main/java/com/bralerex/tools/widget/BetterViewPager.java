/*
 * A ViewPager whose swiping can be switched off through the scrollable flag, which is read from
 * the first attribute of its styleable or set by setScrollable; while the flag is false, touch
 * input is refused and page changes jump without animation.
 */
package com.bralerex.tools.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.bralerex.tools.R;

public class BetterViewPager extends ViewPager {

    public boolean scrollable = true;

    public BetterViewPager(@NonNull Context context) {
        super(context);
    }

    public BetterViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BetterViewPager);
        scrollable = ta.getBoolean(0, true);
        ta.recycle();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrollable is false, the short-circuit skips the pager's drag detection entirely,
        // so touches stay with child views.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }

    @Override
    public void setCurrentItem(int item) {
        // Page changes made from code still work while swiping is off, but without the smooth
        // scroll.
        if (scrollable)
            super.setCurrentItem(item);
        else
            super.setCurrentItem(item, false);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
