/*
 * An edit text whose compound-drawable setters that use intrinsic bounds go to a
 * TextDrawableHelper instead of the platform implementation. Each constructor creates the helper
 * after super returns, passing the attribute set, or null for the code-only constructor. Calls
 * that arrive before that point find drawableHelper null and are ignored.
 */
package com.caltedex.widget.draw;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import app.picker.text.TextDrawableHelper;

/**
 * 继承AppCompatEditText,实现DrawableX方法
 */
public class DrawablesCompatEditText extends AppCompatEditText {

    /**
     * Null only until initHelper runs in the constructor body; a later initHelper call replaces it
     * with a new helper.
     */
    public TextDrawableHelper drawableHelper;

    public DrawablesCompatEditText(@NonNull Context context) {
        super(context);
        initHelper(null);
    }

    public DrawablesCompatEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initHelper(attrs);
    }

    public DrawablesCompatEditText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHelper(attrs);
    }

    @Override
    public void setCompoundDrawablesRelativeWithIntrinsicBounds(@Nullable Drawable start, @Nullable Drawable top, @Nullable Drawable end, @Nullable Drawable bottom) {
        // 父类构造期间调用时helper尚未创建
        if (drawableHelper == null) {
            return;
        }
        // super is not called, so the platform setter never receives these drawables through this
        // override.
        drawableHelper.setCompoundDrawablesRelative(start, top, end, bottom);
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(@Nullable Drawable left, @Nullable Drawable top, @Nullable Drawable right, @Nullable Drawable bottom) {
        // Same guard as the relative setter, for calls made while the parent constructor is still
        // running.
        if (drawableHelper == null) {
            return;
        }
        drawableHelper.setCompoundDrawables(left, top, right, bottom);
    }

    public final void initHelper(@Nullable AttributeSet attrs) {
        // The helper gets this view and the raw attribute set, so it can read its own attributes.
        drawableHelper = new TextDrawableHelper(this, attrs);
    }

}
