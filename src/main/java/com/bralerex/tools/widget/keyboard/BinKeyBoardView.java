/*
 * Draws a 64-bit binary keypad as four rows of sixteen digit cells and lets the user flip bits by
 * tapping them. Index 0 of bits is the highest bit and index 63 is bit 0. onDraw lays out the
 * cells, stores their rectangles in cellRects and refills mockBits with the indices outside
 * bitSize. onTouchEvent uses cellRects to find and toggle the tapped cell. Changes from taps or
 * from setBinValue go to the listener as the number parsed from the bits, and text size and scaled
 * widths are static, so every instance shares them.
 */
package com.bralerex.tools.widget.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.bralerex.tools.R;

import app.settings.AppConfig;
import app.util.HexFormat;

public class BinKeyBoardView extends View {

    /**
     * Keyed by width ratio; each entry is a multiple of the static baseCharWidth, so it is valid
     * only while that width stays the same.
     */
    public static final Map<Float, Float> scaleCache = new HashMap<>();
    public Context context;
    public int bitSize = 64;
    /**
     * Index i shows bit number 63 - i, so index 0 is bit 63 and index 63 is bit 0.
     */
    public boolean[] bits = new boolean[64];
    public Paint textPaint, smallTextPaint, onPaint, mockPaint;
    public RectF[] cellRects = new RectF[64];
    public OnValueChangedListener listener;

    /**
     * Indices outside bitSize, rebuilt on every draw; toggle refuses these cells, and before the
     * first draw the list is empty.
     */
    public final List<Integer> mockBits = new ArrayList<>();

    public static float textSize = 0;

    /**
     * Set when a move leaves the pressed cell, so the up event that follows does not toggle
     * anything.
     */
    public boolean consumed = false;

    public int pressed = -1;

    public static float baseCharWidth = 0;

    public BinKeyBoardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    public BigDecimal getValue() {
        // Leading zeros are skipped and a "0" is put in front, so an all-false array gives "0";
        // with only indices 62 and 63 set the string is "011", which is 3.
        StringBuilder sBin = new StringBuilder("0");
        boolean check = false;
        for (boolean bit : bits) {
            if (check) {
                sBin.append(bit ? "1" : "0");
                continue;
            }

            if (bit) {
                sBin.append("1");
                check = true;
            }
        }

        return HexFormat.parseBigInteger(sBin.toString(), 2);
    }


    @Override
    @SuppressLint("DrawAllocation")
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(context.getResources().getColor(R.color.key_board_view_background));

        int viewH = getHeight();

        mockBits.clear();

        Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
        float charHeight = metrics.bottom - metrics.top;

        float padding = scale(1.5f);
        float columnWidth = scale(2);
        float gapBetweenColumns = scale(1f);
        float bottomLabelSpacing = scale(0.5f);

        // The first baseline sits 1.5 character heights down, and each later row is a quarter of
        // the view height lower.
        float startY = charHeight * 1.5f;

        // 计算行间距（固定 4 行）
        float rowSpacing = viewH / 4f;


        int record = 0;
        for (int row = 0; row < 4; row++) {
            float lineCenterY = row * rowSpacing + startY;
            float startX = padding;

            // One row is 1.5 padding + 16×2 column widths + 3 group gaps = 36.5 character widths
            // wide, which is why initTextSize fits 37 widths to the screen.
            for (int col = 0; col < 16; col++) {
                String displayText = bits[record] ? "1" : "0";

                // 分组偏移（每 4 列一组多空一点距离）
                if (col != 0 && col % 4 == 0) {
                    startX += gapBetweenColumns;
                }

                RectF rect = new RectF(startX, lineCenterY - charHeight, startX + columnWidth, lineCenterY + charHeight);
                cellRects[record] = rect;

                record++;
                // record has just been incremented, so position = 63 - index; for example, index 0
                // gives bit 63.
                int position = 64 - record;
                Paint paint;
                
                if (position < bitSize) {
                    paint = bits[record - 1] ? onPaint : textPaint;
                } else {
                    // 非 bitSize 内的区域一律标记为未用
                    mockBits.add(record - 1);
                    paint = mockPaint;
                }

                float centerX = startX + (columnWidth / 2f);

                canvas.drawText(displayText, centerX, lineCenterY, paint);

                // Only the last column of each group of four gets a bit-number label under its
                // digit: 60, 56 and so on, down to 0 in the bottom-right cell.
                if (col % 4 == 3) {
                    canvas.drawText(String.valueOf(position), centerX, lineCenterY + charHeight, smallTextPaint);
                }

                // 下一个 cell 的起点（不含额外分组 gap）
                startX += columnWidth;
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                consumed = false;
                pressed = cellAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                if (!consumed) {
                    toggle(pressed);
                }
                // 抬起后与取消一样重置状态
            case MotionEvent.ACTION_CANCEL:
                consumed = false;
                pressed = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // pressed came from cellAt, which only returns indices that have a stored
                // rectangle, so cellRects[pressed] is non-null here.
                if (pressed != -1 && !cellRects[pressed].contains(event.getX(), event.getY())) {
                    consumed = true;
                    pressed = -1;
                }
                break;
        }
        return true;
    }

