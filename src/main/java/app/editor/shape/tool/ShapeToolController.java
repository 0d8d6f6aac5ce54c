/*
 * Turns touch events on an EditableImageView into shape previews and commits. ACTION_DOWN records
 * the touch in view coordinates and bitmap pixels and restarts the view's cropState path there.
 * MOVE and UP map the new point to bitmap pixels and dispatch on the view's mode to a draw method
 * that extends or replaces cropState, sets the brushPaint style and invalidates. A commit happens
 * on ACTION_UP or when a 100 ms timer expires; the timer is restarted after every move, up or
 * cancel. All shared state lives in the view's fields, and the committing flag stops a gesture
 * from committing twice.
 */
package app.editor.shape.tool;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.bralerex.tools.widget.EditableImageView;

import app.editor.shape.tool.mode.AbsorbsResultListener;
import app.editor.shape.tool.mode.CropState;
import app.editor.shape.tool.mode.ShapeType;
import app.util.BitmapUtils;

public class ShapeToolController {

	public EditableImageView imageView;

	/**
	 * Set by commitShape and cleared only on ACTION_DOWN; ACTION_UP commits and then starts the
	 * timer whose onFinish calls commitShape again, and this flag turns that second call into a
	 * no-op.
	 */
	public boolean committing = false;


	/**
	 * Pending delayed commit, or null when none is scheduled.
	 */
	public CountDownTimer timer;



	public ShapeToolController(EditableImageView view) {
		imageView = view;
	}

	// Clamps the touch point to the displayed bitmap and maps it to bitmap pixel coordinates.
	@Nullable
	public final Point toImagePoint(PointF point) {
		// Returns null when the view has no matrix rectangle. Example: rect left 100, top 50,
		// scale 2, touch (90, 150): x is clamped to 100, giving ((100-100)/2, (150-50)/2) = (0,
		// 50). The int cast truncates fractions.
		RectF mRectF = imageView.getMatrixRectF();
		if (mRectF == null) {
			return null;
		}
		float x = point.x;
		float y = point.y;
		if (x < mRectF.left) {
			x = mRectF.left;
		}
		if (x > mRectF.right) {
			x = mRectF.right;
		}
		if (y < mRectF.top) {
			y = mRectF.top;
		}
		if (y > mRectF.bottom) {
			y = mRectF.bottom;
		}
		float scale = imageView.getScale();
		x = (x - mRectF.left) / scale;
		y = (y - mRectF.top) / scale;
		return new Point((int) x, (int) y);
	}

