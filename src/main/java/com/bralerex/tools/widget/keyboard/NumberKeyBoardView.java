/*
 * Draws a five-by-five keypad of digits, letter keys, mode keys and icon keys, graying out keys
 * according to three flags: useHex, useSign and useFloat. onDraw walks INPUT_KEY_CONFIGS row by
 * row and places each cell from the inherited item size and margin. It asks getKeyBackground and
 * isKeyEnabled how each key looks, draws a text label or a cached icon, and stores the cell's
 * rectangle on its KeyConfig. Two configs sharing KEY_ENTRY, in the last column of the bottom two
 * rows, are drawn as one key two rows tall. The flags change only through the setters and are read
 * at each draw.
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

import com.bralerex.tools.R;

/**
 * 输入键盘
 */
public class NumberKeyBoardView extends CustomKeyBoardView {
    /**
     * Rows are drawn top to bottom and columns left to right, in array order. The row-3 "Entry"
     * must come before the row-4 "entry" so that the lower half is painted over the upper half's
     * extension. Labels are matched as exact strings in onDraw, getKeyBackground, getKeyIcon and
     * isKeyEnabled, so renaming one means changing each switch.
     */
    public static final KeyConfig[][] INPUT_KEY_CONFIGS = {
            {
                    new KeyConfig("A", KeyCode.KEY_A),
                    new KeyConfig("+/-", KeyCode.KEY_SIGN, false),
                    new KeyConfig("controller", KeyCode.KEY_CONTROLLER),
                    new KeyConfig("system_keyboard", KeyCode.KEY_SYSTEM_KEYBOARD),
                    new KeyConfig("delete", KeyCode.KEY_DELETE),
            },
            {
                    new KeyConfig("B", KeyCode.KEY_B),
                    new KeyConfig("1", KeyCode.KEY_1),
                    new KeyConfig("2", KeyCode.KEY_2),
                    new KeyConfig("3", KeyCode.KEY_3),
                    new KeyConfig("Hex", KeyCode.KEY_HEX, false)

            },
            {
                    new KeyConfig("C", KeyCode.KEY_C),
                    new KeyConfig("4", KeyCode.KEY_4),
                    new KeyConfig("5", KeyCode.KEY_5),
                    new KeyConfig("6", KeyCode.KEY_6),
                    new KeyConfig("Dec", KeyCode.KEY_DEC, false)
            },
            {
                    new KeyConfig("D", KeyCode.KEY_D),
                    new KeyConfig("7", KeyCode.KEY_7),
                    new KeyConfig("8", KeyCode.KEY_8),
                    new KeyConfig("9", KeyCode.KEY_9),
                    new KeyConfig("Entry", KeyCode.KEY_ENTRY, false)
            },
            {
                    new KeyConfig("E", KeyCode.KEY_E),
                    new KeyConfig("F", KeyCode.KEY_F),
                    new KeyConfig("0", KeyCode.KEY_0),
                    new KeyConfig(".", KeyCode.KEY_POINT, false),
                    new KeyConfig("entry", KeyCode.KEY_ENTRY, false)
            },
    };

    /**
     * Null until first requested; the getters below load it lazily and then reuse it for every
     * later draw.
     */
    public Bitmap controllerIcon = null;

    public Bitmap systemKeyboardIcon = null;

    public Bitmap deleteIcon = null;

    /**
     * Built on first use by getDisAblePaint; null until then.
     */
    public Paint disAblePaint = null;

    /**
     * When true, the Hex key takes the first background resource and Dec the second; when false,
     * they swap. Keys whose code value is 10 to 15 are enabled only while this is set.
     */
    public boolean useHex = false;
    public boolean useSign = false;
    public boolean useFloat = false;

    public NumberKeyBoardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads the bitmap once and returns the cached instance after that, so a later change to the
     * drawable resource is not seen by this view.
     */
    private Bitmap getControllerIcon() {
        if (controllerIcon == null) {
            controllerIcon = imagePtrCheck(R.drawable.black_button_x,1f);
        }
        return controllerIcon;
    }

    private Bitmap getDeleteIcon() {
        if (deleteIcon == null) {
            deleteIcon = imagePtrCheck(R.drawable.black_left_arrow,1.2f);
        }
        return deleteIcon;
    }

