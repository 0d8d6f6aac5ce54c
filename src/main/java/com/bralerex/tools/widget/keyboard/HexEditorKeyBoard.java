/*
 * Draws a five-by-five hexadecimal keypad with digits, letters A to F, cursor keys and a confirm
 * key. The grid comes from the static keyConfigs table, which the base class obtains through
 * getInputKeyConfigs. onDraw walks that table row by row, places each key from the base class's
 * margin and size metrics, and paints a background from getKeyDrawable and then the label. Each
 * key's drawn bounds are stored back on its KeyConfig. Because the table is static, every instance
 * shares those KeyConfig objects.
 */
package com.bralerex.tools.widget.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.bralerex.tools.R;

public class HexEditorKeyBoard extends CustomKeyBoardView {

    // "s" and "S" together make up the L-shaped confirm key; the empty entry is not drawn
    public static final KeyConfig[][] keyConfigs = new KeyConfig[][] {
            {
                    new KeyConfig("A", KeyCode.KEY_A),
                    new KeyConfig("开头", KeyCode.KEY_START, false),
                    new KeyConfig("末尾", KeyCode.KEY_END, false),
                    new KeyConfig("←", KeyCode.KEY_LEFT),
                    new KeyConfig("→", KeyCode.KEY_RIGHT),
            },
            {
                    new KeyConfig("B", KeyCode.KEY_B),
                    new KeyConfig("1", KeyCode.KEY_1),
                    new KeyConfig("2", KeyCode.KEY_2),
                    new KeyConfig("3", KeyCode.KEY_3),
                    new KeyConfig("↑", KeyCode.KEY_UP),
            },
            {
                    new KeyConfig("C", KeyCode.KEY_C),
                    new KeyConfig("4", KeyCode.KEY_4),
                    new KeyConfig("5", KeyCode.KEY_5),
                    new KeyConfig("6", KeyCode.KEY_6),
                    new KeyConfig("↓", KeyCode.KEY_DOWN),
            },
            {
                    new KeyConfig("D", KeyCode.KEY_D),
                    new KeyConfig("7", KeyCode.KEY_7),
                    new KeyConfig("8", KeyCode.KEY_8),
                    new KeyConfig("9", KeyCode.KEY_9),
                    new KeyConfig("s", KeyCode.KEY_ENTRY, false),
            },
            {
                    new KeyConfig("E", KeyCode.KEY_E),
                    new KeyConfig("F", KeyCode.KEY_F),
                    new KeyConfig("0", KeyCode.KEY_0),
                    new KeyConfig("S", KeyCode.KEY_ENTRY, false),
                    new KeyConfig("", KeyCode.KEY_ENTRY, false),
            },
    };

    public HexEditorKeyBoard(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the shared static table itself, so any change to its entries or their rect fields is
     * visible to every keyboard instance.
     */
    @Override
    public KeyConfig[][] getInputKeyConfigs() {
        return keyConfigs;
    }

    /**
     * The annotation silences the lint check on allocations inside onDraw, since each pass builds
     * new RectF and Drawable objects for every key.
     */
    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(context.getResources().getColor(R.color.colorWhite));
        final int itemMargin = getItemMargin();
        final float itemWidth = getItemWidth();
        final float itemHeight = getItemHeight();
        final Paint textPaint = getTextPaint();
        final Paint.FontMetricsInt textInt = textPaint.getFontMetricsInt();
        // Offsets the baseline so the text box (top to bottom) sits centred in the key; top is
        // negative, so with itemHeight 100, top -40 and bottom 10 this gives (100-10-40)/2+40 =
        // 65.
        final float fixTextBaseline = (itemHeight - textInt.bottom + textInt.top)/2 - textInt.top;
        for (int r = 0; r < keyConfigs.length; r++) {
            KeyConfig[] columns = keyConfigs[r];
            for (int c = 0; c < columns.length; c++) {
                KeyConfig keyConfig = columns[c];
                RectF rect;
                String text = keyConfig.label;
                // The empty third ENTRY cell is skipped before the rect assignment, so onDraw
                // never updates its rect.
                if (text.length() == 0) {
                    continue;
                }
                // Each column is preceded by one margin per key up to and including it: with
                // margin 4, width 60 and c = 2 this gives 12+120 = 132.
                float x = itemMargin * (c + 1) + itemWidth * c;
                float y = itemMargin * (r + 1) + itemHeight * r;
                float centerX;
                switch (text) {
                    case "s":
                        // The upper confirm cell extends downward through the margin so that it
                        // joins the wide cell below it. It draws no text.
                        rect = new RectF(x, y, x + itemWidth, y + itemHeight + itemMargin);
                        drawKeyBackground(canvas, getKeyDrawable(text), rect);
                        break;
                    case "S":
                        // The lower confirm cell covers two columns and the margin between them,
                        // which forms the L shape with the cell above.
                        rect = new RectF(x, y, x + itemWidth * 2 + itemMargin, y + itemHeight);
                        drawKeyBackground(canvas, getKeyDrawable(text), rect);
                        // This caption sits at 1.5 key widths from the left edge. Its baseline is
                        // at mid-height rather than at the fixTextBaseline offset that the default
                        // keys use.
                        centerX = x + itemWidth * 1.5f;
                        canvas.drawText("确定", centerX, y + itemHeight/2, textPaint);
                        break;
                    default:
                        rect = new RectF(x, y, x + itemWidth, y + itemHeight);
                        drawKeyBackground(canvas, getKeyDrawable(text), rect);
                        centerX = rect.centerX();
                        canvas.drawText(text, centerX, y + fixTextBaseline, textPaint);
                        break;
                }
                // Records the bounds just drawn, including the enlarged confirm shapes, on the
                // shared config.
                keyConfig.rect = rect;
            }
        }
    }

    /**
     * Picks the colour resource from isActiveKey, then configures a builder from imagePtrCheck by
     * key shape, using one dimension value for every setting.
     */
    public final Drawable getKeyDrawable(String text) {
        boolean isActiveKey = isActiveKey(text);
        float v = context.getResources().getDimension(R.dimen.sp_2);
        int internalColor = isActiveKey ? R.color.colorPrimary : R.color.colorInternalKey;
        switch (text) {
            case "s":
                // The tall confirm cell gets a stroke and extra height of v, matching the
                // margin-length extension of its rect.
                KeyDrawableBuilder builder = imagePtrCheck(internalColor);
                builder.setStrokeWidth(v);
                builder.setExtraHeight(v);
                return builder.build();
            case "S":
                KeyDrawableBuilder builder1 = imagePtrCheck(internalColor);
                builder1.setStrokeWidth(v);
                // The wide confirm cell gets a stroke plus left and right insets of v, while
                // ordinary keys only get a corner radius of v.
                builder1.setLeftInset(v);
                builder1.setRightInset(v);
                return builder1.build();
            default:
                KeyDrawableBuilder builder2 = imagePtrCheck(internalColor);
                builder2.setRadius(v);
                return builder2.build();
        }
    }

}
