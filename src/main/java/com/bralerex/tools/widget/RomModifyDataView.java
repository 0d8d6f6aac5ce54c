/*
 * Draws one row of a before/after hex comparison: an eight-digit hex offset, eight byte cells each
 * showing the old value below and the new value above, two divider lines, a background that
 * alternates with row parity, and an optional one-half-height selection highlight. The draw order
 * in onDraw matters, because the backgrounds are painted first and the text last, so the text
 * stays on top. Touch input stays off until setEnabled(true) is called. After that, the
 * TouchHandler's onDown records which region and which half was hit, and a long press turns that
 * record into a selection and then fires clickListener.
 */
package com.bralerex.tools.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Range;
import android.view.MotionEvent;
import android.view.View;

import app.app.core.core.core.util.StringUtils;
import app.app.core.core.core.activity.DensityUtils;
import app.editor.shape.tool.TouchHandler;
import app.cache.HexByte;
import app.cache.PayloadKind;

public class RomModifyDataView extends BaseHexDataView {

	public static final int COLOR_GRAY = Color.parseColor("#7f7f7f");
	public static final int COLOR_DARK = Color.parseColor("#333333");
	public static final int COLOR_CHANGED = Color.parseColor("#FCA81F");
	public static final int intervalLayout = Color.parseColor("#932C0D");
	public static final int COLOR_OFFSET_LIGHT = Color.parseColor("#EEEEEE");
	public static final int COLOR_OFFSET_DARK = Color.parseColor("#E5E5E5");
	public static final int coordinateLabel = Color.parseColor("#FFFFFF");
	public static final int COLOR_DATA_ALT = Color.parseColor("#E5F0F8");
	public static final int loading = Color.parseColor("#4D00a5fd");
	public static final int dirty = Color.parseColor("#4D54c2fd");
	public int lineNumber = 0;//行号，奇偶行背景色不同
	/**
	 * Offset shown in the left column, set through setOffset.
	 */
	public int imagePtrCheck = 0;
	/**
	 * Both byte arrays start as eight nulls. drawBytes reads at most eight entries, and a missing
	 * or null entry is drawn as two spaces.
	 */
	public HexByte aftData[] = new HexByte[8];
	public HexByte preData[] = new HexByte[8]; //修改前数据
	public View.OnClickListener clickListener;
	/**
	 * (-1, -1) means there is no selection, because hasSelection only compares lower with upper.
	 */
	public Range<Integer> selectedRange;
	public boolean isLowerHalf;

	public PayloadKind touchKind;
	/**
	 * Byte index hit by the last touch-down inside the data text area. selectTouched reads it.
	 */
	public int statusLabel;
	/**
	 * True when the last touch-down was below the vertical middle. selectTouched passes it on as
	 * isLowerHalf.
	 */
	public boolean startIndexEdit;
	public TouchHandler touchHandler;

	public RomModifyDataView(Context context) {
		this(context, null);
	}

	public RomModifyDataView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RomModifyDataView(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	public RomModifyDataView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		selectedRange = new Range<>(-1, -1);
		isLowerHalf = false;
		touchKind = PayloadKind.NONE;
		statusLabel = 0;
		startIndexEdit = false;
		// The handler is built disabled, so onTouchEvent ignores events until a caller enables the
		// view.
		initTouchHandler();
	}

	private int getDataBackgroundColor() {
		if (lineNumber % 2 == 0) {
			return RomModifyDataView.coordinateLabel;
		} else {
			return RomModifyDataView.COLOR_DATA_ALT;
		}
	}

	private int getOffsetBackgroundColor() {
		if (lineNumber % 2 == 0) {
			return RomModifyDataView.COLOR_OFFSET_LIGHT;
		} else {
			return RomModifyDataView.COLOR_OFFSET_DARK;
		}
	}

	private void setTouchDownRangeByEvent(MotionEvent e) {
		final float x = e.getX();
		final float y = e.getY();
		final RectF dataTextRect = getDataTextRect();
		// One toPx unit is used as the width of one character, so every column in this view is
		// counted in character widths.
		final float charW = toPx(1f);
		final float dataTextBounds = dataTextRect.left;
		startIndexEdit = y > getHeight() / 2f; /*触摸点是否位于下半部分*/
		if (dataTextRect.contains(x, y)) {
			touchKind = PayloadKind.DATA;
			// The column is the truncated count of character widths from the left edge. For
			// example, a touch 3.4 widths in gives column 3, which getByteIndex then maps to a
			// byte index.
			statusLabel = BaseHexDataView.getByteIndex((int) ((x - dataTextBounds) / charW));
		}else if(x < dataTextBounds){
			touchKind = PayloadKind.OFFSET;
		}else{
			touchKind = PayloadKind.CHARS;
		}
	}

