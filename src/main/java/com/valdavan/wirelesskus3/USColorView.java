/*
 * Draws an optional bitmap, then four points either as a closed quadrilateral or as two straight
 * lines joined by two arcs around a pivot, and optionally a small square handle on each point.
 * setBitmap and setPointsFlagged redraw at once. setPivot and setSizeState only store their value,
 * so it shows on the next redraw. The points are kept by reference, so a caller changing one of
 * them alters what the next draw shows.
 */
package com.valdavan.wirelesskus3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.ultrasound.render.AnnotationScreen.CoordPoint;

public class USColorView extends View {

    Bitmap bitmap = null;
    Matrix matrix = new Matrix();
    CoordPoint[] corners = new CoordPoint[4];
    private boolean showHandles = false;
    protected boolean fourPoints;
    protected CoordPoint startPoint = new CoordPoint();
    protected CoordPoint midPoint = new CoordPoint();
    protected CoordPoint endPoint = new CoordPoint();
    protected CoordPoint tailPoint = new CoordPoint();
    protected CoordPoint pivot = new CoordPoint();

    public USColorView(Context context) {
        super(context);
    }

    public USColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public USColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * w and h are separate x and y scale factors applied from the bitmap's top-left corner, so the
     * bitmap can be stretched unevenly.
     */
    public void setBitmap(Bitmap bitmap, float w, float h) {
        this.bitmap = bitmap;
        matrix.setScale(w, h);
        invalidate();
    }

    public void setPivot(CoordPoint pivot) {
        this.pivot = pivot;
    }

    /**
     * Draws part of the circle centred on a whose radius is the distance to c, from c's angle to
     * b's angle. b only sets the end angle; its own distance from a is not used for the radius.
     * Example: a=(0,0), c=(-10,0), b=(0,10) gives r=10, a start of 180 degrees and an end of 90
     * degrees.
     */
    protected void drawArc(CoordPoint a, CoordPoint b, CoordPoint c, Canvas canvas) {
        float r = (float) Math.sqrt((c.x - a.x) * (c.x - a.x) + (c.y - a.y) * (c.y - a.y));
        float left = a.x - r;
        float top = a.y - r;
        RectF rectF = new RectF(left, top, left + 2 * r, top + 2 * r);
        float startRad = (float) Math.asin((c.y - a.y) / r);
        // asin only covers -90 to 90 degrees, so a point left of the centre is mirrored with PI
        // minus the angle. The result is converted to degrees, as Canvas.drawArc expects.
        float startAngle = ((c.x - a.x) < 0 ? (float) Math.PI - startRad : startRad) / (float)Math.PI * 180.0f;
        float endRad = (float) Math.asin((b.y - a.y) / r);
        float endAngle = ((b.x - a.x) < 0 ? (float) Math.PI - endRad : endRad) / (float)Math.PI * 180.0f;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.colorGreenDark));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5.0f);
        // The sweep is end minus start, so it can be negative. In the example above it is -90,
        // which draws counterclockwise from 180 to 90 degrees.
        canvas.drawArc(rectF, startAngle, endAngle - startAngle, false, paint);
    }

    public void setPoints(CoordPoint a, CoordPoint b, CoordPoint c, CoordPoint d) {
        // Always draws the four-sided outline, never the arcs.
        setPointsFlagged(a, b, c, d, true);
    }

    /**
     * a, b, c and d become start, mid, end and tail. The drawing in onDraw depends on that order.
     */
    public void setPointsFlagged(CoordPoint a, CoordPoint b, CoordPoint c, CoordPoint d, boolean quadrilateral) {
        fourPoints = quadrilateral;
        startPoint = a;
        midPoint = b;
        endPoint = c;
        tailPoint = d;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, null);
        }
        // Lines use the stroke width whatever the paint style, so FILL does not change how they
        // look.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(5.0f);
        paint.setColor(getResources().getColor(R.color.colorGreenDark));

        // The four lines form the outline start, mid, tail, end and back to start.
        if(fourPoints) {
            canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint);
            canvas.drawLine(midPoint.x, midPoint.y, tailPoint.x, tailPoint.y, paint);
            canvas.drawLine(startPoint.x, startPoint.y, midPoint.x, midPoint.y, paint);
            canvas.drawLine(endPoint.x, endPoint.y, tailPoint.x, tailPoint.y, paint);
        } else {
            canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint);
            canvas.drawLine(midPoint.x, midPoint.y, tailPoint.x, tailPoint.y, paint);
            // The first arc takes its radius from mid and runs from mid's angle to start's angle.
            // The second arc does the same with tail and end.
            drawArc(pivot, startPoint, midPoint, canvas);
            drawArc(pivot, endPoint, tailPoint, canvas);
        }

        if (showHandles) {
            int sz = 10;
            int ln = 20;
            paint.setStrokeWidth(2f);
            // Each handle is a 20-pixel square whose top-left corner is 10 pixels up and left of
            // the point, so the point sits at its centre.
            for (CoordPoint p : new CoordPoint[]{startPoint, midPoint, endPoint, tailPoint}) {
                CoordPoint tl = new CoordPoint(p.x - sz, p.y - sz);
                CoordPoint bl = new CoordPoint(tl.x, tl.y + ln);
                CoordPoint br = new CoordPoint(tl.x + ln, tl.y + ln);
                CoordPoint tr = new CoordPoint(tl.x + ln, tl.y);
                canvas.drawLine(tl.x, tl.y, bl.x, bl.y, paint);
                canvas.drawLine(bl.x, bl.y, br.x, br.y, paint);
                canvas.drawLine(br.x, br.y, tr.x, tr.y, paint);
                canvas.drawLine(tr.x, tr.y, tl.x, tl.y, paint);
            }
        }
    }

    /**
     * No redraw is requested here; the handles appear or vanish on the next draw.
     */
    public void setSizeState(boolean showHandles) {
        this.showHandles = showHandles;
    }
}
