package com.bralerex.tools.widget.keyboard;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;

/**
 * Builds the background of one key: a filled rectangle in the key colour with its own radius for
 * each corner, an optional border a shade darker, side insets, and extra height that lets it
 * reach past the bottom of its bounds (to join the key below it).
 */
public class KeyDrawableBuilder {
    public final int color;
    public float topLeftRadius = 0;
    public float topRightRadius = 0;
    public float bottomRightRadius = 0;
    public float bottomLeftRadius = 0;
    public float strokeWidth = 0;
    public float extraHeight = 0;
    public float leftInset = 0;
    public float rightInset = 0;

    public KeyDrawableBuilder(int color) {
        this.color = color;
    }

    public KeyDrawableBuilder setRadius(float radius) {
        topLeftRadius = topRightRadius = bottomRightRadius = bottomLeftRadius = radius;
        return this;
    }

    public KeyDrawableBuilder setTopRadius(float radius) {
        topLeftRadius = topRightRadius = radius;
        return this;
    }

    public KeyDrawableBuilder setBottomRadius(float radius) {
        bottomLeftRadius = bottomRightRadius = radius;
        return this;
    }

    public KeyDrawableBuilder setLeftRadius(float radius) {
        topLeftRadius = bottomLeftRadius = radius;
        return this;
    }

    public KeyDrawableBuilder setRightRadius(float radius) {
        topRightRadius = bottomRightRadius = radius;
        return this;
    }

    public KeyDrawableBuilder setStrokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public KeyDrawableBuilder setExtraHeight(float height) {
        extraHeight = height;
        return this;
    }

    public KeyDrawableBuilder setLeftInset(float inset) {
        leftInset = inset;
        return this;
    }

    public KeyDrawableBuilder setRightInset(float inset) {
        rightInset = inset;
        return this;
    }

    public Drawable build() {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(color);
        shape.setCornerRadii(new float[]{
                topLeftRadius, topLeftRadius, topRightRadius, topRightRadius,
                bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius});
        if (strokeWidth > 0) {
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            hsv[2] *= 0.85f;
            shape.setStroke(Math.round(strokeWidth), Color.HSVToColor(Color.alpha(color), hsv));
        }
        if (leftInset == 0 && rightInset == 0 && extraHeight == 0) {
            return shape;
        }
        // A negative inset draws past that edge of the bounds.
        return new InsetDrawable(shape, Math.round(leftInset), 0, Math.round(rightInset), -Math.round(extraHeight));
    }
}
