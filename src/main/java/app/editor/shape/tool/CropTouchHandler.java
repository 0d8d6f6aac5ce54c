/*
 * Turns touch drags on an EditableImageView into crop-rectangle edits. The first move of a gesture
 * picks a zone by hit-testing the crop rectangle as drawn on screen, and later moves keep that
 * zone until the finger lifts or the gesture is cancelled. Corner and edge zones go to resizeCrop
 * and any other point goes to moveCrop. Both snap the screen delta to whole image pixels, update
 * the crop Rect in place, store the snapped point in imageView.lastPoint as the next reference,
 * notify the view's crop listener and request a redraw. Deltas are measured from lastPoint, which
 * ACTION_DOWN seeds.
 */
package app.editor.shape.tool;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.bralerex.tools.widget.EditableImageView;

import app.editor.shape.tool.mode.CropListener;

public class CropTouchHandler
{
    /**
     * Smallest width and height, in image pixels, that a resize may leave; a drag past it pins the
     * moved side this far from the opposite one.
     */
    private static final float MIN_SIZE = 8;
    public final EditableImageView imageView;
    /**
     * Half the thickness of each hit zone in screen pixels; 0 means not yet computed, and it is
     * then set once to twice the view's background grid size on the first event that has a display
     * rect.
     */
    public float handleSize = 0;
    /**
     * Null until the first move of a gesture picks a zone; later moves reuse it, so a drag that
     * starts on an edge keeps resizing even after the finger leaves the edge strip.
     */
    public TouchZone activeZone = null;      // Tracks drag in progress

    public CropTouchHandler(EditableImageView imageView)
    {
        this.imageView = imageView;
    }

