/*
 * Shows a motion strip. The strip's bitmap comes from the MotionData's dates holder and is
 * stretched to fill the view, optionally flipped vertically. Over it go two dashed marker lines,
 * optional guides that split the gap between them into fifths, and a tick ruler along the bottom
 * built from per-column timestamps. setMotionData is the entry point; non-null data also clears
 * markers and guides through reset. The ruler's start time is a static field, so it is shared by
 * every instance and kept between draws.
 */
package com.valdavan.wirelesskus3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import app.ultrasound.render.AnnotationScreen.CoordPoint;
import app.ultrasound.render.MotionData;

import java.util.Date;

public class USMotionView extends View {

    Bitmap background;
    boolean flipVertical = false;
    protected boolean showGuides;
    protected CoordPoint leftMarker;
    protected CoordPoint rightMarker;
    protected boolean unusedFlag;
    protected boolean markerSelected;
    protected MotionData motionData;
    protected Bitmap cache = null;
    /**
     * 10 dp converted to pixels for the current display, computed when the field is initialised.
     */
    protected float dashSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

    protected boolean locked = false;

    public USMotionView(Context context) {
        super(context);
    }

    /**
     * Static and set only while fewer than ten samples exist. Later draws reuse the earlier value.
     */
    static Date startTime;

    public USMotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public USMotionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Samples sit at the end of a 100-slot buffer: sample i of n is at slot 100-(n-i), so the
     * newest is at slot 100. Each bitmap column spans ratio pixels, and the data fills the
     * rightmost n*ratio pixels of the view.
     */
    private void drawTicks(Canvas globalCanvas) {
        Paint pt = new Paint();
        pt.setStrokeWidth(1);
        pt.setColor(Color.WHITE);
        pt.setStyle(Paint.Style.FILL);

        globalCanvas.drawLine(
                0, getHeight() - 1,
                getWidth(), getHeight() - 1,
                pt
        );
        float bmpWidth = background.getWidth();
        float ratio = getWidth() / bmpWidth;

        int n = motionData.dates.getDates().size();
        if (n < 1) {
            return;
        }
        if (n < 10) {
            // Uses the oldest sample's time as the ruler origin.
            startTime = motionData.dates.getDate(100 - n + 1);
        }
        if (startTime == null) {
            return;
        }

        // Marks the left edge of the data with a 20-pixel tick while the buffer is not nearly
        // full.
        if (n < 99) {
            globalCanvas.drawLine(getWidth() - n * ratio, getHeight(),
                    getWidth() - n * ratio, getHeight() - 20, pt);
        }

        int k = 0;
        float lastLine = 0f;
        int i = 1;
        // stops at the first sample without a timestamp
        while (i < n && motionData.dates.getDate(100 - (n - i)) != null) {
            // Scans forward from sample i for the first sample at least one second past the
            // current whole-second mark k.
            for (int j = 1; (i + j) <= n; ++j) {
                Date dp1 = motionData.dates.getDate(100 - (n - (i + j)));
                Date dp = motionData.dates.getDate(100 - (n - (i + j - 1)));
                if (dp1 == null) {
                    break;
                }
                float d = dp1.getTime() - (startTime.getTime() + k * 1000);
                float dd = dp.getTime() - (startTime.getTime() + k * 1000);
                if (d >= 1000) {
                    // If the previous sample lies closer to the one-second boundary, the boundary
                    // is moved back one sample.
                    if ((d - 1000) > Math.abs(dd - 1000)) {
                        j = j - 1;
                    }
                    // Example with 250 ms samples and ratio 2: from i=1, j reaches 4 at exactly
                    // 1000 ms, giving an 8-pixel second. Ticks land at 1.6, 3.2, 4.8 and 6.4
                    // pixels, plus a long one at 8.
                    float dxLen = j * ratio;
                    float space = dxLen / 5;
                    int len = 10;
                    // Skips drawing a second that would start within 5 pixels of the view's left
                    // edge, but still advances past it.
                    if ((getWidth() - n * ratio + lastLine) > 5) {
                        for (int c = 1; c < 6; ++c) {
                            // len is not reset inside the loop, so only the fifth tick, on the
                            // second boundary, is 25 pixels; the other four are 10.
                            if (c % 5 == 0) {
                                len = 25;
                            }
                            globalCanvas.drawLine(getWidth() - n * ratio + lastLine + c * space,
                                    getHeight(),
                                    getWidth() - n * ratio + lastLine + c * space, getHeight() - len,
                                    pt);
                        }
                    }
                    lastLine += dxLen;
                    k++;
                    // With the i++ below, i moves on to the boundary sample, which starts the next
                    // second.
                    i += j - 1;
                    break;
                }
            }
            i++;
        }
    }

    public void reset() {
        // Clears markers and guides only; the data, background and locked flag stay.
        showGuides = false;
        leftMarker = null;
        rightMarker = null;
        unusedFlag = false;
        markerSelected = false;
        invalidate();
    }

    public void setMotionData(MotionData motionData, boolean flipVertical) {
        this.motionData = motionData;
        this.flipVertical = flipVertical;
        // Non-null data replaces the background and clears markers and guides; null data leaves
        // no background, so nothing is drawn.
        if(this.motionData != null) {
            background = this.motionData.dates.getBitmap();
            reset();
            invalidate();
        } else {
            background = null;
        }
    }

    public void setLocked(boolean lockScan) {
        // Only stores the flag and does not redraw.
        locked = lockScan;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(flipVertical) {
            canvas.scale(1, -1, getWidth() / 2, getHeight() / 2);
        }
        if(background == null) {
            return;
        }
        Matrix matrix = new Matrix();
        // Width and height are scaled separately, so the bitmap always fills the whole view.
        float dw = getWidth() / (float) background.getWidth();
        float dh = getHeight() / (float) background.getHeight();
        matrix.setScale(dw, dh);
        canvas.drawBitmap(background, matrix, null);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.colorGreenDark));
        // Dashes of 10 pixels with 10-pixel gaps, in raw pixels.
        paint.setPathEffect(new DashPathEffect(new float[]{10,10}, 0));
        paint.setStrokeWidth(2);

        if(leftMarker != null) {
            Path path = new Path();
            path.moveTo(leftMarker.x, 0);
            path.lineTo(leftMarker.x, getHeight());
            canvas.drawPath(path, paint);
        }
        if(rightMarker != null) {
            Path path = new Path();
            path.moveTo(rightMarker.x, 0);
            path.lineTo(rightMarker.x, getHeight());
            canvas.drawPath(path, paint);
        }

        // Both markers must be set whenever guides are on, since both x values are read. Example:
        // markers at 100 and 200 give guides at 120, 140, 160 and 180.
        if(showGuides) {
            paint.setColor(getResources().getColor(R.color.colorYellowDark));
            float d = (rightMarker.x - leftMarker.x) / 5.0f;
            for(int i=1; i <= 4; ++i) {
                Path path = new Path();
                path.moveTo(leftMarker.x + i*d, 0);
                path.lineTo(leftMarker.x + i*d, getHeight());
                canvas.drawPath(path, paint);
            }
        }
        // Drawn after the flip, so the ruler flips too. The background is only set together with
        // non-null data, so drawTicks can read both.
        drawTicks(canvas);
    }

}
