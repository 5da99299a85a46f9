/*
 * Renders one scan frame. The mode picks an AnnotationScreen, which supplies the frame's bitmap,
 * its pixel scale and the mapping from image to screen coordinates. On top of the image it draws a
 * green dot placed from the screen position of the image origin. While B-line detection is on, it
 * also draws vertical lines at columns found by BLineCalc, with a count label. The detection
 * switch is static and shared by every view. setData and setLiveState can only turn it off; only
 * setEnableBLine turns it back on. Mirroring is done at draw time by flipping the whole canvas.
 */
package com.valdavan.wirelesskus3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.ultrasound.render.AnnotationScreen;
import app.ultrasound.render.AnnotationScreen.CoordPoint;
import app.ultrasound.render.ScanFrame;
import com.valdavan.wirelesskus3.processing.BLineCalc;

import java.util.ArrayList;

public class USImageView extends View {

    /**
     * Static, so turning it off in one view turns it off in all of them.
     */
    private static boolean enableBLine;

    boolean mirrorX = false, mirrorY = false;
    Bitmap background;
    Matrix matrix;

    CoordPoint greenPoint;
    boolean labelHidden;
    /**
     * null means nothing to draw. An empty result is also stored as null, so the label never shows
     * a count of 0.
     */
    ArrayList<BLine> bLines = new ArrayList<>();

    Paint paint;

    public USImageView(Context context) {
        super(context);
        paint = new Paint();
    }

    public USImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
    }

    public USImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
    }

    /**
     * Each entry is an image column x. Its line runs from (x, 0) to (x, 512) in image coordinates
     * and is converted to screen points. For example, x=100 becomes toScreen(100,0) to
     * toScreen(100,512).
     */
    private void buildBLines(AnnotationScreen annotationScreen, ArrayList<Integer> bArray) {
        if(bArray == null || bArray.size() == 0) {
            bLines = null;
            return;
        }
        bLines = new ArrayList<>();
        for (int i = 0; i < bArray.size(); i++) {
            int x = bArray.get(i);
            BLine bLine = new BLine();
            CoordPoint p0 = new CoordPoint(x, 0), p1 = new CoordPoint(x, 512);
            bLine.start = annotationScreen.toScreen(p0);
            bLine.end = annotationScreen.toScreen(p1);
            bLines.add(bLine);
        }
    }


    public static boolean isEnableBLine() {
        return enableBLine;
    }

    public static void setEnableBLine(boolean enableBLine) {
        USImageView.enableBLine = enableBLine;
    }

    public void setLabelHidden(int hidden) {
        // Any nonzero value hides the label, and only zero shows it.
        this.labelHidden = hidden != 0;
        invalidate();
    }

    /**
     * State 1 is live. Any other state switches B-lines off for every view, as a frozen frame
     * does in setData.
     */
    public void setLiveState(int state) {
        if (state != 1) {
            setEnableBLine(false);
        }
    }

    protected void setBackground(Bitmap bitmap, float ratio, boolean mirrorX, boolean mirrorY) {
        this.background = bitmap;
        matrix = new Matrix();
        // The same ratio is used on both axes, so the bitmap keeps its aspect ratio.
        matrix.setScale(ratio, ratio);
        invalidate();
    }

    public void setData(ScanFrame scan, int mode, boolean mirrorX, boolean mirrorY) {
        // Mode 0 and mode 1 each pick their own page id, and any other value picks the third.
        String pageId = mode == 0 ? "GENERAL_VIEW_DSCOR" : (mode == 1 ? "BM_VIEW_DSCOR" : "PW_VIEW_DSCOR");
        AnnotationScreen annotationScreen = AnnotationScreen.getInstance(pageId);
        setBackground(
                annotationScreen.loadBitmap(scan),
                annotationScreen.getPixelScale(),
                mirrorX,
                mirrorY
        );

        this.mirrorX = mirrorX;
        this.mirrorY = mirrorY;

        CoordPoint origin = new CoordPoint();
        origin.x = 0;
        origin.y = 0;
        // The dot position starts from where the image origin lands on screen; setGreenPoint then
        // shifts it.
        setGreenPoint(annotationScreen.toScreen(origin));

        // Any of these frame states switches B-lines off for every view until setEnableBLine(true)
        // is called again.
        if (scan.hasNoSignal() ||
                scan.isFrozen() ||
                scan.isStale() ||
                scan.isInverted() ||
                scan.isCalibrating()) {
            setEnableBLine(false);
        }

        if (enableBLine) {
            int x = scan.sampleCount;
            // Caps the sample count passed to the calculation at 80.
            if (x > 80) {
                x = 80;
            }
            int d = scan.depthIndex;
            byte[] data = scan.pixels;
            // The pixel buffer is treated as rows of 512, and the last two arguments depend on the
            // depth index. For example, d=2 gives 20-10=10 and 512-80=432.
            buildBLines(annotationScreen, BLineCalc.smooth(
                    BLineCalc.compute(data, data.length / 512, 512, x, 1500, 20 - d * 5, 512 - (d * d * 20)), 5, 5));
        } else {
            bLines = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(mirrorY) {
            // Both flips pivot on the view centre and apply to everything drawn after them,
            // including the label text. Setting both flags turns the image half a turn.
            canvas.scale(1, -1, getWidth() / 2, getHeight() / 2);
        }
        if(mirrorX) {
            canvas.scale(-1, 1, getWidth() / 2, getHeight() / 2);
        }


        if(background != null) {
            canvas.drawBitmap(background, matrix, null);
        }

        paint.setStyle(Paint.Style.FILL);
        // The paint field is shared across draws, so colour and style are reset here after the
        // label left them white.
        paint.setColor(getResources().getColor(R.color.colorGreenDark));
        if(greenPoint != null) {
            canvas.drawCircle(greenPoint.x, greenPoint.y, 0.5f * MyApplication.getMmPx(), paint);
        }
        // The stroke width is set after the dot is drawn, so it affects the B-lines and not the
        // circle.
        paint.setStrokeWidth(MyApplication.getMmPx());
        if (bLines != null) {
            for (int i = 0; i < bLines.size(); i++) {
                BLine bLine = bLines.get(i);
                canvas.drawLine(bLine.start.x, bLine.start.y, bLine.end.x, bLine.end.y, paint);
            }
            if(!labelHidden) {
                paint.setTextSize(16 * MyApplication.getSpPx());
                paint.setColor(Color.WHITE);
                // Text alignment is never set on this paint, so the label starts at the horizontal
                // centre rather than being centred. It sits 150 pixels above the bottom edge.
                canvas.drawText("B-Line: " + bLines.size(), getWidth() / 2, getHeight() - 150, paint);
            }
        }
    }

    /**
     * Changes the given point in place and keeps it. x moves 70 pixels left but not below 40, and
     * y moves 15 pixels down. For example, x=90 gives 20, which is raised to 40.
     */
    protected void setGreenPoint(CoordPoint point) {
        this.greenPoint = point;
        this.greenPoint.x -= 70;
        if(this.greenPoint.x < 40) {
            this.greenPoint.x = 40;
        }
        this.greenPoint.y += 15;
    }

    private class BLine {
        CoordPoint start;
        CoordPoint end;
    }
}
