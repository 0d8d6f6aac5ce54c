package com.bralerex.tools.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the hex rows and their headers. A row is laid out in character units of a monospace
 * font: the 8-digit offset from 0.5, a divider at 9, the 8 bytes from 9.5 (two digits and a gap
 * each, so byte i starts at 9.5 + 3i), and the characters from 33.5. The text size is chosen so
 * that TOTAL_COLUMNS units fill the view's width.
 * <p>
 * Selections count nibbles: index 2i is the high digit of byte i and 2i + 1 its low digit, so 16
 * ends a row.
 */
public class BaseHexDataView extends View {

    public static final float TOTAL_COLUMNS = 44f;
    public static final float OFFSET_END = 9f;
    public static final float DATA_START = 9.5f;
    public static final float DATA_END = 33f;

    public Context context;
    // lines of text a row is measured for
    public int lineCount = 2;
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BaseHexDataView(Context context) {
        this(context, null);
    }

    public BaseHexDataView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseHexDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BaseHexDataView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        textPaint.setTypeface(Typeface.MONOSPACE);
        textPaint.setTextSize(context.getResources().getDisplayMetrics().scaledDensity * 12);
        fillPaint.setStyle(Paint.Style.FILL);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.parseColor("#BDBDBD"));
    }

    /**
     * Unit column (counted from the first byte's left edge) where nibble index starts: byte
     * index / 2 begins at 3 * (index / 2), its low digit one unit later. Index 16 gives 24.
     */
    public static int getColumn(int index) {
        return (index / 2) * 3 + (index % 2);
    }

    /**
     * True for a column that starts a byte (other than the first): a selection that ends there
     * stops one unit earlier, before the gap.
     */
    public static boolean isHalfColumn(int column) {
        return column > 0 && column % 3 == 0;
    }

    /**
     * Nibble index under a unit column counted from the first byte's left edge; a touch on the gap
     * after a byte counts as its low digit.
     */
    public static int getByteIndex(int column) {
        if (column < 0) {
            return 0;
        }
        int index = (column / 3) * 2 + Math.min(column % 3, 1);
        return Math.min(index, 15);
    }

    /**
     * Width of one character of textPaint.
     */
    public float getWordWith() {
        return textPaint.measureText("0");
    }

    /**
     * Pixel position of a unit column.
     */
    public float toPx(float columns) {
        return columns * getWordWith();
    }

    /**
     * Baseline that centres one line of text vertically in the view.
     */
    public float getWordCenterPosY() {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        return getHeight() / 2f - (metrics.ascent + metrics.descent) / 2f;
    }

    public RectF getOffsetRect() {
        return new RectF(0, 0, toPx(OFFSET_END), getHeight());
    }

    public RectF getDataTextRect() {
        return new RectF(toPx(DATA_START), 0, toPx(DATA_END), getHeight());
    }

    public RectF getDataAndCharsRect() {
        return new RectF(toPx(OFFSET_END), 0, getWidth(), getHeight());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && width > 0) {
            // The size that makes TOTAL_COLUMNS characters as wide as the view.
            textPaint.setTextSize(1f);
            float unit = textPaint.measureText("0");
            textPaint.setTextSize(width / (TOTAL_COLUMNS * unit));
        } else {
            width = (int) Math.ceil(toPx(TOTAL_COLUMNS));
        }
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // RomModifyDataView shows the old value under the new one, so two lines by default.
        int height = (int) Math.ceil((metrics.descent - metrics.ascent) * lineCount + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }
}