    /**
     * Right-aligns the string against index 63, counts any character other than '1' as 0 and
     * clears every position left of the string. The listener is called with fromUser false, and
     * only when the bits actually change.
     */
    public void setBinValue(String sBin) {
        boolean[] newBits = new boolean[64];
        int i = sBin.length() - 1;
        int p = 63;
        while (i >= 0) {
            boolean lastBit = sBin.charAt(i) == '1';
            newBits[p] = lastBit;
            i--;
            p--;
        }

        if (Arrays.equals(bits, newBits)) return;

        bits = newBits;
        invalidate();
        if (listener != null) listener.onValueChanged(getValue(), false);
    }


    /**
     * The listener is not notified, and mockBits only catches up on the redraw that invalidate
     * schedules.
     */
    public void setBitSize(int newSize) {
        if (bitSize == newSize) return;
        bitSize = newSize;
        int start = 64 - newSize;
        Arrays.fill(bits, start, 64, false);

        invalidate();
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    public final void toggle(int index) {
        if (index == -1) return;

        if (mockBits.contains(index)) return;
        bits[index] = !bits[index];
        invalidate();
        if (listener != null) listener.onValueChanged(getValue(), true);
    }

    /**
     * textSize is static, so the shrink loop runs only for the first instance, and later instances
     * reuse its result.
     */
    public final void initTextSize() {
        // 初始化文字大小及派生画笔
        if (textSize == 0) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // 获取横向屏幕像素
            int width = metrics.widthPixels;
            // 根据屏幕宽度逐步缩小字体, 直到一行能放下 37 个字符宽度
            float startTextSize = textPaint.getTextSize();
            float minSize = context.getResources().getDimensionPixelSize(R.dimen.app_default_text_size);
            // Shrinks one pixel at a time. For example, if "1" measures 30 px, then 37×30 = 1110
            // is wider than a 1080 px screen, so the size keeps dropping. The loop also stops at
            // minSize, even if the row still does not fit.
            while (startTextSize > minSize) {
                textPaint.setTextSize(startTextSize);
                float totalOneWeight = textPaint.measureText("1");
                float requireW = 37 * totalOneWeight;
                if (requireW <= width) {
                    break;
                }
                startTextSize--;
            }

            textSize = startTextSize;
        }

        textPaint.setTextSize(textSize);
        // The derived paints copy textPaint after its final size is set, so they share its font,
        // alignment and base size.
        onPaint = new Paint(textPaint);
        onPaint.setColor(context.getResources().getColor(R.color.key_board_view_on_text));
        smallTextPaint = new Paint(textPaint);
        smallTextPaint.setTextSize(textSize * 0.7f);
        mockPaint = new Paint(textPaint);
        mockPaint.setColor(context.getResources().getColor(R.color.key_board_view_disable_text));

    }

    public final void initPaints() {
        textPaint = new Paint();
        textPaint.setColor(context.getResources().getColor(R.color.keyboard_text_color));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.default_text_size));
        textPaint.setTypeface(AppConfig.MONO_FONT);
        // Must run before scale is first called, because baseCharWidth is measured from textPaint
        // only once and is never refreshed.
        initTextSize();
    }

    // 获取缩放宽度
    public float scale(float fontRatio) {
        if (baseCharWidth == 0) {
            baseCharWidth = textPaint.measureText("1");
        }

        Float value = scaleCache.get(fontRatio);
        if (value == null) {
            value = baseCharWidth * fontRatio;
            scaleCache.put(fontRatio, value);
        }
        return value;
    }

    /**
     * Returns the first rectangle that contains the point, or -1 if none does, which includes
     * every touch before the first draw.
     */
    public final int cellAt(float x, float y) {
        for (int i = 0; i < cellRects.length; i++) {
            RectF r = cellRects[i];
            if (r != null && r.contains(x, y)) return i;
        }
        return -1;
    }

    public interface OnValueChangedListener {
        void onValueChanged(BigDecimal bin, boolean fromUser);
    }
}