    /**
     * Copies size, typeface and alignment from the text paint only when first created, so a later
     * change to the text paint does not reach this gray paint.
     */
    private Paint getDisAblePaint() {
        if (disAblePaint == null) {
            disAblePaint = new Paint();
            Paint textPaint = getTextPaint();
            disAblePaint.setColor(Color.parseColor("#999999"));
            disAblePaint.setTextSize(textPaint.getTextSize());
            disAblePaint.setTypeface(textPaint.getTypeface());
            disAblePaint.setTextAlign(textPaint.getTextAlign());
        }
        return disAblePaint;
    }

    private Bitmap getSystemKeyboardIcon() {
        if (systemKeyboardIcon == null) {
            systemKeyboardIcon = imagePtrCheck(R.drawable.white_keyboard,1f);
        }
        return systemKeyboardIcon;
    }

    @Override
    public KeyConfig[][] getInputKeyConfigs() {
        return INPUT_KEY_CONFIGS;
    }

    /**
     * A new RectF is allocated for every key on every draw, hence the lint suppression.
     */
    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(context.getResources().getColor(R.color.white));
        int keyMarginX = getItemMargin();
        float itemWidth = getItemWidth();
        float itemHeight = getItemHeight();
        Paint textPaint = getTextPaint();
        Paint disAblePaint = getDisAblePaint();
        // 计算文本基线位置
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // With itemHeight 100, font top -40 and bottom 10: btnCenterLine is 90 and textBaseLine is
        // 50. Offset becomes 25 + 40 = 65, so the glyph box spans 25 to 75, which is centered in
        // the cell.
        float btnCenterLine = itemHeight - fontMetrics.bottom;
        float textBaseLine = btnCenterLine + fontMetrics.top;
        float offset = textBaseLine / 2f - fontMetrics.top;
        RectF rect;
        for (int i = 0; i < INPUT_KEY_CONFIGS.length; i++) {
            KeyConfig[] group = INPUT_KEY_CONFIGS[i];
            for (int j = 0; j < group.length; j++) {
                KeyConfig keyConfig = group[j];
                Paint paint = isKeyEnabled(keyConfig) ? textPaint : disAblePaint;
                String label = keyConfig.label;
                // Each cell is preceded by one margin, so with margin 8 and width 100, column 2
                // starts at 200 + 24 = 224. Rows use the same rule with itemHeight.
                float btnLeft = j * itemWidth + keyMarginX * (j + 1);
                float btnTop = i * itemHeight + keyMarginX * (i + 1);
                // Every text label listed here falls through to default, so only "entry", "Entry"
                // and the three icon labels get special drawing.
                switch (label) {
                    case "+/-":
                    case "1":
                    case "2":
                    case "3":
                    case "0":
                    case ".":
                    case "4":
                    case "5":
                    case "6":
                    case "7":
                    case "8":
                    case "9":
                    case "A":
                    case "B":
                    case "C":
                    case "D":
                    case "E":
                    case "F":
                    default:
                        rect = new RectF(btnLeft, btnTop,
                                btnLeft + itemWidth,
                                btnTop + itemHeight);
                        drawKeyBackground(canvas, getKeyBackground(keyConfig), rect);
                        canvas.drawText(label, rect.centerX(), btnTop + offset, paint);
                        break;
                    // The text is centered on this cell's top edge. That is about the middle of
                    // the combined key, which runs from the upper cell's top to this cell's
                    // bottom.
                    case "entry":
                        // ‘确定’占用竖直方向两个格子，文字画在两格中间
                        rect = new RectF(btnLeft, btnTop,
                                btnLeft + itemWidth,
                                btnTop + itemHeight);
                        drawKeyBackground(canvas, getKeyBackground(keyConfig), rect);
                        canvas.drawText("确定", rect.centerX(),
                                btnTop + offset - itemHeight / 2f, paint);
                        break;
                    // No text is drawn here; the lower "entry" cell carries the label for both
                    // halves.
                    case "Entry":
                        // 上半格向下多延伸一个间距，与下方的 entry 连成一个按键
                        rect = new RectF(btnLeft, btnTop,
                                btnLeft + itemWidth,
                                btnTop + itemHeight + keyMarginX);
                        drawKeyBackground(canvas, getKeyBackground(keyConfig), rect);
                        break;
                    case "controller":
                    case "system_keyboard":
                    case "delete":
                        rect = new RectF(btnLeft, btnTop,
                                btnLeft + itemWidth,
                                btnTop + itemHeight);
                        drawKeyBackground(canvas, getKeyBackground(keyConfig), rect);
                        Bitmap keyIcon = getKeyIcon(label);
                        // getKeyIcon returns null for any label other than the three icon keys, so
                        // this check guards against a label added here without a matching icon.
                        if (keyIcon != null) {
                            canvas.drawBitmap(keyIcon,
                                    rect.centerX() - keyIcon.getWidth() / 2f,
                                    rect.centerY() - keyIcon.getHeight() / 2f,
                                    paint);
                        }
                        break;
                }
                // For the upper "Entry" half, the stored rectangle includes the extra margin below
                // it.
                keyConfig.rect = rect;
            }
        }
    }

    /**
     * Only stores the flag; the new state shows up on the next draw, which this setter does not
     * request.
     */
    public void setUseFloat(boolean useFloat) {
        this.useFloat = useFloat;
    }

    public void setUseHex(boolean useHex) {
        this.useHex = useHex;
    }

    public void setUseSign(boolean useSign) {
        this.useSign = useSign;
    }

    /**
     * Disabled keys all get the same resource with a full radius, whatever their label. Enabled
     * keys choose between two resource ids: "Entry" and "entry" both pick by isActiveKey, so the
     * halves always match. Hex and Dec pick by useHex, so exactly one of them uses the first id.
     */
    public final Drawable getKeyBackground(KeyConfig keyConfig) {
        String label = keyConfig.label;
        boolean keyNumber = isActiveKey(label);
        boolean keyEnabled = isKeyEnabled(keyConfig);
        float btnRadius = context.getResources().getDimension(R.dimen.input_key_board_item_radius);
        if (!keyEnabled) {
            KeyDrawableBuilder builder = imagePtrCheck(
                    2131034298);
            builder.setRadius(btnRadius);
            return builder.build();
        }
        switch (label) {
            case "Entry": {
                int resId;
                if (keyNumber) {
                    resId = 2131034297;
                } else {
                    resId = 2131034436;
                }
                KeyDrawableBuilder builder = imagePtrCheck(resId);
                builder.setTopRadius(btnRadius);
                builder.setBottomRadius(btnRadius);
                // Its bottom reaches under the lower half, which hides the bottom corners.
                builder.setExtraHeight(btnRadius);
                return builder.build();
            }
            // Left and right radii are set first and the top radius is then zeroed, so only the
            // bottom corners stay rounded.
            case "entry": {
                int resId;
                if (keyNumber) {
                    resId = 2131034297;
                } else {
                    resId = 2131034436;
                }
                KeyDrawableBuilder builder = imagePtrCheck(resId);
                builder.setLeftRadius(btnRadius);
                builder.setRightRadius(btnRadius);
                // Its top joins the upper half, so the top corners stay square.
                builder.setTopRadius(0f);
                return builder.build();
            }
            case "Hex": {
                KeyDrawableBuilder builder = imagePtrCheck(
                        useHex ? 2131034297 :
                                2131034436);
                builder.setRadius(btnRadius);
                return builder.build();
            }
            case "Dec": {
                KeyDrawableBuilder builder = imagePtrCheck(
                        useHex ? 2131034436 :
                                2131034297);
                builder.setRadius(btnRadius);
                return builder.build();
            }
            default: {
                KeyDrawableBuilder builder = imagePtrCheck(keyNumber ?
                        2131034297 :
                        2131034436);
                builder.setRadius(btnRadius);
                return builder.build();
            }
        }
    }
    public final Bitmap getKeyIcon(String label) {
        switch (label) {
            case "controller":
                return getControllerIcon();
            case "system_keyboard":
                return getSystemKeyboardIcon();
            case "delete":
                return getDeleteIcon();
        }
        return null; // 不需要图标
    }

    public boolean isUseSign() {
        return useSign;
    }

    /**
     * Checks run in order: the sign code, then code values 10 to 15, then the "." label. Any other
     * key, including Hex, Dec and both entry halves, is always enabled.
     */
    @Override
    public boolean isKeyEnabled(KeyConfig keyConfig) {
        KeyCode keyCode = keyConfig.keyCode;
        int value = keyCode.value;
        if (keyCode == KeyCode.KEY_SIGN) {
            return useSign;
        } else if (value >= 10 && value <= 15) {
            return useHex;
        } else if (".".equals(keyConfig.label)) {
            return useFloat;
        }
        return true;
    }

    public boolean isUseFloat() {
        return useFloat;
    }
}
