package com.bralerex.tools.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Range;
import android.view.GestureDetector;
import android.view.MotionEvent;

import app.app.core.core.core.util.StringUtils;

/**
 * One row of the hex editor: the 8-digit offset, the row's 8 bytes in hex and the same bytes as
 * characters, with the selected nibble range highlighted in both the hex and the character
 * columns. A tap or long press reports, through getDataSelectedRange, the nibbles under the
 * finger: one digit in the hex column, a whole byte in the character column, the whole row on
 * the offset.
 */
public class HexDataView extends BaseHexDataView {

    public static final int COLOR_OFFSET = Color.parseColor("#7f7f7f");
    public static final int COLOR_DATA = Color.parseColor("#333333");
    public static final int COLOR_OFFSET_BG = Color.parseColor("#EEEEEE");
    public static final int COLOR_DATA_BG = Color.parseColor("#FFFFFF");
    public static final int COLOR_SELECTION_DATA = Color.parseColor("#4D00a5fd");
    public static final int COLOR_SELECTION_CHARS = Color.parseColor("#4D54c2fd");
    public static final float CHARS_START = 33.5f;

    public byte[] data = new byte[0];
    public int offset = 0;
    /**
     * Highlighted nibbles, lower inclusive and upper exclusive; equal bounds mean none.
     */
    public Range<Integer> selectedRange = new Range<>(-1, -1);
    /**
     * Nibbles under the last tap or long press.
     */
    public Range<Integer> touchedRange = new Range<>(0, 1);
    public OnClickListener dataClickListener;
    public OnClickListener dataLongClickListener;
    public final GestureDetector gestureDetector;

    public HexDataView(Context context) {
        this(context, null);
    }

    public HexDataView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HexDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HexDataView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        lineCount = 1;
        setPadding(getPaddingLeft(), Math.max(getPaddingTop(), 6), getPaddingRight(), Math.max(getPaddingBottom(), 6));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                touchedRange = rangeAt(e.getX());
                if (dataClickListener != null) {
                    dataClickListener.onClick(HexDataView.this);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                touchedRange = rangeAt(e.getX());
                if (dataLongClickListener != null) {
                    dataLongClickListener.onClick(HexDataView.this);
                }
            }
        });
    }

    public void setData(byte[] data) {
        this.data = data != null ? data : new byte[0];
        invalidate();
    }

    public void setOffset(int offset) {
        this.offset = offset;
        invalidate();
    }

    public void setSelectionRange(int begin, int end) {
        end = Math.min(end, 16);
        begin = Math.max(0, Math.min(begin, end));
        selectedRange = new Range<>(begin, end);
        invalidate();
    }

    public void clearSelection() {
        selectedRange = new Range<>(-1, -1);
        invalidate();
    }

    public Range<Integer> getDataSelectedRange() {
        return touchedRange;
    }

    public void setOnDataClickListener(OnClickListener listener) {
        this.dataClickListener = listener;
    }

    public void setOnDataLongClickListener(OnClickListener listener) {
        this.dataLongClickListener = listener;
    }

    /**
     * Nibbles under x: one digit in the hex column, a byte in the character column, the row on
     * the offset.
     */
    public final Range<Integer> rangeAt(float x) {
        float charWidth = getWordWith();
        if (x < toPx(OFFSET_END)) {
            return new Range<>(0, 16);
        }
        if (x >= toPx(CHARS_START)) {
            int index = Math.min(7, Math.max(0, (int) ((x - toPx(CHARS_START)) / charWidth)));
            return new Range<>(index * 2, index * 2 + 2);
        }
        int nibble = getByteIndex((int) ((x - toPx(DATA_START)) / charWidth));
        return new Range<>(nibble, nibble + 1);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        fillPaint.setColor(COLOR_OFFSET_BG);
        canvas.drawRect(getOffsetRect(), fillPaint);
        fillPaint.setColor(COLOR_DATA_BG);
        canvas.drawRect(getDataAndCharsRect(), fillPaint);
        drawSelection(canvas);

        float y = getWordCenterPosY();
        textPaint.setColor(COLOR_OFFSET);
        canvas.drawText(StringUtils.padToLength(Integer.toHexString(offset).toUpperCase(), 8), toPx(0.5f), y, textPaint);

        textPaint.setColor(COLOR_DATA);
        StringBuilder chars = new StringBuilder();
        for (int i = 0; i < 8 && i < data.length; i++) {
            int value = data[i] & 0xff;
            String hex = StringUtils.padToLength(Integer.toHexString(value).toUpperCase(), 2);
            canvas.drawText(hex, toPx(DATA_START + 3 * i), y, textPaint);
            // Printable ASCII as itself, anything else as a dot.
            chars.append(value >= 0x20 && value < 0x7f ? (char) value : '.');
        }
        canvas.drawText(chars.toString(), toPx(CHARS_START), y, textPaint);

        float divider = toPx(OFFSET_END);
        canvas.drawLine(divider, 0, divider, getHeight(), linePaint);
    }

    public final void drawSelection(Canvas canvas) {
        int begin = selectedRange.getLower();
        int end = selectedRange.getUpper();
        if (begin < 0 || begin >= end) {
            return;
        }
        int endColumn = getColumn(end);
        if (isHalfColumn(endColumn)) {
            endColumn--;
        }
        fillPaint.setColor(COLOR_SELECTION_DATA);
        canvas.drawRect(new RectF(toPx(DATA_START + getColumn(begin)), 0, toPx(DATA_START + endColumn), getHeight()), fillPaint);
        // A character cell covers two nibbles, so an odd end stops mid-cell.
        fillPaint.setColor(COLOR_SELECTION_CHARS);
        canvas.drawRect(new RectF(toPx(CHARS_START + begin / 2f), 0, toPx(CHARS_START + end / 2f), getHeight()), fillPaint);
    }
}
