/*
 * Draws the header row above the hex data: the word "Offset", the column indices 0 to 7 and the
 * encoding name. Each item is placed at a fixed horizontal position through the inherited toPx and
 * on the row's text line through getWordCenterPosY, all in one grey color using the inherited
 * textPaint.
 */
package com.bralerex.tools.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

public class HexDataHeadView extends BaseHexDataView {

    public static final int HEADER_COLOR = Color.parseColor("#656565");
    /**
     * Drawn as the last header label; after changing it the view must be invalidated for the new
     * text to show.
     */
    public String encodingName = "ANSI ASCII";


    public HexDataHeadView(Context context) {
        this(context, null);
    }

    public HexDataHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HexDataHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The other constructors all chain to this one, so the header color is set however the view is
     * created.
     */
    public HexDataHeadView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initColors(attrs, defStyleAttr, defStyleRes);
    }

    private void initColors(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        textPaint.setColor(HEADER_COLOR);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制offset标志
        canvas.drawText("Offset", toPx(2), getWordCenterPosY(), textPaint);
        // 绘制索引
        drawColumnIndices(canvas);
        // 绘制编码结果
        canvas.drawText(encodingName, toPx(33.5f), getWordCenterPosY(), textPaint);
    }

    /**
     * Builds one string "0  1  2 … 7  ", with two spaces after each digit, and draws it in a
     * single call.
     */
    public final void drawColumnIndices(Canvas canvas) {
        StringBuilder indices = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            indices.append(i).append("  ");
        }
        canvas.drawText(indices.toString(), toPx(10f), getWordCenterPosY(), textPaint);
    }


}
