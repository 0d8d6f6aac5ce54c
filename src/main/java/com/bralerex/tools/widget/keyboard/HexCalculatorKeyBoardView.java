/*
 * Draws a seven-row, five-column keyboard for a calculator with hex, binary and decimal modes onto
 * one canvas, and decides which keys are enabled for the current radix and sign setting. The
 * setters change the radix, sign or bracket state and request a redraw. onDraw then walks
 * KEY_CONFIGS and asks isKeyEnabled and getKeyDrawable for each key's paint and background. Each
 * key's drawn rectangle is written back onto its config. The Delete and Entry pairs are drawn as
 * two halves of one wide key, with the label or icon placed on the seam between them.
 */
package com.bralerex.tools.widget.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import app.app.core.core.core.activity.DensityUtils;

public class HexCalculatorKeyBoardView extends CustomKeyBoardView {

    /**
     * Seven rows of five keys, and the layout math below depends on both counts. In two rows the
     * last two cells share a key code, capitalized then lowercase, and together they render as one
     * double-width key.
     */
    public static final KeyConfig[][] KEY_CONFIGS = new KeyConfig[][]{
            {
                    new KeyConfig("And", KeyCode.KEY_AND, false),
                    new KeyConfig("Or", KeyCode.KEY_OR, false),
                    new KeyConfig("Not", KeyCode.KEY_NOT, false),
                    new KeyConfig("Xor", KeyCode.KEY_XOR, false),
                    new KeyConfig("Mod", KeyCode.KEY_MOD, false)
            },
            {
                    new KeyConfig("A", KeyCode.KEY_A),
                    new KeyConfig("Lsh", KeyCode.KEY_LSH, false),
                    new KeyConfig("Rsh", KeyCode.KEY_RSH, false),
                    new KeyConfig("Delete", KeyCode.KEY_DELETE),
                    new KeyConfig("delete", KeyCode.KEY_DELETE)
            },
            {
                    new KeyConfig("B", KeyCode.KEY_B),
                    new KeyConfig("(", KeyCode.KEY_LEFT_BRACKET, false),
                    new KeyConfig(")", KeyCode.KEY_RIGHT_BRACKET, false),
                    new KeyConfig("AC", KeyCode.KEY_CLEAR, false),
                    new KeyConfig("÷", KeyCode.KEY_DIV, false)
            },
            {
                    new KeyConfig("C", KeyCode.KEY_C),
                    new KeyConfig("7", KeyCode.KEY_7),
                    new KeyConfig("8", KeyCode.KEY_8),
                    new KeyConfig("9", KeyCode.KEY_9),
                    new KeyConfig("×", KeyCode.KEY_MUL, false)
            },
            {
                    new KeyConfig("D", KeyCode.KEY_D),
                    new KeyConfig("4", KeyCode.KEY_4),
                    new KeyConfig("5", KeyCode.KEY_5),
                    new KeyConfig("6", KeyCode.KEY_6),
                    new KeyConfig("-", KeyCode.KEY_SUB, false)
            },
            {
                    new KeyConfig("E", KeyCode.KEY_E),
                    new KeyConfig("1", KeyCode.KEY_1),
                    new KeyConfig("2", KeyCode.KEY_2),
                    new KeyConfig("3", KeyCode.KEY_3),
                    new KeyConfig("+", KeyCode.KEY_ADD, false)
            },
            {
                    new KeyConfig("F", KeyCode.KEY_F),
                    new KeyConfig("+/-", KeyCode.KEY_SIGN, false),
                    new KeyConfig("0", KeyCode.KEY_0),
                    new KeyConfig("Entry", KeyCode.KEY_ENTRY, false),
                    new KeyConfig("entry", KeyCode.KEY_ENTRY, false)
            }
    };

    /**
     * Built on first use by getDeleteIcon and kept for the view's lifetime.
     */
    public Bitmap deleteIcon = null;

    /**
     * Built on first use by getDisAblePaint; it copies the text paint's size, typeface and
     * alignment only at that moment, so later changes to the text paint do not carry over.
     */
    public Paint disabledPaint = null;

    /**
     * Only 2 and 10 narrow the digit keys in isKeyEnabled; 16 or any other value leaves every
     * digit enabled.
     */
    public int radix = 16;
    public boolean useSign = true;
    public boolean bracketClosed = true;

    public HexCalculatorKeyBoardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    public void setRadix(int radix) {
        this.radix = radix;
        invalidate();
    }

    public void setUseSign(boolean useSign) {
        this.useSign = useSign;
        invalidate();
    }

    /**
     * Returns early when the state is unchanged, so repeated calls with the same value do not
     * trigger redraws.
     */
    public void setBracketClosed(boolean closed) {
        if (bracketClosed == closed) {
            return;
        }
        bracketClosed = closed;
        invalidate();
    }

    @Override
    public KeyConfig[][] getInputKeyConfigs() {
        return KEY_CONFIGS;
    }

    @Override
    public float getItemHeight() {
        // Splits the height into equal rows after reserving one margin above each row plus one
        // below the last. With height 800 and margin 10 that is (800 − 80) / 7 ≈ 102.9 per row.
        int rows = KEY_CONFIGS.length;
        float marginHeight = getItemMargin() * (rows + 1);
        return (getHeight() - marginHeight) / rows;
    }

    private Bitmap getDeleteIcon() {
        if (deleteIcon == null) {
            deleteIcon = createIconBitmap(
                    2131165452,
                    1.2f,
                    2131034415
            );
        }
        return deleteIcon;
    }

    private Paint getDisAblePaint() {
        if (disabledPaint == null) {
            disabledPaint = new Paint();
            Paint textPaint = getTextPaint();
            // Disabled labels always use this fixed grey, whatever the theme colors are.
            disabledPaint.setColor(Color.parseColor("#999999"));
            disabledPaint.setTextSize(textPaint.getTextSize());
            disabledPaint.setTypeface(textPaint.getTypeface());
            disabledPaint.setTextAlign(textPaint.getTextAlign());
        }
        return disabledPaint;
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(context.getResources().getColor(2131034299));

        int margin = getItemMargin();
        float itemWidth = getItemWidth();
        float itemHeight = getItemHeight();

        Paint textPaint = getTextPaint();
        Paint disabledPaint = getDisAblePaint();

        int keyEnabledColor = context.getResources().getColor(2131034151);
        int keyDisabledColor = context.getResources().getColor(2131034415);

        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // Vertically centres the glyph box in a cell: for itemHeight 100, top −40 and bottom 10,
        // the baseline is (100 − 10 − 40) / 2 + 40 = 65, so the text spans 25 to 75.
        float baseline = (itemHeight - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;

        for (int row = 0; row < KEY_CONFIGS.length; row++) {
            KeyConfig[] rowConfigs = KEY_CONFIGS[row];
            for (int col = 0; col < rowConfigs.length; col++) {
                KeyConfig config = rowConfigs[col];

                // Recoloring the text paint on every key also undoes the dot color set for the
                // open-bracket marker further down.
                textPaint.setColor(config.isEnabled() ? keyEnabledColor : keyDisabledColor);
                Paint labelPaint = isKeyEnabled(config) ? textPaint : disabledPaint;

                String label = config.label;
                // Each cell starts after col + 1 margins: col 2 with width 100 and margin 10 gives
                // 200 + 30 = 230.
                float left = col * itemWidth + margin * (col + 1);
                float top = row * itemHeight + margin * (row + 1);
                RectF rectF;

                switch (label) {
                    case "Delete":
                    case "Entry": {
                        // Widened by one margin so this half's right edge meets the next cell's
                        // left edge and the pair reads as a single key.
                        rectF = new RectF(left, top, left + itemWidth + margin, top + itemHeight);
                        drawKeyBackground(canvas, getKeyDrawable(config), rectF);
                        break;
                    }
                    case "entry": {
                        rectF = new RectF(left, top, left + itemWidth, top + itemHeight);
                        drawKeyBackground(canvas, getKeyDrawable(config), rectF);
                        // centerX minus half a key width is the lowercase cell's left edge, the
                        // seam of the merged key. For col 4 with width 100 and margin 10, that is
                        // 450.
                        canvas.drawText("=", rectF.centerX() - itemWidth / 2, top + baseline, labelPaint);
                        break;
                    }
                    case "delete": {
                        rectF = new RectF(left, top, left + itemWidth, top + itemHeight);
                        drawKeyBackground(canvas, getKeyDrawable(config), rectF);
                        // Placed the same way as the "=" label, on the seam, shifted left by half
                        // the icon width so it is centred there horizontally.
                        Bitmap icon = getIconBitmap(label);
                        if (icon != null) {
                            canvas.drawBitmap(
                                    icon,
                                    rectF.centerX() - itemWidth / 2 - icon.getWidth() / 2.0f,
                                    rectF.centerY() - icon.getHeight() / 2.0f,
                                    labelPaint
                            );
                        }
                        break;
                    }
                    case "clipboard":
                    case "controller": {
                        rectF = new RectF(left, top, left + itemWidth, top + itemHeight);
                        drawKeyBackground(canvas, getKeyDrawable(config), rectF);
                        Bitmap icon1 = getIconBitmap(label);
                        if (icon1 != null) {
                            canvas.drawBitmap(
                                    icon1,
                                    rectF.centerX() - icon1.getWidth() / 2.0f,
                                    rectF.centerY() - icon1.getHeight() / 2.0f,
                                    labelPaint
                            );
                        }
                        break;
                    }
                    default: {
                        rectF = new RectF(left, top, left + itemWidth, top + itemHeight);
                        drawKeyBackground(canvas, getKeyDrawable(config), rectF);
                        canvas.drawText(
                                label,
                                rectF.centerX(),
                                top + baseline,
                                labelPaint
                        );

                        // Marks an unclosed bracket with a small dot near the "(" key's top-right
                        // corner, inset by a fifth of the row height.
                        if (label.equals("(") && !bracketClosed) {

                            int radius = DensityUtils.dpToPx(context, 2f);

                            float offset = 0.2f * itemHeight;

                            textPaint.setColor(context.getResources().getColor(2131034401));

                            canvas.drawCircle(rectF.right - offset, rectF.top + offset, radius, textPaint);

                        }

                        break;
                    }
                }

                // Refreshed on every draw pass, so the config holds the bounds from the latest
                // layout.
                config.rect = rectF;
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the size the parent offers for exact or at-most specs, and falls back to the
        // suggested minimum only when the spec is unspecified.
        setMeasuredDimension(
                getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec)
        );
    }

    /**
     * Only "delete" maps to an icon; every other label yields null, and onDraw then skips drawing
     * a bitmap.
     */
    public final Bitmap getIconBitmap(String label) {
        switch (label) {
            case "delete": {
                return getDeleteIcon();
            }
        }
        return null;
    }

    public final Drawable getKeyDrawable(KeyConfig config) {
        String label = config.label;
        boolean isPressed = isActiveKey(label);
        boolean enabled = isKeyEnabled(config);
        float radius = context.getResources().getDimension(2131099741);
        // Disabled keys get a single fully rounded background that ignores pressed state and the
        // split-key shapes.
        if (!enabled) {
            KeyDrawableBuilder builder = imagePtrCheck(2131034298);
            builder.setRadius(radius);
            return builder.build();
        }
        // Pressed state is looked up by label, so the two halves of a split key are checked
        // separately.
        int color = isPressed ? 2131034297 : 2131034436;
        switch (label) {
            case "Entry":
            case "Delete": {
                KeyDrawableBuilder builder = imagePtrCheck(color);
                builder.setLeftRadius(radius);
                builder.setRightRadius(radius);
                // The right side reaches under the lowercase half, which hides these corners.
                builder.setRightInset(-radius);
                return builder.build();
            }
            case "entry":
            case "delete": {
                KeyDrawableBuilder builder = imagePtrCheck(color);
                builder.setTopRadius(radius);
                builder.setBottomRadius(radius);
                // The left side joins the capitalized half, so its corners stay square.
                builder.setLeftRadius(0f);
                return builder.build();
            }
            default: {
                KeyDrawableBuilder builder = imagePtrCheck(color);
                builder.setRadius(radius);
                return builder.build();
            }
        }
    }

    @Override
    public boolean isKeyEnabled(KeyConfig config) {
        KeyCode code = config.keyCode;
        // The sign key follows only useSign, whatever the radix.
        if (code == KeyCode.KEY_SIGN) {
            return useSign;
        }
        int value = code.value;
        // Only codes 0–15 are filtered. For radix 2 only codes that pass isBinNumber stay enabled,
        // and for radix 10 only those that pass isNumber. Codes outside that range, and every key
        // when the radix is neither 2 nor 10, return true.
        if (value >= 0 && value <= 15) {
            if (radix == 2) {
                return code.isBinNumber();
            } else if (radix == 10) {
                return code.isNumber();
            }
        }
        return true;
    }
}
