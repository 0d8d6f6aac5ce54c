/*
 * Records a stroke or shape as a Path plus the points that define it, so one shape can be drawn,
 * rasterised into a cell grid, and hit-tested. With fewer than two points or no usable path it is
 * treated as a single dot, and with more it is treated as the path. moveTo starts a new point list
 * and lineTo extends it. addRect, addOval and addRoundRect append a shape's four bounding corners.
 */
package app.editor.shape.tool.mode;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import app.util.BitmapUtils;

public class CropState {
    public Path path = new Path();
    public final List<Point> points = new ArrayList<>();


    public void draw(Canvas canvas, Paint paint) {
        // A lone point is drawn as a dot, and with no points nothing is drawn.
        if (points.isEmpty() || path == null || path.isEmpty() || points.size() <= 1) {
            if (points.size() == 1) {
                Point point = points.get(0);
                canvas.drawPoint(point.x, point.y, paint);
            }
        } else {
            canvas.drawPath(path, paint);
        }
    }

    public void setSinglePoint(Point point) {
        points.clear();
        if (point != null)
            points.add(point);
        // Clearing the path makes isEmpty true even though one point is kept, so the next lineTo
        // starts a fresh stroke.
        path = null;
    }

    public void moveTo(Point point) {
        if (point == null)
            return;
        moveTo(point.x, point.y);
    }

    public void lineTo(float x, float y) {
        // A lineTo with nothing started acts as moveTo.
        if (isEmpty()) {
            moveTo(x, y);
        } else {
            points.add(new Point((int) x, (int) y));
            path.lineTo(x, y);

        }
    }

    public void moveTo(float x, float y) {
        // The point list is cleared but the path is not reset, so points then hold only the new
        // stroke while the path keeps earlier contours.
        points.clear();
        points.add(new Point((int) x, (int) y));
        if (path == null)
            path = new Path();
        path.moveTo(x, y);

    }

    public boolean isEmpty() {
        return path == null || points.isEmpty();
    }

    /**
     * Keeps the Path object, so later calls can still use it after a reset.
     */
    public void reset() {
        if (path != null) {
            path.reset();
        }
        points.clear();
    }

    // writes type into every cell of the array covered by the path, or by the single point
    public void fill(Integer[][] array, int type, int penSize, boolean isCircle) {
        // Grid cells are indexed [x][y], and each coordinate is rounded before the range check;
        // (2.6, -0.4) becomes cell (3, 0).
        if (points.isEmpty() || path == null || path.isEmpty() || points.size() <= 1) {
            if (points.size() == 1) {
                Point point = points.get(0);
                // A single point is stamped with the brush footprint for penSize.
                List<PointF> pointFs = BitmapUtils.getBrushPoints(point, penSize);
                for (PointF pointF : pointFs) {
                    int x = Math.round(pointF.x);
                    int y = Math.round(pointF.y);
                    // Cells outside the grid are skipped instead of throwing.
                    if (x < 0 || x >= array.length || y < 0 || y >= array[0].length)
                        continue;

                    array[x][y] = type;
                }
            }
        } else {
            List<PointF> pointFs = BitmapUtils.getPathPoints(path, penSize, isCircle);
            for (PointF pointF : pointFs) {
                int x = Math.round(pointF.x);
                int y = Math.round(pointF.y);
                if (x < 0 || x >= array.length || y < 0 || y >= array[0].length)
                    continue;

                array[x][y] = type;
            }
        }
    }

    /**
     * path must be non-null, so after setSinglePoint call moveTo first; the four corners are
     * recorded for containsAnyPoint.
     */
    public void addRect(Rect rect) {
        path.addRect(new RectF(rect), Path.Direction.CW);
        points.add(new Point(rect.left, rect.top));
        points.add(new Point(rect.right, rect.top));
        points.add(new Point(rect.right, rect.bottom));
        points.add(new Point(rect.left, rect.bottom));
    }

    public void addOval(Rect rect) {
        // The recorded corners are those of the bounding box, not points on the oval.
        path.addOval(new RectF(rect), Path.Direction.CW);
        points.add(new Point(rect.left, rect.top));
        points.add(new Point(rect.right, rect.top));
        points.add(new Point(rect.right, rect.bottom));
        points.add(new Point(rect.left, rect.bottom));
    }

    public void addRoundRect(Rect rect, int i) {
        path.addRoundRect(new RectF(rect), i, i, Path.Direction.CW);
        points.add(new Point(rect.left, rect.top));
        points.add(new Point(rect.right, rect.top));
        points.add(new Point(rect.right, rect.bottom));
        points.add(new Point(rect.left, rect.bottom));
    }

    public void lineTo(Point point) {
        if (point == null)
            return;
        lineTo(point.x, point.y);
    }

    public void close() {
        path.close();
    }

    /**
     * Rect.contains includes left and top but excludes right and bottom, so for a rect of
     * (0,0,10,10) the corner (0,0) counts but (10,10) does not.
     */
    public boolean containsAnyPoint(Rect rect) {
        if (points.isEmpty())
            return false;
        for (Point point : points) {
            if (rect.contains(point.x, point.y)) {
                return true;
            }
        }
        return false;
    }
}