	public final void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			// Clearing the reference lets later calls treat null as nothing pending.
			timer = null;
		}
	}

	/**
	 * Samples the pixel under the anchor and reports its color and the view's point index to the
	 * absorbs listener. It returns silently on a null anchor, a missing bitmap or a point outside
	 * the bitmap; that last check must run first because getPixel throws for out-of-range
	 * coordinates.
	 */
	public final void fillAt(Point anchor) {
		if (anchor == null) {
			return;
		}
		Bitmap source = imageView.getBitmap();
		if (source == null) {
			return;
		}

		if (!BitmapUtils.isPointInside(source, anchor)) {
			return;
		}
		int color = source.getPixel(anchor.x, anchor.y);
		AbsorbsResultListener listener = imageView.absorbsResultListener;
		if (listener != null) {
			listener.onAbsorbsChanged(color, imageView.getPointIndex(anchor, color));
		}
	}

	// Commits the shape when no further touch event arrives within 100 ms.
	public final void startTimer() {
		// Cancelling the old timer keeps at most one commit pending. The tick interval equals the
		// duration, so onTick does no useful work.
		if (timer != null) {
			timer.cancel();
		}
		timer = new CountDownTimer(100L, 100L) {
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				commitShape();
			}
		};
		timer.start();
	}

	public final void drawStroke(@Nullable Point lastPoint, @Nullable Point point) {
		// Pencil and eraser extend the existing path instead of replacing it. The style is set
		// before the early returns, so it applies even when nothing is drawn.
		imageView.brushPaint.setStyle(Paint.Style.STROKE);
		if (lastPoint == null || point == null) {
			// With one end missing, the other is recorded as a single point.
			imageView.cropState.setSinglePoint(lastPoint == null ? point : lastPoint);
			imageView.invalidate();
			return;
		}
		// A repeated point adds no segment and skips the redraw.
		if (lastPoint.equals(point)) {
			return;
		}
		imageView.cropState.lineTo(point);
		imageView.invalidate();
	}

	public final void drawRhombus(@Nullable Point startPoint, @Nullable Point endPoint) {
		// A missing or zero-size drag clears the preview, and every shape method below does the
		// same.
		if (startPoint == null || endPoint == null) {
			imageView.cropState.reset();
			imageView.invalidate();
			return;
		}
		if (startPoint.equals(endPoint)) {
			imageView.cropState.reset();
			imageView.invalidate();
			return;
		}
		int left = startPoint.x;
		int right = endPoint.x;
		int top = startPoint.y;
		int bottom = endPoint.y;

		CropState shape = new CropState();
		// Vertices are the edge midpoints of the drag box. Example: start (0,0), end (10,20) gives
		// (5,0), (10,10), (5,20), (0,10). Dragging in reverse yields the same four points.
		shape.moveTo((left + right) / 2f, top);
		shape.lineTo(right, (top + bottom) / 2f);
		shape.lineTo((left + right) / 2f, bottom);
		shape.lineTo(left, (top + bottom) / 2f);
		shape.close();

		imageView.brushPaint.setStyle(imageView.getPolygonStyle());
		imageView.cropState = shape;
		imageView.invalidate();
	}

	public final void drawTriangle(@Nullable Point startPoint, @Nullable Point endPoint) {
		if (startPoint == null || endPoint == null) {
			imageView.cropState.reset();
			imageView.invalidate();
			return;
		}
		if (startPoint.equals(endPoint)) {
			imageView.cropState.reset();
			imageView.invalidate();
			return;
		}
		CropState shape = new CropState();
		int fromX = startPoint.x;
		int fromY = startPoint.y;
		int toX = endPoint.x;
		int toY = endPoint.y;
		// The base runs along the start's y from fromX to toX, with the apex centred on the end's
		// y. Example: start (0,0), end (10,20) gives (0,0), (10,0), (5,20). Dragging upward puts
		// the apex above the base.
		shape.moveTo(fromX, fromY);
		shape.lineTo(toX, fromY);
		shape.lineTo((fromX + toX) / 2f, toY);
		shape.close();

		imageView.brushPaint.setStyle(imageView.getPolygonStyle());
		imageView.cropState = shape;
		imageView.invalidate();
	}

	public final void drawCircle(@Nullable Point startPoint, @Nullable Point endPoint) {
		if (startPoint == null || endPoint == null) {
			imageView.cropState.reset();
			imageView.invalidate();
			return;
		}
		if (startPoint.equals(endPoint)) {
			imageView.cropState.reset();
			imageView.invalidate();
			return;
		}
		int startX = startPoint.x;
		int startY = startPoint.y;
		int endX = endPoint.x;
		int endY = endPoint.y;
		int width = Math.abs(endX - startX);
		int height = Math.abs(endY - startY);
		// In CIRCLE mode the box is squared to the shorter side. OVAL keeps both sides.
		if (imageView.mode == ShapeType.CIRCLE) {
			width = height = Math.min(width, height);
		}
		Rect rect;
		// The box grows from the start toward the end's quadrant. Example: start (50,50), end
		// (20,80) gives width and height 30 and Rect(20,50,50,80). The final else also catches
		// drags where x or y coordinates tie.
		if (startX < endX && startY < endY) {
			rect = new Rect(startX, startY, startX + width, startY + height);
		}
		else if (startX > endX && startY < endY) {
			rect = new Rect(startX - width, startY, startX, startY + height);
		}
		else if (startX > endX && startY > endY) {
			rect = new Rect(startX - width, startY - height, startX, startY);
		}
		else {
			rect = new Rect(startX, startY - height, startX + width, startY);
		}

		CropState shape = new CropState();
		shape.addOval(rect);

		imageView.brushPaint.setStyle(imageView.getPolygonStyle());
		imageView.cropState = shape;
		imageView.invalidate();
	}

	public final void drawLine(@Nullable Point startPoint, @Nullable Point endPoint) {
		if (startPoint == null || endPoint == null) {
			imageView.cropState.reset();
			imageView.invalidate();
			return;
		}
		if (startPoint.equals(endPoint)) {
			imageView.cropState.reset();
			imageView.invalidate();
			return;
		}
		CropState shape = new CropState();
		shape.moveTo(startPoint);
		shape.lineTo(endPoint);
		// Lines always use STROKE, whatever the polygon style.
		imageView.brushPaint.setStyle(Paint.Style.STROKE);
		imageView.cropState = shape;
		imageView.invalidate();
	}

	public final void drawRectangle(@Nullable Point startPoint, @Nullable Point endPoint) {
		if (startPoint == null || endPoint == null) {
			imageView.cropState.reset();
			imageView.invalidate();
			return;
		}
		if (startPoint.equals(endPoint)) {
			imageView.cropState.reset();
			imageView.invalidate();
			return;
		}
		imageView.brushPaint.setStyle(imageView.getPolygonStyle());
		int startX = startPoint.x;
		int startY = startPoint.y;
		int endX = endPoint.x;
		int endY = endPoint.y;
		int width = Math.abs(endX - startX);
		int height = Math.abs(endY - startY);
		// Squares are sized and placed exactly as circles are in drawCircle.
		if (imageView.mode == ShapeType.SQUARE) {
			width = height = Math.min(width, height);
		}
		Rect rect;
		if (startX < endX && startY < endY) {
			rect = new Rect(startX, startY, startX + width, startY + height);
		}
		else if (startX > endX && startY < endY) {
			rect = new Rect(startX - width, startY, startX, startY + height);
		}
		else if (startX > endX && startY > endY) {
			rect = new Rect(startX - width, startY - height, startX, startY);
		}
		else {
			rect = new Rect(startX, startY - height, startX + width, startY);
		}
		CropState shape = new CropState();
		// A positive roundSize gives rounded corners; zero or less gives sharp ones.
		if (imageView.roundSize > 0) {
			shape.addRoundRect(rect, imageView.roundSize);
		}
		else {
			shape.addRect(rect);
		}
		imageView.cropState = shape;
		imageView.invalidate();
	}

	public final void commitShape() {
		if (committing) {
			return;
		}
		// The flag is set before the mode checks, so every branch, including ABSORBS, blocks a
		// repeat commit.
		committing = true;
		if (imageView.mode == ShapeType.ABSORBS) {
			AbsorbsResultListener listener = imageView.absorbsResultListener;
			if (listener != null) listener.onAbsorbsFinished();
			return;
		}

		// An eraser with a nonzero eraserColor falls through to applyEditTemp, like the drawing
		// modes.
		if (imageView.mode == ShapeType.ERASER && imageView.eraserColor == 0) {
			imageView.commitEditTemp();
			return;
		}

		if (imageView.mode == ShapeType.PAINT_BUCKET) {
			imageView.floodFill();
			return;
		}
		imageView.applyEditTemp();
	}

	public boolean onTouch(MotionEvent event) {
		int action = event.getAction();
		// Any real event cancels the pending commit. CANCEL leaves it, but then restarts the timer
		// anyway.
		if (action != MotionEvent.ACTION_CANCEL) {
			cancelTimer();
		}
		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				committing = false;
				imageView.lastPoint.set(event.getX(), event.getY());
				imageView.pivotPoint.set(imageView.lastPoint);
				// anchorPoint stays fixed at the press for shape modes, while touchImagePoint
				// advances with strokes.
				imageView.touchImagePoint = toImagePoint(imageView.lastPoint);
				imageView.anchorPoint = imageView.touchImagePoint;

				imageView.refreshBackup();

				imageView.cropState.reset();
				// The new path starts at the press point in bitmap pixels.
				imageView.cropState.moveTo(imageView.touchImagePoint);
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_MOVE: {
				imageView.lastPoint = new PointF(event.getX(), event.getY());
				Point endPoint = toImagePoint(imageView.lastPoint);
				// Without a matrix rectangle nothing is drawn, but commit and timer handling still
				// run.
				if (endPoint != null) {
					// Modes not listed here, such as PAINT_BUCKET, draw nothing on move and act
					// only in commitShape.
					switch (imageView.mode) {
						case PENCIL:
						case ERASER: {
							Point fromPoint = imageView.touchImagePoint;
							drawStroke(fromPoint, endPoint);
							break;
						}
						case LINE: {
							drawLine(imageView.anchorPoint, endPoint);
							break;
						}
						case RECTANGLE:
						case SQUARE: {
							drawRectangle(imageView.anchorPoint, endPoint);
							break;
						}
						case CIRCLE:
						case OVAL: {
							drawCircle(imageView.anchorPoint, endPoint);
							break;
						}
						case TRIANGLE: {
							drawTriangle(imageView.anchorPoint, endPoint);
							break;
						}
						case RHOMBUS: {
							drawRhombus(imageView.anchorPoint, endPoint);
							break;
						}
						case ABSORBS: {
							fillAt(endPoint);
							break;
						}
					}
				}
				if (action == MotionEvent.ACTION_UP) {
					commitShape();
				}
				// This is updated after dispatch, so the next stroke segment starts where this one
				// ended.
				imageView.touchImagePoint = endPoint;
				startTimer();
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				startTimer();
				break;
			}
		}
		// Every event is consumed, so the view keeps receiving the rest of the gesture.
		return true;
	}
}