    /**
     * Returns false only when the view has no display rect, so no gesture is consumed before the
     * image has screen bounds; every other event returns true.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
        final RectF displayRect = imageView.getMatrixRectF();
        if (null == displayRect) return false;

        if (0 == handleSize) handleSize = imageView.getBackgroundGridSize() * 2;

        final float x = event.getX();
        final float y = event.getY();

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                // Both points start at the touch position; later moves measure their delta from
                // lastPoint.
                imageView.lastPoint.set(x, y);
                imageView.pivotPoint.set(imageView.lastPoint);
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                final PointF curPoint = new PointF(x, y);
                final Rect cropRect = imageView.getCropRect();

                if (activeZone == TouchZone.OUTSIDE)
                    moveCrop(cropRect, imageView.lastPoint, curPoint);
                else if (null != activeZone)
                    resizeCrop(activeZone, cropRect, imageView.lastPoint, curPoint);
                else
                {
                    // Maps the crop Rect from image pixels to screen coordinates: with
                    // displayRect.left 100, scale 3 and cropRect.left 10, the drawn left edge is
                    // at 130.
                    final float scale = imageView.getScale();
                    final float displayedCropLeft = displayRect.left + cropRect.left * scale;
                    final float displayedCropTop = displayRect.top + cropRect.top * scale;
                    final float displayedCropRight = displayRect.left + cropRect.right * scale;
                    final float displayedCropBottom = displayRect.top + cropRect.bottom * scale;
                    final RectF displayedCropRect =
                        new RectF(displayedCropLeft, displayedCropTop, displayedCropRight, displayedCropBottom);

                    // Corners are tested before edges because each corner box overlaps the ends of
                    // two edge strips, so a point near a corner resizes both sides; each box is 2
                    // * handleSize wide and centred on the corner.
                    final RectF cornerLtRect = new RectF(displayedCropRect.left - handleSize, displayedCropRect.top-handleSize,
                        displayedCropRect.left+handleSize, displayedCropRect.top+handleSize);
                    // The zone is chosen from the first move position, not from where the finger
                    // went down.
                    if (cornerLtRect.contains(curPoint.x, curPoint.y))
                    {
                        resizeCrop(TouchZone.LEFT_TOP, cropRect, imageView.lastPoint, curPoint);
                        break;
                    }

                    final RectF cornerRtRect = new RectF(displayedCropRect.right - handleSize, displayedCropRect.top-handleSize,
                        displayedCropRect.right+handleSize, displayedCropRect.top+handleSize);
                    if (cornerRtRect.contains(curPoint.x, curPoint.y))
                    {
                        resizeCrop(TouchZone.RIGHT_TOP, cropRect, imageView.lastPoint, curPoint);
                        break;
                    }

                    final RectF cornerLbRect = new RectF(displayedCropRect.left - handleSize, displayedCropRect.bottom-handleSize,
                        displayedCropRect.left+handleSize, displayedCropRect.bottom+handleSize);
                    if (cornerLbRect.contains(curPoint.x, curPoint.y))
                    {
                        resizeCrop(TouchZone.LEFT_BOTTOM, cropRect, imageView.lastPoint, curPoint);
                        break;
                    }

                    final RectF cornerRbRect = new RectF(displayedCropRect.right - handleSize, displayedCropRect.bottom-handleSize,
                        displayedCropRect.right+handleSize, displayedCropRect.bottom+handleSize);
                    if (cornerRbRect.contains(curPoint.x, curPoint.y))
                    {
                        resizeCrop(TouchZone.RIGHT_BOTTOM, cropRect, imageView.lastPoint, curPoint);
                        break;
                    }

                    // Edge strips run only between the corners along the edge and reach handleSize
                    // to either side of it.
                    final RectF topRect = new RectF(displayedCropRect.left, displayedCropRect.top-handleSize,
                        displayedCropRect.right, displayedCropRect.top+handleSize);
                    if (topRect.contains(curPoint.x, curPoint.y))
                    {
                        resizeCrop(TouchZone.TOP, cropRect, imageView.lastPoint, curPoint);
                        break;
                    }

                    final RectF rightRect = new RectF(displayedCropRect.right - handleSize, displayedCropRect.top,
                        displayedCropRect.right+handleSize, displayedCropRect.bottom);
                    if (rightRect.contains(curPoint.x, curPoint.y))
                    {
                        resizeCrop(TouchZone.RIGHT, cropRect, imageView.lastPoint, curPoint);
                        break;
                    }

                    final RectF bottomRect = new RectF(displayedCropRect.left, displayedCropRect.bottom - handleSize,
                        displayedCropRect.right, displayedCropRect.bottom + handleSize);
                    if (bottomRect.contains(curPoint.x, curPoint.y))
                    {
                        resizeCrop(TouchZone.BOTTOM, cropRect, imageView.lastPoint, curPoint);
                        break;
                    }

                    final RectF leftRect = new RectF(displayedCropRect.left - handleSize, displayedCropRect.top,
                        displayedCropRect.left+handleSize, displayedCropRect.bottom);
                    if (leftRect.contains(curPoint.x, curPoint.y))
                    {
                        resizeCrop(TouchZone.LEFT, cropRect, imageView.lastPoint, curPoint);
                        break;
                    }

                    // A point in no zone, whether inside or outside the crop, drags the whole
                    // rectangle, and OUTSIDE is kept for the rest of the gesture.
                    activeZone = TouchZone.OUTSIDE;
                    moveCrop(cropRect, imageView.lastPoint, curPoint);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            {
                // Clearing the zone makes the next gesture hit-test again.
                activeZone = null;
                break;
            }
        }
        return true;
    }

    /**
     * Resizes the sides named by zone by the drag from reference to dragPoint, in whole image
     * pixels, and records zone as the active one for later moves.
     */
    public final void resizeCrop(TouchZone zone, Rect cropRect, PointF reference, PointF dragPoint)
    {
        this.activeZone = zone;

        int left = cropRect.left;
        int top = cropRect.top;
        int right = cropRect.right;
        int bottom = cropRect.bottom;

        final float scale = imageView.getScale();

        float deltaX = dragPoint.x - reference.x;
        float deltaY = dragPoint.y - reference.y;

        // Snaps the screen delta to a multiple of scale: with scale 4, deltaX 7 leaves 3, which
        // exceeds 2, so deltaX becomes 8 and the side moves 2 image pixels, while deltaX 5 becomes
        // 4. Java's % keeps the sign of deltaX, so deltaX -7 leaves -3 and becomes -4, one pixel.
        float offX = deltaX % scale;
        if (0 != offX)
        {
            if (offX > scale / 2) deltaX += (scale - offX);
            else deltaX -= offX;
        }

        float offY = deltaY % scale;
        if (0 != offY)
        {
            if (offY > scale / 2) deltaY += (scale - offY);
            else deltaY -= offY;
        }

        // The snapped point becomes the next reference, so the part of the drag not yet applied
        // carries over to the next event.
        float px = reference.x + deltaX;
        float py = reference.y + deltaY;

        PointF pivot = new PointF(px, py);

        int deltaIX = (int) (deltaX / scale);
        int deltaIY = (int) (deltaY / scale);

        switch (zone)
        {
            case LEFT_TOP:
                left += deltaIX;
                top += deltaIY;

                // Pins left MIN_SIZE away from right, so dragging a corner past the opposite side
                // stops at 8 pixels rather than inverting the rectangle.
                if (right - left < MIN_SIZE)
                    left = right - (int) MIN_SIZE;
                if (bottom - top < MIN_SIZE)
                    top = bottom - (int) MIN_SIZE;
                break;

            case RIGHT_TOP:
                top += deltaIY;
                right += deltaIX;

                if (right - left < MIN_SIZE)
                    right = left + (int) MIN_SIZE;
                if (bottom - top < MIN_SIZE)
                    top = bottom - (int) MIN_SIZE;
                break;

            case LEFT_BOTTOM:
                left += deltaIX;
                bottom += deltaIY;

                if (right - left < MIN_SIZE)
                    left = right - (int) MIN_SIZE;
                if (bottom - top < MIN_SIZE)
                    bottom = top + (int) MIN_SIZE;
                break;

            case RIGHT_BOTTOM:
                right += deltaIX;
                bottom += deltaIY;

                if (right - left < MIN_SIZE)
                    right = left + (int) MIN_SIZE;
                if (bottom - top < MIN_SIZE)
                    bottom = top + (int) MIN_SIZE;
                break;

            // ---- EDGES (one side resizing) ----
            case TOP:
                top += deltaIY;

                if (bottom - top < MIN_SIZE)
                    top = bottom - (int) MIN_SIZE;
                break;

            case RIGHT:
                right += deltaIX;

                if (right - left < MIN_SIZE)
                    right = left + (int) MIN_SIZE;
                break;

            case BOTTOM:
                bottom += deltaIY;

                if (bottom - top < MIN_SIZE)
                    bottom = top + (int) MIN_SIZE;
                break;

            case LEFT:
                left += deltaIX;

                if (right - left < MIN_SIZE)
                    left = right - (int) MIN_SIZE;
                break;

            default:
                break;
        }

        final Rect newRect = new Rect(left, top, right, bottom);
        // When the rounded drag changes nothing, lastPoint stays at the old reference, so small
        // moves add up until they reach a whole image pixel; no listener call or redraw happens
        // either.
        if (cropRect.equals(newRect)) return;

        // Writes into the caller's Rect, the one obtained from getCropRect, rather than replacing
        // it.
        cropRect.set(newRect);

        imageView.lastPoint = pivot;
        final CropListener listener = imageView.cropListener;
        if (null != listener) listener.onCropChanged(cropRect);
        imageView.postInvalidate();
    }

