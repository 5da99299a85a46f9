/*
 * Adds the M line to the B image: a vertical line through scan column lineIndex from its first
 * sample to its last, plus a circle handle at markPoint. setData keeps the latest frame and, on
 * the first frame only, takes the column from the current probe settings and places the handle.
 * onDraw maps scan coordinates (column, sample) through the shared BM_VIEW_DSCOR mapping, so the
 * line follows any change of that mapping.
 */
package com.valdavan.wirelesskus3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import app.ultrasound.render.AnnotationScreen;
import app.ultrasound.render.AnnotationScreen.CoordPoint;
import app.ultrasound.render.ProbeManager;
import app.ultrasound.render.ProbeSettings;
import app.ultrasound.render.ScanFrame;

/**
 * The B image of the B/M viewer with the M line: the scan column lineIndex, drawn across the
 * image, and its handle at markPoint, which BmTouchListener drags to pick another column.
 */
public class USBMImageView extends USImageView {

    /** Screen position of the handle, unmirrored. */
    AnnotationScreen.CoordPoint markPoint;
    /**
     * Scan column shown as the M line, in scan coordinates, not pixels.
     */
    int lineIndex;
    /**
     * Latest frame; its sampleCount sets the line's bottom end.
     */
    ScanFrame frame;

    public USBMImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable, so the view's own onTouchEvent claims the touch stream and later MOVE and UP
        // events keep reaching the listener.
        setClickable(true);
        setOnTouchListener(new BmTouchListener(this));
    }

    /**
     * The first frame takes the probe's M line and puts the handle halfway down it.
     */
    @Override
    public void setData(ScanFrame scan, int mode, boolean mirrorX, boolean mirrorY) {
        super.setData(scan, mode, mirrorX, mirrorY);
        frame = scan;
        // markPoint is null only until the first frame, so later frames keep the column and handle
        // the user has chosen. For example, a frame with 512 samples puts the handle at sample
        // 256.
        if (markPoint == null) {
            lineIndex = ((ProbeSettings) ProbeManager.getInstance(null).getCurrent()).lineIndex;
            markPoint = AnnotationScreen.getInstance("BM_VIEW_DSCOR").toScreen(
                    new CoordPoint(lineIndex, scan.sampleCount / 2));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw leaves the canvas mirrored, so the line and handle mirror with the image.
        super.onDraw(canvas);
        // Nothing is drawn over the image until setData has run.
        if (markPoint == null) {
            return;
        }
        AnnotationScreen dscor = AnnotationScreen.getInstance("BM_VIEW_DSCOR");
        CoordPoint top = dscor.toScreen(new CoordPoint(lineIndex, 0));
        // sampleCount - 1 is the last sample, so the line spans the full column depth.
        CoordPoint bottom = dscor.toScreen(new CoordPoint(lineIndex, frame.sampleCount - 1));
        paint.setColor(getResources().getColor(R.color.colorYellowDark));
        paint.setStrokeWidth(2);
        canvas.drawLine(top.x, top.y, bottom.x, bottom.y, paint);
        paint.setStyle(Paint.Style.STROKE);
        // The handle's radius is 2 mm, converted to pixels.
        canvas.drawCircle(markPoint.x, markPoint.y, 2 * MyApplication.getMmPx(), paint);
    }
}