	private void initTouchHandler(){
		setEnabled(false);
		touchHandler = new TouchHandler(this, new TouchHandler.TouchListener() {

			@Override
			public void onDown(MotionEvent e) {
				setTouchDownRangeByEvent(e);
			}

			@Override
			public void onMove(MotionEvent e, float distanceX, float distanceY) {

			}

			@Override
			public void onLongPress() {
				selectTouched();
			}

			@Override
			public void onLongPressTick() {
			}
		});
	}

	public Range<Integer> getDataSelectedRange() {
		return selectedRange;
	}


	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawBackgrounds(canvas);
		drawSelectionRange(canvas);
		drawDividers(canvas);
		drawOffset(canvas);
		drawBytes(canvas);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false while disabled lets the touch fall through to views underneath.
		if (!isEnabled()) {
			return false;
		}
		touchHandler.onTouch(event);
		return true;
	}

	public void setAftData(HexByte[] data){
		aftData = data;
	}

	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	public void setOffset(int location){
		this.imagePtrCheck = location;
	}

	public void setPreData(HexByte[] data) {
		this.preData = data;
	}

	public final boolean hasSelection() {
		// The ranges set by selectTouched are one wide, so they count as selected, while the
		// initial (-1, -1) does not.
		return selectedRange.getLower().intValue() != selectedRange.getUpper().intValue();
	}

	public final void drawOffset(Canvas canvas){
		String text = Integer.toHexString(imagePtrCheck);
		// The upper-case hex offset is widened to eight characters. For example, 0x1A3 becomes
		// "1A3" padded to length 8.
		text = StringUtils.padToLength(text.toUpperCase(), 8);
		textPaint.setColor(COLOR_GRAY);
		// drawCenteredText may leave strike-through switched on in the shared paint, so it is
		// cleared here.
		textPaint.setStrikeThruText(false);
		canvas.drawText(text, toPx(0.5f), getWordCenterPosY(), textPaint);
	}

	public final void setSelection(boolean isLowerHalf, int begin, int end, boolean byTouch) {
		// An end past 16 is clamped to 16. If that pulls end below begin, begin becomes end - 1.
		// For example, (18, 20) becomes (15, 16), which keeps lower ≤ upper as Range requires.
		end = Math.min(end, 16);
		begin = end < begin ? end - 1 : begin;
		// Setting the same range again returns without invalidating, even when isLowerHalf
		// differs.
		if (selectedRange != null && begin == selectedRange.getLower()
				&& end == selectedRange.getUpper()) {
			return;
		}
		selectedRange = new Range<>(begin, end);
		this.isLowerHalf = isLowerHalf;
		onSelectionChanged(isLowerHalf, begin, end, byTouch);
		invalidate();
	}

	public final void selectTouched() {
		switch (touchKind) {
			case OFFSET:
				setSelection(startIndexEdit, 0, 1, true);
				break;
			case DATA:
				setSelection(startIndexEdit, statusLabel, statusLabel + 1, true);
				break;
			case CHARS:
				setSelection(startIndexEdit, 15, 16, true);
				break;
			// A NONE touch selects nothing, but the click listener below still fires.
			case NONE:
				break;
		}
		if (clickListener != null) {
			clickListener.onClick(this);
		}
	}

	//绘制8个字节修改前后的十六进制值
	public final void drawBytes(Canvas canvas) {
		// Byte columns start at 9.5 character widths and advance 3 per byte (2 digits plus 1 gap):
		// 9.5, 12.5, 15.5, and so on.
		float txtX = 9.5f;
		for (int i = 0; i < 8; i++) {
			HexByte pre;
			if (i < preData.length) {
				pre = preData[i];
			} else {
				pre = null;
			}
			HexByte aft;
			if (i < aftData.length) {
				aft = aftData[i];
			} else {
				aft = null;
			}
			final boolean dif = !HexByte.sameValue(pre, aft);
			String pred, aftd;
			if (pre != null) {
				pred = Integer.toHexString(pre.value & 0xff).toUpperCase();
				pred = StringUtils.padToLength(pred, 2);//左填充
			} else {
				pred = "  ";
			}
			if (aft != null) {
				aftd = Integer.toHexString(aft.value & 0xff).toUpperCase();
				aftd = StringUtils.padToLength(aftd, 2);
			} else {
				aftd = "  ";
			}

			txtX = i > 0 ? txtX + 1 : txtX;

			// Compares the rendered text. Two null sides both render as "  " and are therefore
			// equal here.
			boolean difFlag = pred.equals(aftd);//true表示一致

			if (!dif) {
				// An unchanged byte draws both values plain; only a changed old value is struck
				// through below.
				drawCenteredText(canvas, toPx(txtX), pred, COLOR_DARK, true, false);
				drawCenteredText(canvas, toPx(txtX), aftd, COLOR_DARK, false, false);
				txtX += 2;
				continue;
			}

			//修改前，下方
			drawCenteredText(canvas, toPx(txtX), pred,
					difFlag ? COLOR_DARK : intervalLayout,//深色显示未改动
					true, aft != null && pre != null || !dif);

			drawCenteredText(canvas, toPx(txtX), aftd,
					difFlag ? COLOR_DARK : COLOR_CHANGED,
					false, false);
			txtX += 2;
		}
	}

	/**
	 * 数据分组分隔线
	 */
	public final void drawDividers(Canvas canvas) {
		// Divider x positions in character widths, drawn over the full view height.
		final float a = toPx(9f);
		final float b = toPx(21f);
		linePaint.setStrokeWidth(DensityUtils.dpToPx(context, 0.6f));
		canvas.drawLine(a, 0, a, getHeight(), linePaint);
		canvas.drawLine(b, 0, b, getHeight(), linePaint);//两条线
	}

	public final void drawBackgrounds(Canvas canvas) {
		// The offset area and the data area get separate colour pairs that alternate with the
		// parity of lineNumber.
		fillPaint.setColor(getOffsetBackgroundColor());
		canvas.drawRect(getOffsetRect(), fillPaint);
		fillPaint.setColor(getDataBackgroundColor());
		canvas.drawRect(getDataAndCharsRect(), fillPaint);
	}

	public final void onSelectionChanged(boolean isLowerHalf, int begin, int end, boolean byTouch) {
	}

	public final void drawSelectionRange(Canvas canvas) {
		if (!hasSelection()) { //无
			return;
		}
		final int begin = selectedRange.getLower();
		final int end = selectedRange.getUpper();
		if (begin == end) {
			return;
		}
		final float gtl = toPx(9.5f);
		final float cbr = toPx(33.5f);
		final int startColumn = BaseHexDataView.getColumn(begin);
		final int startColData = begin / 2;
		// The highlight covers the top half unless isLowerHalf is set, in which case it covers the
		// bottom half.
		final float startTop = isLowerHalf ? getHeight()/2f : 0;
		final float startBottom = isLowerHalf ? getHeight() : getHeight()/2f;
		RectF selectionRectA, selectionRectB;
		// A one-cell selection paints a column one character wide in the data area, and a char
		// cell at begin / 2 in the chars area starting at 33.5. For example, begin 5 gives a char
		// cell from 35.5 to 36.5.
		if ((end - begin) == 1) {
			selectionRectA = new RectF(gtl + toPx(startColumn),
					startTop, gtl + toPx(startColumn + 1), startBottom);
			selectionRectB = new RectF(cbr + toPx(startColData),
					startTop, cbr + toPx(startColData + 1), startBottom);
		} else {
			int endColumn = BaseHexDataView.getColumn(end);
			// If the end column lands on a half column, it is pulled back by one so the data
			// highlight does not extend past the last selected digit.
			endColumn = BaseHexDataView.isHalfColumn(endColumn) ? endColumn - 1 : endColumn;
			float endColData = end / 2f;
			selectionRectA = new RectF(gtl + toPx(startColumn),
					startTop, gtl + toPx(endColumn), startBottom);//数据范围
			selectionRectB = new RectF(cbr + toPx(startColData),
					startTop, cbr + toPx(endColData), startBottom);//字符范围
		}
		fillPaint.setColor(loading);
		canvas.drawRect(selectionRectA, fillPaint);
		fillPaint.setColor(dirty);
		canvas.drawRect(selectionRectB, fillPaint);
	}

	public final void drawCenteredText(Canvas canvas, float centerX, String text, int color, boolean isUp, boolean withDecor) {
		textPaint.setColor(color);
		float y = getWordCenterPosY();
		Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
		float dY = (metrics.bottom - metrics.top) / 2f;
		// Adds half the font's top-to-bottom height when isUp is true and subtracts it otherwise.
		// Because y grows downward, isUp=true actually places the text lower, which is where the
		// old value goes.
		y = isUp ? y + dY : y - dY;
		textPaint.setStrikeThruText(withDecor);
		canvas.drawText(text, centerX, y, textPaint);
	}

}
