/*
 * Draws a hex view's header row: after the base class draws, the label "Offset" and the column
 * indices 0 to 7 are painted in grey with the base class's text paint, both at the same vertical
 * text position. The shorter constructors chain to the four-argument one.
 */
package com.bralerex.tools.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * Header row with an offset label followed by the column indices.
 */
public class RomModifyDataHeadView extends BaseHexDataView {

    public RomModifyDataHeadView(Context context) {
        this(context, null);
    }

    public RomModifyDataHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RomModifyDataHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RomModifyDataHeadView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        textPaint.setColor(HEADER_COLOR);
        canvas.drawText("Offset", toPx(2.0f), getWordCenterPosY(), textPaint);

        drawIndexRow(canvas);
    }

    public final void drawIndexRow(Canvas canvas) {
        StringBuilder sb = new StringBuilder();
        // Each index is followed by two spaces, so one drawText call paints all eight as "0  1  2
        // 3  4  5  6  7  ".
        for (int i = 0; i < 8; i++) sb.append(i).append("  ");
        canvas.drawText(sb.toString(), toPx(10.0f), getWordCenterPosY(), textPaint);
    }

    public static final int HEADER_COLOR = Color.parseColor("#656565");

}