    /**
     * Shifts the whole crop rectangle by the drag from startPoint to curPoint, rounded the same
     * way as in resizeCrop, keeping its size.
     */
    public final void moveCrop(Rect cropRect, PointF startPoint, PointF curPoint)
    {
        float deltaX = curPoint.x - startPoint.x;
        float deltaY = curPoint.y - startPoint.y;

        final float scale = imageView.getScale();

        float offX = deltaX % scale;
        if (0 != offX)
        {
            if (offX > scale / 2) deltaX += (scale - offX);
            else deltaX -= offX;
        }

        float offY = deltaY % scale;
        if (0 != offY)
        {
            if (offY > scale / 2) deltaY += (scale - offY);
            else deltaY -= offY;
        }

        float px = startPoint.x + deltaX;
        float py = startPoint.y + deltaY;

        PointF pivot = new PointF(px, py);

        // After snapping, deltaX is close to a multiple of scale, so the int cast gives the whole
        // pixel count.
        int dx = (int) (deltaX / scale);
        int dy = (int) (deltaY / scale);

        cropRect.offset(dx, dy);

        // Unlike resizeCrop, lastPoint and the listener are updated even when dx and dy are both
        // 0; the snapped point then equals startPoint, so leftover motion still accumulates.
        imageView.lastPoint = pivot;
        final CropListener listener = imageView.cropListener;
        if (null != listener) listener.onCropChanged(cropRect);
        imageView.postInvalidate();
    }
}
